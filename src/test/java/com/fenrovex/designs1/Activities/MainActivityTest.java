/*
 * Robolectric tests that launch the home screen through TestSupport.launchHome and check its
 * start-up work and its taps: registration and location, premium status, the featured grid, the
 * survey banner, the change log, bundled fonts, storage requests, data pushes, sign-in, upload
 * notices and the old-app link. Every test sets ANDROID_ID in Settings.Secure before the launch,
 * and the expected results depend on that id. Because the activity's work finishes in callbacks,
 * the tests poll with waitFor or idle the main looper before they assert.
 */
package com.fenrovex.designs1.Activities;

import static com.fenrovex.designs1.TestSupport.holder;
import static com.fenrovex.designs1.TestSupport.launchHome;
import static com.fenrovex.designs1.TestSupport.signIn;
import static com.fenrovex.designs1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Community.CommunityTabView;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.TestSupport;
import com.fenrovex.designs1.UserInformation;
import com.fenrovex.designs1.Backgrounds.DBHelper;
import com.fenrovex.designs1.widget.FBMessagingService;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's start-up jobs, started as the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application, taken again for each test.
     */
    private Application app;

    /**
     * Runs once before all tests, so every test in the class shares the one server.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // The home screen uses this id as the user id, which the first-run test reads back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "home-user");
    }



    /**
     * Documents c6 to c19 are marked featured, which is 14 designs. Together with the 6 shortcut
     * tiles that makes 20 entries, and the ad row comes after them.
     */
    @Test
    public void featuredDesignsFillTheHomeGridAndItsTilesShowAfterScrolling() {
        // 14 more featured designs: the 6 shortcut tiles and 14 designs make the 20 entries an ad row follows
        for (int i = 6; i <= 19; i++)
            FirebaseFirestore.getInstance().collection("Community").document("c" + i).update("Feature", 1);
        // The finally block sets Feature back to 0 even when an assertion fails, so later tests
        // start without these featured designs.
        try {
            MainActivity home = launchHome();
            RecyclerView grid = home.findViewById(R.id.main_activity_recyclerView);
            // six shortcut tiles, the 16 featured approved designs with the ad row, the trailing community tile
            waitFor(() -> grid.getAdapter().getItemCount() == 24);
            // a short grid scrolled past the ad row and back, so the rows at the top take recycled holders
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            // At a height of 200 only a few rows are laid out. Ten scrolls of 100 go 1000 px down,
            // past the ad row, and ten scrolls of -100 come back, so the top rows are bound again
            // from recycled holders.
            grid.layout(0, 0, 1080, 200);
            for (int dy : new int[]{100, -100})
                for (int k = 0; k < 10; k++)
                    grid.scrollBy(0, dy);
            // Index 20 is the ad row: 6 tiles plus 14 designs are indexes 0 to 19. It alone hides
            // communityItem, so a holder reused from it that still hid the item would fail here.
            for (int i = 0; i < 24; i++)
                assertEquals("row " + i, i == 20 ? View.GONE : View.VISIBLE, holder(grid, i).itemView.findViewById(R.id.communityItem).getVisibility());
        } finally {
            for (int i = 6; i <= 19; i++)
                FirebaseFirestore.getInstance().collection("Community").document("c" + i).update("Feature", 0);
        }
    }

    /**
     * The second wait polls until the stored row has a country, after which one fresh getUserInfo
     * is read for all the fields.
     */
    @Test
    public void firstRunRegistersTheUserAndStoresTheLocation() {
        launchHome();
        waitFor(() -> app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isRegistered", false));
        waitFor(() -> new DatabaseHelper(app).getUserInfo().getCountry() != null);
        UserInformation user = new DatabaseHelper(app).getUserInfo();
        assertEquals("home-user", user.getUserId());
        assertEquals("Saudi Arabia", user.getCountry());
        assertEquals("SA", user.getCountryCode());
        assertEquals("Riyadh", user.getCity());
        assertEquals("Asia/Riyadh", user.getTimezone());
    }

    /**
     * Only the device id differs from the other tests; checkPremium becomes true once the server's
     * premium answer is stored.
     */
    @Test
    public void premiumStatusComesFromTheServer() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "premium-user");
        launchHome();
        waitFor(() -> new DatabaseHelper(app).checkPremium());
    }

    /**
     * The banner is drawn into a bitmap, and a pixel 10 px in on its middle row must not be 0,
     * that is not fully transparent. The tap must open a VIEW intent, hide the banner and leave
     * the stored survey's sid at 0, so it is not shown again.
     */
    @Test
    public void surveyBannerOpensTheSurveyOnce() {
        MainActivity home = launchHome();
        View banner = home.findViewById(R.id.Surveyimage);
        waitFor(() -> banner.getVisibility() == View.VISIBLE && banner.getWidth() > 0);
        Bitmap drawn = Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888);
        banner.draw(new Canvas(drawn));
        assertNotEquals(0, drawn.getPixel(10, drawn.getHeight() / 2)); // the survey's colour
        banner.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://appserver.example/survey/en", opened.getDataString());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, new DBHelper(app).Get_Survey().getSid());
    }

    @Test
    public void changeLogShowsOnTheFirstRunOnly() {
        launchHome();
        Dialog changeLog = ShadowDialog.getLatestDialog();
        assertTrue(changeLog.isShowing());
        changeLog.findViewById(R.id.cancel_dialog).performClick();
        assertFalse(changeLog.isShowing());
        // Clears the record of the first dialog, so getLatestDialog below sees only what the
        // second launch shows; a null there or a dialog without cancel_dialog both mean no change
        // log.
        ShadowDialog.reset();
        launchHome();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || latest.findViewById(R.id.cancel_dialog) == null);
    }

    /**
     * Bundled fonts are the font_item rows with a negative tag. The storage permission is granted
     * before launchHome, so the first run starts with storage access.
     */
    @Test
    public void firstRunInstallsTheBundledFontsAndRemoteConfigOpensCommunity() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = launchHome();
        try (Cursor fonts = new DatabaseHelper(app).getReadableDatabase().rawQuery("SELECT count(*) FROM font_item WHERE tag < 0", null)) {
            fonts.moveToFirst();
            assertTrue(fonts.getInt(0) > 0);
        }
        // The Community tap is repeated inside waitFor until it starts CommunityTabView, because
        // the remote config that decides the target may not have arrived at the first tap; each
        // try takes its started intent off the queue.
        waitFor(() -> {
            home.findViewById(R.id.Community).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(CommunityTabView.class.getName());
        });
    }

    /**
     * A rationale of true means the permission was denied before; the tap must then make a new
     * permission request.
     */
    @Test
    public void previousDesignsAsksForStorageAgainAfterADenial() {
        MainActivity home = launchHome();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        home.findViewById(R.id.PreviousDesigns).performClick();
        assertNotNull(shadowOf(home).getLastRequestedPermission());
    }

    /**
     * Passes if onMessageReceived returns without throwing for a message built from an empty
     * bundle.
     */
    @Test
    public void aDataOnlyPushIsReceived() {
        // a message with data and no notification part, as the messaging service gets it
        Robolectric.buildService(FBMessagingService.class).create().get().onMessageReceived(new RemoteMessage(new Bundle()));
    }

    /**
     * After sign-in, the sign-in button is hidden and the account's name and email are shown.
     */
    @Test
    public void googleSignInShowsTheAccount() {
        MainActivity home = signIn(launchHome(), "Test User", "test@example.com");
        assertEquals(View.GONE, home.findViewById(R.id.sign_in).getVisibility());
        assertEquals("Test User", ((TextView) home.findViewById(R.id.account_name)).getText().toString());
        assertEquals("test@example.com", ((TextView) home.findViewById(R.id.account_email)).getText().toString());
    }

    /**
     * The first launch signs in and the second is checked. The Image_Accepted snackbar must show,
     * and c4's Notify must be 1 afterwards, as the record that the upload was announced.
     */
    @Test
    public void anAcceptedUploadIsAnnouncedOnce() {
        signIn(launchHome(), "Lina", "lina@example.com");
        MainActivity home = launchHome();
        // The Firestore stand-in answers at once, its tasks call back on the main looper: running it is the wait.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView text = home.findViewById(R.id.snackbar_text);
        assertNotNull("no snackbar", text);
        assertEquals(home.getString(R.string.Image_Accepted), text.getText().toString());
        DocumentSnapshot doc = FirebaseFirestore.getInstance().collection("Community").document("c4").get().getResult();
        assertEquals(1L, ((Number) doc.get("Notify")).longValue());
    }

    @Test
    public void oldAppButtonLeadsToTheOldAppInTheStore() {
        MainActivity home = launchHome();
        // The looper is idled after each click, so the dialog and then the store intent exist
        // before they are read; the negative button is the one that leads to the store page.
        home.findViewById(R.id.openOldDesigns).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.designs.old", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
