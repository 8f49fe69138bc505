// Stand-in for Android-Image-Cropper (theartofdev, not served here): shows an image with a crop rectangle whose nearest corner follows a drag.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the bitmap scaled to fit and centred, dims what lies outside a crop window kept in image
 * pixels, and on each touch moves only the corner nearest the touch, so the window stays at least
 * one pixel wide and high. The library's view also lets the whole window be dragged and its edges
 * be pulled; this stub does neither.
 */
public class CropImageView extends View {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    /** Crop window in image pixels. */
    private final RectF crop = new RectF();
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int corner = -1;

    public CropImageView(Context context) {
        super(context);
    }

    void setImage(Bitmap bitmap, float paddingRatio, Guidelines guidelines) {
        this.bitmap = bitmap;
        this.guidelines = guidelines;
        float px = bitmap.getWidth() * paddingRatio;
        float py = bitmap.getHeight() * paddingRatio;
        crop.set(px, py, bitmap.getWidth() - px, bitmap.getHeight() - py);
        invalidate();
    }

    /** The crop window in image pixels, at least one pixel each way. */
    Rect getCropRect() {
        Rect r = new Rect();
        crop.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (r.width() < 1 || r.height() < 1) {
            r.set(r.left, r.top, Math.min(r.left + 1, bitmap.getWidth()), Math.min(r.top + 1, bitmap.getHeight()));
        }
        return r;
    }

    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    private float offsetX() {
        return (getWidth() - bitmap.getWidth() * scale()) / 2f;
    }

    private float offsetY() {
        return (getHeight() - bitmap.getHeight() * scale()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float s = scale();
        float ox = offsetX();
        float oy = offsetY();
        RectF image = new RectF(ox, oy, ox + bitmap.getWidth() * s, oy + bitmap.getHeight() * s);
        canvas.drawBitmap(bitmap, null, image, null);
        RectF win = new RectF(ox + crop.left * s, oy + crop.top * s, ox + crop.right * s, oy + crop.bottom * s);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(image.left, image.top, image.right, win.top, paint);
        canvas.drawRect(image.left, win.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, win.top, win.left, win.bottom, paint);
        canvas.drawRect(win.right, win.top, image.right, win.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
        canvas.drawRect(win, paint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && corner >= 0)) {
            paint.setStrokeWidth(1f);
            for (int i = 1; i < 3; i++) {
                float x = win.left + win.width() * i / 3f;
                float y = win.top + win.height() * i / 3f;
                canvas.drawLine(x, win.top, x, win.bottom, paint);
                canvas.drawLine(win.left, y, win.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float s = scale();
        float x = Math.max(0f, Math.min(bitmap.getWidth(), (event.getX() - offsetX()) / s));
        float y = Math.max(0f, Math.min(bitmap.getHeight(), (event.getY() - offsetY()) / s));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
                float best = Float.MAX_VALUE;
                for (int i = 0; i < 4; i++) {
                    float cx = (i & 1) == 0 ? crop.left : crop.right;
                    float cy = (i & 2) == 0 ? crop.top : crop.bottom;
                    float d = (cx - x) * (cx - x) + (cy - y) * (cy - y);
                    if (d < best) {
                        best = d;
                        corner = i;
                    }
                }
                // fall through: the corner jumps to the touch point
            case MotionEvent.ACTION_MOVE:
                if (corner >= 0) {
                    if ((corner & 1) == 0) {
                        crop.left = Math.min(x, crop.right - 1);
                    } else {
                        crop.right = Math.max(x, crop.left + 1);
                    }
                    if ((corner & 2) == 0) {
                        crop.top = Math.min(y, crop.bottom - 1);
                    } else {
                        crop.bottom = Math.max(y, crop.top + 1);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                corner = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
