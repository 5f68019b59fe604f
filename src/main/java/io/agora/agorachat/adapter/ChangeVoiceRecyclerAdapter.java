/*
 * Lists the voice effects, each a name whose background shows whether that effect is chosen;
 * setChosen leaves at most one item chosen and redraws the list.
 */
package io.agora.agorachat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.agora.agorachat.R;
import io.agora.agorachat.bean.ChangeVoiceItem;

import java.util.List;

/**
 * The voice effects, with the chosen one marked.
 */
public class ChangeVoiceRecyclerAdapter extends ItemRecyclerAdapter<ChangeVoiceItem> {

    public ChangeVoiceRecyclerAdapter(Context context, List<ChangeVoiceItem> items) {
        super(context, items, R.layout.item_change_voice);
    }

    /**
     * @param position the chosen effect, or -1 for none
     */
    public void setChosen(int position) {
        // Clears every other item in the same pass, so a position outside 0..size-1 leaves none
        // chosen.
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setChosen(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void bind(View itemView, ChangeVoiceItem item, int position) {
        TextView name = itemView.findViewById(R.id.item_change_voice_txt_name);
        name.setText(item.getName());
        name.setBackgroundResource(item.isChosen() ? R.drawable.bg_txt_selected : R.drawable.bg_txt_normal);
    }
}
