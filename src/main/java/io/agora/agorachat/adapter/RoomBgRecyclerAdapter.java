/*
 * Shows the room background thumbnails and tracks the selected one through each RoomBgItem's flag.
 * A row's image comes from its position in BACKGROUNDS, not from the item, so the list must hold
 * no more items than BACKGROUNDS.
 */
package io.agora.agorachat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import io.agora.agorachat.R;
import io.agora.agorachat.bean.RoomBgItem;

import java.util.List;

/**
 * The 12 room backgrounds; a tap selects one.
 */
public class RoomBgRecyclerAdapter extends ItemRecyclerAdapter<RoomBgItem> {

    private static final int[] BACKGROUNDS = {
        R.drawable.bg_room_0, R.drawable.bg_room_1, R.drawable.bg_room_2, R.drawable.bg_room_3,
        R.drawable.bg_room_4, R.drawable.bg_room_5, R.drawable.bg_room_6, R.drawable.bg_room_7,
        R.drawable.bg_room_8, R.drawable.bg_room_9, R.drawable.bg_room_10, R.drawable.bg_room_11
    };

    public RoomBgRecyclerAdapter(Context context, List<RoomBgItem> items) {
        super(context, items, R.layout.item_room_bg);
    }

    public static int getBgResource(int index) {
        return BACKGROUNDS[index];
    }

    /**
     * Returns the first selected position, or 0 when none is selected, so the first background is
     * the fallback.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).isSelected()) {
                return i;
            }
        }
        return 0;
    }

    public int getSelectedResId() {
        return getBgResource(getSelectedIndex());
    }

    public void setSelectedIndex(int position) {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void onItemClick(int position) {
        // Selects before notifying the listener, so a listener that calls getSelectedIndex sees
        // the tapped row; tapping row 3 clears the rest and makes getSelectedResId return
        // bg_room_3.
        setSelectedIndex(position);
        super.onItemClick(position);
    }

    @Override
    protected void bind(View itemView, RoomBgItem item, int position) {
        ((ImageView) itemView.findViewById(R.id.item_room_bg_img)).setImageResource(BACKGROUNDS[position]);
        itemView.findViewById(R.id.item_room_bg_selected).setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
    }
}
