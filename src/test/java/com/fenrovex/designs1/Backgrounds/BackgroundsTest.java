/*
 * Drives the background feature through Robolectric. The home screen lists packs, and opening a
 * pack starts BackgroundItemActivity. Tapping an item there downloads it, and a second tap opens
 * PhotoEditorActivity with it; the editor's own background tool repeats this flow. Every test
 * starts the API server first, then builds each started activity by hand from the intent
 * Robolectric recorded. Downloads are checked by MD5 at the path itemPath derives.
 * servedByACutOffConnection rewrites an item's URL in the DBHelper database so that a local socket
 * serves a truncated reply, which only works after the pack has been opened once and its items
 * stored.
 */
package com.fenrovex.designs1.Backgrounds;

import static com.fenrovex.designs1.TestSupport.waitFor;
import static com.fenrovex.designs1.TestSupport.row;
import static com.fenrovex.designs1.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.MD5Checksum;
import com.fenrovex.designs1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Background packs on the home screen, download one / download all, change the editor's
 * background and preview a locked pack, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundsTest {

    @Before
    public void startServer() {
        // Runs before every test; the pack names and item counts the tests expect, such as
        // "Nature" with two items, come from this server's answers.
        stubserver.ApiServer.start();
    }

    @Test
    public void packsAreListedFromTheStandIn() {
        // openHome has already waited for the Nature row, so by now the list has loaded and these
        // rows can be looked up directly.
        RecyclerView tags = openHome();
        assertNotNull(row(tags, R.id.tg_name, "Recent"));
        assertNotNull(row(tags, R.id.tg_name, "Colours"));
    }

    @Test
    public void itemIsDownloadedThenOpensInTheEditor() throws Exception {
        Activity items = openHomePack(openHome(), "Nature");
        RecyclerView grid = items.findViewById(R.id.recycle_image);
        // Item 0 of Nature is id 11, so its file is itemPath(11), e.g. <data
        // dir>/background_item/1/bg_11.png; the file_downloaded toast is the sign that the write
        // finished.
        click(grid, 0, R.id.row_image_view_font_download);
        waitFor(() -> items.getString(R.string.file_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        // Matching the expected MD5 proves the whole file was written, not just part of it.
        assertEquals("e0529cea8a8f21117d4efbbec851ac0a", MD5Checksum.getMD5Checksum(itemPath(11)));

        // With the file now present, the same button starts the editor instead of downloading
        // again.
        click(grid, 0, R.id.row_image_view_font_download);
        Intent intent = shadowOf(items).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PhotoEditorActivity.Enter_type.Background, intent.getIntExtra("EnterType", -1));
        // Robolectric only records started activities, so the editor is built from the recorded
        // intent to check what it loaded.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        assertEquals(itemPath(11), editor.filterImagePath);
        // orgbitmap is a static field of the editor; sameAs compares pixels with the file decoded
        // from disk.
        assertTrue(PhotoEditorActivity.orgbitmap.sameAs(BitmapFactory.decodeFile(itemPath(11))));
    }

    @Test
    public void downloadAllFetchesEveryItemOfThePack() throws Exception {
        RecyclerView tags = openHome();
        openHomePack(tags, "Nature");   // the pack's items are stored when it is first opened
        // The settings button opens a PopupMenu, and its click listener is called directly because
        // Robolectric does not render the menu for tapping.
        row(tags, R.id.tg_name, "Nature").findViewById(R.id.settings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_download_all));
        Dialog summary = ShadowDialog.getLatestDialog();
        // The summary dialog's tag_count shows "2", the number of Nature's items.
        assertEquals("2", ((TextView) summary.findViewById(R.id.tag_count)).getText().toString());
        summary.findViewById(R.id.download_all).performClick();
        // Clicking download_all replaces the summary with a progress dialog; it stops showing once
        // every item has been fetched.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("e0529cea8a8f21117d4efbbec851ac0a", MD5Checksum.getMD5Checksum(itemPath(11)));
        assertEquals("a73fdf5f5ddd7e7766acc95eb99a7afb", MD5Checksum.getMD5Checksum(itemPath(12)));
    }

    @Test
    public void fileWithWrongMd5IsRefused() throws Exception {
        Activity items = openHomePack(openHome(), "Nature");
        // A file with the wrong content is placed at the item's path, so the tap finds a file
        // whose MD5 does not match.
        new File(itemPath(11)).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(itemPath(11))) {
            out.write("not the picture".getBytes());
        }
        click(items.findViewById(R.id.recycle_image), 0, R.id.row_image_view_font_download);
        // The app answers with Invalid_file, starts no editor and deletes the bad file, as the
        // next two asserts check.
        assertEquals(items.getString(R.string.Invalid_file), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(items).getNextStartedActivity());
        assertFalse(new File(itemPath(11)).exists());
    }

    @Test
    public void downloadCutOffPartwayLeavesNoFile() throws Exception {
        RecyclerView tags = openHome();
        openHomePack(tags, "Nature");   // the pack's items are stored when it is first opened
        // This must come after the first opening, because the item's row only exists in DBHelper
        // once the pack has been opened; the pack is then opened again so its screen is built
        // after the URL changed.
        servedByACutOffConnection(11);
        Activity items = openHomePack(tags, "Nature");
        click(items.findViewById(R.id.recycle_image), 0, R.id.row_image_view_font_download);
        // The cut-off download must end with internet_error and must not leave its partial file
        // behind.
        waitFor(() -> items.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(itemPath(11)).exists());

        // The same item, tapped from the editor's background tool, must fail the same way.
        PhotoEditorActivity editor = startEditor();
        row(openBackgroundTool(editor), R.id.background_tag_name, "Nature").findViewById(R.id.background_tag).performClick();
        idle();
        RecyclerView grid = editor.findViewById(R.id.recycle_image);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // Resetting the toasts keeps the wait below from matching the internet_error toast left by
        // the home screen.
        ShadowToast.reset();
        click(grid, 0, R.id.background_imageView);
        waitFor(() -> editor.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(itemPath(11)).exists());
    }

    @Test
    public void editorDownloadAllEndsAfterItsWakeLockLapsed() throws Exception {
        PhotoEditorActivity editor = startEditor();
        RecyclerView tags = openBackgroundTool(editor);
        row(tags, R.id.background_tag_name, "Nature").findViewById(R.id.background_tag).performClick();
        idle();
        RecyclerView grid = editor.findViewById(R.id.recycle_image);
        // Two items in the grid means the pack's items are stored, which download-all needs.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);   // the pack's items are stored
        // Going back returns to the tag list, where the pack's settings button is reachable.
        editor.onBackPressed();
        idle();
        row(tags, R.id.background_tag_name, "Nature").findViewById(R.id.settings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_download_all));
        ShadowDialog.getLatestDialog().findViewById(R.id.download_all).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Robolectric's clock is moved past the wake lock's timeout; the download must still
        // finish and close the progress dialog.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));   // longer than the download's two-minute wake lock
        waitFor(() -> !progress.isShowing());
        // Item 12 is Nature's second item; its MD5 shows the download completed after the lapse.
        assertEquals("a73fdf5f5ddd7e7766acc95eb99a7afb", MD5Checksum.getMD5Checksum(itemPath(12)));
    }

    @Test
    public void lockedPackOpensItsPreview() {
        PhotoEditorActivity editor = startEditor();
        row(openBackgroundTool(editor), R.id.background_tag_name, "Colours").findViewById(R.id.background_tag).performClick();
        idle();
        // A locked pack opens no BackgroundItemFragment; it starts BackgroundPreview instead.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("BackgroundItemFragment"));
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(BackgroundPreview.class.getName(), intent.getComponent().getClassName());

        BackgroundPreview preview = Robolectric.buildActivity(BackgroundPreview.class, intent).setup().get();
        assertEquals("Colours", ((TextView) preview.findViewById(R.id.preview_text)).getText().toString());
        RecyclerView grid = preview.findViewById(R.id.recycler_preview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // Tapping a preview item of an unpaid pack only shows payItem and does not download; item
        // 21's file must stay absent.
        click(grid, 0, R.id.preview_image);
        assertEquals(preview.getString(R.string.payItem), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(itemPath(21)).exists());
    }

    @Test
    public void editorBackgroundIsChangedByAnItem() {
        PhotoEditorActivity editor = startEditor();
        row(openBackgroundTool(editor), R.id.background_tag_name, "Nature").findViewById(R.id.background_tag).performClick();
        idle();
        RecyclerView grid = editor.findViewById(R.id.recycle_image);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // Position 1 is item 12: the first tap downloads it and the second tap sets it as the
        // editor's background.
        click(grid, 1, R.id.background_imageView);
        waitFor(() -> editor.getString(R.string.file_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        click(grid, 1, R.id.background_imageView);
        assertEquals(itemPath(12), editor.filterImagePath);
        assertTrue(PhotoEditorActivity.orgbitmap.sameAs(BitmapFactory.decodeFile(itemPath(12))));
    }

    @Test
    public void editorBackgroundIsChangedByAColour() {
        PhotoEditorActivity editor = startEditor();
        // "Color" is a different tag from the "Colours" pack; it shows the colors_row of swatches
        // instead of a grid.
        row(openBackgroundTool(editor), R.id.background_tag_name, "Color").findViewById(R.id.background_tag).performClick();
        idle();
        LinearLayout colours = editor.findViewById(R.id.colors_row);
        // Child 2 of the swatch row is the blue_color_picker colour, as the pixel check below
        // expects.
        colours.getChildAt(2).performClick();
        Bitmap background = PhotoEditorActivity.orgbitmap;
        // The new background keeps the 200×150 size of the photo from startEditor, and its centre
        // pixel (100, 75) has the chosen colour.
        assertEquals(200, background.getWidth());
        assertEquals(150, background.getHeight());
        assertEquals(editor.getResources().getColor(R.color.blue_color_picker), background.getPixel(100, 75));
        assertEquals(View.VISIBLE, editor.previewBtn.getVisibility());
    }

    /** The home screen's background packs, once the stand-in's packs are listed. */
    private static RecyclerView openHome() {
        // Packs load asynchronously, so the helper waits for the Nature row before handing the
        // list out.
        Activity home = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        RecyclerView tags = home.findViewById(R.id.tg_bg_recyclerView);
        waitFor(() -> row(tags, R.id.tg_name, "Nature") != null);
        return tags;
    }

    /** Taps a pack on the home screen and starts the item screen it asks for. */
    private static Activity openHomePack(RecyclerView tags, String name) {
        row(tags, R.id.tg_name, name).findViewById(R.id.tg_background).performClick();
        // getNextStartedActivity removes the intent it returns, so each call consumes exactly one
        // started activity.
        Intent intent = shadowOf((Activity) tags.getContext()).getNextStartedActivity();
        Activity items = Robolectric.buildActivity(BackgroundItemActivity.class, intent).setup().get();
        RecyclerView grid = items.findViewById(R.id.recycle_image);
        // Every pack opened here has two items, so a count of 2 means the grid is filled.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        return items;
    }

    private static PhotoEditorActivity startEditor() {
        // A 200×150 grey PNG in the cache dir serves as the photo; the editor is started as if
        // that photo had been picked from the gallery.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // The checked exception is wrapped so that tests calling this helper do not need a
            // throws clause.
            throw new RuntimeException(e);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class)
                .putExtra("selectedImagePath", file.getAbsolutePath())
                .putExtra("EnterType", PhotoEditorActivity.Enter_type.Gallery);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        // Runs the work the editor posted during setup so its views are ready.
        idle();
        return editor;
    }

    /** Tool 0 of the editor's tool row, once the stand-in's packs are listed. */
    private static RecyclerView openBackgroundTool(PhotoEditorActivity editor) {
        // Tapping tool 0's theLayout opens the background tool, whose tag list is then awaited.
        click(editor.findViewById(R.id.tools_fragment_recycler), 0, R.id.theLayout);
        RecyclerView tags = editor.findViewById(R.id.tag_background_recyclerView);
        waitFor(() -> row(tags, R.id.background_tag_name, "Nature") != null);
        return tags;
    }

    /** Where the app keeps background item <id> (tag = id / 10; the file name of its URL). */
    private static String itemPath(int id) {
        // For id 12 the tag is 12 / 10 = 1, giving <parent of files
        // dir>/background_item/1/bg_12.png.
        return RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/background_item/" + id / 10 + "/bg_" + id + ".png";
    }

    /** Item <id> is from now on served by a server that resets the connection once part of the file is written. */
    private static void servedByACutOffConnection(int id) throws Exception {
        // Port 0 lets the system pick a free port; the socket has a backlog of 2 and binds to
        // loopback only.
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Each connection is served the same way until accept fails.
            while (true) {
                try (Socket socket = server.accept()) {
                    // The request is read once and never parsed; any request for any path gets the
                    // same reply.
                    socket.getInputStream().read(new byte[8192]);
                    // The reply announces 100000 bytes but sends only 5000 zero bytes, so the
                    // client can never complete the body.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    socket.getOutputStream().write(new byte[5000]);
                    // Waits until the app has written something to the item's file, so the reset
                    // arrives in the middle of the write.
                    while (new File(itemPath(id)).length() == 0)
                        Thread.sleep(10);
                    // A linger of 0 makes the close at the end of the try-with-resources send a
                    // reset instead of a normal end of stream.
                    socket.setSoLinger(true, 0);
                } catch (Exception e) {
                    // Any failure, including the server socket closing, ends the thread.
                    return;
                }
            }
        });
        // As a daemon, the thread does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // The item is looked up by its tag id / 10 and stored back through insert_items with its
        // URL pointing at the local server.
        for (BackgroundItem item : db.get_items_by_tag(id / 10))
            if (item.getId() == id) {
                item.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/bg_" + id + ".png");
                db.insert_items(new ArrayList<>(Collections.singletonList(item)));
            }
    }

    private static void idle() {
        // Runs every task queued on the main looper so posted UI work takes effect before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
