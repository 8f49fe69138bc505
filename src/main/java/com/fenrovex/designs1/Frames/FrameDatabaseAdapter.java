/*
 * Keeps a local SQLite catalog of frame tags and frame items in step with records fetched
 * elsewhere, and answers the app's read queries from it. A sync pass asks for the newest stored
 * date (the get_max_* methods), then hands fetched lists to insert_tags or insert_items, which
 * upsert each row by id and remove rows whose action is 3. Read methods turn cursor rows back into
 * FrameTag or FrameItem objects, parsing the stored "yyyy-MM-dd HH:mm:ss" text into Timestamps;
 * the download and file-management methods compare those rows with files on disk. Most public
 * methods wrap their own work in openDatabase()/closeDatabase() from DatabaseHelper. Dates are
 * stored as fixed-width text, so SQL max(date) orders them the same way as time.
 */
package com.fenrovex.designs1.Frames;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.Timestamp;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.FileManagment.FileManagementItem;
import com.fenrovex.designs1.MD5Checksum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FrameDatabaseAdapter extends DatabaseHelper
{
    private final String TAG = "FrameDatabaseAdapter";
    /**
     * NOT_PAID and PAID are the values meant for the confirm_pay column; check_purchase treats
     * only the value 1 as paid.
     */
    public static final int NOT_PAID = 0;
    public static final int PAID = 1;
    /**
     * Kept so that each FrameTag or FrameItem built from a row gets a Context, and so the
     * synthetic "Clear" tag can find the app's data directory.
     */
    private Context context;

    public FrameDatabaseAdapter(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * Returns the newest frame_tag date as a Timestamp. An empty table gives 1 ms after the epoch,
     * and a date that cannot be parsed gives the epoch itself.
     */
    public Timestamp get_max_tag_date()
    {
        Timestamp max_date = new Timestamp(new Date(1));
        openDatabase();

        String sql = "SELECT DISTINCT max(date) as 'date' from frame_tag ";
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        // An aggregate max() always returns exactly one row, so this test passes even for an empty
        // table; the empty case shows up as a null value in temp.
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            String temp = cursor.getString(cursor.getColumnIndex("date"));
            if (temp == null)
                max_date = new Timestamp(new Date(1));
            else
            {
                // Parses the same pattern that the insert and update methods write. Both sides use
                // the device's default time zone, so a written value reads back as the same
                // instant.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try
                {
                    date = formatter.parse(cursor.getString(cursor.getColumnIndex("date")));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    // A bad date falls back to the epoch, which is earlier than the 1 ms
                    // empty-table default.
                    date = new Date(0);
                }
                max_date = new Timestamp(date);
            }

        }
        cursor.close();
        closeDatabase();
        return max_date;
    }

    /**
     * Same as get_max_tag_date, but limited to frame_item rows whose tag column equals t; a tag
     * with no items yields 1 ms after the epoch.
     */
    public Timestamp get_max_item_date_by_tag(int t)
    {
        Timestamp max_date = new Timestamp(new Date(1));
        openDatabase();

        String sql = "SELECT DISTINCT max(date) as 'date' from frame_item where tag = " + t;
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            String temp = cursor.getString(cursor.getColumnIndex("date"));
            if (temp == null)
                max_date = new Timestamp(new Date(1));
            else
            {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try
                {
                    date = formatter.parse(cursor.getString(cursor.getColumnIndex("date")));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    date = new Date(0);
                }
                max_date = new Timestamp(date);
            }

        }

        cursor.close();
        closeDatabase();
        return max_date;
    }


    /**
     * Returns up to 10 items ranked by countItem, which item_used increments. In SQLite NULL sorts
     * below every number, so items never used come after used ones in this DESC order.
     */
    public ArrayList<FrameItem> get_resent_items()
    {
        ArrayList<FrameItem> arr = new ArrayList<>();
        openDatabase();
        String sql = "SELECT DISTINCT * from frame_item  ORDER BY countItem DESC limit 10";

        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                FrameItem s_item = new FrameItem(context);
                s_item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                s_item.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
                s_item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                s_item.setPath(cursor.getString(cursor.getColumnIndex("path")));
                s_item.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_url")));
                s_item.setThumb_path(cursor.getString(cursor.getColumnIndex("thumb_path")));

                // A bad or missing date becomes the epoch, so the item is still returned and is
                // not dropped.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try
                {
                    date = formatter.parse(cursor.getString(cursor.getColumnIndex("date")));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    date = new Date(0);
                }
                s_item.setDate(new Timestamp(date));

                s_item.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                s_item.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                s_item.setSize(cursor.getDouble(cursor.getColumnIndex("size")));

                arr.add(s_item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        closeDatabase();
        return arr;
    }

    /**
     * Looks up the tag with this sku_id and returns true only when its confirm_pay is 1. An
     * unknown sku returns false, and if several tags share the sku only the first row is read.
     */
    public boolean check_purchase(@NonNull String skuId)
    {
        boolean paid = false;
        openDatabase();
        String sql = "SELECT confirm_pay from frame_tag where sku_id = ? ";
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(skuId)});
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            int confirm_pay = cursor.getInt(cursor.getColumnIndex("confirm_pay"));
            if (confirm_pay == 1)
                paid = true;
        }
        closeDatabase();
        return paid;
    }

    /**
     * Writes pay into confirm_pay for the tag with this id. If no row matches, the update changes
     * nothing and raises no error; any exception is sent to Crashlytics and not rethrown.
     */
    public void update_purchase(int tag_id, int pay)
    {
        openDatabase();
        try
        {
            ContentValues cv = new ContentValues();
            cv.put("confirm_pay", pay);
            getWritableDatabase().update("frame_tag", cv, " id = ?", new String[]{String.valueOf(tag_id)});

        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
        closeDatabase();
    }

    //==============Sync database============================

    public boolean is_tag_available(int id)
    {
        // Existence test by primary key, used by the upsert and delete loops below; each call
        // opens and closes the database on its own.
        boolean is_available = false;
        openDatabase();

        Cursor cursor = getReadableDatabase().rawQuery("SELECT  id from frame_tag where id = ? ", new String[]{String.valueOf(id)});

        if (cursor.getCount() > 0)
            is_available = true;
        cursor.close();

        closeDatabase();

        return is_available;
    }

    public boolean is_item_available(int id)
    {
        // Same existence test against frame_item.
        boolean is_available = false;
        openDatabase();

        Cursor cursor = getReadableDatabase().rawQuery("SELECT  id from frame_item where id = ? ", new String[]{String.valueOf(id)});

        if (cursor.getCount() > 0)
            is_available = true;
        cursor.close();

        closeDatabase();

        return is_available;
    }

    /**
     * Upserts each tag: update when the id already exists, insert otherwise. Unlike insert_tags,
     * an action of 3 gets no special treatment here, so such a tag is stored rather than removed.
     */
    public void update_tags(ArrayList<FrameTag> tags)
    {
        for (FrameTag tag : tags)
        {
            if (is_tag_available(tag.getId()))
                update_tag(tag);
            else
                insert_tag(tag);
        }
    }

    /**
     * Deletes only the tags whose id is already stored; unknown ids are skipped.
     */
    public void delete_tags(ArrayList<FrameTag> frameTags)
    {
        for (FrameTag tag : frameTags)
        {
            if (is_tag_available(tag.getId()))
                delete_tag(tag);
        }
    }

    private void delete_tag(FrameTag frameTag)
    {
        openDatabase();

        try
        {
            // Removes only the frame_tag row; this statement touches no frame_item rows.
            getWritableDatabase().delete("frame_tag", "id = " + frameTag.getId(), null);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }

        closeDatabase();
    }

    /**
     * Overwrites the stored tag's columns with the fetched values. confirm_pay is not in the set,
     * so a recorded purchase survives a re-sync. If getDate() is null, the exception is caught and
     * logged and the row is left unchanged.
     */
    private void update_tag(FrameTag frameTag)
    {
        openDatabase();
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", frameTag.getId());
            contentValues.put("en_name", frameTag.getEn_name());
            contentValues.put("ar_name", frameTag.getAr_name());
            contentValues.put("url", frameTag.getUrl());
            contentValues.put("path", frameTag.getPath());
            contentValues.put("paid", frameTag.getPaid());
            contentValues.put("action", frameTag.getAction());
            // Must match the pattern the readers parse; Locale.ENGLISH keeps the digits ASCII so
            // the text compares and parses the same way on every device.
            String myFormat = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
            String date_from_server = sdf.format(frameTag.getDate().toDate());
            contentValues.put("date", date_from_server);
            contentValues.put("sku_id", frameTag.getSku_id());
            contentValues.put("size", frameTag.getSize());

            getWritableDatabase().update("frame_tag", contentValues, " id = " + frameTag.getId(), null);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
        closeDatabase();
    }

    /**
     * Item counterpart of update_tags: an update or insert by id, with no handling of action 3.
     */
    public void update_items(ArrayList<FrameItem> items)
    {
        for (FrameItem item : items)
        {
            if (is_item_available(item.getId()))
                update_item(item);
            else
                insert_item(item);
        }
    }

    /**
     * Deletes only the items whose id is already stored.
     */
    public void delete_items(ArrayList<FrameItem> items)
    {
        for (FrameItem item : items)
        {
            if (is_item_available(item.getId()))
                delete_item(item);
        }
    }

    private void delete_item(FrameItem i)
    {
        openDatabase();

        try
        {
            getWritableDatabase().delete("frame_item", "id = " + i.getId(), null);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }

        closeDatabase();
    }

    /**
     * Rewrites the item's sync columns. thumb_url, thumb_path and countItem are not touched, so
     * thumbnails set at insert time and the usage count are kept.
     */
    private void update_item(FrameItem i)
    {
        openDatabase();
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", i.getId());
            contentValues.put("tag", i.getTag());
            contentValues.put("url", i.getUrl());
            contentValues.put("path", i.getPath());
            contentValues.put("action", i.getAction());

            String myFormat = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
            String date_from_server = sdf.format(i.getDate().toDate());
            contentValues.put("date", date_from_server);
            contentValues.put("md5", i.getMd5());
            contentValues.put("size", i.getSize());

            getWritableDatabase().update("frame_item", contentValues, "id = " + i.getId(), null);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
        closeDatabase();
    }

    /**
     * Returns the raw newest tag date text for use in a request. The aggregate always yields one
     * row, so an empty table takes the shorter date-only fallback; the longer fallback applies
     * only when the cursor has no rows.
     */
    public String get_max_frame_tag_date()
    {
        String max_date;
        openDatabase();

        String sql = "SELECT DISTINCT max(date) as 'date' from frame_tag";
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            max_date = cursor.getString(cursor.getColumnIndex("date"));
            if (max_date == null)
                max_date = "2018-01-01";
        }
        else
            max_date = "2018-01-01 01:01:01";

        cursor.close();
        closeDatabase();
        return max_date;
    }


    /**
     * Applies a fetched tag list. Action 3 deletes the row (a missing id deletes nothing), and any
     * other action upserts. The method always returns true, whatever the individual writes did.
     */
    public boolean insert_tags(ArrayList<FrameTag> tags)
    {
        for (FrameTag t : tags)
        {
            if (t.getAction() == 3)
                delete_tag(t);
            else
            {
                if (is_tag_available(t.getId()))
                    update_tag(t);
                else
                    insert_tag(t);
            }
        }
        return true;
    }


    /**
     * Inserts a new tag row. confirm_pay is not written, so it takes whatever default the column
     * has. SQLiteDatabase.insert returns -1 on a constraint conflict instead of throwing, and the
     * result is true either way.
     */
    public boolean insert_tag(FrameTag tag)
    {
        openDatabase();

        ContentValues tag_value = new ContentValues();
        tag_value.put("id", tag.getId());
        tag_value.put("ar_name", tag.getAr_name());
        tag_value.put("en_name", tag.getEn_name());
        tag_value.put("url", tag.getUrl());
        tag_value.put("path", tag.getPath());
        tag_value.put("action", tag.getAction());

        String myFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        String date_from_server = sdf.format(tag.getDate().toDate());
        tag_value.put("date", date_from_server);

        tag_value.put("paid", tag.getPaid());
        tag_value.put("sku_id", tag.getSku_id());

        tag_value.put("size", tag.getSize());

        getWritableDatabase().insert("frame_tag", null, tag_value);

        closeDatabase();

        return true;
    }

    /**
     * Copies an asset file to path in 1 KB chunks, creating missing parent directories first.
     * Errors are sent to Crashlytics and the method returns normally.
     */
    private void copyFile(Context context, String filename, String path)
    {
        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;


        try
        {
            in = assetManager.open(filename);
            File f = new File(path);

            if (!f.getParentFile().exists())
                f.getParentFile().mkdirs();

            out = new FileOutputStream(path);


            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            // read() returns -1 at end of stream. Only the first read bytes of each chunk are
            // written, so a short final chunk copies no stale bytes.
            while (read != -1)
            {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }


        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            e.getMessage();
        }


    }

    /**
     * Builds the list shown to the user. Index 0 is always a synthetic "Clear" tag with id 0 that
     * exists only in memory, followed by the stored tags from the highest id to the lowest.
     */
    public ArrayList<FrameTag> get_All_Frame_tags()
    {
        ArrayList<FrameTag> tag_items = new ArrayList<>();


        FrameTag clear_tag = new FrameTag(context);
        clear_tag.setId(0);
        clear_tag.setEn_name("Clear");
        clear_tag.setAr_name("إلغاء");
        clear_tag.setUrl("http://content.example/API/tg_Frame/" + 0 + ".png");
        // getFilesDir().getParentFile() is the app's data directory, so the path becomes
        // <dataDir>/frame_tag/0.png.
        clear_tag.setPath(context.getFilesDir().getParentFile().getPath() + "/frame_tag" + "/" + 0 + ".png");
        tag_items.add(clear_tag);

        openDatabase();

        String sql = "SELECT DISTINCT * from frame_tag ORDER BY id DESC";
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                FrameTag s_item = new FrameTag(context);
                s_item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                s_item.setEn_name(cursor.getString(cursor.getColumnIndex("en_name")));
                s_item.setAr_name(cursor.getString(cursor.getColumnIndex("ar_name")));
                s_item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                s_item.setPath(cursor.getString(cursor.getColumnIndex("path")));

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try
                {
                    date = formatter.parse(cursor.getString(cursor.getColumnIndex("date")));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    date = new Date(0);
                }

                s_item.setDate(new Timestamp(date));
                s_item.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                // paid is read as a double, matching the FrameTag setter, whereas confirm_pay is
                // read as an int in check_purchase.
                s_item.setPaid(cursor.getDouble(cursor.getColumnIndex("paid")));
                s_item.setSku_id(cursor.getString(cursor.getColumnIndex("sku_id")));
                s_item.setSize(cursor.getDouble(cursor.getColumnIndex("size")));

                tag_items.add(s_item);
                cursor.moveToNext();
            }
        }
        closeDatabase();

        return tag_items;
    }

    /**
     * Item counterpart of get_max_frame_tag_date for one tag, with the same two fallbacks.
     */
    public String get_max_frame_item_date_by_tag(int t)
    {
        String max_date;
        openDatabase();

        String sql = "SELECT DISTINCT max(date) as 'date' from frame_item where tag = " + t;
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            max_date = cursor.getString(cursor.getColumnIndex("date"));
            if (max_date == null)
                max_date = "2018-01-01";
        }
        else
            max_date = "2018-01-01 01:01:01";


        cursor.close();
        closeDatabase();
        return max_date;
    }


    /**
     * Applies a fetched item list: action 3 deletes and any other action upserts; the result is
     * always true.
     */
    public boolean insert_items(ArrayList<FrameItem> items)
    {

        for (FrameItem i : items)
        {
            if (i.getAction() == 3)
                delete_item(i);
            else
            {
                if (is_item_available(i.getId()))
                    update_item(i);
                else
                    insert_item(i);
            }
        }
        return true;
    }


    /**
     * Inserts a new item with its thumbnail columns, which update_item later leaves alone.
     * countItem is not set, so item_used starts counting from null.
     */
    public boolean insert_item(FrameItem item)
    {
        openDatabase();

        ContentValues frame_value = new ContentValues();
        frame_value.put("id", item.getId());
        frame_value.put("tag", item.getTag());
        frame_value.put("url", item.getUrl());
        frame_value.put("thumb_url", item.getThumb_url());
        frame_value.put("path", item.getPath());
        frame_value.put("thumb_path", item.getThumb_path());

        String myFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        String date_from_server = sdf.format(item.getDate().toDate());
        frame_value.put("date", date_from_server);


        frame_value.put("action", item.getAction());
        frame_value.put("md5", item.getMd5());
        frame_value.put("size", item.getSize());

        getWritableDatabase().insert("frame_item", null, frame_value);
        closeDatabase();

        return true;
    }


    /**
     * Returns every stored item of the tag in ascending id order, whether or not its file exists
     * on disk.
     */
    public ArrayList<FrameItem> get_Frames_tag(int tag)
    {
        ArrayList<FrameItem> item_frames = new ArrayList<>();

        openDatabase();

        String sql = "SELECT DISTINCT * from frame_item where tag=" + tag + " ORDER BY id";

        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                FrameItem s_item = new FrameItem(context);
                s_item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                s_item.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
                s_item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                s_item.setPath(cursor.getString(cursor.getColumnIndex("path")));
                s_item.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_url")));
                s_item.setThumb_path(cursor.getString(cursor.getColumnIndex("thumb_path")));

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try
                {
                    date = formatter.parse(cursor.getString(cursor.getColumnIndex("date")));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    date = new Date(0);
                }
                s_item.setDate(new Timestamp(date));

                s_item.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                s_item.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                s_item.setSize(cursor.getDouble(cursor.getColumnIndex("size")));

                item_frames.add(s_item);
                cursor.moveToNext();
            }
        }
        closeDatabase();
        return item_frames;
    }


    /**
     * Never returns null. If no row matches, the caller gets a FrameTag holding only what its
     * constructor set, so callers should check its id.
     */
    public FrameTag get_tag_by_id(int id)
    {

        openDatabase();

        FrameTag info = new FrameTag(context);
        String sql = "SELECT DISTINCT * from frame_tag where id = " + id + " ";

        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            info.setId(cursor.getInt(cursor.getColumnIndex("id")));
            info.setEn_name(cursor.getString(cursor.getColumnIndex("en_name")));
            info.setAr_name(cursor.getString(cursor.getColumnIndex("ar_name")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            info.setPath(cursor.getString(cursor.getColumnIndex("path")));

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try
            {
                date = formatter.parse(cursor.getString(cursor.getColumnIndex("date")));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                date = new Date(0);
            }

            info.setDate(new Timestamp(date));
            info.setAction(cursor.getInt(cursor.getColumnIndex("action")));
            info.setPaid(cursor.getDouble(cursor.getColumnIndex("paid")));
            info.setSku_id(cursor.getString(cursor.getColumnIndex("sku_id")));
            info.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
        }

        closeDatabase();

        return info;
    }


    public void item_used(int fid)
    {
        openDatabase();
        try
        {
            // ifnull turns a never-used item's NULL into 0 before adding 1, so the first use
            // stores 1 and a count of 4 becomes 5.
            getWritableDatabase().execSQL("update frame_item set countItem = ifnull(countItem, 0) + 1 where id =  ? ", new Object[]{fid});
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }

        closeDatabase();
    }


    /**
     * Stores a checksum for the item; get_items_for_download later compares files against this
     * value.
     */
    public void update_md5(int fid, String md5)
    {
        openDatabase();
        try
        {
            getWritableDatabase().execSQL("update frame_item set md5 = ? where id =  ? ", new Object[]{md5, fid});
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }

        closeDatabase();
        // The md5 string is passed as the log tag.
        Log.i(md5, fid + " updated with md5 = " + md5);
    }

    /**
     * Returns the paths of the tag's items whose files exist on disk, skipping rows whose file is
     * gone. No openDatabase/closeDatabase pair is used here.
     */
    public ArrayList<String> getAvailableItemsPath(int tag_id)
    {
        ArrayList<String> paths = new ArrayList<>();
        String sql = "SELECT path from frame_item where tag = ? ";
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(tag_id)});
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                String file_path = cursor.getString(cursor.getColumnIndex("path"));
                if (new File(file_path).exists())
                    paths.add(file_path);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return paths;
    }

    /**
     * Sums the sizes of the files that exist and converts bytes to megabytes. For example, 3 files
     * of 524288 bytes total 1572864 bytes, which is 1536 KB, or 1.5 MB. Missing paths add 0, and
     * an empty list gives 0.0.
     */
    public double getFilesSize(ArrayList<String> paths)
    {
        double bytes = 0;
        for (int counter = 0; counter < paths.size(); counter++)
        {
            File file = new File(paths.get(counter));
            if (file.exists())
                bytes += file.length();
        }
        double kilobytes = (bytes / 1024);
        double megabytes = (kilobytes / 1024);
        return megabytes;
    }

    /**
     * Appends one entry to the caller's list for each stored tag with id greater than 0 that has
     * at least one downloaded item file. Each entry carries the count as a string, the file list,
     * the tag's image path and names, the total size in MB, and a type label.
     */
    public void checkFileManagementItems(ArrayList<FileManagementItem> items)
    {
        String sql = "SELECT * from frame_tag ";
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                if (id > 0)
                {
                    ArrayList<String> paths = getAvailableItemsPath(id);
                    if (paths.size() > 0)
                    {
                        FileManagementItem item = new FileManagementItem();
                        item.setCount(String.valueOf(paths.size()));
                        item.setFileList(paths);
                        item.setImagePath(cursor.getString(cursor.getColumnIndex("path")));
                        item.setEn_name(cursor.getString(cursor.getColumnIndex("en_name")));
                        item.setAr_name(cursor.getString(cursor.getColumnIndex("ar_name")));
                        item.setSize(getFilesSize(paths));
                        // The label follows the device language: an "ar" locale gets the Arabic
                        // label and every other locale gets "Frames".
                        if (Locale.getDefault().getLanguage().equals("ar"))
                            item.setType("إطارات");
                        else
                            item.setType("Frames");
                        items.add(item);
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /***
     * @param path path to the file
     * @param md5  saved md5
     * @return true if file needs download and false if it doesn't
     */
    private boolean checkMd5forDownload(String path, String md5)
    {

        // Without a saved checksum there is nothing to compare against, so the answer is
        // "download", and the existing file is not deleted.
        if (md5 == null || md5.isEmpty() || md5.equalsIgnoreCase(""))
            return true;
        else
        {
            try
            {
                if (md5.equals(MD5Checksum.getMD5Checksum(path)))
                    return false;
                else
                {
                    // On a mismatch the file is deleted here, a side effect get_items_for_download
                    // relies on. An exception while hashing returns true but leaves the file in
                    // place.
                    File file = new File(path);
                    if (file.exists())
                        file.delete();
                    return true;
                }
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
                e.printStackTrace();
                return true;
            }

        }
    }

    /**
     * Returns the tag's items that still need downloading. Each existing file is checked against
     * its saved md5, and then a row is included only if its file is absent. For example, a
     * matching file is excluded, and a mismatched file is deleted and so included. A file with an
     * empty saved md5 is kept and therefore excluded.
     */
    public ArrayList<FrameItem> get_items_for_download(int tag)
    {
        ArrayList<FrameItem> item_frames = new ArrayList<>();

        openDatabase();

        String sql = "SELECT DISTINCT * from frame_item where tag=" + tag + " ORDER BY id";

        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String md5 = cursor.getString(cursor.getColumnIndex("md5"));
                if (new File(path).exists())
                    checkMd5forDownload(path, md5); //delete file if it has mismatch md5
                if (!new File(path).exists())
                {
                    FrameItem s_item = new FrameItem(context);
                    s_item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    s_item.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
                    s_item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    s_item.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_url")));
                    s_item.setPath(path);
                    s_item.setThumb_path(cursor.getString(cursor.getColumnIndex("thumb_path")));
                    s_item.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = null;
                    try
                    {
                        date = formatter.parse(cursor.getString(cursor.getColumnIndex("date")));
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                        date = new Date(0);
                    }
                    s_item.setDate(new Timestamp(date));
                    s_item.setMd5(md5);
                    s_item.setSize(cursor.getDouble(cursor.getColumnIndex("size")));

                    item_frames.add(s_item);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        closeDatabase();
        return item_frames;
    }

    /**
     * Returns the tag's English name, or an empty string when no tag has this id.
     */
    public String get_tag_name(int tag_id)
    {
        openDatabase();
        String tag_name = "";
        String sql = "SELECT en_name from frame_tag where id = ?";
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(tag_id)});

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            tag_name = cursor.getString(cursor.getColumnIndex("en_name"));
        }
        cursor.close();
        closeDatabase();
        return tag_name;
    }

}
