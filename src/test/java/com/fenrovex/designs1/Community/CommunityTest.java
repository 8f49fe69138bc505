/*
 * Exercises the Community screens under Robolectric, reached from MainActivity through the
 * Community button. The tests cover the sorted and paged tabs, one design's counts and like, share
 * and download, opening a design in the editor, reporting, uploading a saved design through
 * UploadService, and the Account screen. Designs are found by their document id in the adapter's
 * communityItems list, and counts are checked against the Firestore "Community" collection. The
 * server starts once for the class, so likes, views and reports carry over between tests; the
 * report test restores the design it disables. Each test gets a fresh ANDROID_ID and the external
 * storage permission.
 */
package com.fenrovex.designs1.Community;

import static com.fenrovex.designs1.TestSupport.launchHome;
import static com.fenrovex.designs1.TestSupport.signIn;
import static com.fenrovex.designs1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.TestSupport;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The community jobs: browse the tabs, one design (counts, like), open it in the editor, share and
 * download it, report it, upload a design, the Account screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Set again before each test by device().
     */
    private Application app;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // a new device id per test: likes and reports on the server are kept per user
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "community-" + UUID.randomUUID());
        // The download and open-in-editor paths write images to external storage and need this
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void tabsListTheirDesignsInEachSortOrderAndLoadMore() {
        CommunityTabView community = community(launchHome());
        // All: the approved designs that are not featured, 16 in the stand-in's data, 15 to a page
        waitFor(() -> ids(community).size() == 15 && sortedBy(ids(community), "Time"));
        // Spinner position 1 orders by Likes and position 2 by Views; position 0 is the Time order
        // the tab starts with.
        sortBy(community, 1);
        waitFor(() -> ids(community).size() == 15 && sortedBy(ids(community), "Likes"));
        sortBy(community, 2);
        waitFor(() -> ids(community).size() == 15 && sortedBy(ids(community), "Views"));
        // Scrolling far past the end makes the tab load its next page, which brings the count to
        // 16.
        grid(community).scrollBy(0, 100000);
        waitFor(() -> ids(community).size() == 16 && sortedBy(ids(community), "Views"));
        // c1 and c2 are Featured designs, and c5 must not appear in All either.
        assertTrue(Collections.disjoint(ids(community), List.of("c1", "c2", "c5")));

        ((TabLayout) community.findViewById(R.id.community_tabs)).getTabAt(1).select();
        // The Featured tab holds only c2 and c1, in Time order; sorting by Likes reverses them.
        waitFor(() -> ids(community).equals(List.of("c2", "c1")));
        sortBy(community, 1);
        waitFor(() -> ids(community).equals(List.of("c1", "c2")));
    }

    @Test
    public void itemScreenShowsTheCountsAndALikeAddsOne() {
        // The counts are read before the screen opens, because opening it adds a view.
        long likes = count("c1", "Likes"), views = count("c1", "Views");
        CommunityItemActivity item = item(community(launchHome()), "c1");
        TextView likesText = item.findViewById(R.id.community_likes), viewsText = item.findViewById(R.id.community_views);
        // this visit is counted, and the screen shows the document as re-read
        waitFor(() -> viewsText.getText().toString().equals(String.valueOf(views + 1)));
        // The likes count is unchanged until the like button is tapped.
        assertEquals(String.valueOf(likes), likesText.getText().toString());
        item.findViewById(R.id.likesImage).performClick();
        waitFor(() -> likesText.getText().toString().equals(String.valueOf(likes + 1)));
        // The like is also stored on the server, not just shown on screen.
        assertEquals(likes + 1, count("c1", "Likes"));
    }

    @Test
    public void shareHandsTheImageToTheChooserAsAContentUri() throws Exception {
        CommunityItemActivity item = loaded(item(community(launchHome()), "c1"));
        item.findViewById(R.id.community_share).performClick();
        Intent chooser = shadowOf(item).getNextStartedActivity();
        // The share button starts a chooser that wraps an ACTION_SEND intent carrying the image as
        // a content URI.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.fenrovex.designs1.provider/shared_images/image.png", image.toString());
        try (InputStream in = app.getContentResolver().openInputStream(image)) {
            // The content URI must resolve to the design's image, which is 64 pixels wide.
            assertEquals(64, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void downloadWritesTheImageToTheCommunityFolder() {
        CommunityItemActivity item = loaded(item(community(launchHome()), "c1"));
        item.findViewById(R.id.community_download).performClick();
        // The toast is checked right after the click, so the save has completed by the time the
        // click returns.
        assertEquals(app.getString(R.string.Save_done), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DesignsCommunity").listFiles();
        assertEquals(1, saved.length);
        // The saved name is IMG_, eight digits, an underscore and six digits, with a .jpg
        // extension.
        assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(64, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void openInEditorSavesTheImageAndOpensItThere() {
        CommunityItemActivity item = loaded(item(community(launchHome()), "c1"));
        item.findViewById(R.id.community_open_in_editor).performClick();
        Intent edit = shadowOf(item).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the path of the copy saved in the DesignsCommunity folder.
        File saved = new File(edit.getStringExtra("selectedImagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DesignsCommunity"), saved.getParentFile());
        Robolectric.buildActivity(PhotoEditorActivity.class, edit).setup();
        // Building the editor loads the saved file into orgbitmap.
        assertEquals(64, PhotoEditorActivity.orgbitmap.getWidth());
    }

    @Test
    public void aReportGetsEachOfItsAnswers() {
        MainActivity home = launchHome();
        CommunityTabView community = community(home);
        waitFor(() -> !ids(community).isEmpty());
        // The first design in the All tab is the one reported.
        String id = ids(community).get(0);
        report(community, 0);
        waitFor(() -> app.getString(R.string.reported_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The first report from this device is counted once on the server.
        assertEquals(1, count(id, "Reports"));
        report(community, 0);
        // A second report from the same device is refused as already reported.
        waitFor(() -> app.getString(R.string.already_reported).equals(ShadowToast.getTextOfLatestToast()));
        signIn(home, "Admin", "admin@designs.example");
        report(community, 0);
        // A signed-in admin's report disables the image instead of adding a report.
        waitFor(() -> "Admin Report, Image Disabled".equals(ShadowToast.getTextOfLatestToast()));
        // Changing the sort reloads the list, which must then leave out the disabled design.
        sortBy(community, 1);
        waitFor(() -> !ids(community).isEmpty() && !ids(community).contains(id));
        // The server outlives this test, so Control is set back to 1 to keep the design listed for
        // later tests.
        FirebaseFirestore.getInstance().collection("Community").document(id).update("Control", 1); // listed again for the other tests
    }

    @Test
    public void savedDesignIsUploadedToStorageAndTheDatabase() throws Exception {
        CommunityTabView community = community(signIn(launchHome(), "Dana", "dana@example.com"));
        CommunityItemActivity item = loaded(item(community, "c1"));
        item.findViewById(R.id.community_open_in_editor).performClick();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, shadowOf(item).getNextStartedActivity()).setup().get();
        // preview_btn saves the design and starts UploadService with the image's path in the
        // "image" extra.
        editor.findViewById(R.id.preview_btn).performClick();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        // on a worker thread, as IntentService runs it; the service stops itself once it returns
        UploadService service = Robolectric.buildIntentService(UploadService.class, upload).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(upload));
        worker.start();
        waitFor(() -> !worker.isAlive());

        // The upload's notification has id 1; its text reads uploaded_to_Community only after the
        // record is written.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.uploaded_to_Community), // not before the record is written
                shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The Community screen shows a "Done" snackbar once the upload finishes.
        waitFor(() -> {
            TextView snackbar = community.findViewById(R.id.snackbar_text);
            return snackbar != null && snackbar.getText().toString().equals("Done");
        });
        Map<String, Object> record = uploaded("dana@example.com");
        assertEquals("Dana", record.get("AccountName"));
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), record.get("DeviceID"));
        assertEquals(0L, record.get("Control"));
        // The record carries the app's version code and name along with the device id, token and
        // account.
        assertEquals(73L, record.get("VersionCode"));
        assertEquals("3.9", record.get("VersionString"));
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), record.get("Token"));
        // The bytes behind DownloadUrl must equal the file the service was given.
        byte[] stored = new URL((String) record.get("DownloadUrl")).openStream().readAllBytes();
        assertTrue(Arrays.equals(Files.readAllBytes(new File(upload.getStringExtra("image")).toPath()), stored));
    }

    @Test
    public void accountScreenListsTheSignedInUsersDesigns() {
        MainActivity home = signIn(launchHome(), "Sara", "sara@example.com");
        ListView drawer = home.findViewById(R.id.nav_listView);
        // The drawer has no fixed position for Account, so each row is built from the adapter and
        // the one labelled account is clicked.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (((TextView) row.findViewById(R.id.nav_name)).getText().toString().equals(home.getString(R.string.account)))
                row.performClick();
        }
        CommunityControl account = Robolectric.buildActivity(CommunityControl.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Sara", ((TextView) account.findViewById(R.id.account_name)).getText().toString());
        RecyclerView designs = account.findViewById(R.id.account_recycler);
        // Sara's designs are c1 and c3, listed in that order.
        waitFor(() -> designs.getAdapter().getItemCount() == 2);
        List<String> ids = new ArrayList<>();
        for (CommunityItem design : ((AccountAdapter) designs.getAdapter()).communityItems)
            ids.add(design.getId());
        assertEquals(List.of("c1", "c3"), ids);
    }

    // ---------- the way in: home screen → Community → a design ----------



    /** The home screen's Community button (it waits for Remote Config's community_enable). */
    private static CommunityTabView community(MainActivity home) {
        // A one-element array lets the lambda hand the started intent out.
        Intent[] started = new Intent[1];
        // The button is clicked again on every poll, because it starts nothing until Remote
        // Config's community_enable arrives.
        waitFor(() -> {
            home.findViewById(R.id.Community).performClick();
            started[0] = shadowOf(home).getNextStartedActivity();
            return started[0] != null;
        });
        assertEquals(CommunityTabView.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(CommunityTabView.class, started[0]).setup().get();
    }

    /** Taps the design's row in the Featured tab and opens the screen it starts. */
    private static CommunityItemActivity item(CommunityTabView community, String id) {
        ((TabLayout) community.findViewById(R.id.community_tabs)).getTabAt(1).select();
        waitFor(() -> ids(community).contains(id));
        RecyclerView grid = grid(community);
        // The position is found in communityItems itself, which also holds ad slots, so it can
        // differ from the design's index in ids().
        int position = adapter(community).communityItems.indexOf(adapter(community).communityItems.stream()
                .filter(design -> id.equals(design.getId())).findFirst().get());
        // A view holder exists only once the grid has laid out that position.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        View row = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.communityItem);
        assertEquals(View.VISIBLE, row.getVisibility()); // drawn as a design, not as an ad slot
        row.performClick();
        // The row's click starts CommunityItemActivity with the design's intent, which is built
        // here.
        Intent open = shadowOf(community).getNextStartedActivity();
        return Robolectric.buildActivity(CommunityItemActivity.class, open).setup().get();
    }

    /** Waits until Picasso has shown the design's image (its dispatcher sends results in batches, after 200 ms). */
    private static CommunityItemActivity loaded(CommunityItemActivity item) {
        // The progress bar pbHeaderProgress is hidden once the image has been shown.
        TestSupport.waitFor(() -> item.findViewById(R.id.pbHeaderProgress).getVisibility() == View.GONE);
        return item;
    }


    private static void report(CommunityTabView community, int position) {
        RecyclerView grid = grid(community);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        // The row's settings button opens a popup menu, and its report item is run directly.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.settings).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.report, 0);
    }

    private static void sortBy(CommunityTabView community, int position) {
        ((Spinner) community.findViewById(R.id.community_spinner)).setSelection(position);
    }

    private static RecyclerView grid(CommunityTabView community) {
        // community_Recycler is a container whose first child is the RecyclerView.
        return (RecyclerView) ((ViewGroup) community.findViewById(R.id.community_Recycler)).getChildAt(0);
    }

    private static CommunityAdapter adapter(CommunityTabView community) {
        return (CommunityAdapter) grid(community).getAdapter();
    }

    /** The document ids the shown tab lists, in order (ad slots left out). */
    private static List<String> ids(CommunityTabView community) {
        // Returns an empty list while the container or adapter is not yet there, so waitFor can
        // poll this safely.
        List<String> ids = new ArrayList<>();
        if (community.findViewById(R.id.community_Recycler) != null && adapter(community) != null)
            for (CommunityItem design : adapter(community).communityItems)
                if (design.getId() != null)
                    ids.add(design.getId());
        return ids;
    }

    private static boolean sortedBy(List<String> ids, String field) {
        // Passes when the counts never increase down the list; ties are allowed, e.g. 5, 5, 3
        // passes and 3, 5 fails.
        for (int i = 1; i < ids.size(); i++)
            if (count(ids.get(i - 1), field) < count(ids.get(i), field))
                return false;
        return true;
    }

    private static long count(String id, String field) {
        // The field is read from the design's Firestore document and widened from any Number to
        // long.
        return ((Number) FirebaseFirestore.getInstance().collection("Community").document(id).get().getResult().get(field)).longValue();
    }

    /** The Realtime Database record of the stand-in that carries this e-mail. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> uploaded(String email) throws Exception {
        // The Realtime Database contents are reached through FirebaseDatabase's private root map;
        // the records under its "Community" node are searched by AccountEmail.
        Field root = FirebaseDatabase.class.getDeclaredField("root");
        root.setAccessible(true);
        Map<String, Object> community = (Map<String, Object>) ((Map<String, Object>) root.get(FirebaseDatabase.getInstance())).get("Community");
        for (Object record : community.values())
            if (email.equals(((Map<String, Object>) record).get("AccountEmail")))
                return (Map<String, Object>) record;
        throw new AssertionError("no record for " + email);
    }
}
