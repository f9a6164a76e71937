package com.calbevio.stockclient.app.custom;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.BitSet;

/**
 * Turns a bitmap into the dot pattern the receipt printers send as raster bands.
 */
public class BitmapBitSetConverter {

    /**
     * One bit per pixel, row by row: bit y * width + x is set when that pixel prints as a dark dot.
     * A pixel is dark when its luminance is below half; mostly transparent pixels count as paper.
     * Returns null for a null bitmap.
     */
    public static BitSet toBitSet(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        BitSet bits = new BitSet(pixels.length);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
            if (Color.alpha(pixel) >= 128 && luminance < 128) {
                bits.set(i);
            }
        }
        return bits;
    }
}
