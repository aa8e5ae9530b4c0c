/*
 * The shape index is fixed at construction, while count and complete have setters so the entry can
 * be updated in place as cells are filled.
 */
package com.fenlebex.pixelart.colorbynumber.model;

// A shape palette entry: shape index, cells still to do, finished flag.
public class Shapes {

    private int shape;
    private int count;
    private boolean complete;

    public Shapes(int shape, int count, boolean complete) {
        this.shape = shape;
        this.count = count;
        this.complete = complete;
    }

    public int getShape() {
        return shape;
    }

    public int getCount() {
        return count;
    }

    /**
     * No range is checked here, so any value, including a negative one, is stored as given.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
