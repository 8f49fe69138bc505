package com.fenrovex.designs1.Text;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text element on the editor canvas. Its colour, background and font are mirrored in its
 * TextEffects, which the text tools read; its size is changed as a scale.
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
}
