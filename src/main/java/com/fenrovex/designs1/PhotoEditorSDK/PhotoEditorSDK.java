package com.fenrovex.designs1.PhotoEditorSDK;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.Text.CustomTextView;

/**
 * Manages the editor canvas: adds text, drawable-text and image elements to the elements layer,
 * lets them be dragged with one finger and selected with a tap, removes the selected one, and
 * switches the brush on and off. The selection is kept in PhotoEditorActivity.currentTextView,
 * currentSticker and currentDrawableText.
 */
public class PhotoEditorSDK {

    private final PhotoEditorActivity activity;
    private final FrameLayout parentView;
    private final BrushDrawingView brushDrawingView;
    private OnElementRemoveListener onElementRemoveListener;

    public PhotoEditorSDK(PhotoEditorActivity activity, FrameLayout parentView, BrushDrawingView brushDrawingView) {
        this.activity = activity;
        this.parentView = parentView;
        this.brushDrawingView = brushDrawingView;
    }

    /**
     * The bitmap of a BitmapDrawable, or the drawable drawn at its intrinsic size (at least 1x1).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }

    /** Adds a text element and makes it the selected one. */
    public void addText(String text, int colorCode, Typeface font) {
        CustomTextView textView = new CustomTextView(activity);
        textView.setTextSize(40);
        textView.setGravity(Gravity.CENTER);
        updateText(text, colorCode, font, textView);
        addElement(textView, ViewGroup.LayoutParams.WRAP_CONTENT);
        select(textView, false);
    }

    /** Changes the text, colour and font of an existing text element. */
    public void updateText(String text, int colorCode, Typeface font, CustomTextView textView) {
        textView.setText(text);
        textView.setTextColor(colorCode);
        textView.setTypeface(font);
    }

    /** Adds a drawable-text element and makes it the selected one. */
    public void addDrawableText(String text) {
        DrawableText drawableText = new DrawableText(activity, text);
        addElement(drawableText, ViewGroup.LayoutParams.WRAP_CONTENT);
        select(drawableText, false);
    }

    /** Adds an image/sticker element, half as wide as the canvas, and makes it the selected one. */
    public void addImage(Bitmap bitmap) {
        StickerImageView imageView = new StickerImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        addElement(imageView, parentView.getWidth() > 0 ? parentView.getWidth() / 2 : ViewGroup.LayoutParams.WRAP_CONTENT);
        select(imageView, false);
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        brushDrawingView.setBrushDrawingMode(brushDrawingMode);
    }

    public void setOnElementRemoveListener(OnElementRemoveListener onElementRemoveListener) {
        this.onElementRemoveListener = onElementRemoveListener;
    }

    /** Nothing is selected any more; the confirm bar goes away. */
    public void disableSelection() {
        PhotoEditorActivity.currentTextView = null;
        PhotoEditorActivity.currentSticker = null;
        activity.currentDrawableText = null;
        activity.editDrawableText = false;
        activity.confirmTools.setVisibility(View.GONE);
    }

    /**
     * Deletes the selected element and tells the remove listener, if that panel is still shown.
     */
    public void removeSelectedElement() {
        View element = PhotoEditorActivity.currentTextView != null ? PhotoEditorActivity.currentTextView
                : PhotoEditorActivity.currentSticker != null ? PhotoEditorActivity.currentSticker : activity.currentDrawableText;
        if (element == null) {
            return;
        }
        parentView.removeView(element);
        disableSelection();
        if (!(element instanceof StickerImageView)) {
            activity.editTextToolsDisable(2);
        }
        // Panels register as listener when they open and never unregister.
        if (onElementRemoveListener != null && (!(onElementRemoveListener instanceof Fragment) || ((Fragment) onElementRemoveListener).isAdded())) {
            if (element instanceof StickerImageView) {
                onElementRemoveListener.onImageRemoveListener();
            } else {
                onElementRemoveListener.onTextRemoveListener();
            }
        }
    }

    /** Removes every element and brush stroke (the crop result already contains them). */
    public void clearAll() {
        disableSelection();
        parentView.removeAllViews();
        brushDrawingView.clear();
    }

    private void addElement(View element, int width) {
        parentView.addView(element, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        element.setOnTouchListener(new ElementTouchListener());
        activity.previewBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the element the current text, drawable text or sticker, shows the confirm bar, and
     * opens the text tools for a tapped text (or closes them for a sticker).
     */
    private void select(View element, boolean tapped) {
        PhotoEditorActivity.currentTextView = element instanceof CustomTextView ? (CustomTextView) element : null;
        PhotoEditorActivity.currentSticker = element instanceof StickerImageView ? (StickerImageView) element : null;
        activity.currentDrawableText = element instanceof DrawableText ? (DrawableText) element : null;
        activity.editDrawableText = element instanceof DrawableText;
        activity.confirmTools.setVisibility(View.VISIBLE);
        if (element instanceof StickerImageView) {
            activity.editTextToolsDisable(2);
        } else if (tapped) {
            activity.editTextToolsEnable();
        }
    }

    /** One finger drags the element; a touch that does not move is a tap and selects it. */
    private class ElementTouchListener implements View.OnTouchListener {
        private float lastX, lastY;
        private boolean moved;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - lastX;
                    float dy = event.getRawY() - lastY;
                    if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(activity).getScaledTouchSlop()) {
                        view.setTranslationX(view.getTranslationX() + dx);
                        view.setTranslationY(view.getTranslationY() + dy);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        moved = true;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        select(view, true);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
