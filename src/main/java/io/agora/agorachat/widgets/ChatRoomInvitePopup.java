/*
 * A bottom popup that lists the users the room owner can invite to one seat. The caller runs
 * create to inflate the layout and set up the list, then setUserList to fill it, then show.
 * setUserList uses the recycler that create makes, so create must come first. When a user is
 * picked, the popup dismisses itself and then passes the pick to the listener stored here. That
 * listener is read at the moment of the pick, so it may be set before or after the list.
 */
package io.agora.agorachat.widgets;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import io.agora.agorachat.R;
import io.agora.agorachat.adapter.ChatRoomInviteRecyclerAdapter;
import io.agora.agorachat.bean.User;

import java.util.List;

/**
 * The listeners the owner can invite to the seat at index; picking one closes the popup.
 */
public class ChatRoomInvitePopup extends PopupWindow {
    private Activity mActivity;
    /**
     * Seat index given to each adapter that setUserList builds; the adapter hands it back with
     * every selection.
     */
    private int mIndex;
    private RecyclerView mRecyclerView;
    private ChatRoomInviteRecyclerAdapter.OnUserSelectedListener mOnUserSelectedListener;

    public ChatRoomInvitePopup(Activity activity, int index) {
        super(activity);
        mActivity = activity;
        mIndex = index;
    }

    public void create() {
        View content = LayoutInflater.from(mActivity).inflate(R.layout.popup_chat_room_invite, null);
        mRecyclerView = content.findViewById(R.id.invite_recycler_users);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setUserList(List<User> users) {
        ChatRoomInviteRecyclerAdapter adapter = new ChatRoomInviteRecyclerAdapter(mActivity, users, mIndex);
        adapter.setOnUserSelectedListener(new ChatRoomInviteRecyclerAdapter.OnUserSelectedListener() {
            @Override
            public void onUserSelected(int position, int index, String account, String name) {
                // Dismissing before calling out means the popup is already closed when the
                // listener reacts to the pick.
                dismiss();
                if (mOnUserSelectedListener != null) {
                    mOnUserSelectedListener.onUserSelected(position, index, account, name);
                }
            }
        });
        // Each call builds a new adapter, so a second call replaces the whole list rather than
        // adding to it.
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnUserSelectedListener(ChatRoomInviteRecyclerAdapter.OnUserSelectedListener listener) {
        mOnUserSelectedListener = listener;
    }

    public void show() {
        // Anchoring on the decor view places the popup at the bottom of the activity's window, at
        // the full width that create set.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
