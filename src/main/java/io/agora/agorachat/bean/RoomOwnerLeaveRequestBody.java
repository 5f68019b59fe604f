/*
 * JSON body for the owner-leave request: the account, the action under the capitalized "Action"
 * key, and the channel id.
 */
package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomOwnerLeaveRequestBody {

    @SerializedName("account")
    @Expose
    private String account;
    @SerializedName("Action")
    @Expose
    private String action;
    @SerializedName("channelId")
    @Expose
    private String channelId;

    public RoomOwnerLeaveRequestBody(String account, String action, String channelId) {
        this.account = account;
        this.action = action;
        this.channelId = channelId;
    }

}
