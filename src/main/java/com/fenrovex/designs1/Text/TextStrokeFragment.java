package com.fenrovex.designs1.Text;

import android.graphics.Color;

/**
 * The Stroke tool: TextFillFragment's palette, colour picker and alpha bar for the outline
 * colour. A colour turns the outline on; the bar at 0 turns it off. Its width is the Width tool's.
 */
public class TextStrokeFragment extends TextFillFragment {

    @Override
    int getColor(CustomTextView textView) {
        return textView.getTextEffects().getTextStrokeColor();
    }

    @Override
    void setColor(CustomTextView textView, int color) {
        textView.getTextEffects().setStroke(Color.alpha(color) != 0);
        textView.getTextEffects().setTextStrokeColor(color);
        textView.invalidate();
    }
}
