package com.fenrovex.designs1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rarepebble.colorpicker.ColorPickerView;

/**
 * A dialog around the project's colour picker view: OK hands the picked colour to the listener with
 * the key it was opened for.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface OnColorChangedListener {
        void colorChanged(String key, int color);
    }

    /** Opens at initialColor; defaultColor is the colour a caller falls back to, not used here. */
    public ColorPickerDialog(Context context, final OnColorChangedListener listener, final String key,
                             int initialColor, int defaultColor) {
        super(context);
        final ColorPickerView picker = new ColorPickerView(context);
        picker.setColor(initialColor);
        picker.showHex(false);
        picker.showPreview(true);
        setTitle(R.string.pick_color);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(R.string.txtOk), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.colorChanged(key, picker.getColor());
            }
        });
        setButton(BUTTON_NEUTRAL, context.getString(R.string.cancel), (OnClickListener) null);
    }
}
