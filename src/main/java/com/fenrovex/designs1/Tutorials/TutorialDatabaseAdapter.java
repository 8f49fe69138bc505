/*
 * Keeps local SQLite copies of sticker tags (table sticker_tag) and video tutorials (table
 * tutorial_item), and reads them back as StickerTag and TutorialItem objects. The batch methods
 * update_tags and update_items run one existence query per record and then update or insert it,
 * while delete_tags and delete_items delete only rows that exist. Every method that touches the
 * database directly brackets its work between openDatabase and closeDatabase from DatabaseHelper,
 * so one batched record costs several open and close cycles. The get_max_* methods report the
 * largest stored date text or id.
 */
package com.fenrovex.designs1.Tutorials;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.Timestamp;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.Stickers.StickerTag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TutorialDatabaseAdapter extends DatabaseHelper {

    private final String TAG = "TutorialDatabaseAdapter";
    /**
     * Passed to every StickerTag and TutorialItem built from a row, since those objects need it.
     */
    private Context context;

    //region tag records
    public TutorialDatabaseAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Counts the rows whose id matches, and any count above zero gives true; the int is joined
     * straight into the SQL text.
     */
    public boolean is_tag_available(int id) {
        boolean f = false;
        openDatabase();
        SQLiteDatabase sd = this.getReadableDatabase();
        Cursor res = sd.rawQuery("SELECT  id from sticker_tag"
                + " where id = " + id
                , null);
        if (res.getCount() > 0) {
            f = true;
        }
        res.close();
        closeDatabase();
        return f;
    }

    public boolean is_item_available(int id) {
        boolean f = false;
        openDatabase();
        SQLiteDatabase sd = this.getReadableDatabase();
        Cursor res = sd.rawQuery("SELECT  id from tutorial_item"
                + " where id = " + id + " "
                , null);
        if (res.getCount() > 0) {
            f = true;
        }
        res.close();
        closeDatabase();
        return f;
    }

    /**
     * Upserts each tag: a tag whose id already has a row is rewritten through update_tag, and any
     * other goes through insert_tag, which still skips ids of zero or less. An empty list does
     * nothing.
     */
    public void update_tags(ArrayList<StickerTag> stickers) {
        for (StickerTag s : stickers) {
            if (is_tag_available(s.getId())) {
                update_tag(s);
            } else {
                insert_tag(s);
            }

        }
    }

    /**
     * Only ids found by is_tag_available reach delete_tag, so absent tags cost one query each and
     * nothing more.
     */
    public void delete_tags(ArrayList<StickerTag> stickers) {
        for (StickerTag s : stickers) {
            if (is_tag_available(s.getId())) {
                delete_tag(s);
            }
        }
    }

    private void delete_tag(StickerTag stickerTag) {
        openDatabase();

        try {
            SQLiteDatabase sd = this.getWritableDatabase();
            // A failure is logged to Crashlytics and swallowed, and closeDatabase still runs
            // because it sits after the try/catch.
            sd.delete("sticker_tag", "id = " + stickerTag.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();

    }

    /**
     * Rewrites every column of the matching row. The date is stored as "yyyy-MM-dd HH:mm:ss" text,
     * as StickersDatabaseAdapter writes this table and as get_all_tags parses it back.
     */
    private void update_tag(StickerTag stickerTag) {
        openDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("id", stickerTag.getId());
            values.put("en_name", stickerTag.getEn_name());
            values.put("ar_name", stickerTag.getAr_name());
            values.put("url", stickerTag.getUrl());
            values.put("path", stickerTag.getPath());
            values.put("paid", stickerTag.getPaid());
            values.put("action", stickerTag.getAction());
            // Zero-padded fields with the year first make text order match time order, which is
            // what lets get_max_tag_date use max(date) on this column. A null date throws inside
            // the try, so the whole update is skipped and only logged.
            values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(stickerTag.getDate().toDate()));
            values.put("sku_id", stickerTag.getSku_id());

            SQLiteDatabase sd = this.getWritableDatabase();
            // The id column is written back with the same value it is matched on.
            sd.update("sticker_tag", values, " id = " + stickerTag.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();

    }
    //endregion

    //region Tutorial records

    public void update_items(ArrayList<TutorialItem> tutorialItems) {
        for (TutorialItem s : tutorialItems) {
            if (is_item_available(s.getId())) {
                update_item(s);
            } else {
                insert_item(s);
            }
        }

    }

    public void delete_items(ArrayList<TutorialItem> tutorialItems) {

        for (TutorialItem s : tutorialItems) {
            if (is_item_available(s.getId())) {
                delete_item(s);
            }
        }
    }

    private void delete_item(TutorialItem tutorialItem) {
        openDatabase();
        try {
            SQLiteDatabase sd = this.getWritableDatabase();
            sd.delete("tutorial_item", "id = " + tutorialItem.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();

    }

    /**
     * Unlike update_tag, the date is stored exactly as the item's string, so no formatting step
     * can fail here.
     */
    private void update_item(TutorialItem tutorialItem) {
        openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("id", tutorialItem.getId());
            values.put("ar_name", tutorialItem.getAr_name());
            values.put("en_name", tutorialItem.getEn_name());
            values.put("url", tutorialItem.getUrl());
            values.put("thumb_url", tutorialItem.getThumb_url());
            values.put("thumb_path", tutorialItem.getThumb_path());
            values.put("date", tutorialItem.getDate());

            SQLiteDatabase sd = this.getWritableDatabase();
            sd.update("tutorial_item", values, "id = " + tutorialItem.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();

    }
    //endregion

    //region Get Max dates
    public String get_max_tag_date() {
        openDatabase();
        // Kept only if the query yields no row at all.
        String date = "2018-01-01 01:01:01";
        SQLiteDatabase sd = this.getReadableDatabase();

        // An aggregate over an empty table still returns one row, holding null. The alias names
        // the result column date so getColumnIndex can find it.
        Cursor res = sd.rawQuery("SELECT DISTINCT max(date) as 'date' from sticker_tag"
                , null);

        if (res.getCount() > 0) {
            res.moveToFirst();
            date = res.getString(res.getColumnIndex("date"));
            // An empty table ends here, so the result is "2018-01-01" with no time part.
            if (date == null) {
                date = "2018-01-01";
            }
        }
        res.close();
        closeDatabase();
        return date;
    }

    /**
     * Same steps as get_max_tag_date over tutorial_item; since item dates are stored as given, max
     * compares whatever text they arrived with.
     */
    public String get_max_item_date() {
        String date = "2018-01-01 01:01:01";
        openDatabase();
        SQLiteDatabase sd = this.getReadableDatabase();

        Cursor res = sd.rawQuery("SELECT DISTINCT max(date) as 'date' from tutorial_item"
                , null);

        if (res.getCount() > 0) {
            res.moveToFirst();
            date = res.getString(res.getColumnIndex("date"));
            if (date == null) {
                date = "2018-01-01";
            }
        }
        res.close();
        closeDatabase();
        return date;
    }
    //endregion

    //region insert records for sticker tags
    public boolean insert_tags(ArrayList<StickerTag> stickers) {

        // Each tag opens and closes the database on its own, and the method returns true whatever
        // insert_tag did.
        for (StickerTag s : stickers) {
            insert_tag(s);
        }

        return true;
    }

    public boolean insert_tag(StickerTag stickerTag) {
        openDatabase();
        // Ids of zero or less are not stored, yet the method still returns true.
        if (stickerTag.getId() > 0) {
            SQLiteDatabase sd = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", stickerTag.getId());
            values.put("en_name", stickerTag.getEn_name());
            values.put("ar_name", stickerTag.getAr_name());
            values.put("url", stickerTag.getUrl());
            values.put("path", stickerTag.getPath());
            values.put("paid", stickerTag.getPaid());
            values.put("action", stickerTag.getAction());
            // Uses the same date format as update_tag, so inserted and updated rows sort alike
            // under max(date).
            values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(stickerTag.getDate().toDate()));
            values.put("sku_id", stickerTag.getSku_id());

            sd.insert("sticker_tag", null, values);
        }
        closeDatabase();
        return true;
    }

    public ArrayList<StickerTag> get_all_tags() {
        ArrayList<StickerTag> stickerTags = new ArrayList<StickerTag>();
        openDatabase();
        SQLiteDatabase sd = this.getReadableDatabase();
        // Newest first by id; each row becomes a new StickerTag carrying this adapter's context.
        Cursor res = sd.rawQuery("SELECT DISTINCT * from sticker_tag ORDER BY id DESC",
                null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                StickerTag stickerTag = new StickerTag(context);
                stickerTag.setId(res.getInt(res.getColumnIndex("id")));
                stickerTag.setAr_name(res.getString(res.getColumnIndex("ar_name")));
                stickerTag.setEn_name(res.getString(res.getColumnIndex("en_name")));
                stickerTag.setUrl(res.getString(res.getColumnIndex("url")));
                stickerTag.setPath(res.getString(res.getColumnIndex("path")));
                stickerTag.setAction(res.getInt(res.getColumnIndex("action")));
                // paid is read back as a double.
                stickerTag.setPaid(res.getDouble(res.getColumnIndex("paid")));
                // Text that cannot be parsed gives the epoch.
                stickerTag.setDate(new Timestamp(parseDate(res.getString(res.getColumnIndex("date")))));
                stickerTag.setSku_id(res.getString(res.getColumnIndex("sku_id")));
                stickerTags.add(stickerTag);
                res.moveToNext();
            }
        }
        res.close();
        closeDatabase();
        return stickerTags;
    }
    //endregion

    //region Get Max for tutorial items
    public int get_max_item() {
        // Returned unchanged if the query yields no row.
        int id = 0;
        openDatabase();
        SQLiteDatabase sd = this.getReadableDatabase();
        Cursor res = sd.rawQuery("SELECT DISTINCT max(id) as 'id' from tutorial_item "
                , null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            id = res.getInt(res.getColumnIndex("id"));


        }
        res.close();
        closeDatabase();
        return id;
    }

    //endregion

    //region insert records for tutorial items
    public boolean insert_items(ArrayList<TutorialItem> tutorialItems) {
        for (TutorialItem s : tutorialItems) {
            insert_item(s);
        }

        return true;
    }

    public boolean insert_item(TutorialItem tutorialItem) {

        openDatabase();
        // As with insert_tag, ids of zero or less are skipped and true is still returned.
        if (tutorialItem.getId() > 0) {
            SQLiteDatabase sd = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", tutorialItem.getId());
            values.put("ar_name", tutorialItem.getAr_name());
            values.put("en_name", tutorialItem.getEn_name());
            values.put("url", tutorialItem.getUrl());
            values.put("thumb_url", tutorialItem.getThumb_url());
            values.put("thumb_path", tutorialItem.getThumb_path());
            values.put("date", tutorialItem.getDate());
            sd.insert("tutorial_item", null, values);
        }
        closeDatabase();
        return true;
    }

    //endregion

    //region get records
    public ArrayList<TutorialItem> get_items() {

        ArrayList<TutorialItem> tutorialItems = new ArrayList<TutorialItem>();
        openDatabase();
        SQLiteDatabase sd = this.getReadableDatabase();
        Cursor res = sd.rawQuery("SELECT DISTINCT * from tutorial_item ORDER BY id DESC",
                null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {

                TutorialItem tutorialItem = new TutorialItem(context);
                tutorialItem.setId(res.getInt(res.getColumnIndex("id")));
                tutorialItem.setAr_name(res.getString(res.getColumnIndex("ar_name")));
                tutorialItem.setEn_name(res.getString(res.getColumnIndex("en_name")));
                tutorialItem.setUrl(res.getString(res.getColumnIndex("url")));
                // Order matters: setId has run first, so setThumb_url derives its path from this
                // row's id, and setThumb_path on the next line then replaces that derived path
                // with the stored one.
                tutorialItem.setThumb_url(res.getString(res.getColumnIndex("thumb_url")));
                tutorialItem.setThumb_path(res.getString(res.getColumnIndex("thumb_path")));
                tutorialItem.setDate(res.getString(res.getColumnIndex("date")));

                tutorialItems.add(tutorialItem);
                res.moveToNext();
            }
        }
        res.close();
        closeDatabase();
        return tutorialItems;
    }

    /**
     * With no matching row the result is a fresh StickerTag holding only the context, never null.
     */
    public StickerTag get_tag_by_id(int id) {
        openDatabase();
        StickerTag stickerTag = new StickerTag(context);
        SQLiteDatabase sd = this.getReadableDatabase();
        Cursor res = sd.rawQuery("SELECT DISTINCT * from sticker_tag where id = " + id + " "
                , null);
        if (res.getCount() > 0) {
            res.moveToFirst();

            stickerTag.setId(res.getInt(res.getColumnIndex("id")));
            stickerTag.setAr_name(res.getString(res.getColumnIndex("ar_name")));
            stickerTag.setEn_name(res.getString(res.getColumnIndex("en_name")));
            stickerTag.setUrl(res.getString(res.getColumnIndex("url")));
            stickerTag.setPath(res.getString(res.getColumnIndex("path")));
            stickerTag.setAction(res.getInt(res.getColumnIndex("action")));
            stickerTag.setPaid(res.getDouble(res.getColumnIndex("paid")));
            stickerTag.setDate(new Timestamp(parseDate(res.getString(res.getColumnIndex("date")))));
            stickerTag.setSku_id(res.getString(res.getColumnIndex("sku_id")));

        }
        res.close();
        closeDatabase();
        return stickerTag;
    }

    //endregion
}
