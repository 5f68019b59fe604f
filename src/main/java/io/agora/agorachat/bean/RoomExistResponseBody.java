/*
 * Maps a JSON response envelope through Gson: a numeric code, a nested RoomExist under "data", a
 * request id and an "ADCType" value. Fields missing from the JSON keep their defaults, 0 for the
 * ints and null for data.
 */
package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomExistResponseBody {

    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("data")
    @Expose
    private RoomExist data;
    @SerializedName("requestId")
    @Expose
    private int requestId;
    /**
     * The JSON key "ADCType" fills field aDCType, read through getADCType.
     */
    @SerializedName("ADCType")
    @Expose
    private int aDCType;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public RoomExist getData() {
        return data;
    }

    public void setData(RoomExist data) {
        this.data = data;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getADCType() {
        return aDCType;
    }

    public void setADCType(int aDCType) {
        this.aDCType = aDCType;
    }

}
