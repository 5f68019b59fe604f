/*
 * Gson serializes this into the JSON body of a room-create request, carrying the room's type, an
 * account, the room name, the action name and the channel id.
 */
package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomCreateRequestBody {

    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("account")
    @Expose
    private String account;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * The JSON key is "Action" with a capital A, unlike the other keys.
     */
    @SerializedName("Action")
    @Expose
    private String action;
    @SerializedName("channelId")
    @Expose
    private String channelId;

    public RoomCreateRequestBody(int type, String account, String name, String action, String channelId) {
        this.type = type;
        this.account = account;
        this.name = name;
        this.action = action;
        this.channelId = channelId;
    }

}
