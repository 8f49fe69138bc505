package com.fenrovex.designs1.PhotoEditorSDK;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image or sticker element on the canvas. It keeps the bitmap it shows, so the image tools can
 * work on it (PhotoEditorActivity.currentSticker).
 */
public class StickerImageView extends AppCompatImageView {

    private Bitmap mBitmap;

    public StickerImageView(Context context) {
        super(context);
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }
}
