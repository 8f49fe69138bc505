/*
 * Draws one line of text with its own Paint and sizes itself exactly to that text. Each edit
 * updates the text or paint, then requests layout when the bounds can change and redraws; opacity
 * alone skips layout because it leaves the bounds alone. textSize keeps the sp value given to
 * editSize, while the paint holds the converted pixels.
 */
package com.fenrovex.designs1.PhotoEditorSDK;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

/**
 * A text element drawn with a Paint (PhotoEditorActivity.drawText). While it is selected it is
 * PhotoEditorActivity.currentDrawableText, and the font, size and opacity tools edit it. The size
 * is in sp, the alpha 0-255.
 */
public class DrawableText extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private float textSize;

    public DrawableText(Context context, String text) {
        super(context);
        this.text = text;
        paint.setColor(Color.BLACK);
        // Default size 40 sp; editSize also requests the first layout.
        editSize(40);
    }

    public String getText() {
        return text;
    }

    public void editText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void editFont(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void editSize(float size) {
        textSize = size;
        // The paint needs pixels: 40 sp at scaled density 2 becomes 80 px, while getTheTextSize
        // still returns 40.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public float getTheTextSize() {
        return textSize;
    }

    public void editAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    public int getTextAlpha() {
        return paint.getAlpha();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the advance of the whole string and height runs from ascent (negative) to
        // descent, both rounded up; the parent's measure specs play no part.
        setMeasuredDimension((int) Math.ceil(paint.measureText(text)), (int) Math.ceil(metrics.descent - metrics.ascent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A baseline at y = -ascent puts the top of the tallest glyph at the view's top edge,
        // matching the measured height.
        canvas.drawText(text, 0, -paint.getFontMetrics().ascent, paint);
    }
}
