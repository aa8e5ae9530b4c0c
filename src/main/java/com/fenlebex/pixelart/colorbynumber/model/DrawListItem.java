/*
 * Stores one cell's grid coordinates and paint colour, which are set once in the constructor and
 * only read afterwards.
 */
package com.fenlebex.pixelart.colorbynumber.model;

// One painted cell, recorded for the replay.
public class DrawListItem {

    private int x;
    private int y;
    private int color;

    public DrawListItem(int x, int y, int color) {
        this.x = x;
        this.y = y;
        this.color = color;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getColor() {
        return color;
    }
}
