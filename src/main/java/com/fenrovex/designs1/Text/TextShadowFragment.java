package com.fenrovex.designs1.Text;

/**
 * The Shadow tool: TextFillFragment's palette, colour picker and alpha bar for the shadow colour;
 * the shadow's radius and offsets are those its TextEffects holds. A transparent colour is no
 * shadow.
 */
public class TextShadowFragment extends TextFillFragment {

    @Override
    int getColor(CustomTextView textView) {
        return textView.getTextEffects().getTextShadowColor();
    }

    @Override
    void setColor(CustomTextView textView, int color) {
        TextEffects effects = textView.getTextEffects();
        textView.setShadowLayer(effects.getShadowRadius(), effects.getShadowDx(), effects.getShadowDy(), color);
    }
}
