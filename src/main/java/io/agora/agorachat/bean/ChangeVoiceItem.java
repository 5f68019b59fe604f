/*
 * One voice effect's name and a chosen flag; only the flag can change, and
 * ChangeVoiceRecyclerAdapter.setChosen clears it on the others.
 */
package io.agora.agorachat.bean;

public class ChangeVoiceItem {
    private String name;
    private boolean chosen;

    public ChangeVoiceItem(String name, boolean chosen) {
        this.name = name;
        this.chosen = chosen;
    }

    public String getName() {
        return name;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
