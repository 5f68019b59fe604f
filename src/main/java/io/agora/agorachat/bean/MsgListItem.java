/*
 * A sender account and message text, set only at construction, as one row of
 * MsgListRecyclerAdapter shows them.
 */
package io.agora.agorachat.bean;

/**
 * A line of the room's message list.
 */
public class MsgListItem {
    private String account;
    private String msg;

    public MsgListItem(String account, String msg) {
        this.account = account;
        this.msg = msg;
    }

    public String getAccount() {
        return account;
    }

    public String getMsg() {
        return msg;
    }
}
