/*
 * An immutable link holding an id, a title, a description and a URL; the id is stored but has no
 * getter.
 */
package com.norrono.motorola.model;

/**
 * A multimedia link with a title and a short description.
 */
public class Link {

    private int id;
    private String title;
    private String desc;
    private String url;

    public Link(int id, String title, String desc, String url) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}
