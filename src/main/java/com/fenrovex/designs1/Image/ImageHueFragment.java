package com.fenrovex.designs1.Image;

import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import com.fenrovex.designs1.R;

/**
 * Hue panel: the seek bar (-180..180, 0 unchanged) rotates the hue of the selected sticker,
 * otherwise of the main image, by that many degrees.
 */
public class ImageHueFragment extends ImageAdjustFragment {

    @Override
    int layout() {
        return R.layout.image_hue_layout;
    }

    @Override
    void apply(ImageView target, int progress) {
        target.setColorFilter(new ColorMatrixColorFilter(hueMatrix(progress)));
    }

    /**
     * The colour matrix that rotates hues by degrees and keeps the luminance (the hue rotation of
     * SVG's feColorMatrix). 0 gives the identity, 180 turns red into cyan.
     */
    static float[] hueMatrix(float degrees) {
        float cos = (float) Math.cos(Math.toRadians(degrees));
        float sin = (float) Math.sin(Math.toRadians(degrees));
        float lumR = 0.213f, lumG = 0.715f, lumB = 0.072f;
        return new float[]{
                lumR + cos * (1 - lumR) - sin * lumR, lumG - cos * lumG - sin * lumG, lumB - cos * lumB + sin * (1 - lumB), 0, 0,
                lumR - cos * lumR + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB - cos * lumB - sin * 0.283f, 0, 0,
                lumR - cos * lumR - sin * (1 - lumR), lumG - cos * lumG + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
                0, 0, 0, 1, 0};
    }
}
