package com.fenrovex.designs1.Text;

import android.graphics.Typeface;

/**
 * The font chosen last in the font lists (FontItemListAdapter) and the language tab chosen last in
 * TextDownloadLayout (1 Arabic, 0 English).
 */
public class FontToolsFragment {
    public static Typeface currentFont;
    public static FontItem currentFontItem;
    public static int Language;
}
