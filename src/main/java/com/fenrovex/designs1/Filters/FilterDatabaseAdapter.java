/*
 * Reads and writes filter tags and filter items in the app's SQLite database through the inherited
 * DatabaseHelper, turning cursor rows into FilterTag and FilterItem objects and turning those
 * objects back into ContentValues. Most methods wrap their own work in openDatabase and
 * closeDatabase. The batch methods loop over their input and call an existence check followed by
 * an update, insert or delete for each element, and each of those calls opens and closes the
 * database again. Date helpers return the newest stored date or a fixed fallback. Download and
 * file-management helpers compare each item's path on disk with its stored MD5 and file size.
 */
package com.fenrovex.designs1.Filters;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.FileManagment.FileManagementItem;
import com.fenrovex.designs1.MD5Checksum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Data-access layer for the filter_tag and filter_item tables, reached through the helper methods
 * of DatabaseHelper.
 */
public class FilterDatabaseAdapter extends DatabaseHelper {
    private final String TAG = "FilterDatabaseAdapter";
    public static final int PAID = 1;
    public static final int NOT_PAID = 0;

    /**
     * Kept to construct FilterTag and FilterItem instances and to resolve the app's files
     * directory for the built-in Clear tag.
     */
    private Context context;

    public FilterDatabaseAdapter(Context context) {
        super(context);
        this.context = context;

    }


    /**
     * Returns at most ten items ordered by countItem, which item_used increments, with the highest
     * count first. SQLite sorts NULL as the smallest value, so items that were never used come
     * last. An empty table gives an empty list.
     */
    public ArrayList<FilterItem> get_resent_items() {

        ArrayList<FilterItem> items = new ArrayList<>();
        this.openDatabase();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT DISTINCT * from filter_item  ORDER BY countItem DESC limit 10", null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FilterItem f = new FilterItem(context);
                f.setId(cursor.getInt(cursor.getColumnIndex("id")));
                f.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
                f.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                f.setPath(cursor.getString(cursor.getColumnIndex("path")));
                f.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_url")));
                f.setThumb_path(cursor.getString(cursor.getColumnIndex("thumb_path")));
                f.setDate(cursor.getString(cursor.getColumnIndex("date")));
                f.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                f.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                f.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
                items.add(f);

                cursor.moveToNext();
            }
        }
        cursor.close();
        this.closeDatabase();
        return items;
    }

    /**
     * Only the first matching row is read. The result is true only when its confirm_pay equals 1,
     * and false when no tag has this sku_id or when the value is anything else, for example 0 or
     * 2.
     */
    public boolean check_purchase(@NonNull String sku_id) {

        this.openDatabase();
        Cursor c = this.getReadableDatabase().rawQuery("SELECT confirm_pay from filter_tag where sku_id = ? ", new String[]{sku_id});

        boolean confirm = false;
        if (c.getCount() > 0) {

            c.moveToFirst();
            int confirm_int = c.getInt(c.getColumnIndex("confirm_pay"));

            confirm = confirm_int == 1;
        }
        this.closeDatabase();
        return confirm;
    }

    /**
     * Keyed by the tag id, not by the sku_id that check_purchase looks up. Any exception is sent
     * to Crashlytics and swallowed, and the database is closed either way.
     */
    public void update_purchase(int tag_id, int confirm) {

        this.openDatabase();
        try {

            ContentValues contentValues = new ContentValues();

            contentValues.put("confirm_pay", confirm);

            this.getWritableDatabase().update("filter_tag", contentValues, " id = ?", new String[]{String.valueOf(tag_id)});

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        this.closeDatabase();

    }

    /**
     * Existence check that update_tags, delete_tags and insert_tags use to choose between update,
     * insert and delete.
     */
    public boolean is_tag_available(int id) {
        this.openDatabase();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT  id from filter_tag where id = ? ", new String[]{String.valueOf(id)});
        boolean is_available = cursor.getCount() > 0;
        cursor.close();
        this.closeDatabase();
        return is_available;
    }

    /**
     * Same existence check as is_tag_available, applied to filter_item; the item batch methods
     * depend on it.
     */
    public boolean is_item_available(int id) {
        this.openDatabase();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT  id from filter_item where id = ? ", new String[]{String.valueOf(id)});
        boolean is_available = cursor.getCount() > 0;
        cursor.close();
        this.closeDatabase();
        return is_available;
    }

    /**
     * Upsert: an id that already exists is updated and a new id is inserted. Each element costs
     * two or more separate open and close cycles.
     */
    public void update_tags(ArrayList<FilterTag> items) {

        for (FilterTag item : items) {
            if (is_tag_available(item.getId())) {
                update_tag(item);
            } else {
                insert_tag(item);
            }
        }


    }

    /**
     * Ids that are not stored are skipped silently, so a list containing unknown tags does no
     * harm.
     */
    public void delete_tags(ArrayList<FilterTag> deleted_tags) {

        for (FilterTag item : deleted_tags) {
            if (is_tag_available(item.getId())) {
                delete_tag(item);
            }
        }
    }

    /**
     * The WHERE clause is built by concatenating the integer id, so no selection arguments are
     * needed.
     */
    private void delete_tag(FilterTag delete_item) {
        this.openDatabase();
        try {
            this.getWritableDatabase().delete("filter_tag", "id = " + delete_item.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        this.closeDatabase();
    }

    /**
     * Rewrites every tag column, including id with its own value. confirm_pay is not in this set,
     * so a recorded purchase survives a refresh of the tag.
     */
    private void update_tag(FilterTag update_item) {

        this.openDatabase();
        try {

            ContentValues contentValues = new ContentValues();
            contentValues.put("id", update_item.getId());
            contentValues.put("en_name", update_item.getEn_name());
            contentValues.put("ar_name", update_item.getAr_name());
            contentValues.put("url", update_item.getUrl());
            contentValues.put("path", update_item.getPath());
            contentValues.put("paid", update_item.getPaid());
            contentValues.put("action", update_item.getAction());
            contentValues.put("date", update_item.getDate());
            contentValues.put("sku_id", update_item.getSku_id());
            contentValues.put("size", update_item.getSize());

            // Failures are logged to Crashlytics and swallowed; closeDatabase still runs
            // afterwards.
            this.getWritableDatabase().update("filter_tag", contentValues, " id = " + update_item.getId(), null);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        this.closeDatabase();

    }

    /**
     * Same upsert pattern as update_tags, applied to filter items.
     */
    public void update_items(ArrayList<FilterItem> items) {

        for (FilterItem item : items) {
            if (is_item_available(item.getId())) {
                update_item(item);
            } else {
                insert_item(item);
            }
        }
    }

    /**
     * Like delete_tags, only deletes items whose id is already stored.
     */
    public void delete_items(ArrayList<FilterItem> deleted_items) {
        for (FilterItem item : deleted_items) {
            if (is_item_available(item.getId())) {
                delete_item(item);
            }
        }
    }

    private void delete_item(FilterItem delete_item) {

        this.openDatabase();
        try {
            this.getWritableDatabase().delete("filter_item", "id = " + delete_item.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        this.closeDatabase();
    }

    /**
     * Unlike insert_item, this writes neither thumb_url nor thumb_path, so an updated row keeps
     * the thumbnail values from its insert. countItem is also left alone, so usage counts persist
     * across updates.
     */
    private void update_item(FilterItem update_item) {

        this.openDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", update_item.getId());
            contentValues.put("tag", update_item.getTag());
            contentValues.put("url", update_item.getUrl());
            contentValues.put("path", update_item.getPath());
            contentValues.put("action", update_item.getAction());
            contentValues.put("date", update_item.getDate());
            contentValues.put("md5", update_item.getMd5());
            contentValues.put("size", update_item.getSize());


            this.getWritableDatabase().update("filter_item", contentValues, "id = " + update_item.getId(), null);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        this.closeDatabase();

    }

    /**
     * An aggregate max() without GROUP BY returns one row even on an empty table, with a NULL
     * value. An empty table therefore yields the date-only fallback "2018-01-01" and not the full
     * timestamp in the else branch.
     */
    public String get_max_filter_tag_date() {


        this.openDatabase();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT DISTINCT max(date) as 'date' from filter_tag", null);
        String date;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            date = cursor.getString(cursor.getColumnIndex("date"));
            if (date == null) {
                date = "2018-01-01";
            }
        } else {
            date = "2018-01-01 01:01:01";
        }

        cursor.close();
        this.closeDatabase();
        return date;
    }

    /**
     * Identical upsert to update_tags. It returns true whatever the individual inserts or updates
     * do.
     */
    public boolean insert_tags(ArrayList<FilterTag> filters) {

        for (FilterTag item : filters) {
            if (is_tag_available(item.getId())) {
                update_tag(item);
            } else {
                insert_tag(item);
            }
        }

        return true;
    }

    /**
     * Writes the same ten columns as update_tag. Exceptions are not caught here, and the method
     * returns true whatever SQLiteDatabase.insert reports.
     */
    public boolean insert_tag(FilterTag filter) {

        this.openDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("id", filter.getId());
        contentValues.put("ar_name", filter.getAr_name());
        contentValues.put("en_name", filter.getEn_name());
        contentValues.put("url", filter.getUrl());
        contentValues.put("path", filter.getPath());
        contentValues.put("action", filter.getAction());
        contentValues.put("date", filter.getDate());
        contentValues.put("paid", filter.getPaid());
        contentValues.put("sku_id", filter.getSku_id());
        contentValues.put("size", filter.getSize());

        this.getWritableDatabase().insert("filter_tag", null, contentValues);

        this.closeDatabase();

        return true;
    }

    /**
     * Copies an asset to dest_path in 1024-byte chunks and first creates any missing parent
     * directories. Errors are logged to Crashlytics.
     */
    private void copyFile(Context context, String asset_path, String dest_path) {
        AssetManager am = context.getAssets();
        try {
            InputStream in = am.open(asset_path);
            File f = new File(dest_path);
            if (!f.getParentFile().exists()) f.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(dest_path);

            byte[] buff = new byte[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.getMessage();
        }

    }

    /**
     * The first element is always a built-in Clear tag with id 0 that is not read from the table,
     * so the list is never empty. It is followed by the stored tags with the highest id first.
     */
    public ArrayList<FilterTag> get_All_Filter_tags() {
        ArrayList<FilterTag> filters = new ArrayList<>();

        FilterTag filter_org = new FilterTag(context);
        filter_org.setId(0);
        filter_org.setEn_name("Clear");
        filter_org.setAr_name("إلغاء");
        filter_org.setUrl("http://filters.example/API/tg_Filter/0.png");
        // Resolves to the parent of the app's files directory plus /filter_tag/0.png, the app's
        // data directory.
        filter_org.setPath(context.getFilesDir().getParentFile().getPath() + "/filter_tag/0.png");
        filters.add(filter_org);
        this.openDatabase();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT DISTINCT * from filter_tag ORDER BY id DESC", null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FilterTag f = new FilterTag(context);
                f.setId(cursor.getInt(cursor.getColumnIndex("id")));
                f.setEn_name(cursor.getString(cursor.getColumnIndex("en_name")));
                f.setAr_name(cursor.getString(cursor.getColumnIndex("ar_name")));
                f.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                f.setPath(cursor.getString(cursor.getColumnIndex("path")));
                f.setDate(cursor.getString(cursor.getColumnIndex("date")));
                f.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                f.setPaid(cursor.getDouble(cursor.getColumnIndex("paid")));
                f.setSku_id(cursor.getString(cursor.getColumnIndex("sku_id")));
                f.setSize(cursor.getDouble(cursor.getColumnIndex("size")));

                filters.add(f);


                cursor.moveToNext();
            }

        }
        // Rows come back in id-descending order after the Clear entry at index 0.
        this.closeDatabase();
        return filters;
    }

    /**
     * Same fallback rules as get_max_filter_tag_date, restricted to items of one tag. A tag with
     * no items gives "2018-01-01".
     */
    public String get_max_filter_item_date_by_tag(int tag_id) {
        this.openDatabase();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT DISTINCT max(date) as 'date' from filter_item where tag = " + tag_id, null);
        String date;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            date = cursor.getString(cursor.getColumnIndex("date"));
            if (date == null) {
                date = "2018-01-01";
            }
        } else {
            date = "2018-01-01 01:01:01";
        }

        cursor.close();
        this.closeDatabase();
        return date;
    }

    /**
     * Same upsert as update_items; always returns true.
     */
    public boolean insert_items(ArrayList<FilterItem> filter_items) {
        for (FilterItem item : filter_items) {
            if (is_item_available(item.getId())) {
                update_item(item);
            } else {
                insert_item(item);
            }
        }
        return true;
    }

    /**
     * The only writer of thumb_url and thumb_path. countItem is not set, so a new item starts with
     * the column's default and item_used treats NULL as zero.
     */
    public boolean insert_item(FilterItem filter_item) {

        this.openDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("id", filter_item.getId());
        contentValues.put("tag", filter_item.getTag());
        contentValues.put("url", filter_item.getUrl());
        contentValues.put("thumb_url", filter_item.getThumb_url());
        contentValues.put("path", filter_item.getPath());
        contentValues.put("thumb_path", filter_item.getThumb_path());
        contentValues.put("date", filter_item.getDate());
        contentValues.put("action", filter_item.getAction());
        contentValues.put("md5", filter_item.getMd5());
        contentValues.put("size", filter_item.getSize());

        this.getWritableDatabase().insert("filter_item", null, contentValues);

        this.closeDatabase();

        return true;
    }

    /**
     * Items of one tag ordered by id ascending. The count is logged before mapping.
     */
    public ArrayList<FilterItem> get_Filter_tag(int tag_id) {
        ArrayList<FilterItem> filters = new ArrayList<>();

        this.openDatabase();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT DISTINCT * from filter_item where tag=" + tag_id + " ORDER BY id", null);


        Log.e("FilterDebug", "this is it cursor  " + cursor.getCount());
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FilterItem f = new FilterItem(context);
                f.setId(cursor.getInt(cursor.getColumnIndex("id")));
                f.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
                f.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                f.setPath(cursor.getString(cursor.getColumnIndex("path")));
                f.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_url")));
                f.setThumb_path(cursor.getString(cursor.getColumnIndex("thumb_path")));
                f.setDate(cursor.getString(cursor.getColumnIndex("date")));
                f.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                f.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                f.setSize(cursor.getDouble(cursor.getColumnIndex("size")));

                filters.add(f);

                cursor.moveToNext();
            }

        }
        this.closeDatabase();
        return filters;
    }

    /**
     * Never returns null. When no row matches, it returns a freshly constructed FilterTag whose
     * fields keep their defaults.
     */
    public FilterTag get_tag_by_id(int tag_id) {
        this.openDatabase();
        FilterTag tag = new FilterTag(context);
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT DISTINCT * from filter_tag where id = " + tag_id + " ", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            tag.setId(cursor.getInt(cursor.getColumnIndex("id")));
            tag.setEn_name(cursor.getString(cursor.getColumnIndex("en_name")));
            tag.setAr_name(cursor.getString(cursor.getColumnIndex("ar_name")));
            tag.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            tag.setPath(cursor.getString(cursor.getColumnIndex("path")));
            tag.setDate(cursor.getString(cursor.getColumnIndex("date")));
            tag.setAction(cursor.getInt(cursor.getColumnIndex("action")));
            tag.setPaid(cursor.getDouble(cursor.getColumnIndex("paid")));
            tag.setSku_id(cursor.getString(cursor.getColumnIndex("sku_id")));
            tag.setSize(cursor.getDouble(cursor.getColumnIndex("size")));

        }
        this.closeDatabase();
        return tag;

    }

    /**
     * ifnull turns a NULL count into 0 before adding, so a first use sets 1 and a count of 4
     * becomes 5. get_resent_items reads this value.
     */
    public void item_used(int item_id) {

        this.openDatabase();

        try {

            this.getWritableDatabase().execSQL("update filter_item set countItem = ifnull(countItem, 0) + 1 where id =  ? ", new Object[]{item_id});

        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }


        this.closeDatabase();

    }

    /**
     * Overwrites only the md5 column. get_items_for_download later compares this value with the
     * file on disk.
     */
    public void update_md5(int item_id, String item_md5) {

        this.openDatabase();

        try {

            this.getWritableDatabase().execSQL("update filter_item set md5 = ? where id =  ? ", new Object[]{item_md5, item_id});

        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }


        this.closeDatabase();
        // The MD5 string itself is used as the log tag.
        Log.i(item_md5, item_id + " updated with md5 = " + item_md5);

    }

    /**
     * Unlike most methods here, this one does not call openDatabase or closeDatabase.
     * checkFileManagementItems calls it while its own filter_tag cursor is still being walked.
     * Only paths whose files currently exist are returned, so rows without a download are left
     * out.
     */
    public ArrayList<String> getAvailableItemsPath(int tag_id) {
        ArrayList<String> paths = new ArrayList<>();


        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT path from filter_item where tag = ? ", new String[]{String.valueOf(tag_id)});
        String path;
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                path = cursor.getString(cursor.getColumnIndex("path"));

                if (new File(path).exists()) {

                    paths.add(path);
                }

                cursor.moveToNext();

            }

        }
        return paths;

    }

    /**
     * Adds up the byte lengths of the existing files and divides by 1048576 to get megabytes. For
     * example, files of 524288 and 1572864 bytes give 2097152 / 1048576 = 2.0. Missing files add
     * nothing.
     */
    public double getFilesSize(ArrayList<String> paths) {

        double size = 0;

        for (int i = 0; i < paths.size(); i++) {

            File f = new File(paths.get(i));

            if (f.exists()) {
                size += f.length();
            }
        }

        double unit = 1024.0 * 1024.0;

        return size / unit;
    }

    /**
     * Appends entries to the caller's list and does not clear it first. Tags with id 0 or below
     * are skipped, and so are tags that have no downloaded item files.
     */
    public void checkFileManagementItems(ArrayList<FileManagementItem> arrayPackage) {

        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * from filter_tag ", null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                int tagId = cursor.getInt(cursor.getColumnIndex("id"));

                if (tagId > 0) {

                    ArrayList<String> paths = getAvailableItemsPath(tagId);


                    if (paths.size() > 0) {

                        FileManagementItem item = new FileManagementItem();
                        // The count is stored as a string of the number of existing files, not of
                        // all rows for the tag.
                        item.setCount(String.valueOf(paths.size()));
                        item.setFileList(paths);
                        item.setImagePath(cursor.getString(cursor.getColumnIndex("path")));
                        item.setEn_name(cursor.getString(cursor.getColumnIndex("en_name")));
                        item.setAr_name(cursor.getString(cursor.getColumnIndex("ar_name")));

                        item.setSize(getFilesSize(paths));

                        // The type label follows the device's default locale: the Arabic label for
                        // language code "ar", and "Filter" otherwise.
                        if (Locale.getDefault().getLanguage().equals("ar")) {

                            item.setType("فلاتر");

                        } else {

                            item.setType("Filter");

                        }

                        arrayPackage.add(item);
                    }
                }

                cursor.moveToNext();

            }

        }
    }


    /**
     * Returns true when a download is needed. That is the case when no MD5 is stored, when the
     * checksum differs (the stale file is deleted first), or when computing the checksum throws.
     * It returns false only when the stored and computed checksums match.
     */
    private boolean checkMd5forDownload(String item_path, String item_md5) {

        if (item_md5 != null && !item_md5.isEmpty()) {

            try {

                String newMD5 = MD5Checksum.getMD5Checksum(item_path);

                if (!item_md5.equals(newMD5)) {

                    //File needs to be downloaded
                    File file = new File(item_path);

                    if (file.exists()) {
                        file.delete();
                    }

                    return true;
                } else {
                    //File is valid
                    ///No need to download
                    return false;
                }

            } catch (Exception e) {

                Crashlytics.logException(e);
                e.printStackTrace();
            }

        }
        return true;
    }

    /**
     * Collects the items of a tag whose file is absent after validation, ordered by id.
     */
    public ArrayList<FilterItem> get_items_for_download(int tag_id) {
        ArrayList<FilterItem> filter_item = new ArrayList<>();

        this.openDatabase();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT DISTINCT * from filter_item where tag=" + tag_id + " ORDER BY id", null);


        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                String item_path = cursor.getString(cursor.getColumnIndex("path"));
                String item_md5 = cursor.getString(cursor.getColumnIndex("md5"));


                // The boolean result is ignored; the decision is made by checking the file again
                // below. A mismatch deletes the file, so the item gets listed.
                if (new File(item_path).exists()) {
                    checkMd5forDownload(item_path, item_md5);
                }

                // For example, a file that is present with a matching MD5 is skipped, and a file
                // that is present with a wrong MD5 is deleted and listed. A missing file is
                // listed. A file that is present but has no stored MD5 is kept and skipped.
                if (!new File(item_path).exists()) {


                    FilterItem f = new FilterItem(context);
                    f.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    f.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
                    f.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    f.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_url")));
                    f.setPath(item_path);
                    f.setThumb_path(cursor.getString(cursor.getColumnIndex("thumb_path")));
                    f.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                    f.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    f.setMd5(item_md5);
                    f.setSize(cursor.getDouble(cursor.getColumnIndex("size")));

                    filter_item.add(f);
                }


                cursor.moveToNext();

            }
        }

        cursor.close();

        this.closeDatabase();

        return filter_item;
    }

    /**
     * Returns the English name, or an empty string when no tag has this id.
     */
    public String get_tag_name(int filter_id) {

        this.openDatabase();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT en_name from filter_tag where id = ?", new String[]{String.valueOf(filter_id)});
        String tag_name = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            tag_name = cursor.getString(cursor.getColumnIndex("en_name"));
        }

        cursor.close();
        this.closeDatabase();


        return tag_name;
    }
}
