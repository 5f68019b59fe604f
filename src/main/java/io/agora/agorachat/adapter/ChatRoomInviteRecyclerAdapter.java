/*
 * Shows each candidate user's name and account, and on a tap reports that user together with the
 * seat index fixed at construction.
 */
package io.agora.agorachat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.agora.agorachat.R;
import io.agora.agorachat.bean.User;

import java.util.List;

/**
 * The listeners the owner can invite to a seat.
 */
public class ChatRoomInviteRecyclerAdapter extends ItemRecyclerAdapter<User> {

    /**
     * The seat the invitation is for; it is passed back unchanged with every selection, so one
     * adapter serves one seat.
     */
    private int mSeatIndex;
    private OnUserSelectedListener mOnUserSelectedListener;

    public interface OnUserSelectedListener {
        void onUserSelected(int position, int index, String account, String name);
    }

    public ChatRoomInviteRecyclerAdapter(Context context, List<User> users, int seatIndex) {
        super(context, users, R.layout.item_invite_user);
        this.mSeatIndex = seatIndex;
    }

    public void setOnUserSelectedListener(OnUserSelectedListener onUserSelectedListener) {
        this.mOnUserSelectedListener = onUserSelectedListener;
    }

    @Override
    protected void onItemClick(int position) {
        // The base class notifies its generic listener first and the seat-aware one after it;
        // either may be unset.
        super.onItemClick(position);
        if (mOnUserSelectedListener != null) {
            // position indexes mItems directly, so it must come from this adapter's current list.
            User user = mItems.get(position);
            mOnUserSelectedListener.onUserSelected(position, mSeatIndex, user.getAccount(), user.getName());
        }
    }

    @Override
    protected void bind(View itemView, User user, int position) {
        ((TextView) itemView.findViewById(R.id.item_invite_txt_name)).setText(user.getName());
        ((TextView) itemView.findViewById(R.id.item_invite_txt_account)).setText(user.getAccount());
    }
}
