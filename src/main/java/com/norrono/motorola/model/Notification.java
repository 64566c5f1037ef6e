/*
 * Holds a notification's id, title and date string, plus detail text, an image URL and a read flag
 * that are set afterwards. Sorting compares the date strings in reverse.
 */
package com.norrono.motorola.model;

/**
 * A notification from the back end; its date is kept as given, "yyyy-MM-dd HH:mm:ss", and natural
 * order puts the newest first.
 */
public class Notification implements Comparable<Notification> {

    private int id;
    private String title;
    private String date;
    private String detailText;
    private String imageUrl;
    /**
     * Set through setRead, and this class has no getter for it.
     */
    private boolean read;

    public Notification(int id, String title, String date) {
        this.id = id;
        this.title = title;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getDetailText() {
        return detailText;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public int compareTo(Notification another) {
        // Reversed on purpose: the other notification's date is compared against this one's, so
        // later dates sort first. For fixed-width, zero-padded dates, string order matches time
        // order. A null date throws NullPointerException.
        return another.getDate().compareTo(date);
    }
}
