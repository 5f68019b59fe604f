/*
 * JSON body asking whether a room exists, carrying the action under the capitalized "Action" key
 * and the channel id.
 */
package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomExistRequestBody {

    @SerializedName("Action")
    @Expose
    private String action;
    @SerializedName("channelId")
    @Expose
    private String channelId;

    public RoomExistRequestBody(String action, String channelId) {
        this.action = action;
        this.channelId = channelId;
    }

}
