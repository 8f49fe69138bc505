package com.fenrovex.designs1.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;

import static com.fenrovex.designs1.Activities.PhotoEditorActivity.convertDiptoPix;
import static com.fenrovex.designs1.Activities.PhotoEditorActivity.currentSticker;
import static com.fenrovex.designs1.Activities.PhotoEditorActivity.photoEditorActivity;

/**
 * The erase canvas of EraseImageParts. It shows a copy of the selected sticker's bitmap (otherwise
 * of the main photo), scaled down to fit the screen, centred in the view; a finger makes the
 * pixels under it transparent in a circle. Nothing reaches the sticker or photo before
 * doneErasing().
 */
public class MyCustomView extends View {

    /** The copy being erased; EraseImageParts sizes its window from it. */
    public Bitmap rawBitmap;

    private final ImageView target;
    private final Bitmap source;
    private final int scaledWidth, scaledHeight;
    private Canvas eraseCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    public MyCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (currentSticker != null && currentSticker.getmBitmap() != null) {
            target = currentSticker;
            source = currentSticker.getmBitmap();
        } else {
            target = photoEditorActivity.photoEditImageView;
            source = PhotoEditorActivity.drawableToBitmap(target.getDrawable());
        }
        // The window is the bitmap plus 60dp wide and 140dp tall, so that much must stay free.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = Math.min(1f, Math.min((metrics.widthPixels - convertDiptoPix(60, context)) / (float) source.getWidth(),
                (metrics.heightPixels - convertDiptoPix(140, context)) / (float) source.getHeight()));
        scaledWidth = Math.max(1, Math.round(source.getWidth() * scale));
        scaledHeight = Math.max(1, Math.round(source.getHeight() * scale));
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStrokeWidth(convertDiptoPix(30, context));
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        reset();
    }

    /** Starts again from the untouched sticker or photo. */
    public void reset() {
        rawBitmap = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true).copy(Bitmap.Config.ARGB_8888, true);
        rawBitmap.setHasAlpha(true);
        eraseCanvas = new Canvas(rawBitmap);
        invalidate();
    }

    /** Gives the erased bitmap, at the size of the original, to the sticker or the photo. */
    public void doneErasing() {
        target.setImageBitmap(Bitmap.createScaledBitmap(rawBitmap, source.getWidth(), source.getHeight(), true));
        if (target != currentSticker) {
            PhotoEditorActivity.isMainImageEdited = true;
        }
    }

    /** Drops the erasing; the sticker or photo keeps its bitmap. */
    public void cancleErasing() {
        reset();
    }

    private float left() {
        return (getWidth() - rawBitmap.getWidth()) / 2f;
    }

    private float top() {
        return (getHeight() - rawBitmap.getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(rawBitmap, left(), top(), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - left();
        float y = event.getY() - top();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                eraseCanvas.drawCircle(x, y, erasePaint.getStrokeWidth() / 2, erasePaint);
                break;
            case MotionEvent.ACTION_MOVE:
                eraseCanvas.drawLine(lastX, lastY, x, y, erasePaint);
                break;
            default:
                return super.onTouchEvent(event);
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
