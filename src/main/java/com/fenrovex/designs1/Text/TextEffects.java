/*
 * Holds a text item's styling: colours, shadow, stroke, alignment, size, opacity, typeface, font
 * item and the id of the view it belongs to. The copy constructor copies each value through its
 * getter and setter, so one text's style can be duplicated onto another. Reference values such as
 * the typeface, font item and stroke join are shared with the source, not cloned.
 */
package com.fenrovex.designs1.Text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class TextEffects {

    FontItem fontItem;

    /**
     * Colour ints of 0 are fully transparent, so a new item has no background, shadow or stroke
     * colour until one is set.
     */
    int backgroundColor = 0;
    int textShadowColor = 0;
    /**
     * Shadow geometry starts non-zero while its colour starts transparent.
     */
    float shadowRadius = 8.0F;
    float shadowDx = 4.0F;
    float shadowDy = 4.0F;
    /**
     * An on/off flag kept apart from strokeWidth, colour and join, which keep their values either
     * way.
     */
    boolean stroke = false;
    int textStrokeColor = 0;
    float strokeWidth = 0.0F;
    /**
     * Null until set; the copy constructor copies null as well.
     */
    Paint.Join strokeJoin;
    float strokeMiter = 0.0F;
    /**
     * Holds a View.TEXT_ALIGNMENT_* value, centred by default.
     */
    int align = View.TEXT_ALIGNMENT_CENTER;

    int textColor = Color.BLACK;
    float textSize = 40;
    /**
     * Starts at 100; the setters here apply no range checks to any value.
     */
    int opacity = 100;

    Typeface typeface = Typeface.DEFAULT;
    /**
     * Stays 0 until assigned.
     */
    int customTextViewId = 0;

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Kept so the copy constructor can build a FontItem.
     */
    Context context;
    public TextEffects(Context context)
    {
        this.context = context;

    }
    public boolean isStroke() {
        return stroke;
    }
    public TextEffects(Context context, TextEffects textEffects)
    {
        this.context = context;
        // This fresh FontItem is replaced two lines down by the source's instance, so the copy
        // ends up sharing the source's FontItem.
        fontItem = new FontItem(context);

        setAlign(textEffects.getAlign());
        setFontItem(textEffects.getFontItem());
        setTypeface(textEffects.getTypeface());
        setOpacity(textEffects.getOpacity());
        setTextColor(textEffects.getTextColor());
        setTextSize(textEffects.getTextSize());
        setBackgroundColor(textEffects.getBackgroundColor());



        // Stroke and shadow values are copied even when stroke is off or the shadow colour is
        // transparent, so the copy keeps them if stroke is later turned on.
        setStroke(textEffects.isStroke());
        setStrokeJoin(textEffects.getStrokeJoin());
        setStrokeMiter(textEffects.getStrokeMiter());
        setStrokeWidth(textEffects.getStrokeWidth());
        setTextStrokeColor(textEffects.getTextStrokeColor());
        setCustomTextViewId(textEffects.getCustomTextViewId());
        setTextShadowColor(textEffects.getTextShadowColor());
        setShadowRadius(textEffects.getShadowRadius());
        setShadowDy(textEffects.getShadowDy());
        setShadowDx(textEffects.getShadowDx());
    }



    public void setStroke(boolean stroke) {
        this.stroke = stroke;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }


    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }


    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }
    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public Paint.Join getStrokeJoin() {
        return strokeJoin;
    }
    public void setStrokeJoin(Paint.Join strokeJoin) {
        this.strokeJoin = strokeJoin;
    }

    public float getStrokeMiter() {
        return strokeMiter;
    }

    public void setStrokeMiter(float strokeMiter) {
        this.strokeMiter = strokeMiter;
    }

    public FontItem getFontItem() {
        return fontItem;
    }

    public void setFontItem(FontItem fontItem) {
        this.fontItem = fontItem;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextStrokeColor() {
        return textStrokeColor;
    }

    public void setTextStrokeColor(int textStrokeColor) {
        this.textStrokeColor = textStrokeColor;
    }

    public int getTextShadowColor() {
        return textShadowColor;
    }

    public void setTextShadowColor(int textShadowColor) {
        this.textShadowColor = textShadowColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getCustomTextViewId() {
        return customTextViewId;
    }

    public void setCustomTextViewId(int customTextViewId) {
        this.customTextViewId = customTextViewId;
    }
}
