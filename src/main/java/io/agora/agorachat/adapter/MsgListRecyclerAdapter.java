/*
 * Binds each MsgListItem's account and text into one row; the list is the caller's own, so
 * appending to it and notifying adds lines.
 */
package io.agora.agorachat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.agora.agorachat.R;
import io.agora.agorachat.bean.MsgListItem;

import java.util.List;

/**
 * The room's message list: who said what.
 */
public class MsgListRecyclerAdapter extends ItemRecyclerAdapter<MsgListItem> {

    public MsgListRecyclerAdapter(Context context, List<MsgListItem> items) {
        super(context, items, R.layout.item_msg);
    }

    @Override
    protected void bind(View itemView, MsgListItem item, int position) {
        ((TextView) itemView.findViewById(R.id.item_msg_txt_account)).setText(item.getAccount());
        ((TextView) itemView.findViewById(R.id.item_msg_txt_content)).setText(item.getMsg());
    }
}
