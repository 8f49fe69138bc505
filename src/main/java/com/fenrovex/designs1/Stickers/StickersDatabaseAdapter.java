package com.fenrovex.designs1.Stickers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.Timestamp;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.FileManagment.FileManagementItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Connection handling comes from DatabaseHelper; this class adds only the sticker queries on top
 * of openDatabase, closeDatabase and the readable and writable database getters.
 */
public class StickersDatabaseAdapter extends DatabaseHelper {

    /**
     * Log tag used only by the error log in item_used.
     */
    private final String TAG = "StickersDatabaseAdapter";
    /**
     * Handed to every StickerTag and StickerItem that is built from a row.
     */
    private Context context;
    /**
     * Values for the confirm_pay column. check_purchase reports true only for PAID, so any other
     * stored value, not just NOT_PAID, reads as unpaid.
     */
    public static final int NOT_PAID = 0;
    public static final int PAID = 1;

    public StickersDatabaseAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * True when at least one sticker_tag row has this id, with the id bound as a parameter. The
     * update, insert and delete paths all make this check before writing.
     */
    public boolean is_tag_available(int id) {
        openDatabase();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT  id from sticker_tag where id = ? ",
                new String[]{String.valueOf(id)});
        boolean isAvailable = cursor.getCount() > 0;
        cursor.close();
        closeDatabase();
        return isAvailable;
    }

    /**
     * Same existence test as is_tag_available, run against sticker_item.
     */
    public boolean is_item_available(int id) {
        openDatabase();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT  id from sticker_item where id = ? ",
                new String[]{String.valueOf(id)});
        boolean isAvailable = cursor.getCount() > 0;
        cursor.close();
        closeDatabase();
        return isAvailable;
    }

    /**
     * Upserts in list order: ids already stored are rewritten in place and new ids are inserted.
     * An empty list does nothing, and each check and each write opens and closes the database on
     * its own.
     */
    public void update_tags(ArrayList<StickerTag> stickerTags) {

        for (StickerTag tag : stickerTags) {
            if (is_tag_available(tag.getId()))
                update_tag(tag);
            else
                insert_tag(tag);
        }
    }

    /**
     * Removes only tags whose ids are stored; ids that are absent are skipped without error.
     */
    public void delete_tags(ArrayList<StickerTag> stickerTags) {
        for (StickerTag tag : stickerTags) {
            if (is_tag_available(tag.getId()))
                delete_tag(tag);
        }
    }

    /**
     * A failed delete is logged to Crashlytics and swallowed, so the caller cannot see it;
     * closeDatabase sits after the try and still runs.
     */
    private void delete_tag(StickerTag tag) {
        openDatabase();
        try {
            getWritableDatabase().delete("sticker_tag", "id = " + tag.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();
    }

    /**
     * Finds the tag by sku_id and reads only the first row returned, even if several rows share
     * the sku. With no matching row the result is false.
     */
    public boolean check_purchase(@NonNull String sku_id) {
        openDatabase();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT confirm_pay from sticker_tag where sku_id = ? ", new String[]{String.valueOf(sku_id)});
        boolean isPaid = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            isPaid = cursor.getInt(cursor.getColumnIndex("confirm_pay")) == PAID ? true : false;
        }
        cursor.close();
        closeDatabase();
        return isPaid;
    }

    /**
     * Sets confirm_pay for one tag id. An id with no row updates nothing and raises no error; paid
     * should be NOT_PAID or PAID so that check_purchase can read it back.
     */
    public void update_purchase(int tag_id, int paid) {
        openDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("confirm_pay", paid);
            getWritableDatabase().update("sticker_tag", contentValues, " id = ?", new String[]{String.valueOf(tag_id)});
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();
    }

    /**
     * Rewrites every column of the stored row, the id included, matching on that same id. Any
     * exception, such as one from a missing date, is logged and swallowed, and the row then stays
     * as it was.
     */
    private void update_tag(StickerTag tag) {
        openDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", tag.getId());
            contentValues.put("en_name", tag.getEn_name());
            contentValues.put("ar_name", tag.getAr_name());
            contentValues.put("url", tag.getUrl());
            contentValues.put("path", tag.getPath());
            contentValues.put("paid", tag.getPaid());
            contentValues.put("action", tag.getAction());
            // Dates are stored as text in this fixed-width, zero-padded pattern, in Latin digits
            // whatever the device language, so that text order matches time order. The max(date) queries depend on this, so every writer and reader
            // must keep the same pattern.
            contentValues.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(tag.getDate().toDate()));
            contentValues.put("sku_id", tag.getSku_id());
            contentValues.put("size", tag.getSize());
            getWritableDatabase().update("sticker_tag", contentValues, " id = " + tag.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();
    }

    /**
     * Item version of update_tags: existing ids are updated and new ones inserted, one at a time
     * in list order.
     */
    public void update_items(ArrayList<StickerItem> stickerItems) {
        for (StickerItem item : stickerItems) {
            if (is_item_available(item.getId()))
                update_item(item);
            else
                insert_item(item);
        }
    }

    /**
     * Deletes only items whose ids are stored; the others are skipped.
     */
    public void delete_items(ArrayList<StickerItem> stickerItems) {
        for (StickerItem item : stickerItems) {
            if (is_item_available(item.getId()))
                delete_item(item);
        }
    }

    /**
     * Errors are logged and swallowed, as in delete_tag.
     */
    private void delete_item(StickerItem item) {
        openDatabase();
        try {
            getWritableDatabase().delete("sticker_item", "id = " + item.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();
    }

    /**
     * Writes the full item row back over the stored one; the countItem usage counter is not in the
     * values and so keeps its current value.
     */
    private void update_item(StickerItem item) {
        openDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", item.getId());
            contentValues.put("tag", item.getTag());
            contentValues.put("url", item.getUrl());
            contentValues.put("path", item.getPath());
            contentValues.put("action", item.getAction());
            contentValues.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(item.getDate().toDate()));
            getWritableDatabase().update("sticker_item", contentValues, "id = " + item.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();
    }

    /**
     * Returns the latest date in sticker_tag as a Timestamp. max() over an empty table still
     * yields one row with NULL, so the null branch returns the default of 1 ms after the epoch,
     * while stored text that cannot be parsed gives the epoch itself (0 ms).
     */
    public Timestamp get_max_tag_date() {

        Timestamp timestamp = new Timestamp(new Date(1));
        openDatabase();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT DISTINCT max(date) as 'date' from sticker_tag", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getString(cursor.getColumnIndex("date")) == null) {
                timestamp = new Timestamp(new Date(1));
            } else {
                // Parsing works only while the stored text follows the same pattern the writers
                // use.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    date = dateFormat.parse(cursor.getString(cursor.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date(0);
                }
                timestamp = new Timestamp(date);
            }
        }
        cursor.close();
        closeDatabase();
        return timestamp;
    }

    /**
     * Same as get_max_tag_date, limited to one tag's items; the int tag is joined straight into
     * the SQL text.
     */
    public Timestamp get_max_item_date_by_tag(int tag) {
        Timestamp timestamp = new Timestamp(new Date(1));
        openDatabase();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT DISTINCT max(date) as 'date' from sticker_item where tag = " + tag, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getString(cursor.getColumnIndex("date")) == null) {
                timestamp = new Timestamp(new Date(1));
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    date = dateFormat.parse(cursor.getString(cursor.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date(0);
                }
                timestamp = new Timestamp(date);
            }
        }
        cursor.close();
        closeDatabase();
        return timestamp;
    }

    /**
     * Like update_tags, except that a tag whose action is 3 is deleted, if it is stored, rather
     * than written. Always returns true, whatever happened to each row.
     */
    public boolean insert_tags(ArrayList<StickerTag> stickerTags) {
        for (StickerTag tag : stickerTags) {
            if (tag.getAction() == 3)
                delete_tag(tag);
            else if (is_tag_available(tag.getId()))
                update_tag(tag);
            else
                insert_tag(tag);
        }
        return true;
    }

    /**
     * The guard makes a direct call with an existing id a no-op. Unlike update_tag there is no
     * try/catch around the write.
     */
    public void insert_tag(StickerTag tag) {
        if (!is_tag_available(tag.getId())) {
            openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", tag.getId());
            contentValues.put("en_name", tag.getEn_name());
            contentValues.put("ar_name", tag.getAr_name());
            contentValues.put("url", tag.getUrl());
            contentValues.put("path", tag.getPath());
            contentValues.put("paid", tag.getPaid());
            contentValues.put("action", tag.getAction());
            contentValues.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(tag.getDate().toDate()));
            contentValues.put("sku_id", tag.getSku_id());
            contentValues.put("size", tag.getSize());
            getWritableDatabase().insert("sticker_tag", null, contentValues);
            closeDatabase();
        }
    }

    /**
     * Loads every tag with the highest id first. DISTINCT over * drops only rows that are
     * identical in every column, and paid and size are read back as doubles.
     */
    public ArrayList<StickerTag> get_all_tags() {
        ArrayList<StickerTag> tags = new ArrayList<>();
        openDatabase();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT DISTINCT * from sticker_tag ORDER BY id DESC", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StickerTag tag = new StickerTag(context);
                tag.setId(cursor.getInt(cursor.getColumnIndex("id")));
                tag.setAr_name(cursor.getString(cursor.getColumnIndex("ar_name")));
                tag.setEn_name(cursor.getString(cursor.getColumnIndex("en_name")));
                tag.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                tag.setPath(cursor.getString(cursor.getColumnIndex("path")));
                tag.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                tag.setPaid(cursor.getDouble(cursor.getColumnIndex("paid")));
                // A new formatter is built for each row; a date that will not parse becomes the
                // epoch (Date(0)) rather than dropping the row.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    date = dateFormat.parse(cursor.getString(cursor.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date(0);
                }
                tag.setDate(new Timestamp(date));
                tag.setSku_id(cursor.getString(cursor.getColumnIndex("sku_id")));
                tag.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
                tags.add(tag);
                cursor.moveToNext();
            }
        }
        cursor.close();
        closeDatabase();
        return tags;
    }

    /**
     * Highest item id stored for the tag, or 0 when the cursor has no rows. The tag number is
     * joined into the SQL text.
     */
    public int get_max_item_by_tag(int tag) {
        openDatabase();
        int id = 0;
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT DISTINCT max(id) as 'id' from sticker_item where tag=" + tag, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        closeDatabase();
        return id;
    }

    /**
     * Item version of insert_tags: action 3 deletes, a stored id updates, anything else inserts.
     * Always returns true.
     */
    public boolean insert_items(ArrayList<StickerItem> items) {
        for (StickerItem item : items) {
            if (item.getAction() == 3)
                delete_item(item);
            else if (is_item_available(item.getId()))
                update_item(item);
            else
                insert_item(item);
        }
        return true;
    }

    /**
     * Inserts without checking for the id, so both batch methods call it only after
     * is_item_available has reported the id absent. Always returns true.
     */
    public boolean insert_item(StickerItem item) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", item.getId());
        contentValues.put("tag", item.getTag());
        contentValues.put("url", item.getUrl());
        contentValues.put("path", item.getPath());
        contentValues.put("action", item.getAction());
        contentValues.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(item.getDate().toDate()));
        getWritableDatabase().insert("sticker_item", null, contentValues);
        closeDatabase();
        return true;
    }

    /**
     * Items of one tag in ascending id order, built the same way as in get_resent_items.
     */
    public ArrayList<StickerItem> get_item_by_tag(int tag) {
        ArrayList<StickerItem> items = new ArrayList<>();
        openDatabase();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT DISTINCT * from sticker_item where tag=" + tag + " ORDER BY id", null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StickerItem item = new StickerItem(context);
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
                item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                item.setPath(cursor.getString(cursor.getColumnIndex("path")));
                item.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    date = dateFormat.parse(cursor.getString(cursor.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date(0);
                }

                item.setDate(new Timestamp(date));
                items.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        closeDatabase();
        return items;
    }

    /**
     * Never returns null. When no row matches, the result is a StickerTag built from the context
     * with none of its setters called.
     */
    public StickerTag get_tag_by_id(int tag_id) {
        openDatabase();
        StickerTag tag = new StickerTag(context);
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT DISTINCT * from sticker_tag where id = " + tag_id + " ", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            tag.setId(cursor.getInt(cursor.getColumnIndex("id")));
            tag.setAr_name(cursor.getString(cursor.getColumnIndex("ar_name")));
            tag.setEn_name(cursor.getString(cursor.getColumnIndex("en_name")));
            tag.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            tag.setPath(cursor.getString(cursor.getColumnIndex("path")));
            tag.setAction(cursor.getInt(cursor.getColumnIndex("action")));
            tag.setPaid(cursor.getDouble(cursor.getColumnIndex("paid")));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            try {
                date = dateFormat.parse(cursor.getString(cursor.getColumnIndex("date")));
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date(0);
            }
            tag.setDate(new Timestamp(date));
            tag.setSku_id(cursor.getString(cursor.getColumnIndex("sku_id")));
            tag.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
        }
        cursor.close();
        closeDatabase();
        return tag;
    }

    /**
     * Up to 10 items sorted by countItem, highest first, so the most used come first. Items never
     * used have NULL counts, which SQLite sorts after every number in DESC order.
     */
    public ArrayList<StickerItem> get_resent_items() {
        ArrayList<StickerItem> items = new ArrayList<>();
        openDatabase();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT DISTINCT * from sticker_item  ORDER BY countItem DESC limit 10", null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StickerItem item = new StickerItem(context);
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
                item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                item.setPath(cursor.getString(cursor.getColumnIndex("path")));
                item.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    date = dateFormat.parse(cursor.getString(cursor.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date(0);
                }

                item.setDate(new Timestamp(date));
                items.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        closeDatabase();
        return items;
    }

    /**
     * Adds one use to the item's counter, which get_resent_items sorts by. ifnull treats a
     * never-set counter as 0, so NULL becomes 1 and 4 becomes 5. An id with no row changes
     * nothing.
     */
    public void item_used(int item_id) {

        openDatabase();

        try {
            getWritableDatabase().execSQL("update sticker_item set countItem = ifnull(countItem, 0) + 1 where id =  ? ", new Object[]{item_id});
        } catch (Exception e) {
            Crashlytics.logException(e);
            // Failures are recorded in both Crashlytics and logcat and then swallowed.
            Log.e(TAG, e.getMessage());
        }
        closeDatabase();
    }

    /**
     * Stored paths of a tag's items, keeping only those whose file still exists on disk. It does
     * not call openDatabase or closeDatabase; checkFileManagementItems calls it while its own tag
     * cursor is still open.
     */
    public ArrayList<String> getAvailableItemsPath(int tag) {

        ArrayList<String> imagesList = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT path from sticker_item where tag = ? ",
                new String[]{String.valueOf(tag)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                String path = cursor.getString(cursor.getColumnIndex("path"));
                File file = new File(path);
                if (file.exists()) {
                    imagesList.add(path);
                }
                cursor.moveToNext();

            }
        }
        cursor.close();
        return imagesList;
    }

    /**
     * Adds up the byte lengths of the files that exist and skips the rest. For example, files of
     * 524,288 and 1,572,864 bytes total 2,097,152, and dividing by 1,048,576 gives 2.0. An empty
     * list gives 0.
     */
    public double getFilesSize(ArrayList<String> list) {
        double size = 0;

        for (int i = 0; i < list.size(); i++) {
            File file = new File(list.get(i));
            if (file.exists()) {
                size += file.length();
            }
        }

        // size in megabytes
        return size / (1024 * 1024);
    }

    /**
     * Appends to the given list one entry for each tag with a positive id that has at least one
     * item file on disk. Tags with no files are left out, and entries already in the list stay.
     * Like getAvailableItemsPath, it opens and closes nothing itself.
     */
    public void checkFileManagementItems(ArrayList<FileManagementItem> fileManagementItems) {

        Cursor cursor = getReadableDatabase().rawQuery("SELECT * from sticker_tag ", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                int tagId = cursor.getInt(cursor.getColumnIndex("id"));
                // Rows with an id of zero or less are skipped without looking for files.
                if (tagId > 0) {

                    ArrayList<String> fileList = getAvailableItemsPath(tagId);

                    if (fileList.size() > 0) {
                        FileManagementItem fileManagementItem = new FileManagementItem();
                        // The count is stored as text and the size in megabytes, both taken from
                        // the same filtered file list, so missing files count in neither.
                        fileManagementItem.setCount(String.valueOf(fileList.size()));
                        fileManagementItem.setFileList(fileList);
                        // The tag's own path is used as the entry's image.
                        fileManagementItem.setImagePath(cursor.getString(cursor.getColumnIndex("path")));
                        fileManagementItem.setEn_name(cursor.getString(cursor.getColumnIndex("en_name")));
                        fileManagementItem.setAr_name(cursor.getString(cursor.getColumnIndex("ar_name")));
                        fileManagementItem.setSize(getFilesSize(fileList));
                        // The label depends only on the device's default language code: "ar" gets
                        // the escaped label and every other language gets "Stickers".
                        if (Locale.getDefault().getLanguage().equals("ar"))
                            fileManagementItem.setType("\u0645\u0644\u0635\u0642\u0627\u062a");
                        else
                            fileManagementItem.setType("Stickers");
                        fileManagementItems.add(fileManagementItem);
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Returns en_name whatever the device language, or an empty name when no tag has this id.
     */
    public String get_tag_name(int tag) {
        openDatabase();
        String name = "";
        Cursor cursor = getReadableDatabase().rawQuery("SELECT en_name from sticker_tag where id = ?",
                new String[]{String.valueOf(tag)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("en_name"));
        }
        cursor.close();
        closeDatabase();
        return name;
    }
}
