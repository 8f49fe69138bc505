/*
 * Keeps the app's SQLite database: item and tag tables for backgrounds, fonts, frames, filters and
 * stickers, plus tutorial, survey and user_info tables. onCreate builds the current schema, while
 * onUpgrade either rebuilds very old databases or walks newer ones forward one version step at a
 * time. The user methods treat user_info as holding one row, inserting it when absent and
 * otherwise updating every row. The protected helpers upsert by id, read and set a tag's
 * confirm_pay flag and turn a query's newest date into a Firebase Timestamp. Many readers call
 * closeDatabase when done, so the next getReadableDatabase or getWritableDatabase call reopens the
 * file.
 */
package com.fenrovex.designs1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.Timestamp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "design.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, while onCreate
     * runs only when no database exists, so each schema change needs both an onCreate edit and a
     * matching oldVersion check in onUpgrade.
     */
    private static final int DATABASE_VERSION = 14;
    protected final String TAG = "SQLiteOpenHelper";

    protected Context context;
    protected String path;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // The parent of getFilesDir() is the app's data directory, so path names its databases
        // subfolder and ends in a slash so DATABASE_NAME can be appended directly; checkDatabase
        // and copyDatabase both rely on it.
        path = this.context.getFilesDir().getParentFile().getPath() + "/databases/";
    }

    public boolean checkPremium() {
        UserInformation userInformation = getUserInfo();

        // No user_info row counts as not premium, and of the stored values only exactly 1 counts
        // as premium.
        return (userInformation != null && userInformation.getPremium() == 1);
    }

    /**
     * Check if the database file exists.
     *
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDatabase() {
        // Only the file's existence is checked; a present but empty or damaged file still returns
        // true.
        File dbFile = new File(path + DATABASE_NAME);

        return dbFile.exists();
    }

    /**
     * Copy the database from assets
     */
    public void copyDatabase() {
        // Copies in 1024-byte chunks until read reports end of stream. Any failure is logged and
        // sent to Crashlytics, never rethrown, so the caller gets no error; both streams are
        // closed either way.
        File dir = new File(path);
        // mkdirs returns false when the folder already exists or cannot be made; the result is
        // ignored, so a real failure shows up only as the FileOutputStream error caught below.
        dir.mkdirs();
        String outFileName = path + DATABASE_NAME;
        try (InputStream mInput = context.getAssets().open(DATABASE_NAME);
             OutputStream mOutput = new FileOutputStream(outFileName)) {

            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        } catch (Exception e) {
            Log.e(TAG, "Database Cant be copied because " + e.getMessage());
            Crashlytics.logException(e);
        }
    }

    public void openDatabase() {
    }

    public void closeDatabase() {
        // close() shuts the database this helper has open, and SQLiteOpenHelper reopens it on the
        // next getReadableDatabase or getWritableDatabase call, which is why the readers below can
        // close after each query.
        this.close();
    }

    /**
     * Runs only when the database file does not yet exist. Every statement uses IF NOT EXISTS, so
     * onUpgrade can call this again after delete_tables to rebuild the current schema; user_info
     * is made here with the premium column that upgrades from older versions add separately.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String create_survey = "CREATE TABLE IF NOT EXISTS  `Survey` (\n" +
                                 "\t`sid`\tINTEGER,\n" +
                                 "\t`saUrl`\tTEXT,\n" +
                                 "\t`seUrl`\tTEXT,\n" +
                                 "\t`saText`\tTEXT,\n" +
                                 "\t`seText`\tTEXT,\n" +
                                 "\t`isclicked`\tINTEGER\n" +
                                 ");";
        sqLiteDatabase.execSQL(create_survey);

        String creat_background_item = "CREATE TABLE IF NOT EXISTS `background_item` (\n" +
                                         "\t`id`\tINTEGER,\n" +
                                         "\t`tag`\tINTEGER,\n" +
                                         "\t`url`\tTEXT,\n" +
                                         "\t`thumb_url`\tTEXT,\n" +
                                         "\t`path`\tTEXT,\n" +
                                         "\t`thumb_path`\tTEXT,\n" +
                                         "\t`action`\tINTEGER,\n" +
                                         "\t`date`\tTEXT,\n" +
                                         "\t`countItem`\tINTEGER DEFAULT 0,\n" +
                                         "\t`md5`\tTEXT DEFAULT '',\n" +
                                         "\t`size`\tREAL DEFAULT 0,\n" +
                                         "\tPRIMARY KEY(`id`)\n" +
                                         ");";
        sqLiteDatabase.execSQL(creat_background_item);

        // The tag tables carry paid, confirm_pay and sku_id, which is_paid and set_paid read and
        // write by sku_id and id.
        String creat_background_tag = "CREATE TABLE IF NOT EXISTS `background_tag` (\n" +
                                        "\t`id`\tINTEGER,\n" +
                                        "\t`ar_name`\tTEXT,\n" +
                                        "\t`en_name`\tINTEGER,\n" +
                                        "\t`url`\tINTEGER,\n" +
                                        "\t`path`\tINTEGER,\n" +
                                        "\t`paid`\tREAL DEFAULT 0,\n" +
                                        "\t`action`\tINTEGER,\n" +
                                        "\t`date`\tTEXT,\n" +
                                        "\t`count`\tINTEGER DEFAULT 0,\n" +
                                        "\t`confirm_pay`\tINTEGER DEFAULT 0,\n" +
                                        "\t`sku_id`\tTEXT,\n" +
                                        "\t`size`\tREAL DEFAULT 0,\n" +
                                        "\tPRIMARY KEY(`id`)\n" +
                                        ");";
        sqLiteDatabase.execSQL(creat_background_tag);

        String creat_font_item = "CREATE TABLE IF NOT EXISTS `font_item` (\n" +
                                     "\t`id`\tINTEGER,\n" +
                                     "\t`tag`\tINTEGER,\n" +
                                     "\t`url`\tTEXT,\n" +
                                     "\t`path`\tTEXT,\n" +
                                     "\t`action`\tINTEGER,\n" +
                                     "\t`date`\tTEXT,\n" +
                                     "\t`countItem`\tINTEGER DEFAULT 0,\n" +
                                     "\t`size`\tREAL DEFAULT 0,\n" +
                                     "\t`md5`\tTEXT DEFAULT '',\n" +
                                     "\tPRIMARY KEY(`id`)\n" +
                                     ");";
        sqLiteDatabase.execSQL(creat_font_item);


        String creat_font_tag = "CREATE TABLE IF NOT EXISTS `font_tag` (\n" +
                                  "\t`id`\tINTEGER,\n" +
                                  "\t`name`\tINTEGER,\n" +
                                  "\t`lang`\tINTEGER,\n" +
                                  "\t`url`\tTEXT,\n" +
                                  "\t`paid`\tREAL DEFAULT 0,\n" +
                                  "\t`path`\tTEXT,\n" +
                                  "\t`action`\tINTEGER,\n" +
                                  "\t`date`\tTEXT,\n" +
                                  "\t`count`\tINTEGER DEFAULT 0,\n" +
                                  "\t`confirm_pay`\tINTEGER DEFAULT 0,\n" +
                                  "\t`sku_id`\tTEXT,\n" +
                                  "\t`preview_url`\tTEXT,\n" +
                                  "\t`size`\tREAL DEFAULT 0,\n" +
                                  "\tPRIMARY KEY(`id`)\n" +
                                  ");";
        sqLiteDatabase.execSQL(creat_font_tag);


        String creat_frame_item = "CREATE TABLE IF NOT EXISTS `frame_item` (\n" +
                                      "\t`id`\tINTEGER,\n" +
                                      "\t`tag`\tINTEGER,\n" +
                                      "\t`url`\tTEXT,\n" +
                                      "\t`path`\tTEXT,\n" +
                                      "\t`thumb_url`\tTEXT,\n" +
                                      "\t`thumb_path`\tTEXT,\n" +
                                      "\t`action`\tINTEGER,\n" +
                                      "\t`date`\tTEXT,\n" +
                                      "\t`md5`\tTEXT DEFAULT '',\n" +
                                      "\t`countItem`\tINTEGER DEFAULT 0,\n" +
                                      "\t`size`\tREAL DEFAULT 0,\n" +
                                      "\tPRIMARY KEY(`id`)\n" +
                                      ");";
        sqLiteDatabase.execSQL(creat_frame_item);

        String creat_filter_item = "CREATE TABLE IF NOT EXISTS `filter_item` (\n" +
                                      "\t`id`\tINTEGER,\n" +
                                      "\t`tag`\tINTEGER,\n" +
                                      "\t`url`\tTEXT,\n" +
                                      "\t`path`\tTEXT,\n" +
                                      "\t`thumb_url`\tTEXT,\n" +
                                      "\t`thumb_path`\tTEXT,\n" +
                                      "\t`action`\tINTEGER,\n" +
                                      "\t`date`\tTEXT,\n" +
                                      "\t`md5`\tTEXT DEFAULT '',\n" +
                                      "\t`countItem`\tINTEGER DEFAULT 0,\n" +
                                      "\t`size`\tREAL DEFAULT 0,\n" +
                                      "\tPRIMARY KEY(`id`)\n" +
                                      ");";
        sqLiteDatabase.execSQL(creat_filter_item);


        String creat_frame_tag = "CREATE TABLE IF NOT EXISTS `frame_tag` (\n" +
                                   "\t`id`\tINTEGER,\n" +
                                   "\t`ar_name`\tTEXT,\n" +
                                   "\t`en_name`\tTEXT,\n" +
                                   "\t`url`\tTEXT,\n" +
                                   "\t`path`\tTEXT,\n" +
                                   "\t`paid`\tREAL DEFAULT 0,\n" +
                                   "\t`action`\tINTEGER,\n" +
                                   "\t`date`\tTEXT,\n" +
                                   "\t`count`\tINTEGER DEFAULT 0,\n" +
                                   "\t`confirm_pay`\tINTEGER DEFAULT 0,\n" +
                                   "\t`sku_id`\tTEXT,\n" +
                                   "\t`size`\tREAL DEFAULT 0,\n" +
                                   "\tPRIMARY KEY(`id`)\n" +
                                   ");";
        sqLiteDatabase.execSQL(creat_frame_tag);

        String creat_filter_tag = "CREATE TABLE IF NOT EXISTS `filter_tag` (\n" +
                                   "\t`id`\tINTEGER,\n" +
                                   "\t`ar_name`\tTEXT,\n" +
                                   "\t`en_name`\tTEXT,\n" +
                                   "\t`url`\tTEXT,\n" +
                                   "\t`path`\tTEXT,\n" +
                                   "\t`paid`\tREAL DEFAULT 0,\n" +
                                   "\t`action`\tINTEGER,\n" +
                                   "\t`date`\tTEXT,\n" +
                                   "\t`count`\tINTEGER DEFAULT 0,\n" +
                                   "\t`confirm_pay`\tINTEGER DEFAULT 0,\n" +
                                   "\t`sku_id`\tTEXT,\n" +
                                   "\t`size`\tREAL DEFAULT 0,\n" +
                                   "\tPRIMARY KEY(`id`)\n" +
                                   ");";
        sqLiteDatabase.execSQL(creat_filter_tag);

        String creat_sticker_item = "CREATE TABLE IF NOT EXISTS `sticker_item` (\n" +
                                        "\t`id`\tINTEGER,\n" +
                                        "\t`tag`\tINTEGER,\n" +
                                        "\t`url`\tTEXT,\n" +
                                        "\t`path`\tTEXT,\n" +
                                        "\t`action`\tINTEGER,\n" +
                                        "\t`date`\tTEXT,\n" +
                                        "\t`countItem`\tINTEGER DEFAULT 0,\n" +
                                        "\t`md5`\tTEXT DEFAULT '',\n" +
                                        "\t`size`\tREAL DEFAULT 0,\n" +
                                        "\tPRIMARY KEY(`id`)\n" +
                                        ");";
        sqLiteDatabase.execSQL(creat_sticker_item);


        String creat_sticker_tag = "CREATE TABLE IF NOT EXISTS `sticker_tag` (\n" +
                                     "\t`id`\tINTEGER,\n" +
                                     "\t`ar_name`\tTEXT,\n" +
                                     "\t`en_name`\tTEXT,\n" +
                                     "\t`url`\tTEXT,\n" +
                                     "\t`paid`\tREAL DEFAULT 0,\n" +
                                     "\t`path`\tTEXT,\n" +
                                     "\t`action`\tINTEGER,\n" +
                                     "\t`date`\tTEXT,\n" +
                                     "\t`count`\tINTEGER DEFAULT 0,\n" +
                                     "\t`confirm_pay`\tINTEGER DEFAULT 0,\n" +
                                     "\t`sku_id`\tTEXT,\n" +
                                     "\t`size`\tREAL DEFAULT 0,\n" +
                                     "\tPRIMARY KEY(`id`)\n" +
                                     ");";
        sqLiteDatabase.execSQL(creat_sticker_tag);

        // This table has no size, md5 or countItem column, and ResetTime does not touch it.
        String creat_tutortial_item = "CREATE TABLE IF NOT EXISTS `tutorial_item` (\n" +
                                        "\t`id`\tINTEGER,\n" +
                                        "\t`ar_name`\tTEXT,\n" +
                                        "\t`en_name`\tTEXT,\n" +
                                        "\t`url`\tTEXT,\n" +
                                        "\t`date`\tTEXT,\n" +
                                        "\t`thumb_url`\tTEXT,\n" +
                                        "\t`thumb_path`\tTEXT,\n" +
                                        "\t`action`\tINTEGER,\n" +
                                        "\tPRIMARY KEY(`id`)\n" +
                                        ");";
        sqLiteDatabase.execSQL(creat_tutortial_item);

        String create_user_info =
            "Create Table if not exists user_info(user_id TEXT ,"
                + "account_id TEXT, country TEXT , countryCode TEXT , city TEXT ,timezone TEXT , premium int default 0); ";

        // premium defaults to 0, which checkPremium reads as not premium.
        sqLiteDatabase.execSQL(create_user_info);

    }

    /**
     * Drops every table listed in sqlite_master except android_metadata and sqlite_sequence, so
     * all stored rows are lost.
     */
    public void delete_tables(SQLiteDatabase sqLiteDatabase) {
        List<String> tables = new ArrayList<String>();

        Cursor cursor = sqLiteDatabase
                            .rawQuery("SELECT * FROM sqlite_master WHERE type='table';",
                                null);
        // Column 1 of sqlite_master is the object name. On an empty schema moveToFirst fails and
        // isAfterLast is already true, so the loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String tableName = cursor.getString(1);
            if (!tableName.equals("android_metadata") &&
                    !tableName.equals("sqlite_sequence"))
                tables.add(tableName);
            cursor.moveToNext();
        }
        cursor.close();

        // The names are gathered and the cursor closed before any DROP, so the schema is not
        // changed while sqlite_master is still being read.
        for (String tableName : tables) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    /**
     * Called from inside the open call when the stored version is below DATABASE_VERSION, before
     * that call returns the database to any reader.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Steps are cumulative: each check of the form oldVersion < N runs for every older
        // version, in ascending order. For example, an upgrade from 9 to 14 runs the steps for 10,
        // 11, 12, 13 and 14 and skips those for 6 to 9.
        if (newVersion > oldVersion) {

            // Versions below 5 are not migrated at all: every table is dropped and onCreate
            // rebuilds the current schema, so their stored rows are lost.
            if (oldVersion < 5) {
                Log.i("database", "Version = " + oldVersion);
                delete_tables(db);
                Log.i("database", "dbCreate");
                this.onCreate(db);
                Log.i("database", "after dbCreate");
            } else {
                if (oldVersion < 6) {

                    // onCreate already gives font_tag this column; this adds it only to databases
                    // from before version 6.
                    String add_preview =
                        "ALTER TABLE font_tag "
                            + "ADD COLUMN preview_url TEXT DEFAULT ''";
                    db.execSQL(add_preview);
                }
                if (oldVersion < 7) {

                    // This tutorial_item definition differs from onCreate's: id is declared int,
                    // and action defaults to 1.
                    String create_tutorial =
                        "Create Table if not exists tutorial_item(id int primary key, "
                            +
                            "ar_name TEXT , en_name TEXT , url TEXT ," +
                            "date TEXT , thumb_url TEXT , thumb_path TEXT ," +
                            "'action' int Default 1 ); ";

                    db.execSQL(create_tutorial);
                }
                if (oldVersion < 8) {

                    // countItem and md5 go to the four item tables that existed then; filter_item
                    // gets both columns from its own definition in the version 12 step.
                    String add_statics =
                        "ALTER TABLE background_item " + "ADD countItem INTEGER DEFAULT 0; ";

                    db.execSQL(add_statics);

                    add_statics =
                        "ALTER TABLE sticker_item " + "ADD countItem INTEGER DEFAULT 0; ";

                    db.execSQL(add_statics);

                    add_statics = "ALTER TABLE font_item " + "ADD countItem INTEGER DEFAULT 0; ";

                    db.execSQL(add_statics);

                    add_statics =
                        "ALTER TABLE frame_item " + "ADD countItem INTEGER DEFAULT 0; ";

                    db.execSQL(add_statics);

                    add_statics =
                        "ALTER TABLE background_item " + "ADD md5 TEXT DEFAULT '' ; ";

                    db.execSQL(add_statics);

                    add_statics = "ALTER TABLE sticker_item " + "ADD  md5 TEXT DEFAULT '' ; ";

                    db.execSQL(add_statics);

                    add_statics = "ALTER TABLE font_item " + "ADD  md5 TEXT DEFAULT '' ; ";

                    db.execSQL(add_statics);

                    add_statics = "ALTER TABLE frame_item " + "ADD  md5 TEXT DEFAULT '' ; ";

                    db.execSQL(add_statics);
                }
                if (oldVersion < 9) {

                    // size goes to four tag and four item tables; the filter tables get it from
                    // their own definitions in the version 12 step.
                    String add_statics =
                        "ALTER TABLE background_tag " + "ADD size REAL DEFAULT 0; ";

                    db.execSQL(add_statics);

                    add_statics =
                        "ALTER TABLE sticker_tag " + "ADD size REAL DEFAULT 0; ";

                    db.execSQL(add_statics);

                    add_statics =
                        "ALTER TABLE frame_tag " + "ADD size REAL DEFAULT 0; ";

                    db.execSQL(add_statics);

                    add_statics = "ALTER TABLE font_tag " + "ADD size REAL DEFAULT 0; ";

                    db.execSQL(add_statics);

                    add_statics =
                        "ALTER TABLE background_item " + "ADD size REAL DEFAULT 0; ";

                    db.execSQL(add_statics);

                    add_statics = "ALTER TABLE sticker_item " + "ADD size REAL DEFAULT 0; ";

                    db.execSQL(add_statics);

                    add_statics = "ALTER TABLE frame_item " + "ADD size REAL DEFAULT 0; ";

                    db.execSQL(add_statics);

                    add_statics = "ALTER TABLE font_item " + "ADD size REAL DEFAULT 0; ";

                    db.execSQL(add_statics);

                    // set date 1 jan
                    ResetTime(db);
                }

                if (oldVersion < 10) {
                    // Created without premium; the version 11 step adds it, so upgrades from below
                    // 10 end with the same user_info columns as onCreate.
                    String create_user_info =
                        "Create Table if not exists user_info(user_id TEXT ,"
                            + "account_id TEXT, country TEXT , countryCode TEXT , city TEXT ,timezone TEXT); ";

                    db.execSQL(create_user_info);
                }
                if (oldVersion < 11) {
                    // If the ALTER fails, for instance because premium already exists, the error
                    // goes to Crashlytics and the later steps still run.
                    try {
                        String add_statics =
                            "ALTER TABLE user_info " + "ADD premium int DEFAULT 0; ";
                        db.execSQL(add_statics);
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
                if (oldVersion < 12) {
                    // Same definitions as in onCreate; IF NOT EXISTS leaves tables that are
                    // already there untouched.
                    String creat_filter_item = "CREATE TABLE IF NOT EXISTS `filter_item` (\n" +
                                                   "\t`id`\tINTEGER,\n" +
                                                   "\t`tag`\tINTEGER,\n" +
                                                   "\t`url`\tTEXT,\n" +
                                                   "\t`path`\tTEXT,\n" +
                                                   "\t`thumb_url`\tTEXT,\n" +
                                                   "\t`thumb_path`\tTEXT,\n" +
                                                   "\t`action`\tINTEGER,\n" +
                                                   "\t`date`\tTEXT,\n" +
                                                   "\t`md5`\tTEXT DEFAULT '',\n" +
                                                   "\t`countItem`\tINTEGER DEFAULT 0,\n" +
                                                   "\t`size`\tREAL DEFAULT 0,\n" +
                                                   "\tPRIMARY KEY(`id`)\n" +
                                                   ");";
                    db.execSQL(creat_filter_item);


                    String creat_filter_tag = "CREATE TABLE IF NOT EXISTS `filter_tag` (\n" +
                                                  "\t`id`\tINTEGER,\n" +
                                                  "\t`ar_name`\tTEXT,\n" +
                                                  "\t`en_name`\tTEXT,\n" +
                                                  "\t`url`\tTEXT,\n" +
                                                  "\t`path`\tTEXT,\n" +
                                                  "\t`paid`\tREAL DEFAULT 0,\n" +
                                                  "\t`action`\tINTEGER,\n" +
                                                  "\t`date`\tTEXT,\n" +
                                                  "\t`count`\tINTEGER DEFAULT 0,\n" +
                                                  "\t`confirm_pay`\tINTEGER DEFAULT 0,\n" +
                                                  "\t`sku_id`\tTEXT,\n" +
                                                  "\t`size`\tREAL DEFAULT 0,\n" +
                                                  "\tPRIMARY KEY(`id`)\n" +
                                                  ");";
                    db.execSQL(creat_filter_tag);

                }

                if (oldVersion < 13) {
                    // Removes the rows with id -1 from these three tag tables only; font_tag and
                    // filter_tag keep theirs.
                    db.delete("sticker_tag", "id = -1", null);
                    db.delete("frame_tag", "id = -1", null);
                    db.delete("background_tag", "id = -1", null);
                }

                if (oldVersion < 14) {
                    // Every install older than 14 gets its dates reset here, after the version 12
                    // step has made the filter tables that ResetTime also updates.
                    ResetTime(db);
                }
            }
        }
    }

    /**
     * Writes one fixed date string into the date column of every row of the ten item and tag
     * tables. That string has no time part, so parseDate cannot read it, and get_max_date returns
     * the epoch for a query whose newest date is this value. Any exception, such as from a missing
     * table, ends the remaining updates and is only logged.
     */
    public void ResetTime(SQLiteDatabase db) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("date", "1-1-2018");

            db.update("frame_item", contentValues, null, null);
            db.update("frame_tag", contentValues, null, null);

            db.update("filter_item", contentValues, null, null);
            db.update("filter_tag", contentValues, null, null);

            db.update("sticker_item", contentValues, null, null);
            db.update("sticker_tag", contentValues, null, null);

            db.update("font_item", contentValues, null, null);
            db.update("font_tag", contentValues, null, null);

            db.update("background_item", contentValues, null, null);
            db.update("background_tag", contentValues, null, null);

        } catch (Exception exception) {
            Crashlytics.logException(exception);
        }
    }

    /**
     * Inserts a row when getUserInfo finds none, otherwise updates every row. Only the location
     * fields are written, so a new row gets premium 0 from its default and null user_id and
     * account_id.
     */
    public void updateUserInfo(UserInformation userInformation) {
        ContentValues values = new ContentValues();
        // getUserInfo closes the helper before returning, so the getWritableDatabase call below
        // reopens it.
        if (getUserInfo() == null) {
            values.put("country", userInformation.getCountry());
            values.put("countryCode", userInformation.getCountryCode());
            values.put("city", userInformation.getCity());
            values.put("timezone", userInformation.getTimezone());

            // insert returns -1 on failure rather than throwing, and that result is ignored here.
            this.getWritableDatabase().insert("user_info", null, values);
        } else {
            values.put("country", userInformation.getCountry());
            values.put("countryCode", userInformation.getCountryCode());
            values.put("city", userInformation.getCity());
            values.put("timezone", userInformation.getTimezone());

            this.getWritableDatabase().update("user_info", values, null, null);
        }
    }

    /**
     * Makes the same insert-or-update choice as the overload above but writes only user_id;
     * registerId calls this with the device ANDROID_ID when no row exists.
     */
    public void updateUserInfo(String userId) {

        ContentValues values = new ContentValues();
        values.put("user_id", userId);

        if (getUserInfo() == null) {
            this.getWritableDatabase().insert("user_info", null, values);
        } else {
            this.getWritableDatabase().update("user_info", values, null, null);
        }
    }

    /**
     * Without a where clause this changes every user_info row; with no row it changes nothing, so
     * premium is not saved until a row exists.
     */
    public void updatePremium(int premium) {

        ContentValues values = new ContentValues();
        values.put("premium", premium);

        this.getWritableDatabase().update("user_info", values, null, null);
    }

    /**
     * Like updatePremium, this needs an existing row; with none, account_id is not saved.
     */
    public void updateUserAccount(String userAccountId) {

        ContentValues values = new ContentValues();
        values.put("account_id", userAccountId);

        this.getWritableDatabase().update("user_info", values, null, null);
    }

    /**
     * Maps the first row of user_info into a UserInformation, or returns null when the table is
     * empty.
     */
    public UserInformation getUserInfo() {

        UserInformation userInformation = null;

        Cursor cursor;
        SQLiteDatabase database = this.getReadableDatabase();
        // SELECT * is used, so each column below is found by name with getColumnIndex rather than
        // by position.
        cursor = database.rawQuery("SELECT * from user_info ", null);

        int count = cursor.getCount();

        if (count > 0) {
            cursor.moveToFirst();

            userInformation = new UserInformation();

            userInformation.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            userInformation.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
            userInformation.setCountry(cursor.getString(cursor.getColumnIndex("country")));
            userInformation
                .setCountryCode(cursor.getString(cursor.getColumnIndex("countryCode")));
            userInformation.setCity(cursor.getString(cursor.getColumnIndex("city")));
            userInformation.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
            userInformation.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
        }

        cursor.close();
        // Closing the helper here also closes any database object a caller obtained from it
        // earlier, so callers must fetch a fresh one after calling this.
        closeDatabase();

        return userInformation;
    }

    /**
     * Returns the stored user_id whenever a row exists, even if that column is null there, as
     * after updateUserInfo(UserInformation) made the row; ANDROID_ID is read and stored only when
     * no row exists.
     */
    public String registerId() {

        UserInformation userInformation = getUserInfo();

        String userId;

        if (userInformation != null) {
            userId = userInformation.getUserId();
        } else {
            userId = Settings.Secure.
                         getString(context.getContentResolver(),
                             Settings.Secure.ANDROID_ID);
            updateUserInfo(userId);
        }

        return userId;
    }

    //==============Sync helpers of the pack adapters============================

    /**
     * Updates the row with this id if it exists, else inserts it.
     */
    protected void upsert(String table, int id, ContentValues values) {
        // table is concatenated into the SQL, so it must be a fixed table name; id is bound as a
        // parameter. The existence check and the write are separate statements with no transaction
        // around them.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT  id from " + table + " where id = ? ",
                new String[]{String.valueOf(id)});
        boolean isAvailable = cursor.getCount() > 0;
        cursor.close();
        // id only drives the lookup and the update's where clause; on insert only what values
        // holds is written, so values must carry the id column for the new row to get that id.
        if (isAvailable)
            getWritableDatabase().update(table, values, "id = ?", new String[]{String.valueOf(id)});
        else
            getWritableDatabase().insert(table, null, values);
    }

    /**
     * True only when the tag with this sku has confirm_pay 1 (paid); an unknown sku counts as unpaid.
     */
    protected boolean is_paid(String table, String sku_id) {
        // String.valueOf turns a null sku_id into the text null, so it matches no row whose sku_id
        // is NULL, and the result is false.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT confirm_pay from " + table + " where sku_id = ? ", new String[]{String.valueOf(sku_id)});
        boolean isPaid = false;
        // Only the first matching row is read; any confirm_pay other than 1, including the default
        // 0, counts as unpaid.
        if (cursor.moveToFirst())
            isPaid = cursor.getInt(cursor.getColumnIndex("confirm_pay")) == 1;
        cursor.close();
        closeDatabase();
        return isPaid;
    }

    /**
     * Writes paid into confirm_pay of the row whose id is tag_id; a missing row leaves the table
     * unchanged, and is_paid later reads only 1 as paid.
     */
    protected void set_paid(String table, int tag_id, int paid) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("confirm_pay", paid);
            getWritableDatabase().update(table, contentValues, " id = ?", new String[]{String.valueOf(tag_id)});
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Runs after the try, so the helper is closed whether or not the update succeeded.
        closeDatabase();
    }

    /**
     * The newest date of the query's single max(date) row. No rows or a NULL date give one
     * millisecond after the epoch; text that cannot be parsed gives the epoch.
     */
    protected Timestamp get_max_date(String sql, String[] args) {
        // The query must return a column named date, for example by aliasing max(date), because
        // the value is found by that name.
        Timestamp timestamp = new Timestamp(new Date(1));
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        // A max query over an empty table still returns one row, whose NULL date fails this check
        // and keeps the default.
        if (cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("date")) != null)
            timestamp = new Timestamp(parseDate(cursor.getString(cursor.getColumnIndex("date"))));
        cursor.close();
        closeDatabase();
        return timestamp;
    }

    /**
     * Parses text in the fixed year-month-day hour:minute:second pattern, with a new
     * SimpleDateFormat on each call in the device's default time zone; text without the time part
     * throws ParseException and yields the epoch.
     */
    protected Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date(0);
        }
    }
}
