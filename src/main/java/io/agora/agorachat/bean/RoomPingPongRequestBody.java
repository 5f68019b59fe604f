/*
 * JSON body of a ping request naming the action, the channel and the account, under the same three
 * keys the owner-leave body uses.
 */
package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomPingPongRequestBody {

    @SerializedName("Action")
    @Expose
    private String action;
    @SerializedName("channelId")
    @Expose
    private String channelId;
    @SerializedName("account")
    @Expose
    private String account;

    public RoomPingPongRequestBody(String action, String channelId, String account) {
        this.action = action;
        this.channelId = channelId;
        this.account = account;
    }

}
