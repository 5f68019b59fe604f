/*
 * A user's display name, account and avatar bitmap, of which the invite list shows the name and
 * account. The no-argument constructor leaves all three null, and afterwards only account and icon
 * can be set.
 */
package io.agora.agorachat.bean;

import android.graphics.Bitmap;

public class User {
    private String name;
    private String account;
    private Bitmap icon;

    public User() {
    }

    public User(String name, String account, Bitmap icon) {
        this.name = name;
        this.account = account;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
