package com.fenrovex.designs1.Text;

/**
 * The Color tool: TextFillFragment's palette, colour picker and alpha bar for the colour of the
 * letters.
 */
public class TextColorFragment extends TextFillFragment {

    @Override
    int getColor(CustomTextView textView) {
        return textView.getTextEffects().getTextColor();
    }

    @Override
    void setColor(CustomTextView textView, int color) {
        textView.setTextColor(color);
    }
}
