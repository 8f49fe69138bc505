package com.fenrovex.designs1.Text;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.Timestamp;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.FileManagment.FileManagementItem;
import com.fenrovex.designs1.MD5Checksum;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data access for the font_tag and font_item tables. A tag has one language (lang 1 Arabic,
 * 0 English); negative tag ids are the fonts bundled in the assets. Dates are stored as
 * "yyyy-MM-dd HH:mm:ss" text, as in StickersDatabaseAdapter.
 */
public class FontDatabaseAdapter extends DatabaseHelper {

    private final String TAG = "FontDatabaseAdapter";
    private Context context;
    /**
     * Values stored in the confirm_pay column of font_tag.
     */
    public static final int NOT_PAID = 0;
    public static final int PAID = 1;

    public FontDatabaseAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns true only when confirm_pay equals PAID; an unknown sku counts as unpaid.
     */
    public boolean check_purchase(@NonNull String sku_id) {
        return is_paid("font_tag", sku_id);
    }

    public void update_purchase(int tag_id, int paid) {
        set_paid("font_tag", tag_id, paid);
    }

    //==============Sync database============================

    /**
     * Compared with the "date" of the documents in the Firestore collection "Fonts".
     */
    public Timestamp get_max_tag_date() {
        return get_max_date("SELECT DISTINCT max(date) as 'date' from font_tag", null);
    }

    /**
     * Compared with the "date" of the documents in "Fonts/<tag>/items".
     */
    public Timestamp get_max_item_date_by_tag(int tag) {
        return get_max_date("SELECT DISTINCT max(date) as 'date' from font_item where tag = ?",
                new String[]{String.valueOf(tag)});
    }

    /**
     * An action of 3 deletes the tag. Any other action updates the row if the id exists and
     * inserts it otherwise; confirm_pay is never written here, so a purchase survives a sync.
     */
    public boolean insert_tags(ArrayList<FontTag> fontTags) {
        for (FontTag tag : fontTags) {
            try {
                if (tag.getAction() == 3) {
                    getWritableDatabase().delete("font_tag", "id = ?", new String[]{String.valueOf(tag.getId())});
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", tag.getId());
                    contentValues.put("name", tag.getName());
                    contentValues.put("lang", tag.getLang());
                    contentValues.put("url", tag.getUrl());
                    contentValues.put("path", tag.getPath());
                    contentValues.put("paid", tag.getPaid());
                    contentValues.put("action", tag.getAction());
                    contentValues.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(tag.getDate().toDate()));
                    contentValues.put("sku_id", tag.getSku_id());
                    contentValues.put("preview_url", tag.getPreview_url());
                    contentValues.put("size", tag.getSize());
                    upsert("font_tag", tag.getId(), contentValues);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        closeDatabase();
        return true;
    }

    /**
     * Same rules as insert_tags; countItem is never written here, so usage counts survive a sync.
     */
    public boolean insert_items(ArrayList<FontItem> items) {
        for (FontItem item : items) {
            try {
                if (item.getAction() == 3) {
                    getWritableDatabase().delete("font_item", "id = ?", new String[]{String.valueOf(item.getId())});
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", item.getId());
                    contentValues.put("tag", item.getTag());
                    contentValues.put("url", item.getUrl());
                    contentValues.put("path", item.getPath());
                    contentValues.put("action", item.getAction());
                    contentValues.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(item.getDate().toDate()));
                    contentValues.put("md5", item.getMd5());
                    contentValues.put("size", item.getSize());
                    upsert("font_item", item.getId(), contentValues);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        closeDatabase();
        return true;
    }

    private FontItem readItem(Cursor cursor) {
        FontItem item = new FontItem(context);
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
        item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        item.setPath(cursor.getString(cursor.getColumnIndex("path")));
        item.setAction(cursor.getInt(cursor.getColumnIndex("action")));
        item.setDate(new Timestamp(parseDate(cursor.getString(cursor.getColumnIndex("date")))));
        item.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        item.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
        return item;
    }

    private ArrayList<FontItem> get_items(String sql, String[] args) {
        ArrayList<FontItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext())
            items.add(readItem(cursor));
        cursor.close();
        closeDatabase();
        return items;
    }

    /**
     * The server tags of one language (the ones that can be downloaded), newest ids first. The
     * bundled tags are left out: their fonts come from the assets, not from a url.
     */
    public ArrayList<FontTag> get_all_tags(int lang) {
        ArrayList<FontTag> tags = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT * from font_tag where lang = ? and id > 0 ORDER BY id DESC",
                new String[]{String.valueOf(lang)});
        while (cursor.moveToNext()) {
            FontTag tag = new FontTag(context);
            tag.setId(cursor.getInt(cursor.getColumnIndex("id")));
            tag.setName(cursor.getString(cursor.getColumnIndex("name")));
            tag.setLang(cursor.getInt(cursor.getColumnIndex("lang")));
            tag.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            tag.setPath(cursor.getString(cursor.getColumnIndex("path")));
            tag.setPaid(cursor.getDouble(cursor.getColumnIndex("paid")));
            tag.setAction(cursor.getInt(cursor.getColumnIndex("action")));
            tag.setDate(new Timestamp(parseDate(cursor.getString(cursor.getColumnIndex("date")))));
            tag.setSku_id(cursor.getString(cursor.getColumnIndex("sku_id")));
            tag.setPreview_url(cursor.getString(cursor.getColumnIndex("preview_url")));
            tag.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
            tags.add(tag);
        }
        cursor.close();
        closeDatabase();
        return tags;
    }

    /**
     * The fonts of one tag of the given language, in ascending id order, whether their file is on
     * disk or not.
     */
    public List<FontItem> get_items_by_tag(int tag, int lang) {
        return get_items("SELECT font_item.* from font_item INNER JOIN font_tag ON font_item.tag = font_tag.id "
                + "where font_item.tag = ? and font_tag.lang = ? ORDER BY font_item.id",
                new String[]{String.valueOf(tag), String.valueOf(lang)});
    }

    /**
     * The fonts of one language that can be used now: the bundled ones (their file is copied out of
     * the assets when first shown) and the downloaded ones whose file is on disk. Bundled fonts come
     * first, then the fonts grouped by tag.
     */
    public List<FontItem> get_downloaded_items(int lang) {
        List<FontItem> items = new ArrayList<>();
        for (FontItem item : get_items("SELECT font_item.* from font_item INNER JOIN font_tag ON font_item.tag = font_tag.id "
                + "where font_tag.lang = ? ORDER BY font_item.tag, font_item.id", new String[]{String.valueOf(lang)})) {
            if (item.getTag() < 0 || new File(item.getPath()).exists())
                items.add(item);
        }
        return items;
    }

    /**
     * Fonts of one tag whose file is absent, or present with a stored md5 that does not match; such
     * a file is deleted first, as FrameDatabaseAdapter does.
     */
    public ArrayList<FontItem> get_items_for_download(int tag) {
        ArrayList<FontItem> downloadItems = new ArrayList<>();
        for (FontItem item : get_items("SELECT DISTINCT * from font_item where tag = ? ORDER BY id",
                new String[]{String.valueOf(tag)})) {
            File file = new File(item.getPath());
            if (file.exists() && item.getMd5() != null && !item.getMd5().isEmpty()) {
                try {
                    if (!item.getMd5().equals(MD5Checksum.getMD5Checksum(item.getPath())))
                        file.delete();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            if (!file.exists())
                downloadItems.add(item);
        }
        return downloadItems;
    }

    /**
     * Returns an empty string when the tag does not exist.
     */
    public String get_tag_name(int tag) {
        String name = "";
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name from font_tag where id = ?",
                new String[]{String.valueOf(tag)});
        if (cursor.moveToFirst())
            name = cursor.getString(cursor.getColumnIndex("name"));
        cursor.close();
        closeDatabase();
        return name;
    }

    public void item_used(int item_id) {
        try {
            getWritableDatabase().execSQL("update font_item set countItem = ifnull(countItem, 0) + 1 where id =  ? ", new Object[]{item_id});
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }
        closeDatabase();
    }

    /**
     * Appends one entry per server tag (bundled ones are not listed) that has at least one font file
     * on disk; size is in megabytes. A font tag has one name, used for both languages.
     */
    public void checkFileManagementItems(ArrayList<FileManagementItem> fileManagementItems) {
        ArrayList<FontTag> tags = get_all_tags(0);
        tags.addAll(get_all_tags(1));
        for (FontTag tag : tags) {
            ArrayList<String> fileList = new ArrayList<>();
            double size = 0;
            for (FontItem item : get_items_by_tag(tag.getId(), tag.getLang())) {
                File file = new File(item.getPath());
                if (file.exists()) {
                    fileList.add(item.getPath());
                    size += file.length();
                }
            }
            if (fileList.size() > 0) {
                FileManagementItem fileManagementItem = new FileManagementItem();
                fileManagementItem.setCount(String.valueOf(fileList.size()));
                fileManagementItem.setFileList(fileList);
                fileManagementItem.setImagePath(tag.getPath());
                fileManagementItem.setEn_name(tag.getName());
                fileManagementItem.setAr_name(tag.getName());
                fileManagementItem.setSize(size / (1024 * 1024));
                if (Locale.getDefault().getLanguage().equals("ar"))
                    fileManagementItem.setType("خطوط");
                else
                    fileManagementItem.setType("Fonts");
                fileManagementItems.add(fileManagementItem);
            }
        }
    }
}
