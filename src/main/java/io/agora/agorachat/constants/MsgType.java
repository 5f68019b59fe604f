/*
 * Defines distinct int message-type codes numbered 0 to 17, all final so they can be used as
 * switch case labels.
 */
package io.agora.agorachat.constants;

public class MsgType {
    public static final int USER_IN_CHANNEL = 0;
    public static final int OWNER_LEAVE_CHANNEL = 1;
    public static final int CHANNEL_MSG = 2;
    public static final int INVITE_TO_MIC = 3;
    public static final int INVITATION_REPLY = 4;
    public static final int CHANGE_IMG = 5;
    public static final int KICKED = 6;
    public static final int OFF_MIC = 7;
    public static final int MUTE = 8;
    public static final int TRANSFER_OWNER = 9;
    public static final int NEW_OWNER = 10;
    public static final int MIC_CHANGED_VACANT = 11;
    public static final int MIC_CHANGED_TAKEN = 12;
    public static final int USER_LEFT = 13;

    /**
     * Codes 14 to 17 continue the sequence after 13 as start/end pairs, so any new code must take
     * 18 or higher to keep every value unique.
     */
    public static final int PORTRAIT_START_ANIM = 14;
    public static final int PORTRAIT_END_ANIM = 15;
    public static final int SEAT_START_ANIM = 16;
    public static final int SEAT_END_ANIM = 17;
}
