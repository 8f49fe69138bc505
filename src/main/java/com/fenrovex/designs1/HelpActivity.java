/*
 * Builds its view in code: a scrolling text view showing the help string, padded 16dp on every
 * side.
 */
package com.fenrovex.designs1;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/** The old editor's help screen: how its tools are used. */
public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView help = new TextView(this);
        // Converts 16dp to pixels by screen density, e.g. 16 × 2.0 = 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        help.setPadding(pad, pad, pad, pad);
        help.setText(R.string.help_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(help);
        setContentView(scroll);
    }
}
