package com.fenrovex.designs1.Image;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.fenrovex.designs1.R;

/**
 * Colour panel: the seek bar runs over the hues (0..360 degrees, full saturation and value) and
 * tints the selected sticker, otherwise the main image, with that colour (multiply: white parts
 * take the colour, black stays black).
 */
public class ColorImageFragment extends ImageAdjustFragment {

    @Override
    int layout() {
        return R.layout.image_color_tool_layout;
    }

    @Override
    void apply(ImageView target, int progress) {
        target.setColorFilter(Color.HSVToColor(new float[]{progress, 1f, 1f}), PorterDuff.Mode.MULTIPLY);
    }
}
