/*
 * Reads the isExist flag of a room lookup; a response without that key leaves it false.
 */
package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomExist {

    @SerializedName("isExist")
    @Expose
    private boolean isExist;

    public boolean isExist() {
        return isExist;
    }

}
