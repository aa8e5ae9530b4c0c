package com.fenlebex.pixelart.colorbynumber.model;

// One slide of the home banner: picture (drawable id as text when offline, else a file path), type and link.
public class SliderItem {

    private String picture;
    private String type;
    private String link;
    private boolean offline;

    public SliderItem(String picture, String type, String link, boolean offline) {
        this.picture = picture;
        this.type = type;
        this.link = link;
        this.offline = offline;
    }

    public String getPicture() {
        return picture;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public boolean isOffline() {
        return offline;
    }
}
