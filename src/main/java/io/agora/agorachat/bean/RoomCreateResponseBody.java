/*
 * Gson fills, by reflection, the response code, the created room as a Channel and the request id.
 */
package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomCreateResponseBody {

    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("data")
    @Expose
    private Channel data;
    @SerializedName("requestId")
    @Expose
    private int requestId;

}
