/*
 * A product is a Family entry tagged with kind 1 that adds a reference and a description. The
 * constructor's title is stored as the inherited name.
 */
package com.norrono.motorola.model;

public class Product extends Family {

    private String ref;
    private String desc;

    public Product(String imageUrl, String title, int id, String ref, String desc) {
        this.imageUrl = imageUrl;
        this.name = title;
        this.id = id;
        this.ref = ref;
        this.desc = desc;
        setKind(1);
    }

    public String getRef() {
        return ref;
    }

    public String getDesc() {
        return desc;
    }
}
