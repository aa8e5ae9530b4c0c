package com.fenlebex.pixelart.colorbynumber.model;

import org.json.JSONObject;

// A colour-by-shape picture: its PNG path and its shape mapping.
public class ColorByShape {

    private String picture;
    private JSONObject shapeMapping;

    public ColorByShape(String picture, JSONObject shapeMapping) {
        this.picture = picture;
        this.shapeMapping = shapeMapping;
    }

    public String getPicture() {
        return picture;
    }

    public JSONObject getShapeMapping() {
        return shapeMapping;
    }
}
