/*
 * Holds a Gson-mapped reply carrying a yes/no decision and the mic seat index and status it
 * concerns.
 */
package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HostInResp {

    @SerializedName("decision")
    @Expose
    private boolean decision;
    @SerializedName("micIndex")
    @Expose
    private int micIndex;
    @SerializedName("micStatus")
    @Expose
    private int micStatus;

    /**
     * Named without the get prefix; false when the JSON has no "decision" key.
     */
    public boolean decision() {
        return decision;
    }

    public void setDecision(boolean decision) {
        this.decision = decision;
    }

    public int getMicIndex() {
        return micIndex;
    }

    public void setMicIndex(int micIndex) {
        this.micIndex = micIndex;
    }

    public int getMicStatus() {
        return micStatus;
    }

    public void setMicStatus(int micStatus) {
        this.micStatus = micStatus;
    }

}
