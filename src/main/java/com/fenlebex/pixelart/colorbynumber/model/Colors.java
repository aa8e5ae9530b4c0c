/*
 * index and color are fixed at construction, while complete and maxCount have setters so one entry
 * can be updated in place.
 */
package com.fenlebex.pixelart.colorbynumber.model;

// A palette entry: number shown, colour, finished flag and the count of cells of this colour.
public class Colors {

    /**
     * index is the number shown for this colour in the palette.
     */
    private int index;
    private int color;
    private boolean complete;
    private int maxCount;

    public Colors(int index, int color, boolean complete, int maxCount) {
        this.index = index;
        this.color = color;
        this.complete = complete;
        this.maxCount = maxCount;
    }

    public int getIndex() {
        return index;
    }

    public int getColor() {
        return color;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
