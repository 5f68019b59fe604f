/*
 * Maps one room record from JSON with Gson: each field binds to the key named in its
 * @SerializedName, and @Expose keeps the field when Gson is built to exclude unannotated fields.
 */
package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A room as the room service lists it.
 */
public class Channel {

    @SerializedName("channelId")
    @Expose
    private String channelId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("owner")
    @Expose
    private String owner;
    /**
     * Indexes room_modes in ChatRoomRecyclerAdapter; a response without this key leaves it 0.
     */
    @SerializedName("type")
    @Expose
    private int type;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
