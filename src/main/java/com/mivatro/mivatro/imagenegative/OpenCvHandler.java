/*
 * Converts between Android bitmaps and 3-channel 8-bit OpenCV Mats in RGB order, after the
 * constructor loads OpenCV's native library. Alpha is dropped on the way in and set fully opaque
 * on the way out, so a round trip keeps colour but not transparency.
 */
package com.mivatro.mivatro.imagenegative;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class OpenCvHandler {
    public OpenCvHandler() {
        // Runs before any Mat is built, since Mat needs the native library.
        nu.pattern.OpenCV.loadLocally();
    }

    // An RGB Mat (CV_8UC3) of the bitmap's pixels
    public Mat getMatFromBmp(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // Packed ARGB int: the shifts bring red (bits 16-23), green and blue down, and the
            // byte cast keeps the low 8 bits, e.g. 0xff1040c0 gives 0x10, 0x40, 0xc0.
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        Mat mat = new Mat(h, w, CvType.CV_8UC3);
        mat.put(0, 0, rgb);
        return mat;
    }

    public Bitmap getBmpFromMat(Mat mat) {
        int w = mat.cols(), h = mat.rows();
        byte[] rgb = new byte[w * h * 3];
        mat.get(0, 0, rgb);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // The & 0xff undoes Java's signed bytes, so 0xc0 stays 192 rather than -64 before it
            // is shifted.
            pixels[i] = 0xff000000 | (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8 | rgb[i * 3 + 2] & 0xff;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
