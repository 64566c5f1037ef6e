/*
 * Holds a catalogue entry: an image URL, a name, an id, a typeId and a kind that defaults to 0.
 * Its natural order compares names ignoring case.
 */
package com.norrono.motorola.model;

/**
 * A catalogue entry with a name and an image; kind tells a family (0) from a product (1) or an
 * accessory (2).
 */
public class Family implements Comparable<Family> {

    protected String imageUrl;
    protected String name;
    protected int id;
    protected int typeId;
    /**
     * Unlike the other fields, kind is private and has no constructor argument, so it is set only
     * through setKind.
     */
    private int kind;

    public Family() {
    }

    public Family(String imageUrl, String name, int id) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    @Override
    public int compareTo(Family another) {
        // Comparison ignores case, so "radios" and "Radios" sort as equal. A null name on either
        // side throws NullPointerException.
        return name.compareToIgnoreCase(another.getName());
    }
}
