/*
 * Builds the owner's command menu for one seat. create turns the seat's state into a list of
 * command positions, hands them and the seat to the adapter, and sets the list as the popup's
 * content. show then drops the popup below the anchor that create stored, so create must run
 * first. When isOwner is false the command list stays empty, so the menu has no items.
 */
package io.agora.agorachat.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import io.agora.agorachat.R;
import io.agora.agorachat.adapter.ChatRoomPopupRecyclerAdapter;
import io.agora.agorachat.adapter.SeatListAdapter.Vacancy;
import io.agora.agorachat.bean.Seat;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner's popup of the commands that apply to a seat in its state.
 */
public class ChatRoomPopUp extends PopupWindow {
    // positions in ChatRoomPopupRecyclerAdapter.ICONS
    private static final int HUG = 0, KICK = 1, DOWN = 2, SEAL = 3, NOT_SEAL = 4, FORBID = 5, NOT_FORBID = 6, TRANSFER = 7;

    private Context mContext;
    private View mAnchor;

    public ChatRoomPopUp(Context context) {
        super(context);
        mContext = context;
    }

    public ChatRoomPopUp create(int index, boolean isOwner, Vacancy vacancy, View anchor,
                                ChatRoomPopupRecyclerAdapter.OnCmdItemClickListener listener) {
        mAnchor = anchor;
        int state = vacancy.getState();
        List<Integer> commands = new ArrayList<>();
        if (isOwner) {
            // A taken seat offers kick, take down and transfer. An empty seat that is not closed
            // offers an invite instead. A closed seat that is not taken gets neither. Example: for
            // an owner and a taken seat in ON_AND_SPEAKING, the list becomes KICK, DOWN, TRANSFER,
            // then SEAL, then FORBID.
            if (Seat.hasSeatTaken(state)) {
                commands.add(KICK);
                commands.add(DOWN);
                commands.add(TRANSFER);
            } else if (state != Seat.CLOSED) {
                commands.add(HUG);
            }
            // For an owner exactly one of seal and unseal is added, chosen by whether the seat is
            // closed.
            commands.add(state == Seat.CLOSED ? NOT_SEAL : SEAL);
            // A vacant or speaking seat can be muted and a muted or audio-blocked seat can be
            // unmuted; any other state gets no mute command.
            if (state == Seat.VACANT || state == Seat.ON_AND_SPEAKING) {
                commands.add(FORBID);
            } else if (state == Seat.AUDIO_NOT_ALLOWED || state == Seat.ON_BUT_MUTED) {
                commands.add(NOT_FORBID);
            }
        }
        // The layout's root is cast to RecyclerView, so popup_chat_room_cmd must have a
        // RecyclerView as its top element.
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(mContext).inflate(R.layout.popup_chat_room_cmd, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(new ChatRoomPopupRecyclerAdapter(mContext, commands, vacancy, listener));
        setContentView(recyclerView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        return this;
    }

    public void show() {
        // Shows below the anchor recorded by the latest create.
        showAsDropDown(mAnchor);
    }
}
