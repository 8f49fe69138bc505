package com.fenrovex.designs1.Image;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import com.fenrovex.designs1.R;

/**
 * Saturation panel: the seek bar (0..200, 100 unchanged) is the saturation of the selected
 * sticker, otherwise of the main image, in percent: 0 is grey, 200 doubles the saturation.
 */
public class ImageSaturationFragment extends ImageAdjustFragment {

    @Override
    int layout() {
        return R.layout.image_saturation_tool_layout;
    }

    @Override
    void apply(ImageView target, int progress) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(progress / 100f);
        target.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }
}
