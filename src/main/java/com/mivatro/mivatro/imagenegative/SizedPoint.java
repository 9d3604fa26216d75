/*
 * Plain mutable value; x, y and size are in the chooser's view units and are scaled into the image
 * by AreaChooser's factors.
 */
package com.mivatro.mivatro.imagenegative;

// A point marked in the area chooser, with the radius of the circle around it
public class SizedPoint {
    public float x;
    public float y;
    public float size;

    public SizedPoint(float x, float y, float size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
