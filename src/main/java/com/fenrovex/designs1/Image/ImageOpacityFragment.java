package com.fenrovex.designs1.Image;

import android.widget.ImageView;

import com.fenrovex.designs1.R;

/**
 * Opacity panel: the seek bar (0..255) is the alpha of the selected sticker, otherwise of the main
 * image; it starts at the current alpha.
 */
public class ImageOpacityFragment extends ImageAdjustFragment {

    @Override
    int layout() {
        return R.layout.image_opacity_layout;
    }

    @Override
    int startProgress(ImageView target) {
        return target.getImageAlpha();
    }

    @Override
    void apply(ImageView target, int progress) {
        target.setImageAlpha(progress);
    }
}
