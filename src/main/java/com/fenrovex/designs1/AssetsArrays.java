package com.fenrovex.designs1;

import android.content.Context;

import com.google.firebase.Timestamp;
import com.fenrovex.designs1.Text.FontDatabaseAdapter;
import com.fenrovex.designs1.Text.FontItem;
import com.fenrovex.designs1.Text.FontTag;

import java.util.ArrayList;
import java.util.Date;

/**
 * The fonts bundled in the assets, and their insertion into the font tables on first run.
 */
public class AssetsArrays {

    /**
     * Asset paths of the bundled fonts, per language.
     */
    static final String[] arabicFonts = {"fonts/DejaVuSans.ttf"};
    static final String[] englishFonts = {"fonts/DejaVuSerif.ttf"};

    Context context;

    public AssetsArrays(Context context) {
        this.context = context;
    }

    /**
     * Stores tag -1 (Arabic, lang 1) and tag -2 (English, lang 0) with one row per bundled font,
     * under negative ids so they never meet server rows. Each font's url is its asset path and its
     * path the local file it is copied to when first shown. The dates are one millisecond after
     * the epoch, so the newest stored date still asks the server for all of its fonts. Running it
     * again rewrites the same rows.
     */
    public void insertFonts() {
        Timestamp date = new Timestamp(new Date(1));
        ArrayList<FontTag> tags = new ArrayList<>();
        tags.add(new FontTag(context, -1, "Arabic", 1, "fonts", 0, 1, date));
        tags.add(new FontTag(context, -2, "English", 0, "fonts", 0, 1, date));

        ArrayList<FontItem> items = new ArrayList<>();
        int id = 0;
        for (String[] fonts : new String[][]{arabicFonts, englishFonts}) {
            for (String font : fonts) {
                FontItem item = new FontItem(context);
                item.setId(--id);
                // tag must be set before url, which derives the local path from it.
                item.setTag(fonts == arabicFonts ? -1 : -2);
                item.setUrl(font);
                item.setAction(1);
                item.setDate(date);
                items.add(item);
            }
        }

        FontDatabaseAdapter fontDatabaseAdapter = new FontDatabaseAdapter(context);
        fontDatabaseAdapter.insert_tags(tags);
        fontDatabaseAdapter.insert_items(items);
    }
}
