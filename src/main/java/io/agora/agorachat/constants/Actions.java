/*
 * Holds string action keys, such as "roomList" and "pingPong", that identify room requests; the
 * fields are static but not final.
 */
package io.agora.agorachat.constants;

public class Actions {
    public static String APPLY_FOR_ROOM_LIST = "roomList";
    public static String OWNER_CREATE_ROOM = "ownerBuildRoom";
    public static String CHANGE_OWNER = "transferOwner";
    public static String OWNER_LEAVE_ROOM = "ownerLeaveRoom";
    public static String ROOM_IS_EXIST = "roomExist";
    public static String PING_PONG = "pingPong";
}
