// Stand-in for BubbleSeekBar (com.xw.repo, not served here): a horizontal float seek bar with a progress listener.
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BubbleSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private OnProgressChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.fenrovex.designs1.R.styleable.BubbleSeekBar);
            min = a.getFloat(com.fenrovex.designs1.R.styleable.BubbleSeekBar_bsb_min, 0f);
            max = a.getFloat(com.fenrovex.designs1.R.styleable.BubbleSeekBar_bsb_max, 100f);
            progress = clamp(a.getFloat(com.fenrovex.designs1.R.styleable.BubbleSeekBar_bsb_progress, 0f));
            a.recycle();
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    public void setProgress(float progress) {
        update(progress, false);
        if (listener != null) {
            listener.getProgressOnFinally(this, getProgress(), this.progress, false);
        }
    }

    private void update(float value, boolean fromUser) {
        progress = clamp(value);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), progress, fromUser);
        }
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float thumbRadius() {
        return Math.max(1f, getHeight() / 4f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        if (width <= 0 || max <= min) {
            return false;
        }
        float value = min + (max - min) * (event.getX() - r) / width;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                update(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                update(value, true);
                return true;
            case MotionEvent.ACTION_UP:
                update(value, true);
                if (listener != null) {
                    listener.getProgressOnActionUp(this, getProgress(), progress);
                    listener.getProgressOnFinally(this, getProgress(), progress, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float cy = getHeight() / 2f;
        float left = r;
        float right = getWidth() - r;
        float x = max > min ? left + (right - left) * (progress - min) / (max - min) : left;
        paint.setStrokeWidth(r / 2f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, cy, right, cy, paint);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        canvas.drawLine(left, cy, x, cy, paint);
        canvas.drawCircle(x, cy, r, paint);
    }
}
