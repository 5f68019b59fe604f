/*
 * Backs a RecyclerView of eight fixed seats, each a Vacancy that pairs a Seat's index and status
 * with the User in it and a PortraitAnimator. Callers change seats through setState and read them
 * back by index, by account or as a whole state array. Binding then turns each seat's status into
 * which of the portrait, state icon, mute badge and animation layers are shown. On the first bind
 * of a seat with a user but no icon, an avatar bitmap is decoded and stored on that User. Row
 * clicks pass the seat position and row view to the registered OnItemClickListener.
 */
package io.agora.agorachat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.agorachat.R;
import io.agora.agorachat.bean.Seat;
import io.agora.agorachat.bean.User;
import io.agora.agorachat.constants.AppConstants;
import io.agora.agorachat.widgets.PortraitAnimator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SeatListAdapter extends RecyclerView.Adapter<SeatListAdapter.ViewHolder> {

    private Context mContext;
    private List<Vacancy> mVacancies;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Fixed seat count: the list is filled once to this size, and getAllVacancyStates sizes its
     * array from it, so both agree as long as the list keeps eight entries.
     */
    private static final int MAX_VACANCY = 8;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int seatPosition, View view);
    }

    public SeatListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        initVacancies();
    }

    /**
     * Builds seats 0 to 7, all VACANT and with no user, so getItemCount is 8 from construction on.
     */
    private void initVacancies() {
        mVacancies = new ArrayList<>(MAX_VACANCY);
        for (int i = 0; i < MAX_VACANCY; i++) {
            Seat seat = new Seat(i, Seat.VACANT);
            Vacancy vacancy = new Vacancy(seat);
            mVacancies.add(vacancy);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.participants_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Read once per bind and used both to pick the vacancy and as the position the click
        // handler reports.
        final int pos = holder.getAdapterPosition();
        final View v = holder.itemView;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(pos, v);
                }
            }
        });

        Vacancy vacancy = mVacancies.get(pos);
        Bitmap btmIcon = null;
        if(vacancy.getUser() != null) {
            btmIcon = vacancy.getUser().getIcon();
            if(btmIcon == null) {
                // Picks any AVATAR_RESOURCES entry. Caching the bitmap on the User keeps the same
                // portrait on later rebinds.
                btmIcon = readBitMap(mContext, AppConstants.AVATAR_RESOURCES[new Random().nextInt(AppConstants.AVATAR_RESOURCES.length)]);
                vacancy.getUser().setIcon(btmIcon);
            }
        }

        // Each bind gives the vacancy a new PortraitAnimator over this holder's two animation
        // layers, replacing any earlier one, so startAnimation and forceStopAllAnimations reach
        // only the views last bound for that seat.
        vacancy.initAnimator(mContext,
                holder.itemView.findViewById(R.id.chat_room_seat_anim_layer1),
                holder.itemView.findViewById(R.id.chat_room_seat_anim_layer2));


        // Every case except ON_AND_SPEAKING and UNDEFINED hides both animation layers;
        // ON_AND_SPEAKING leaves them as they are so the animator can show them, and UNDEFINED
        // changes no view.
        switch (vacancy.getState()) {
            case Seat.UNDEFINED:
                break;
            case Seat.VACANT:
                holder.mAnimLayer1.setVisibility(View.GONE);
                holder.mAnimLayer2.setVisibility(View.GONE);
                holder.imgPortrait.setVisibility(View.GONE);
                holder.imgState.setVisibility(View.VISIBLE);
                holder.imgState.setImageResource(R.mipmap.ic_open);
                holder.imgMute.setVisibility(View.GONE);
                break;
            case Seat.CLOSED:
                holder.mAnimLayer1.setVisibility(View.GONE);
                holder.mAnimLayer2.setVisibility(View.GONE);
                holder.imgPortrait.setVisibility(View.GONE);
                holder.imgState.setVisibility(View.VISIBLE);
                holder.imgState.setImageResource(R.mipmap.ic_close);
                holder.imgMute.setVisibility(View.GONE);
                break;
            // Looks like VACANT, with the open icon, plus the mute badge.
            case Seat.AUDIO_NOT_ALLOWED:
                holder.mAnimLayer1.setVisibility(View.GONE);
                holder.mAnimLayer2.setVisibility(View.GONE);
                holder.imgPortrait.setVisibility(View.GONE);
                holder.imgState.setVisibility(View.VISIBLE);
                holder.imgState.setImageResource(R.mipmap.ic_open);
                holder.imgMute.setVisibility(View.VISIBLE);
                break;
            // btmIcon is null when the seat has no user, and setImageBitmap(null) leaves the
            // portrait empty.
            case Seat.ON_AND_SPEAKING:
                holder.imgPortrait.setVisibility(View.VISIBLE);
                holder.imgPortrait.setImageBitmap(btmIcon);
                holder.imgState.setVisibility(View.GONE);
                holder.imgMute.setVisibility(View.GONE);
                break;
            case Seat.ON_BUT_MUTED:
                holder.mAnimLayer1.setVisibility(View.GONE);
                holder.mAnimLayer2.setVisibility(View.GONE);
                holder.imgPortrait.setVisibility(View.VISIBLE);
                holder.imgPortrait.setImageBitmap(btmIcon);
                holder.imgState.setVisibility(View.GONE);
                holder.imgMute.setVisibility(View.VISIBLE);
                break;
            // An invited seat looks the same as VACANT until its state changes.
            case Seat.INVITING_AND_WAITING:
                holder.mAnimLayer1.setVisibility(View.GONE);
                holder.mAnimLayer2.setVisibility(View.GONE);
                holder.imgPortrait.setVisibility(View.GONE);
                holder.imgState.setVisibility(View.VISIBLE);
                holder.imgState.setImageResource(R.mipmap.ic_open);
                holder.imgMute.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public int getItemCount() {
        return mVacancies.size();
    }

    /**
     * Counts seats in state ON_AND_SPEAKING or ON_BUT_MUTED, the same test as Seat.hasSeatTaken;
     * for example, states 3,0,4,1,0,0,5,3 give 3.
     */
    public int getVacancyTakenCount() {
        int count = 0;
        for(Vacancy vacancy : mVacancies) {
            if(vacancy.getState() == Seat.ON_AND_SPEAKING
                    || vacancy.getState() == Seat.ON_BUT_MUTED) {
                count++;
            }
        }
        return count;
    }

    public Vacancy getVacancyByIndex(int idx) {
        return mVacancies.get(idx);
    }

    public int getVacancyState(int idx) {
        return getVacancyByIndex(idx).getState();
    }

    /**
     * Matches on account alone, whatever the seat's state.
     */
    public Vacancy getVacancyByAccount(String account) {
        return getVacancyByAccount(account, false);
    }

    /**
     * Returns the lowest-index vacancy whose user has this account, or null; with hasSeat true the
     * seat must also be ON_AND_SPEAKING or ON_BUT_MUTED. For example, an account only on seat 2 in
     * INVITING_AND_WAITING is found with hasSeat false and gives null with hasSeat true.
     */
    public Vacancy getVacancyByAccount(String account, boolean hasSeat) {
        Vacancy res = null;
        boolean matches;

        for(Vacancy vacancy : mVacancies) {
            if(vacancy.getUser() != null) {
                matches = vacancy.getUser().getAccount().equals(account);
                if(hasSeat) {
                    matches = matches && Seat.hasSeatTaken(vacancy.getState());
                }
                if (matches) {
                    res = vacancy;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns a new array of the eight statuses in seat index order.
     */
    public int[] getAllVacancyStates() {
        int[] states = new int[MAX_VACANCY];
        for(int i = 0; i < MAX_VACANCY; i++) {
            states[i] = getVacancyState(i);
        }

        return states;
    }

    public void forceStopAllAnimations() {
        for(Vacancy vacancy : mVacancies) {
            // a seat not bound yet has no animator
            if(vacancy.getAnimator() != null) {
                vacancy.getAnimator().forceStop();
            }
        }
    }

    /**
     * States outside UNDEFINED to INVITING_AND_WAITING, such as 6 or -2, are ignored without
     * notice. Nothing is redrawn here; the row changes only once the caller notifies the adapter.
     */
    public void setState(int position, int state) {
        if(state < Seat.UNDEFINED || state > Seat.INVITING_AND_WAITING) return ;

        mVacancies.get(position).setState(state);
    }


    /**
     * Same range check, then makes sure the seat has a User and sets its account; an existing User
     * keeps its stored icon, so the portrait stays the same when the account is overwritten.
     */
    public void setState(int position, int state, String account) {
        if(state < Seat.UNDEFINED || state > Seat.INVITING_AND_WAITING) return ;

        Vacancy vacancy = mVacancies.get(position);
        vacancy.setState(state);
        if(vacancy.getUser() == null) {
            vacancy.setUser(new User());
        }
        vacancy.getUser().setAccount(account);
    }

    /**
     * Decodes a raw resource as RGB_565, two bytes per pixel instead of four for ARGB_8888 and
     * with no alpha. A failure to close the stream is only printed, and the decoded bitmap is
     * still returned.
     */
    @SuppressWarnings("all")
    private Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Ties one Seat to its occupant and animator; state reads and writes go straight to the Seat,
     * and setState is private yet callable from the adapter because Vacancy is nested in it.
     */
    public static class Vacancy {

        //current state of participant in the seat
        private Seat mSeat;
        private User mUser;
        private PortraitAnimator mAnimator;

        Vacancy(Seat seat) {
            this.mSeat = seat;
        }

        public Seat getSeat() { return mSeat; }

        public User getUser() {
            return mUser;
        }

        public void setUser(User user) {
            this.mUser = user;
        }

        public int getState() {
            return mSeat.getStatus();
        }

        public int getIndex() { return  mSeat.getIndex(); }

        private void setState(int state) {
            this.mSeat.setStatus(state);
        }

        //turn on the vacancy
        public void on(User user) {
            this.mUser = user;
            this.mSeat.setStatus(Seat.ON_AND_SPEAKING);
        }

        public PortraitAnimator getAnimator() {
            return this.mAnimator;
        }

        void initAnimator(Context context, View view1, View view2) {
            mAnimator = new PortraitAnimator(context, view1, view2);
        }

        /**
         * Does nothing until the seat has been bound at least once and so has an animator.
         */
        public void startAnimation() {
            if(this.mAnimator != null) {
                this.mAnimator.startAnimation();
            }
        }
    }

    /**
     * Looks up the row's five views once per inflated row, so binding reads fields instead of
     * searching the view tree.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgPortrait;//participant
        private ImageView imgState;
        private ImageView imgMute;

        private View mAnimLayer1;
        private View mAnimLayer2;

        ViewHolder(View itemView) {
            super(itemView);
            imgPortrait = itemView.findViewById(R.id.chat_room_img_participant);
            imgState = itemView.findViewById(R.id.chat_room_state);
            imgMute = itemView.findViewById(R.id.chat_room_img_mute);
            mAnimLayer1 = itemView.findViewById(R.id.chat_room_seat_anim_layer1);
            mAnimLayer2 = itemView.findViewById(R.id.chat_room_seat_anim_layer2);
        }
    }
}
