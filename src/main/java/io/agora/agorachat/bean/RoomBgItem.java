/*
 * Holds only the selected flag of one background; its position in the list decides which image it
 * stands for.
 */
package io.agora.agorachat.bean;

public class RoomBgItem {
    private boolean selected;

    public RoomBgItem(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
