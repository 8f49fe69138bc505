package com.fenrovex.designs1.Backgrounds;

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
import com.fenrovex.designs1.Survey.Survey;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Data access for the background_tag, background_item and Survey tables, plus the start-up
 * helpers openData and check_if_paid. Dates are stored as "yyyy-MM-dd HH:mm:ss" text, as in
 * StickersDatabaseAdapter.
 */
public class DBHelper extends DatabaseHelper {

    private final String TAG = "DBHelper";
    private Context context;
    /**
     * Values stored in the confirm_pay column of background_tag.
     */
    public static final int NOT_PAID = 0;
    public static final int PAID = 1;

    public DBHelper(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Run first at start-up: on a fresh install the database file does not exist yet, so the
     * prepared design.db is copied from the assets. An existing file is left as it is.
     */
    public void openData() {
        if (!checkDatabase())
            copyDatabase();
    }

    /**
     * Whether the user is a paying (premium) user, by the user_info premium flag.
     */
    public boolean check_if_paid() {
        return checkPremium();
    }

    //==============Survey============================

    /**
     * The highest stored survey id, or 0 when there is none.
     */
    public int Get_MaxSurvey() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT max(sid) as 'sid' from Survey", null);
        int sid = 0;
        if (cursor.moveToFirst())
            sid = cursor.getInt(cursor.getColumnIndex("sid"));
        cursor.close();
        closeDatabase();
        return sid;
    }

    /**
     * Stores surveys whose sid is not stored yet; a known sid keeps its row and clicked state.
     */
    public void insert_Survey(ArrayList<Survey> surveys) {
        for (Survey survey : surveys) {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT sid from Survey where sid = ?",
                    new String[]{String.valueOf(survey.getSid())});
            boolean isAvailable = cursor.getCount() > 0;
            cursor.close();
            if (!isAvailable) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("sid", survey.getSid());
                contentValues.put("saUrl", survey.getSaUrl());
                contentValues.put("seUrl", survey.getSeUrl());
                contentValues.put("saText", survey.getSaText());
                contentValues.put("seText", survey.getSeText());
                contentValues.put("isclicked", survey.getIsclicked());
                getWritableDatabase().insert("Survey", null, contentValues);
            }
        }
        closeDatabase();
    }

    /**
     * Never returns null. Gives the newest survey not clicked yet, or an empty Survey with sid 0
     * when every stored survey has been clicked or none is stored.
     */
    public Survey Get_Survey() {
        Survey survey = new Survey();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT * from Survey where isclicked = 0 ORDER BY sid DESC limit 1", null);
        if (cursor.moveToFirst()) {
            survey.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
            survey.setSaUrl(cursor.getString(cursor.getColumnIndex("saUrl")));
            survey.setSeUrl(cursor.getString(cursor.getColumnIndex("seUrl")));
            survey.setSaText(cursor.getString(cursor.getColumnIndex("saText")));
            survey.setSeText(cursor.getString(cursor.getColumnIndex("seText")));
            survey.setIsclicked(cursor.getInt(cursor.getColumnIndex("isclicked")));
        }
        cursor.close();
        closeDatabase();
        return survey;
    }

    /**
     * Marks the survey as clicked, so Get_Survey no longer returns it.
     */
    public void set_Survey_Clicked(int sid) {
        try {
            getWritableDatabase().execSQL("update Survey set isclicked = 1 where sid = ?", new Object[]{sid});
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();
    }

    //==============Purchase============================

    /**
     * Returns true only when confirm_pay equals PAID; an unknown sku counts as unpaid.
     */
    public boolean check_purchase(@NonNull String sku_id) {
        return is_paid("background_tag", sku_id);
    }

    public void update_purchase(int tag_id, int paid) {
        set_paid("background_tag", tag_id, paid);
    }

    //==============Sync database============================

    public Timestamp get_max_tag_date() {
        return get_max_date("SELECT DISTINCT max(date) as 'date' from background_tag", null);
    }

    public Timestamp get_max_item_date_by_tag(int tag) {
        return get_max_date("SELECT DISTINCT max(date) as 'date' from background_item where tag = ?",
                new String[]{String.valueOf(tag)});
    }

    /**
     * An action of 3 deletes the tag. Any other action updates the row if the id exists and
     * inserts it otherwise; confirm_pay is never written here, so a purchase survives a sync.
     */
    public boolean insert_tags(ArrayList<BackgroundTag> backgroundTags) {
        for (BackgroundTag tag : backgroundTags) {
            try {
                if (tag.getAction() == 3) {
                    getWritableDatabase().delete("background_tag", "id = ?", new String[]{String.valueOf(tag.getId())});
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", tag.getId());
                    contentValues.put("ar_name", tag.getAr_name());
                    contentValues.put("en_name", tag.getEn_name());
                    contentValues.put("url", tag.getUrl());
                    contentValues.put("path", tag.getPath());
                    contentValues.put("paid", tag.getPaid());
                    contentValues.put("action", tag.getAction());
                    contentValues.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(tag.getDate().toDate()));
                    contentValues.put("sku_id", tag.getSku_id());
                    contentValues.put("size", tag.getSize());
                    upsert("background_tag", tag.getId(), contentValues);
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
    public boolean insert_items(ArrayList<BackgroundItem> items) {
        for (BackgroundItem item : items) {
            try {
                if (item.getAction() == 3) {
                    getWritableDatabase().delete("background_item", "id = ?", new String[]{String.valueOf(item.getId())});
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", item.getId());
                    contentValues.put("tag", item.getTag());
                    contentValues.put("url", item.getUrl());
                    contentValues.put("thumb_url", item.getThumb_url());
                    contentValues.put("path", item.getPath());
                    contentValues.put("thumb_path", item.getThumb_path());
                    contentValues.put("action", item.getAction());
                    contentValues.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(item.getDate().toDate()));
                    contentValues.put("md5", item.getMd5());
                    contentValues.put("size", item.getSize());
                    upsert("background_item", item.getId(), contentValues);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        closeDatabase();
        return true;
    }

    private BackgroundTag readTag(Cursor cursor) {
        BackgroundTag tag = new BackgroundTag(context);
        tag.setId(cursor.getInt(cursor.getColumnIndex("id")));
        tag.setAr_name(cursor.getString(cursor.getColumnIndex("ar_name")));
        tag.setEn_name(cursor.getString(cursor.getColumnIndex("en_name")));
        tag.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        tag.setPath(cursor.getString(cursor.getColumnIndex("path")));
        tag.setAction(cursor.getInt(cursor.getColumnIndex("action")));
        tag.setPaid(cursor.getDouble(cursor.getColumnIndex("paid")));
        tag.setDate(new Timestamp(parseDate(cursor.getString(cursor.getColumnIndex("date")))));
        tag.setSku_id(cursor.getString(cursor.getColumnIndex("sku_id")));
        tag.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
        return tag;
    }

    private BackgroundItem readItem(Cursor cursor) {
        BackgroundItem item = new BackgroundItem(context);
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
        item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        item.setPath(cursor.getString(cursor.getColumnIndex("path")));
        item.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_url")));
        item.setThumb_path(cursor.getString(cursor.getColumnIndex("thumb_path")));
        item.setAction(cursor.getInt(cursor.getColumnIndex("action")));
        item.setDate(new Timestamp(parseDate(cursor.getString(cursor.getColumnIndex("date")))));
        item.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        item.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
        return item;
    }

    private ArrayList<BackgroundItem> get_items(String sql, String[] args) {
        ArrayList<BackgroundItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext())
            items.add(readItem(cursor));
        cursor.close();
        closeDatabase();
        return items;
    }

    /**
     * Newest ids first. The "Recent" entry is added by the adapters, not here.
     */
    public ArrayList<BackgroundTag> get_all_tags() {
        ArrayList<BackgroundTag> tags = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT * from background_tag ORDER BY id DESC", null);
        while (cursor.moveToNext())
            tags.add(readTag(cursor));
        cursor.close();
        closeDatabase();
        return tags;
    }

    /**
     * Never returns null. An unknown id yields a fresh BackgroundTag with no fields set.
     */
    public BackgroundTag get_tag_by_id(int tag_id) {
        BackgroundTag tag = new BackgroundTag(context);
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT * from background_tag where id = ?",
                new String[]{String.valueOf(tag_id)});
        if (cursor.moveToFirst())
            tag = readTag(cursor);
        cursor.close();
        closeDatabase();
        return tag;
    }

    /**
     * Items of one tag in ascending id order, whether their file is on disk or not.
     */
    public ArrayList<BackgroundItem> get_items_by_tag(int tag) {
        return get_items("SELECT DISTINCT * from background_item where tag = ? ORDER BY id",
                new String[]{String.valueOf(tag)});
    }

    /**
     * At most 10 used items, most used first.
     */
    public ArrayList<BackgroundItem> get_resent_items() {
        return get_items("SELECT DISTINCT * from background_item where countItem > ? ORDER BY countItem DESC limit 10",
                new String[]{"0"});
    }

    /**
     * Items of one tag whose file is absent, or present with a stored md5 that does not match; such
     * a file is deleted first, as FrameDatabaseAdapter does.
     */
    public ArrayList<BackgroundItem> get_items_for_download(int tag) {
        ArrayList<BackgroundItem> downloadItems = new ArrayList<>();
        for (BackgroundItem item : get_items_by_tag(tag)) {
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
        Cursor cursor = getReadableDatabase().rawQuery("SELECT en_name from background_tag where id = ?",
                new String[]{String.valueOf(tag)});
        if (cursor.moveToFirst())
            name = cursor.getString(cursor.getColumnIndex("en_name"));
        cursor.close();
        closeDatabase();
        return name;
    }

    public void item_used(int item_id) {
        try {
            getWritableDatabase().execSQL("update background_item set countItem = ifnull(countItem, 0) + 1 where id =  ? ", new Object[]{item_id});
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }
        closeDatabase();
    }

    /**
     * Appends one entry per tag with an id above 0 that has at least one item file on disk; size
     * is in megabytes.
     */
    public void checkFileManagementItems(ArrayList<FileManagementItem> fileManagementItems) {
        for (BackgroundTag tag : get_all_tags()) {
            if (tag.getId() > 0) {
                ArrayList<String> fileList = new ArrayList<>();
                double size = 0;
                for (BackgroundItem item : get_items_by_tag(tag.getId())) {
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
                    fileManagementItem.setEn_name(tag.getEn_name());
                    fileManagementItem.setAr_name(tag.getAr_name());
                    fileManagementItem.setSize(size / (1024 * 1024));
                    if (Locale.getDefault().getLanguage().equals("ar"))
                        fileManagementItem.setType("خلفيات");
                    else
                        fileManagementItem.setType("Backgrounds");
                    fileManagementItems.add(fileManagementItem);
                }
            }
        }
    }
}
