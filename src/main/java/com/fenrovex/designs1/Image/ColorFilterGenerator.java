package com.fenrovex.designs1.Image;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the image tools.
 */
public class ColorFilterGenerator {

    /**
     * Adds fb (about -250..250) to the red, green and blue channels; alpha is kept. 0 changes
     * nothing, -255 turns every colour black and 255 turns it white.
     */
    public static ColorFilter brightIt(int fb) {
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, fb,
                0, 1, 0, 0, fb,
                0, 0, 1, 0, fb,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(colorMatrix);
    }
}
