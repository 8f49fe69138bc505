/*
 * Opens secondary screens the way the home screen or its drawer does and checks their results end
 * to end. A TestSupport server is started once for the class, and each test sets ANDROID_ID so the
 * invite link carries a known user id. Most tests launch MainActivity through launch() and tap a
 * drawer row or button. They then read the intent the home screen recorded, build that activity
 * with Robolectric and drive it. Asynchronous loads are awaited with waitFor on a visible value.
 * Data is seeded through the app's own database adapters, and files are written at the paths those
 * items report.
 */
package com.fenrovex.designs1;

import static com.fenrovex.designs1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.ContactUs;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.Backgrounds.BackgroundItem;
import com.fenrovex.designs1.Backgrounds.BackgroundTag;
import com.fenrovex.designs1.Backgrounds.DBHelper;
import com.fenrovex.designs1.FileManagment.FileManagement;
import com.fenrovex.designs1.Frames.FrameDatabaseAdapter;
import com.fenrovex.designs1.Frames.FrameItem;
import com.fenrovex.designs1.Frames.FrameTag;
import com.fenrovex.designs1.PreviousDesigns.PreviousDesignsActivity;
import com.fenrovex.designs1.Stickers.StickerItem;
import com.fenrovex.designs1.Stickers.StickerTag;
import com.fenrovex.designs1.Stickers.StickersDatabaseAdapter;
import com.fenrovex.designs1.Text.FontDatabaseAdapter;
import com.fenrovex.designs1.Text.FontItem;
import com.fenrovex.designs1.Text.FontTag;
import com.fenrovex.designs1.Tutorials.TutorialDatabaseAdapter;
import com.fenrovex.designs1.Tutorials.TutorialItem;
import com.fenrovex.designs1.Tutorials.VideoTutorialsActivity;
import com.fenrovex.designs1.widget.FBMessagingService;
import com.google.firebase.Timestamp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * File management, video tutorials, previous designs, contact us, invite and push messages,
 * started as the app starts them, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    /**
     * Prefix of the URLs given to every seeded tag and item.
     */
    private static final String FILES = "http://appserver.example/files/";
    private Application app;

    /**
     * Runs once for the class, so all tests share one server.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // The invite test expects this id, URL-encoded, as the invitedby value of the shared link.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "invite-user");
    }

    @Test
    public void fileManagementListsDownloadedPacksAndDeletesTheirFiles() throws IOException {
        Timestamp date = new Timestamp(new Date());
        // Each kind gets one tag with action 1, and its items point at it by tag id: fonts 71 and
        // 72 under 7, sticker 51 under 5, frames 31 and 32 under 3, and background 11 under 1.
        FontTag fontTag = new FontTag(app, 7, "Kufi", 1, FILES + "thumb_font_7.png", 0, 1, date);
        new FontDatabaseAdapter(app).insert_tags(new ArrayList<>(Arrays.asList(fontTag)));
        ArrayList<FontItem> fonts = new ArrayList<>();
        for (int id : new int[]{71, 72}) {
            FontItem item = new FontItem(app);
            item.setId(id);
            item.setTag(7);
            item.setUrl(FILES + "font_" + id + ".ttf");
            item.setAction(1);
            item.setDate(date);
            fonts.add(item);
        }
        new FontDatabaseAdapter(app).insert_items(fonts);
        StickerTag stickerTag = new StickerTag(app);
        stickerTag.setId(5);
        stickerTag.setEn_name("Faces");
        stickerTag.setUrl(FILES + "thumb_st_5.png");
        stickerTag.setAction(1);
        stickerTag.setDate(date);
        new StickersDatabaseAdapter(app).insert_tags(new ArrayList<>(Arrays.asList(stickerTag)));
        StickerItem sticker = new StickerItem(app);
        sticker.setId(51);
        sticker.setTag(5);
        sticker.setUrl(FILES + "st_51.png");
        sticker.setAction(1);
        sticker.setDate(date);
        new StickersDatabaseAdapter(app).insert_items(new ArrayList<>(Arrays.asList(sticker)));
        FrameTag frameTag = new FrameTag(app, 3, "ذهبي", "Gold", FILES + "thumb_fr_3.png", 0, 1, date);
        new FrameDatabaseAdapter(app).insert_tags(new ArrayList<>(Arrays.asList(frameTag)));
        ArrayList<FrameItem> frames = new ArrayList<>();
        for (int id : new int[]{31, 32}) {
            FrameItem item = new FrameItem(app);
            item.setId(id);
            item.setTag(3);
            item.setUrl(FILES + "fr_" + id + ".png");
            item.setThumb_url(FILES + "thumb_fr_3.png");
            item.setAction(1);
            item.setDate(date);
            frames.add(item);
        }
        new FrameDatabaseAdapter(app).insert_items(frames);
        BackgroundTag backgroundTag = new BackgroundTag(app, 1, "طبيعة", "Nature", FILES + "thumb_bg_1.png", 0, 1, date);
        new DBHelper(app).insert_tags(new ArrayList<>(Arrays.asList(backgroundTag)));
        BackgroundItem background = new BackgroundItem(app);
        background.setId(11);
        background.setTag(1);
        background.setUrl(FILES + "bg_11.png");
        background.setThumb_url(FILES + "thumb_bg_1.png");
        background.setAction(1);
        background.setDate(date);
        new DBHelper(app).insert_items(new ArrayList<>(Arrays.asList(background)));
        // the downloaded files: 1.5 MB of fonts, 1 MB of stickers, 0.5 MB of frames, 0.25 MB of backgrounds
        write(fonts.get(0).getPath(), 786432);
        // In bytes, 786432 is 0.75 × 1048576, so the two fonts make 1.5MB, and 262144 is 0.25MB,
        // so the two frames make 0.5MB; the expected total is 1.5 + 1 + 0.5 + 0.25 = 3.25MB.
        write(fonts.get(1).getPath(), 786432);
        write(sticker.getPath(), 1048576);
        write(frames.get(0).getPath(), 262144);
        write(frames.get(1).getPath(), 262144);
        write(background.getPath(), 262144);

        // The drawer tap only records an intent, so the screen is built from that intent by hand.
        MainActivity home = launch();
        tapDrawerRow(home, R.string.FileManagement);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FileManagement.class.getName(), intent.getComponent().getClassName());
        FileManagement screen = Robolectric.buildActivity(FileManagement.class, intent).setup().get();
        TextView total = screen.findViewById(R.id.design_size);
        RecyclerView list = screen.findViewById(R.id.recycler_file_management);
        // The total is filled in asynchronously, so the test waits for it before reading rows.
        // Rows come in the order fonts, stickers, frames and backgrounds, each with its name,
        // type, item count and size.
        waitFor(() -> total.getText().toString().equals("3.25MB"));
        String[][] rows = {{"Kufi", "Fonts", "2", "1.5MB"}, {"Faces", "Stickers", "1", "1MB"},
                {"Gold", "Frames", "2", "0.5MB"}, {"Nature", "Backgrounds", "1", "0.25MB"}};
        assertEquals(rows.length, list.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            View row = holder(list, i).itemView;
            assertEquals(rows[i][0], text(row, R.id.item_name));
            assertEquals(rows[i][1], text(row, R.id.item_type));
            assertEquals(rows[i][2], text(row, R.id.item_count));
            assertEquals(rows[i][3], text(row, R.id.item_size));
        }

        // Checking row 1 selects only the sticker pack; deleting it lowers the total by 1MB, 3.25
        // − 1 = 2.25MB, and leaves three rows.
        holder(list, 1).itemView.findViewById(R.id.item_checkbox).performClick();
        screen.findViewById(R.id.delete_selected).performClick();
        assertEquals(rows.length, list.getAdapter().getItemCount());   // the shown rows stay until the reload is done
        waitFor(() -> total.getText().toString().equals("2.25MB"));
        // The sticker file is gone, while the background file of an unselected row stays.
        assertFalse(new File(sticker.getPath()).exists());
        assertTrue(new File(background.getPath()).exists());
        assertEquals(3, list.getAdapter().getItemCount());

        // Select all followed by delete must empty the list, bring the total to 0MB and remove the
        // remaining files.
        screen.findViewById(R.id.select_all).performClick();
        screen.findViewById(R.id.delete_selected).performClick();
        waitFor(() -> total.getText().toString().equals("0MB"));
        assertEquals(0, list.getAdapter().getItemCount());
        for (String path : Arrays.asList(fonts.get(0).getPath(), fonts.get(1).getPath(), frames.get(0).getPath(), background.getPath()))
            assertFalse(path, new File(path).exists());
    }

    @Test
    public void tutorialsAreSyncedFromTheStoredDateAndOpenTheirVideo() {
        // an earlier sync stored these two; the server has since updated 4 and deleted 5, and only
        // tutorial 3 is newer than the stored date among the ones added
        new TutorialDatabaseAdapter(app).insert_items(new ArrayList<>(Arrays.asList(
                new TutorialItem(app, 4, "الخلفية", "Backgrounds (old video)", "2021-03-02 16:00:00", FILES + "tutorial_thumb.png", null, "https://www.youtube.com/watch?v=old4"),
                new TutorialItem(app, 5, "الفلاتر القديمة", "Old filters", "2021-03-02 16:00:00", FILES + "tutorial_thumb.png", null, "https://www.youtube.com/watch?v=tutorial5"))));

        MainActivity home = launch();
        home.findViewById(R.id.openTutorials).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoTutorialsActivity.class.getName(), intent.getComponent().getClassName());
        VideoTutorialsActivity screen = Robolectric.buildActivity(VideoTutorialsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.tutorial_Recycler);
        // The two stored tutorials already give a count of 2, so the wait also requires the first
        // title to show the synced text.
        waitFor(() -> list.getAdapter().getItemCount() == 2
                && "Change the background".equals(text(holder(list, 0).itemView, R.id.textView)));
        assertEquals("Save a design", text(holder(list, 1).itemView, R.id.textView));

        // The preview of the first row must send ACTION_VIEW for tutorial 4's updated video, not
        // the stored one.
        holder(list, 0).itemView.findViewById(R.id.tutorial_preview).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=tutorial4", video.getDataString());
    }

    @Test
    public void savedDesignIsListedAndOpensInTheEditor() throws IOException {
        // A 200×150 grey photo is opened in the editor; previewBtn saves the design into the app's
        // external Pictures/Designs folder, where exactly one file must appear.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent edit = new Intent(app, PhotoEditorActivity.class)
                .putExtra("selectedImagePath", file.getAbsolutePath())
                .putExtra("EnterType", PhotoEditorActivity.Enter_type.Gallery);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit).setup().get();
        editor.previewBtn.performClick();
        File[] saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Designs").listFiles();
        assertEquals(1, saved.length);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = launch();
        home.findViewById(R.id.PreviousDesigns).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviousDesignsActivity.class.getName(), intent.getComponent().getClassName());
        PreviousDesignsActivity designs = Robolectric.buildActivity(PreviousDesignsActivity.class, intent).setup().get();
        GridView grid = designs.findViewById(R.id.designs_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // performItemClick with a freshly built row view at position 0 fires the grid's item
        // listener; the editor it starts must load the saved file's path as filterImagePath.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent open = shadowOf(designs).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), open.getComponent().getClassName());
        PhotoEditorActivity reopened = Robolectric.buildActivity(PhotoEditorActivity.class, open).setup().get();
        assertEquals(saved[0].getAbsolutePath(), reopened.filterImagePath);
    }

    @Test
    public void contactUsSendsTheMessageByMail() {
        MainActivity home = launch();
        tapDrawerRow(home, R.string.contact_us);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactUs.class.getName(), intent.getComponent().getClassName());
        ContactUs contact = Robolectric.buildActivity(ContactUs.class, intent).setup().get();
        ((EditText) contact.findViewById(R.id.contact_message)).setText("The frames do not load");
        // Send must start a chooser wrapping an ACTION_SENDTO mailto intent for contact_email that
        // carries the typed message as EXTRA_TEXT.
        contact.findViewById(R.id.contact_send).performClick();
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.contact_email), mail.getDataString());
        assertEquals("The frames do not load", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteSharesTheDynamicLinkBuiltForTheUser() {
        launch();   // the first start fetches and activates Remote Config, which turns enable_share on
        MainActivity home = launch();
        // An activity with a text/plain ACTION_SEND filter in the default category is registered
        // so that an implicit text share has an activity to resolve to.
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter text = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
        text.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messenger, text);

        tapDrawerRow(home, R.string.share);
        // Runs what the tap posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the link built from the id set in device() and the app's
        // package, and the linkSent toast must follow.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://links.example/?link=https%3A%2F%2Finvite.example%2F%3Finvitedby%3Dinvite-user"
                + "&apn=com.fenrovex.designs1&amv=73"));
        assertEquals(app.getString(R.string.linkSent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushMessageIsHandledByTheRegisteredService() {
        // Asks the package manager for services in this package that take the Firebase messaging
        // action; exactly one, FBMessagingService, must answer.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        assertEquals(FBMessagingService.class.getName(), services.get(0).serviceInfo.name);
        Bundle message = new Bundle();
        message.putString("body", "New backgrounds are here");
        // A RemoteMessage built from a bundle with a body key is delivered straight to
        // onMessageReceived, and the test passes if handling it throws nothing.
        Robolectric.buildService(FBMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
    }

    private MainActivity launch() {
        // Every launch goes through TestSupport.launchHome and then idles the main looper, so
        // start-up work the activity posted has run.
        MainActivity home = TestSupport.launchHome();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps the drawer row with this label, as the user does. */
    private static void tapDrawerRow(MainActivity home, int label) {
        // Each row is built from the adapter rather than read from visible children, so rows off
        // screen are found too. The first row whose nav_name equals the label is clicked, and an
        // AssertionError names a missing label.
        ListView drawer = home.findViewById(R.id.nav_listView);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (home.getString(label).equals(text(row, R.id.nav_name))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer row " + home.getString(label));
    }

    private static void write(String path, int bytes) throws IOException {
        // Creates the parent folders first; the file holds bytes zeros, so its length is exactly
        // bytes.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[bytes]);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Measures the list at 1080 wide and up to 1920 high and lays it out by hand, so the
        // holder for the position just scrolled to exists when it is looked up.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder;
    }
}
