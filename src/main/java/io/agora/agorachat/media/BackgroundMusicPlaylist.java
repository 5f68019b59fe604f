/*
 * Builds a fixed list of four background music items and exposes it as one shared playlist. It
 * also tracks which item is selected: setCurrentIndex gives the chosen item state 0 and every
 * other item state 1. stopCurrentIndex clears the selection and remembers it as the last played
 * index. The previous and next indices wrap around the list, counted from the current index.
 */
package io.agora.agorachat.media;

import io.agora.agorachat.bean.BgMusicItem;

import java.util.ArrayList;
import java.util.List;

public class BackgroundMusicPlaylist{
    private int mCurrentIndex = -1;
    private int mLastPlayed = -1;

    private ArrayList<BgMusicItem> mItemList;

    private BackgroundMusicPlaylist(){
        mItemList = new ArrayList<>();

        String[] names = {"彩云之巅", "灿烂", "晨星","像风一样自由"};
        String[] sizes = { "3.97M", "3.89M", "3.62M","3.37M" };

        for (int i = 0 ; i < names.length; i++) {
            // Asset paths follow the loop index, so i = 2 gives "/assets/music_2.mp3"; names and
            // sizes must have the same length.
            String url = "/assets/music_" + i + ".mp3";
            BgMusicItem item = new BgMusicItem(names[i], sizes[i], "许巍", url,1);
            mItemList.add(item);
        }
    }

    public static BackgroundMusicPlaylist getInstance() {
        return BackgroundMusicPlaylistHolder.INSTANCE;
    }

    public BgMusicItem getMusicItemByIndex(int index){
        return mItemList.get(index);
    }

    public int getPlaylistSize(){
        return mItemList.size();
    }

    public List<BgMusicItem> getPlaylist() { return mItemList; }

    public boolean isMusicPlayed(int index){
        // True only for an in-range index whose state is not 1, which means the item selected by
        // setState.
        return index >= 0 && index < getPlaylistSize() && mItemList.get(index).getState() != 1;
    }

    public void setCurrentIndex(int index){
        // Any out-of-range index, including -1, falls back to the first item.
        mCurrentIndex = index < 0 || index >= mItemList.size() ? 0 : index;
        setState(mCurrentIndex,true);
    }

    public void stopCurrentIndex(){
        setState(mCurrentIndex,false);
        // If nothing was selected, this stores -1 and the setState call above changes nothing.
        mLastPlayed = mCurrentIndex;
        mCurrentIndex = -1;
    }

    public int getCurrentPlayedIndex(){
        return mCurrentIndex;
    }

    public int getLastPlayedIndex() { return mLastPlayed; }

    public int getPrevMusicIndex(){
        int preIndex;
        // Index 0 wraps to the last item, for example 3 with four items.
        if(mCurrentIndex == 0){
            preIndex = getPlaylistSize() - 1;
        }else {
            preIndex = mCurrentIndex - 1;
        }
        return preIndex;
    }

    public int getNextMusicIndex(){
        int nextIndex;
        // The last index wraps back to 0.
        if(mCurrentIndex == getPlaylistSize() - 1){
            nextIndex = 0;
        }else {
            nextIndex = mCurrentIndex + 1;
        }
        return nextIndex;
    }

    // state 0 marks the selected item, 1 marks every other item
    void setState(int index,boolean isSelect){
        // An out-of-range index leaves every item's state unchanged.
        if (index < 0 || index > (getPlaylistSize() - 1)) return;

        for(int i = 0; i < getPlaylistSize(); i++) {
            BgMusicItem item = mItemList.get(i);
            if(i == index) {
                item.setState(isSelect ? 0 : 1);
            } else {
                item.setState(1);
            }
        }
    }

    /**
     * The holder class is only initialized on the first getInstance call, and JVM class
     * initialization builds INSTANCE exactly once.
     */
    private static class BackgroundMusicPlaylistHolder {
        private static final BackgroundMusicPlaylist INSTANCE = new BackgroundMusicPlaylist();
    }
}
