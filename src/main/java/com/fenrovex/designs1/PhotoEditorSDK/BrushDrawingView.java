/*
 * Records finger strokes as a list of Paths while brush mode is on, and redraws all of them on
 * each invalidate with one shared black, round-capped paint. ACTION_DOWN starts a new Path, each
 * ACTION_MOVE extends the newest one with a straight segment, and clear empties the list. The mode
 * flag decides whether this view takes touches at all.
 */
package com.fenrovex.designs1.PhotoEditorSDK;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the canvas that draws finger strokes while brush mode is on. With brush
 * mode off it lets touches through to the elements below and keeps the strokes already drawn.
 */
public class BrushDrawingView extends View {

    /**
     * Every stroke since the last clear, oldest first; onDraw paints them in this order, so later
     * strokes lie on top.
     */
    private final List<Path> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean brushDrawingMode;

    public BrushDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 6 dp converted to pixels for this screen, e.g. 12 px at density 2.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        this.brushDrawingMode = brushDrawingMode;
    }

    /** Removes every stroke. */
    public void clear() {
        paths.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN hands the gesture to the views below, and this view gets
        // no further events of it.
        if (!brushDrawingMode) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Path path = new Path();
            path.moveTo(event.getX(), event.getY());
            paths.add(path);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !paths.isEmpty()) {
            // Only the newest path grows; the isEmpty check covers a MOVE that arrives with no
            // stored path, such as one after clear in mid-gesture.
            paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
        }
        invalidate();
        // Returning true for ACTION_DOWN is what keeps the later MOVE events of the gesture coming
        // here.
        return true;
    }
}
