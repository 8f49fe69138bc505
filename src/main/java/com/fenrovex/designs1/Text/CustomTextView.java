package com.fenrovex.designs1.Text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text element on the editor canvas. Its colour, background, font and shadow are mirrored in
 * its TextEffects, which the text tools read; its size is changed as a scale. Its stroke and
 * stroke width are drawn from the TextEffects.
 */
public class CustomTextView extends AppCompatTextView {

    private TextEffects textEffects;

    public CustomTextView(Context context) {
        super(context);
        textEffects = new TextEffects(context);
        textEffects.setTextColor(getCurrentTextColor());
    }

    public TextEffects getTextEffects() {
        return textEffects;
    }

    public float currentScale() {
        return getScaleX();
    }

    public void adjustScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    // The TextView constructor may call these before textEffects exists.
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (textEffects != null) {
            textEffects.setTextColor(color);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (textEffects != null) {
            textEffects.setBackgroundColor(color);
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
        if (textEffects != null) {
            textEffects.setTypeface(typeface);
        }
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        super.setShadowLayer(radius, dx, dy, color);
        if (textEffects != null) {
            textEffects.setShadowRadius(radius);
            textEffects.setShadowDx(dx);
            textEffects.setShadowDy(dy);
            textEffects.setTextShadowColor(color);
        }
    }

    /**
     * Draws the letters, then their strokes over them at the stroke width (in dp; 0 is a hairline):
     * in the stroke colour (an outline) while the stroke is on, otherwise in the text colour
     * (bolder letters). The strokes cast no second shadow.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textEffects.isStroke() || textEffects.getStrokeWidth() > 0) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(textEffects.getStrokeWidth() * getResources().getDisplayMetrics().density);
            paint.setColor(textEffects.isStroke() ? textEffects.getTextStrokeColor() : getCurrentTextColor());
            paint.clearShadowLayer();
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
        }
    }
}
