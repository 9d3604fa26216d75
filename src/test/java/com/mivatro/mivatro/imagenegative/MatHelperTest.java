/*
 * Checks MatHelper's pixel operations on small Mats built through OpenCvHandler from solid or
 * repeating colours: negation of the whole image, negation of a marked circle, brightness and
 * contrast. The Mats hold RGB in that order, so each expected triple reads red, green, blue.
 * resetScale sets AreaChooser's static scale back to 1 after each test, because that scale is
 * global and would otherwise carry over into the next test.
 */
package com.mivatro.mivatro.imagenegative;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MatHelperTest {
    private final OpenCvHandler openCvHandler = new OpenCvHandler();
    private final MatHelper matHelper = new MatHelper();

    private Mat matOf(int width, int height, int... colors) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Colours repeat in row-major order, e.g. two colours over a 2x1 image give one pixel
            // each.
            pixels[i] = colors[i % colors.length];
        }
        return openCvHandler.getMatFromBmp(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    @After
    public void resetScale() {
        AreaChooser.scaleW = 1;
        AreaChooser.scaleH = 1;
    }

    @Test
    public void negativeOfTheWholeImage() {
        Mat mat = matOf(2, 1, 0xff1040c0, 0xff00ff7f);
        matHelper.setMatNegative(mat, null);
        // Negation is 255 minus each channel: 0x10, 0x40, 0xc0 are 16, 64, 192, which become 239,
        // 191, 63.
        assertArrayEquals(new double[]{239, 191, 63}, mat.get(0, 0), 0);
        assertArrayEquals(new double[]{255, 0, 128}, mat.get(0, 1), 0);
    }

    @Test
    public void negativeOfOnlyTheMarkedArea() {
        AreaChooser.scaleW = 2;
        AreaChooser.scaleH = 3;
        // In the image: centre (10, 6), radius 2 * (2 + 3) / 2 = 5
        Mat mat = matOf(30, 20, 0xff1040c0);
        matHelper.setMatNegative(mat, new ArrayList<>(Arrays.asList(new SizedPoint(5, 2, 2))));
        double[] negated = {239, 191, 63};
        double[] kept = {16, 64, 192};
        // The centre and the pixel 4 to the right (row 6, column 14) lie inside radius 5; row 12
        // is 6 below and column 20 is 10 to the right, so both stay unchanged.
        assertArrayEquals(negated, mat.get(6, 10), 0);
        assertArrayEquals(negated, mat.get(6, 14), 0);
        assertArrayEquals(kept, mat.get(12, 10), 0);
        assertArrayEquals(kept, mat.get(6, 20), 0);
    }

    @Test
    public void brightnessRaisesTheValueUpTo255() {
        Mat mat = matOf(2, 1, 0xff643232, 0xfffa0a0a);
        matHelper.addMatBrightness(mat, 50);
        // The expected values fit adding 50 to the HSV value while keeping saturation: 100,50,50
        // becomes 150,75,75, and 250,10,10 stops at 255 with the other channels near 10.
        assertArrayEquals(new double[]{150, 75, 75}, mat.get(0, 0), 1);
        assertArrayEquals(new double[]{255, 10, 10}, mat.get(0, 1), 1);
    }

    @Test
    public void contrastBelowZeroLowersElseRaises() {
        Mat lower = matOf(1, 1, 0xffc83200);
        matHelper.adjustContrast(lower, -10);
        // The expected values fit scaling each channel's distance from 128 by 1 + contrast/100:
        // with -10, 200,50,0 gives 193,58,13; with 10 it gives 207, 42 and a clipped 0.
        assertArrayEquals(new double[]{193, 58, 13}, lower.get(0, 0), 1);
        Mat raise = matOf(1, 1, 0xffc83200);
        matHelper.adjustContrast(raise, 10);
        assertArrayEquals(new double[]{207, 42, 0}, raise.get(0, 0), 1);
    }
}
