/*
 * Robolectric tests that pin the rules of the local stores: background tag and item sync with
 * upsert, delete and usage counts, the frame JSON feed, the list of files to download again, the
 * survey table, disabled request keys in the API manager, the single user row, and the font list.
 * Each test builds rows with the small builders at the bottom (tag, item, survey, location),
 * writes any files with write, and asserts on what the adapters return. The tests share only the
 * Application fetched in device(); the request test also needs the server from TestSupport.
 */
package com.fenrovex.designs1;

import static com.fenrovex.designs1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fenrovex.designs1.Backgrounds.BackgroundItem;
import com.fenrovex.designs1.Backgrounds.BackgroundTag;
import com.fenrovex.designs1.Backgrounds.DBHelper;
import com.fenrovex.designs1.Frames.FrameDatabaseAdapter;
import com.fenrovex.designs1.Frames.FrameItem;
import com.fenrovex.designs1.Frames.FrameTag;
import com.fenrovex.designs1.Frames.JSONFrameTagParser;
import com.fenrovex.designs1.Survey.Survey;
import com.fenrovex.designs1.Text.FontDatabaseAdapter;
import com.fenrovex.designs1.Text.FontItem;
import com.fenrovex.designs1.Text.FontTag;
import com.google.firebase.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** The storage and request rules the sync, download, survey, premium and font jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /**
     * Base for every file URL below; tag, item, frame and font rows append a file name built from
     * their id.
     */
    private static final String FILES = "http://appserver.example/files/";
    private Application app;

    @Before
    public void device() {
        // The adapters, Settings writes and the API manager all take this context.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void backgroundSyncUpsertsDeletesKeepsPurchasesAndUsageAndTracksTheNewestDate() {
        DBHelper db = new DBHelper(app);
        // On an empty table both newest-date queries return a timestamp of 1 ms rather than null,
        // which is the starting point of a first sync.
        assertEquals(1, db.get_max_tag_date().toDate().getTime());
        assertEquals(1, db.get_max_item_date_by_tag(1).toDate().getTime());

        BackgroundTag nature = tag(1, "Nature", 1000);
        BackgroundTag city = tag(2, "City", 5000);
        db.insert_tags(new ArrayList<>(Arrays.asList(nature, city)));
        // tag() turns seconds into milliseconds, so dividing the newest date by 1000 gives back
        // City's 5000.
        assertEquals(5000, db.get_max_tag_date().toDate().getTime() / 1000);
        // check_purchase looks the pack up by sku, which tag() sets to "bg_pack_" plus the id, so
        // this marks "bg_pack_1" bought.
        db.update_purchase(1, DBHelper.PAID);
        // the next sync changes the pack: one row still, renamed, and still bought
        db.insert_tags(new ArrayList<>(Arrays.asList(tag(1, "Nature 2", 2000))));
        assertEquals(2, db.get_all_tags().size());
        assertEquals("Nature 2", db.get_tag_name(1));
        assertTrue(db.check_purchase("bg_pack_1"));
        assertFalse(db.check_purchase("bg_pack_2"));
        // action 3 removes the pack
        city.setAction(3);
        db.insert_tags(new ArrayList<>(Arrays.asList(city)));
        assertEquals(Arrays.asList(1), db.get_all_tags().stream().map(BackgroundTag::getId).collect(Collectors.toList()));
        // With City (5000) removed, the newest date drops to Nature's 2000, so the maximum is
        // taken over the rows that remain, not kept from earlier syncs.
        assertEquals(2000, db.get_max_tag_date().toDate().getTime() / 1000);

        // Item 21 sits under tag 2, so the per-tag newest dates can be told apart.
        db.insert_items(new ArrayList<>(Arrays.asList(item(11, 1, 3000), item(12, 1, 4000), item(13, 1, 3500), item(21, 2, 9000))));
        assertEquals(4000, db.get_max_item_date_by_tag(1).toDate().getTime() / 1000);
        db.item_used(13);
        db.item_used(13);
        // Counts are now 13 used twice and 11 once; 11 is the last one used, so the expected order
        // 13, 11 shows that recency alone does not decide it.
        db.item_used(11);
        // resynced items keep their usage counts; action 3 removes one
        BackgroundItem gone = item(12, 1, 4000);
        gone.setAction(3);
        // 13 comes back with a newer date (3600) and 12 with action 3; 13 and 11 must keep the
        // counts from above.
        db.insert_items(new ArrayList<>(Arrays.asList(item(13, 1, 3600), item(11, 1, 3000), gone)));
        assertEquals(Arrays.asList(11, 13), ids(db.get_items_by_tag(1)));
        assertEquals(Arrays.asList(13, 11), ids(db.get_resent_items()));   // 21 was never used
        // Tag 1's newest date falls from 4000 to 3600 because the row that held 4000 was deleted.
        assertEquals(3600, db.get_max_item_date_by_tag(1).toDate().getTime() / 1000);
        assertEquals(9000, db.get_max_item_date_by_tag(2).toDate().getTime() / 1000);
    }

    @Test
    public void frameFeedLeavesOutElementsLackingAKeyAndAppliesTheRest() throws JSONException {
        FrameDatabaseAdapter frames = new FrameDatabaseAdapter(app);
        // Any date will do; the tag and item only have to exist before the feed deletes them.
        Timestamp date = new Timestamp(new Date());
        frames.insert_tags(new ArrayList<>(Arrays.asList(new FrameTag(app, 5, "Old", "Old", FILES + "thumb_fr_5.png", 0, 1, date))));
        FrameItem item = new FrameItem(app);
        item.setId(51);
        item.setTag(5);
        item.setUrl(FILES + "fr_51.png");
        item.setThumb_url(FILES + "thumb_fr_5.png");
        item.setDate(date);
        frames.insert_items(new ArrayList<>(Arrays.asList(item)));

        // the delete arrays: tag 5 with its item 51, each beside an element that has only an id
        String gone = "{'id':51,'tag':5,'url':'" + FILES + "fr_51.png','thumb_url':'" + FILES + "thumb_fr_5.png','action':3,'md5':'','size':0}";
        // Items holds two arrays, an empty one and the one with the deletions, so the parser has
        // to walk into the nested array to find item 51.
        String tag = "{'id':5,'ar_name':'Old','en_name':'Old','url':'" + FILES + "thumb_fr_5.png','paid':0,'action':3,'sku_id':'','size':0,"
                + "'Items':[[],[" + gone + ",{'id':52}]]}";
        // The top-level array also ends with an element that has only an id; the parse has to skip
        // it and the broken item beside 51, and still apply both deletions.
        new JSONFrameTagParser().parseArrayFeed(1, new JSONArray("[" + tag + ",{'id':6}]"), app);
        assertFalse(frames.is_item_available(51));
        assertFalse(frames.is_tag_available(5));
    }

    @Test
    public void downloadListHoldsMissingAndDamagedFilesAndDeletesTheDamaged() throws Exception {
        DBHelper db = new DBHelper(app);
        BackgroundItem missing = item(11, 1, 1000);
        BackgroundItem damaged = item(12, 1, 1000);
        BackgroundItem good = item(13, 1, 1000);
        // The damaged file holds other bytes but is given the good file's checksum, so only a
        // checksum comparison can find the mismatch.
        write(damaged.getPath(), "not the picture");
        write(good.getPath(), "the picture");
        damaged.setMd5(MD5Checksum.getMD5Checksum(good.getPath()));
        good.setMd5(MD5Checksum.getMD5Checksum(good.getPath()));
        db.insert_items(new ArrayList<>(Arrays.asList(missing, damaged, good, item(21, 2, 1000))));

        // Tag 1 only: 11 has no file and 12 fails its checksum; 13 matches and 21 belongs to tag
        // 2.
        assertEquals(Arrays.asList(11, 12), ids(db.get_items_for_download(1)));
        // Building the list also deletes the damaged file, so the download that follows starts
        // from nothing.
        assertFalse(new File(damaged.getPath()).exists());
        assertTrue(new File(good.getPath()).exists());
    }

    @Test
    public void newestUnclickedSurveyIsShownAndAStoredOneIsNotReplaced() {
        DBHelper db = new DBHelper(app);
        // Empty table: the highest id is 0, and Get_Survey returns a survey with sid 0 rather than
        // null.
        assertEquals(0, db.Get_MaxSurvey());
        assertEquals(0, db.Get_Survey().getSid());
        db.insert_Survey(new ArrayList<>(Arrays.asList(survey(3, "three"), survey(5, "five"))));
        assertEquals(5, db.Get_MaxSurvey());
        // Of the two unclicked surveys, the higher sid (5) is the one shown.
        assertEquals("five", db.Get_Survey().getSeText());
        db.set_Survey_Clicked(5);
        // Once 5 is clicked, the next unclicked one, 3, is shown.
        assertEquals(3, db.Get_Survey().getSid());
        // the server sends survey 5 again: it stays clicked and keeps its text
        db.insert_Survey(new ArrayList<>(Arrays.asList(survey(5, "five again"))));
        assertEquals(3, db.Get_Survey().getSid());
        // A raw query checks that the resend left exactly one row for sid 5, still with its first
        // text.
        try (Cursor rows = db.getReadableDatabase().rawQuery("SELECT seText FROM Survey WHERE sid = 5", null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("five", rows.getString(0));
        }
        db.set_Survey_Clicked(3);
        // With every survey clicked, Get_Survey falls back to the empty survey with sid 0.
        assertEquals(0, db.Get_Survey().getSid());
    }

    @Test
    public void disabledRequestKeyIsNotSentAgainWhileOthersAre() {
        // TestSupport's server answers the requests, so the control request on key 11 gets a
        // reply.
        TestSupport.startServer();
        AnalyticsApplication.ApiManager api = AnalyticsApplication.getApiManager();
        // Key 10 is disabled on the shared manager before any request is added.
        api.disableRequest(10);
        AtomicInteger disabledAnswers = new AtomicInteger();
        AtomicInteger otherAnswers = new AtomicInteger();
        api.addRequest(premiumRequest(disabledAnswers), 10);
        // the flag is kept, so a manager of the next start drops the key too
        new AnalyticsApplication.ApiManager(app).addRequest(premiumRequest(disabledAnswers), 10);
        api.addRequest(premiumRequest(otherAnswers), 11);
        // Key 11 is the control: once it has been answered, the requests queued before it under
        // key 10 have had their chance to go out.
        waitFor(() -> otherAnswers.get() == 1);
        long settled = System.currentTimeMillis() + 1000;   // time for a wrongly sent request to be answered
        waitFor(() -> disabledAnswers.get() > 0 || System.currentTimeMillis() > settled);
        // premiumRequest counts errors as well as replies, so a zero here means no request on key
        // 10 was sent at all.
        assertEquals(0, disabledAnswers.get());
    }

    @Test
    public void userIdIsRegisteredOnceAndLocationAndPremiumUpdateTheOneRow() {
        DatabaseHelper db = new DatabaseHelper(app);
        // Robolectric keeps Settings.Secure values, so registerId reads this device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "first-id");
        assertEquals("first-id", db.registerId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "second-id");
        // The id is stored on the first call; a changed device id later does not replace it.
        assertEquals("first-id", db.registerId());

        db.updateUserInfo(location("Egypt", "Cairo"));
        // The second location overwrites the first in the same row, which the count query below
        // confirms.
        db.updateUserInfo(location("Jordan", "Amman"));
        UserInformation user = db.getUserInfo();
        assertEquals("first-id", user.getUserId());
        assertEquals("Jordan", user.getCountry());
        assertEquals("Amman", user.getCity());
        try (Cursor rows = db.getReadableDatabase().rawQuery("SELECT * FROM user_info", null)) {
            assertEquals(1, rows.getCount());
        }

        // Premium starts off; updatePremium(1) turns it on and updatePremium(0) turns it off
        // again.
        assertFalse(db.checkPremium());
        db.updatePremium(1);
        assertTrue(db.checkPremium());
        db.updatePremium(0);
        assertFalse(db.checkPremium());
    }

    @Test
    public void fontListOfALanguageHoldsBundledAndDownloadedFontsOnly() throws IOException {
        // The bundled fonts are stored first; one of them appears in the expected result with id
        // -1.
        new AssetsArrays(app).insertFonts();
        FontDatabaseAdapter fonts = new FontDatabaseAdapter(app);
        Timestamp date = new Timestamp(new Date());
        // The third constructor argument is the tag's language as queried by get_downloaded_items:
        // tag 7 gets 1 and tag 8 gets 0.
        fonts.insert_tags(new ArrayList<>(Arrays.asList(
                new FontTag(app, 7, "Kufi", 1, FILES + "thumb_font_7.png", 0, 1, date),
                new FontTag(app, 8, "Serif", 0, FILES + "thumb_font_8.png", 0, 1, date))));
        ArrayList<FontItem> items = new ArrayList<>();
        for (int id : new int[]{71, 72, 81}) {
            FontItem item = new FontItem(app);
            item.setId(id);
            // Integer division gives the tag from the id: 71 and 72 go to 7, and 81 goes to 8.
            item.setTag(id / 10);
            item.setUrl(FILES + "font_" + id + ".ttf");
            item.setAction(1);
            item.setDate(date);
            items.add(item);
        }
        fonts.insert_items(items);
        // Only 71 and 81 get files; 72 stays without one.
        write(items.get(0).getPath(), "font 71");
        write(items.get(2).getPath(), "font 81");

        // the bundled Arabic font (no file yet) and the downloaded Arabic font; not 72 (no file), not 81 (English)
        assertEquals(Arrays.asList(-1, 71),
                fonts.get_downloaded_items(1).stream().map(FontItem::getId).collect(Collectors.toList()));
    }

    private BackgroundTag tag(int id, String name, long seconds) {
        // The date is given in seconds and turned into milliseconds here, which the date
        // assertions above divide back.
        BackgroundTag tag = new BackgroundTag(app, id, name, name, FILES + "thumb_bg_" + id + ".png", 1, 1,
                new Timestamp(new Date(seconds * 1000)));
        tag.setSku_id("bg_pack_" + id);
        return tag;
    }

    private BackgroundItem item(int id, int tag, long seconds) {
        BackgroundItem item = new BackgroundItem(app);
        item.setId(id);
        item.setTag(tag);
        item.setUrl(FILES + "bg_" + id + ".png");
        item.setThumb_url(FILES + "thumb_bg_" + tag + ".png");
        // Action 1 is given to rows that the sync keeps, and action 3 to rows it removes.
        item.setAction(1);
        item.setDate(new Timestamp(new Date(seconds * 1000)));
        return item;
    }

    private static List<Integer> ids(List<BackgroundItem> items) {
        return items.stream().map(BackgroundItem::getId).collect(Collectors.toList());
    }

    private static Survey survey(int sid, String text) {
        Survey survey = new Survey();
        survey.setSid(sid);
        survey.setSaUrl("https://appserver.example/survey/ar");
        survey.setSeUrl("https://appserver.example/survey/en");
        survey.setSaText(text);
        // The same text in both languages lets the tests tell surveys apart by getSeText.
        survey.setSeText(text);
        return survey;
    }

    private static UserInformation location(String country, String city) {
        UserInformation user = new UserInformation();
        user.setCountry(country);
        // The country code is the first two letters in upper case, so "Egypt" becomes "EG"; a
        // country shorter than two letters would throw.
        user.setCountryCode(country.substring(0, 2).toUpperCase());
        user.setCity(city);
        user.setTimezone("Africa/Cairo");
        return user;
    }

    private static StringRequest premiumRequest(AtomicInteger answers) {
        return new StringRequest(Request.Method.GET, "http://appserver.example/API/getPremium.php?user_id=someone",
                response -> answers.incrementAndGet(), error -> answers.incrementAndGet());
    }

    private static void write(String path, String text) throws IOException {
        // Items live in per-tag folders, which may not exist before the first download.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes());
        }
    }
}
