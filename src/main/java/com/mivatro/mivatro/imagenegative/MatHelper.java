/*
 * Image operations on OpenCV matrices used for the negative effect: full or masked inversion, a
 * mask built from brush points, brightness through the HSV value channel, and a fixed-step
 * contrast change. Every method edits the given Mat in place.
 */
package com.mivatro.mivatro.imagenegative;

import java.util.ArrayList;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class MatHelper {
    /**
     * Inverts by subtracting each pixel from an all-white image, so a value of 30 becomes 225.
     * With points given, only pixels under the mask change; null inverts the whole image.
     */
    public void setMatNegative(Mat matRGB, ArrayList<SizedPoint> selectedPoints) {
        Mat source = new Mat(matRGB.size(), CvType.CV_8UC3, new Scalar(255, 255, 255));
        if(selectedPoints == null) {
            Core.subtract(source, matRGB, matRGB);
        } else {
            Mat mask = getMaskFromDrawnPoints(matRGB, selectedPoints);
            mask.convertTo(mask, CvType.CV_8UC3);
            Core.subtract(source, matRGB, matRGB, mask);
        }
        source.release();
    }

    /**
     * Draws one filled circle of value 255 per point on an all-zero mask, mapping coordinates by
     * AreaChooser's scale factors and the radius by their average; for example, size 20 with
     * scales 2 and 3 gives a radius of 50.
     */
    public Mat getMaskFromDrawnPoints(Mat matRGB, ArrayList<SizedPoint> selectedPoints) {
        Mat mask = new Mat(matRGB.size(), CvType.CV_32F, new Scalar(0));
        for (SizedPoint p : selectedPoints) {
            int x = (int) (p.x * AreaChooser.scaleW);
            int y = (int) (p.y * AreaChooser.scaleH);
            int r = (int) (p.size * (AreaChooser.scaleW + AreaChooser.scaleH) / 2);
            Point centre = new Point(x, y);
            Scalar color = new Scalar(255);
            int lineThickness = -1;
            Imgproc.circle(mask,
                    centre,
                    r,
                    color,
                    lineThickness);
        }

        return mask;
    }

    /**
     * Raises or lowers the HSV value channel by intensity; 8-bit addition saturates, so 250 plus
     * 10 stays at 255.
     */
    public void addMatBrightness(Mat matRGB, int intensity) {
        Imgproc.cvtColor(matRGB, matRGB, Imgproc.COLOR_BGR2HSV);
        ArrayList<Mat> hsvChannels = new ArrayList<>();
        hsvChannels.add(new Mat(matRGB.size(), CvType.CV_8UC3));
        hsvChannels.add(new Mat(matRGB.size(), CvType.CV_8UC3));
        hsvChannels.add(new Mat(matRGB.size(), CvType.CV_8UC3));
        Core.split(matRGB, hsvChannels);
        Mat valueChannel = hsvChannels.get(2);
        Scalar change = new Scalar(intensity, intensity, intensity);
        Core.add(valueChannel, change, valueChannel);
        Core.merge(hsvChannels, matRGB);
        Imgproc.cvtColor(matRGB, matRGB, Imgproc.COLOR_HSV2BGR);
    }

    /**
     * Only the sign of contrastValue matters: below zero, distances from mid-gray are scaled by
     * 0.9, and zero or above uses 1.1. For example, 200 becomes 0.784, then 0.284, 0.313 and
     * 0.813, and finally about 207.
     */
    public void adjustContrast(Mat matRGB, int contrastValue) {
        double alpha;

        if(contrastValue < 0) {
            alpha = 0.9;
        } else {
            alpha = 1.1;
        }
        matRGB.convertTo(matRGB, CvType.CV_32F);

        // Normalize the input image by the maximum pixel
        // value (RGB images have maximum = 255)
        Core.divide(matRGB, new Scalar(255,255,255), matRGB);

        // Subtract 0.5 and multiply by alpha
        Core.subtract(matRGB, new Scalar(0.5, 0.5, 0.5), matRGB);
        Core.multiply(matRGB, new Scalar(alpha, alpha, alpha), matRGB);

        // Add back 0.5
        Core.add(matRGB, new Scalar(0.5, 0.5, 0.5), matRGB);

        // Rescale back to 8 bit
        Core.multiply(matRGB, new Scalar(255,255,255), matRGB);
        matRGB.convertTo(matRGB, CvType.CV_8UC3);
    }
}
