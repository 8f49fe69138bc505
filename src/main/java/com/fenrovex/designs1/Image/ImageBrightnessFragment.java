/*
 * Supplies ImageAdjustFragment with the brightness layout and an apply step that replaces the
 * target's color filter with brightIt's.
 */
package com.fenrovex.designs1.Image;

import android.widget.ImageView;

import com.fenrovex.designs1.R;

public class ImageBrightnessFragment extends ImageAdjustFragment {

    @Override
    int layout() {
        return R.layout.image_brightness_layout;
    }

    @Override
    void apply(ImageView target, int progress) {
        target.clearColorFilter();
        // Shifted by 250: progress 250 passes 0, and 400 passes 150.
        target.setColorFilter(ColorFilterGenerator.brightIt(progress - 250));
        target.invalidate();
    }
}
