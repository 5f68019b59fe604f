/*
 * Gson-filled room-list response; getData returns the rooms as Channel objects, or null when the
 * response has no data key.
 */
package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomListResponseBody {

    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("data")
    @Expose
    private List<Channel> data;
    @SerializedName("requestId")
    @Expose
    private int requestId;

    public List<Channel> getData() {
        return data;
    }

}
