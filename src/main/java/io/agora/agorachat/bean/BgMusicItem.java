/*
 * Holds one playlist track's display text, its file path and a play state; only the state can
 * change after construction.
 */
package io.agora.agorachat.bean;

/**
 * A track of the background music playlist. State 0 marks the track that plays, 1 every other.
 */
public class BgMusicItem {
    private String name;
    private String size;
    private String author;
    /**
     * Not shown in the list, where the adapter uses only name, author, size and state.
     */
    private String path;
    private int state;

    public BgMusicItem(String name, String size, String author, String path, int state) {
        this.name = name;
        this.size = size;
        this.author = author;
        this.path = path;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getAuthor() {
        return author;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    /**
     * The adapter reads the state only when a row is rebound, so a change needs a notify before it
     * shows.
     */
    public void setState(int state) {
        this.state = state;
    }
}
