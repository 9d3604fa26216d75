/*
 * Static, so every reader shares one scale; both start at 1, meaning no scaling.
 */
package com.mivatro.mivatro.imagenegative;

public class AreaChooser {
    // The scale from the chooser's view to the image
    public static float scaleW = 1;
    public static float scaleH = 1;
}
