// Stand-in for the MultiTouch PhotoSortr view as the app had changed it (not served here): a canvas
// of pictures and texts that a touch drags, two fingers scale, and a tap reports to the listener.
package org.metalev.multitouch.photosortr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenrovex.designs1.SecondActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoSortrView extends View {

    public interface onShowDialog {
        void onDialogAlert(Img img);
    }

    /** One object on the canvas: type 1 a sticker, 3 a text (one per counter), with its centre and scale. */
    public class Img {
        public int type;
        public int counter;
        public SecondActivity.TextViewClass tvclass;
        Bitmap bitmap;
        float x = Float.NaN, y, scale = 1;

        public int getType() {
            return type;
        }

        RectF bounds() {
            if (Float.isNaN(x) && getWidth() > 0) {   // placed at the centre, fitted into the view, once laid out
                x = getWidth() / 2f;
                y = getHeight() / 2f;
                scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
            }
            float w = bitmap.getWidth() * scale / 2, h = bitmap.getHeight() * scale / 2;
            return new RectF(x - w, y - h, x + w, y + h);
        }
    }

    private final List<Img> images = new ArrayList<>();
    private onShowDialog listener;
    private Img touched;
    private float lastX, lastY, lastSpan;
    private boolean moved;

    public PhotoSortrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setonShowDialog(onShowDialog listener) {
        this.listener = listener;
    }

    /** Adds the picture; a text (type 3) replaces the picture of the text with the same counter. */
    public void loadImages(Context context, Bitmap bitmap, int type, String text, int counter, SecondActivity.TextViewClass tvclass) {
        Img img = null;
        for (Img old : images)
            if (type == 3 && old.type == 3 && old.counter == counter)
                img = old;
        if (img == null) {
            img = new Img();
            images.add(img);
        }
        img.bitmap = bitmap;
        img.type = type;
        img.counter = counter;
        img.tvclass = tvclass;
        invalidate();
    }

    public void deletObject(Img img) {
        images.remove(img);
        invalidate();
    }

    public void objectMoveToFront(Img img) {
        images.remove(img);
        images.add(img);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Img img : images)
            canvas.drawBitmap(img.bitmap, null, img.bounds(), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                for (Img img : images)
                    if (img.bounds().contains(event.getX(), event.getY()))
                        touched = img;   // the front-most object under the finger
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                return touched != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touched == null)
                    return false;
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    if (lastSpan > 0)
                        touched.scale *= span / lastSpan;
                    lastSpan = span;
                    moved = true;
                } else if (moved || Math.hypot(event.getX() - lastX, event.getY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    touched.x += event.getX() - lastX;
                    touched.y += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    moved = true;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (touched != null && !moved && listener != null)
                    listener.onDialogAlert(touched);
                touched = null;
                return true;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
