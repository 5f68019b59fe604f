/*
 * Shows the commands available for one seat, and on a tap hands the listener the command's icon,
 * its display name and the seat's Vacancy. Each item is a command number that indexes both ICONS
 * and the seat_commands string array.
 */
package io.agora.agorachat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.agora.agorachat.R;
import io.agora.agorachat.adapter.SeatListAdapter.Vacancy;

import java.util.List;

/**
 * The owner's commands for one seat, each an icon and a name.
 */
public class ChatRoomPopupRecyclerAdapter extends ItemRecyclerAdapter<Integer> {

    /**
     * Order matters: entry k must pair with the kth name in seat_commands, so command 1 gives the
     * kick icon and seat_commands[1] as its name.
     */
    public static final int[] ICONS = {
        R.mipmap.ic_control_hug, R.mipmap.ic_control_kick, R.mipmap.ic_control_down,
        R.mipmap.ic_control_seal, R.mipmap.ic_control_not_seal, R.mipmap.ic_control_forbid,
        R.mipmap.ic_control_not_forbid, R.mipmap.ic_control_transfer
    };

    private Vacancy mVacancy;
    private OnCmdItemClickListener mOnCmdItemClickListener;

    public interface OnCmdItemClickListener {
        void onClick(int resId, String command, Vacancy vacancy);
    }

    /**
     * @param commands the positions in ICONS of the commands to show
     */
    public ChatRoomPopupRecyclerAdapter(Context context, List<Integer> commands, Vacancy vacancy,
                                        OnCmdItemClickListener onCmdItemClickListener) {
        super(context, commands, R.layout.item_popup_cmd);
        this.mVacancy = vacancy;
        this.mOnCmdItemClickListener = onCmdItemClickListener;
    }

    private String getName(int command) {
        // The string array is loaded from resources on every call, and a command beyond its length
        // throws ArrayIndexOutOfBoundsException.
        return mContext.getResources().getStringArray(R.array.seat_commands)[command];
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        int command = mItems.get(position);
        // The command listener is called without a null check, so the constructor must receive a
        // non-null one.
        mOnCmdItemClickListener.onClick(ICONS[command], getName(command), mVacancy);
    }

    @Override
    protected void bind(View itemView, Integer command, int position) {
        ((ImageView) itemView.findViewById(R.id.item_cmd_img)).setImageResource(ICONS[command]);
        ((TextView) itemView.findViewById(R.id.item_cmd_txt)).setText(getName(command));
    }
}
