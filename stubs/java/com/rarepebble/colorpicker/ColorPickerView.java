// Stand-in for rarepebble ColorPicker (not served here): a hue bar, a colour preview and an optional hex box.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    private int color = Color.RED;
    private final View preview;
    private final EditText hex;
    private boolean settingHex;

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        addView(new HueBar(context), new LayoutParams(LayoutParams.MATCH_PARENT, 3 * pad));
        preview = new View(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, 3 * pad));
        hex = new EditText(context);
        hex.setSingleLine(true);
        hex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim().replace("#", "");
                if (settingHex || (text.length() != 6 && text.length() != 8)) {
                    return;
                }
                try {
                    pick(Color.parseColor("#" + text), false);
                } catch (IllegalArgumentException ignored) {
                    // not a colour yet
                }
            }
        });
        addView(hex, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pick(color, true);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        pick(color, true);
    }

    public void showHex(boolean show) {
        hex.setVisibility(show ? VISIBLE : GONE);
    }

    public void showPreview(boolean show) {
        preview.setVisibility(show ? VISIBLE : GONE);
    }

    private void pick(int newColor, boolean updateHex) {
        color = newColor;
        preview.setBackgroundColor(newColor);
        if (updateHex) {
            settingHex = true;
            hex.setText(String.format("%08X", newColor));
            settingHex = false;
        }
    }

    /** Hue from left (0) to right (360) at full saturation and brightness; a touch picks the hue under it. */
    private class HueBar extends View {
        private final Paint paint = new Paint();

        HueBar(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            for (int x = 0; x < w; x++) {
                paint.setColor(Color.HSVToColor(new float[]{360f * x / w, 1f, 1f}));
                canvas.drawLine(x, 0, x, getHeight(), paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (getWidth() <= 0) {
                return false;
            }
            float hue = 360f * Math.max(0f, Math.min(1f, event.getX() / getWidth()));
            // Alpha is kept but saturation and value are always 1, so the bar only gives fully
            // saturated colours, unlike the library's picker, which also has saturation-value and
            // alpha controls.
            pick(Color.HSVToColor(Color.alpha(color), new float[]{Math.min(hue, 359.9f), 1f, 1f}), true);
            return true;
        }
    }
}
