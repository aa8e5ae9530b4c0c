package com.fenlebex.pixelart.colorbynumber.model;

// A picture category (a tab): folder name, picture count, icon (drawable id as text when offline, else a file path).
public class Catagory {

    private String folder;
    private int max;
    private String picture;
    private boolean offline;
    private int sequence_type;

    public Catagory(String folder, int max, String picture, boolean offline, int sequence_type) {
        this.folder = folder;
        this.max = max;
        this.picture = picture;
        this.offline = offline;
        this.sequence_type = sequence_type;
    }

    public String getFolder() {
        return folder;
    }

    public int getMax() {
        return max;
    }

    public String getPicture() {
        return picture;
    }

    public boolean isOffline() {
        return offline;
    }

    public int getSequence_type() {
        return sequence_type;
    }
}
