/*
 * Holds one titled feature with its content, a display index and an id, and only the content can
 * change after construction.
 */
package com.norrono.motorola.model;

/**
 * A titled accessory feature; index gives its display order.
 */
public class Feature {

    private String title;
    private String content;
    private int index;
    private int id;

    public Feature(String title, String content, int index, int id) {
        this.title = title;
        this.content = content;
        this.index = index;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * The content is the only field that can be replaced after construction.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public int getIndex() {
        return index;
    }

    public int getId() {
        return id;
    }
}
