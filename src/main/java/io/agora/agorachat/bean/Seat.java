package io.agora.agorachat.bean;

/**
 * 0: no one, the mic is can be occupied
 * 1: the mic is closed,
 * 2: the mic is opened, but audio isn't allowed
 * 3: the mic is opened, and audio is allowed
 * 4: the mic is occupied, but muted
 * 5: invite user who is not on the mic
 * */

public class Seat {

    /**
     * UNDEFINED (-1) is not in the list above. The adapter's setState accepts only -1 through 5,
     * so a new state must extend that check.
     */
    public static final int UNDEFINED = -1;
    public static final int VACANT = 0;
    public static final int CLOSED = 1;
    public static final int AUDIO_NOT_ALLOWED = 2;
    public static final int ON_AND_SPEAKING = 3;
    public static final int ON_BUT_MUTED = 4;
    public static final int INVITING_AND_WAITING = 5;

    private int mIdx;
    private int mStatus;

    public Seat(int idx, int status) {
        this.mIdx = idx;
        this.mStatus = status;
    }

    public Seat(int idx) {
        this(idx, VACANT);
    }

    public int getIndex() {
        return this.mIdx;
    }

    public void setIndex(int idx) {
        this.mIdx = idx;
    }

    public int getStatus() {
        return this.mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * Only states 3 and 4 count as an occupied seat.
     */
    public static boolean hasSeatTaken(int status) {
        return status == Seat.ON_AND_SPEAKING || status == Seat.ON_BUT_MUTED;
    }
}
