/*
 * Shows each room's name as its topic and its mode as text; the list starts empty until setData
 * supplies rooms.
 */
package io.agora.agorachat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.agora.agorachat.R;
import io.agora.agorachat.bean.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The lobby's room cards: the topic and the mode of each room.
 */
public class ChatRoomRecyclerAdapter extends ItemRecyclerAdapter<Channel> {

    public ChatRoomRecyclerAdapter(Context context) {
        super(context, new ArrayList<Channel>(), R.layout.item_chat_room);
    }

    public void setData(List<Channel> channels) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // after the next notify.
        mItems = channels;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(View itemView, Channel channel, int position) {
        ((TextView) itemView.findViewById(R.id.item_room_txt_topic)).setText(channel.getName());
        // The channel type indexes room_modes, so it must lie within that array's length.
        String[] modes = mContext.getResources().getStringArray(R.array.room_modes);
        ((TextView) itemView.findViewById(R.id.item_room_txt_mode)).setText(modes[channel.getType()]);
    }
}
