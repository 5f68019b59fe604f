package io.agora.agorachat.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A message between members of a room: the sender's role and account, a type from MsgType and
 * its content.
 */
public class Msg {

    @SerializedName("role")
    @Expose
    private int role;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("account")
    @Expose
    private String account;
    @SerializedName("msg")
    @Expose
    private String msg;

    public Msg(int role, int type, String account, String msg) {
        this.role = role;
        this.type = type;
        this.account = account;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
