/*
 * JSON body of a room-list request, which carries only the action name, under the key "Action".
 */
package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomListRequestBody {

    @SerializedName("Action")
    @Expose
    private String action;

    public RoomListRequestBody(String action) {
        this.action = action;
    }

}
