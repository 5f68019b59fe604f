/*
 * Holds one seat entry read by Gson: the mic index and a status kept as Object, so a JSON number
 * arrives as a Double and callers convert it.
 */
package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SeatRaw {

    @SerializedName("micIndex")
    @Expose
    private int micIndex;

    @SerializedName("micStatus")
    @Expose
    private Object micStatus;

    public int getMicIndex() {
        return micIndex;
    }

    public void setMicIndex(int micIndex) {
        this.micIndex = micIndex;
    }

    public Object getMicStatus() {
        return micStatus;
    }

    public void setMicStatus(Object micStatus) {
        this.micStatus = micStatus;
    }

}
