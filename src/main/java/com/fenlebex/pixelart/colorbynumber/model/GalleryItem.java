package com.fenlebex.pixelart.colorbynumber.model;

// A gallery tab: its icon drawable and its type.
public class GalleryItem {

    private int picture;
    private String type;

    public GalleryItem(int picture, String type) {
        this.picture = picture;
        this.type = type;
    }

    public int getPicture() {
        return picture;
    }

    public String getType() {
        return type;
    }
}
