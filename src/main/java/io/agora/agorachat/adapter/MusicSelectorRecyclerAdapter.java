/*
 * Shows each track's name, its author and size, and an icon chosen by the track's state.
 */
package io.agora.agorachat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.agora.agorachat.R;
import io.agora.agorachat.bean.BgMusicItem;

import java.util.List;

/**
 * The background music playlist, each track with its play state.
 */
public class MusicSelectorRecyclerAdapter extends ItemRecyclerAdapter<BgMusicItem> {

    public MusicSelectorRecyclerAdapter(Context context, List<BgMusicItem> items) {
        super(context, items, R.layout.item_music);
    }

    /**
     * The author and size are joined by a space, so "A" and "3.2M" read "A 3.2M"; state 0 shows
     * the pause icon and any other state the play icon.
     */
    @Override
    protected void bind(View itemView, BgMusicItem item, int position) {
        ((TextView) itemView.findViewById(R.id.item_music_txt_name)).setText(item.getName());
        ((TextView) itemView.findViewById(R.id.item_music_txt_author)).setText(item.getAuthor() + " " + item.getSize());
        ((ImageView) itemView.findViewById(R.id.item_music_img_state)).setImageResource(
            item.getState() == 0 ? R.mipmap.ic_bg_music_pause : R.mipmap.ic_bg_music_play);
    }
}
