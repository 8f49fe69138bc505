/*
 * Drives the photo editor's sticker tool under Robolectric against the API server from
 * stubserver.ApiServer. It covers listing packs, downloading and placing a sticker, the Recent
 * list, opening a locked pack's preview, and the format of stored pack dates under an Arabic
 * default locale. Each test gets a fresh editor opened on a gray PNG from startEditor.
 * openStickerTool and openPack click through the tool row and wait until the wanted rows are
 * bound. The static PhotoEditorActivity.currentSticker tells the tests when a sticker has been
 * placed and which one is selected, so each wait polls it through TestSupport.waitFor while
 * downloads finish on other threads.
 */
package com.fenrovex.designs1.Stickers;

import static com.fenrovex.designs1.TestSupport.waitFor;
import static com.fenrovex.designs1.TestSupport.row;
import static com.fenrovex.designs1.TestSupport.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/** Add a sticker and preview a locked sticker pack, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    /**
     * Built anew in startEditor for every test, so no canvas state carries over between tests.
     */
    private PhotoEditorActivity editor;

    @Before
    public void startEditor() throws Exception {
        // The server must be running before the activity is built, because everything the sticker
        // tool lists or downloads comes from it.
        stubserver.ApiServer.start();
        // A plain 200x150 gray image written as a PNG into the cache directory; the editor loads
        // it through the selectedImagePath extra.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class)
                .putExtra("selectedImagePath", file.getAbsolutePath())
                .putExtra("EnterType", PhotoEditorActivity.Enter_type.Gallery);
        // setup() takes the activity through create, start and resume; idle() then runs whatever
        // that posted to the main looper.
        editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        idle();
    }

    @Test
    public void packsAreListedFromTheStandIn() {
        // openStickerTool returns only after "Faces" is bound, so a null "Hearts" row here means
        // the server did not list it.
        RecyclerView tags = openStickerTool();
        assertNotNull(row(tags, R.id.sticker_tag_name, "Faces"));
        assertNotNull(row(tags, R.id.sticker_tag_name, "Hearts"));
    }

    @Test
    public void stickerIsDownloadedPlacedAndSelectable() throws Exception {
        RecyclerView items = openPack("Faces");
        // Row 0 of "Faces" is sticker 51; the click starts a download, so the test waits until the
        // sticker is actually placed.
        click(items, 0, R.id.sticker_item_image);
        waitFor(() -> PhotoEditorActivity.currentSticker != null);

        View sticker = PhotoEditorActivity.currentSticker;
        // The placed sticker must be a direct child of the editor's elements layer.
        assertSame(editor.findViewById(R.id.elements_layer), sticker.getParent());
        // The saved file must match the served st_51.png byte for byte; stickerPath(51) resolves
        // to folder 5, named from the id.
        assertArrayEquals(Files.readAllBytes(served("st_51.png")), Files.readAllBytes(Paths.get(stickerPath(51))));
        assertTrue(PhotoEditorActivity.currentSticker.getmBitmap().sameAs(BitmapFactory.decodeFile(stickerPath(51))));
        // The confirm bar is shown while a sticker is selected, and its Done button is used next.
        assertEquals(View.VISIBLE, editor.confirmTools.getVisibility());

        // Done clears the selection; a tap on the sticker selects it again.
        editor.findViewById(R.id.confirm_done).performClick();
        assertNull(PhotoEditorActivity.currentSticker);
        tap(sticker);
        assertSame(sticker, PhotoEditorActivity.currentSticker);
    }

    @Test
    public void usedStickerComesFirstInRecent() {
        RecyclerView items = openPack("Faces");
        // Row 1 of "Faces" is sticker 52, as the last assertion checks, so the Recent order cannot
        // simply follow the pack order.
        click(items, 1, R.id.sticker_item_image);
        waitFor(() -> PhotoEditorActivity.currentSticker != null);
        editor.findViewById(R.id.confirm_done).performClick();

        // Back leaves the pack's item list and returns to the tag list, where "Recent" should now
        // appear.
        editor.onBackPressed();
        idle();
        RecyclerView tags = editor.findViewById(R.id.tag_sticker_recyclerView);
        View recent = row(tags, R.id.sticker_tag_name, "Recent");
        assertNotNull("no Recent entry", recent);
        recent.findViewById(R.id.sticker_tag_relative).performClick();
        idle();
        RecyclerView recentItems = editor.findViewById(R.id.recycle_image_sticker);
        // Recent holds two items here, and row 0 must be the sticker that was just used.
        waitFor(() -> recentItems.getAdapter() != null && recentItems.getAdapter().getItemCount() == 2);
        click(recentItems, 0, R.id.sticker_item_image);
        waitFor(() -> PhotoEditorActivity.currentSticker != null);
        assertTrue(PhotoEditorActivity.currentSticker.getmBitmap().sameAs(BitmapFactory.decodeFile(stickerPath(52))));
    }

    @Test
    public void lockedPackOpensItsPreview() {
        RecyclerView tags = openStickerTool();
        // "Hearts" is locked, so clicking it opens StickerPreview for tag 6 instead of the item
        // fragment.
        row(tags, R.id.sticker_tag_name, "Hearts").findViewById(R.id.sticker_tag_relative).performClick();
        idle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("StickerItemFragment"));
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(StickerPreview.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, intent.getIntExtra("Tag", 0));

        // The preview is built from the exact intent the editor started, so its extras are the
        // ones checked above.
        StickerPreview preview = Robolectric.buildActivity(StickerPreview.class, intent).setup().get();
        assertEquals("Hearts", ((TextView) preview.findViewById(R.id.preview_text)).getText().toString());
        RecyclerView grid = preview.findViewById(R.id.recycler_preview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // Clicking an item of a locked pack shows the payItem toast and downloads nothing;
        // stickerPath(61) is checked under folder 6.
        click(grid, 0, R.id.row_image_view_font_download);
        assertEquals(preview.getString(R.string.payItem), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(stickerPath(61)).exists());
    }

    @Test
    public void packDatesAreStoredInLatinDigitsOnAnArabicDevice() {
        Locale device = Locale.getDefault();
        // The default locale stays Arabic only while the tags are fetched and stored, and is
        // restored in finally even if the wait fails.
        Locale.setDefault(new Locale("ar"));
        StickersDatabaseAdapter db = new StickersDatabaseAdapter(editor);
        try {
            click(editor.findViewById(R.id.tools_fragment_recycler), 4, R.id.theLayout);
            waitFor(() -> db.get_all_tags().size() == 2);
        } finally {
            Locale.setDefault(device);
        }
        // Java's \d matches only ASCII 0-9 unless UNICODE_CHARACTER_CLASS is set, so any date
        // written with Arabic-Indic digits fails this pattern and shows up in the message.
        try (Cursor dates = db.getReadableDatabase().rawQuery("SELECT date FROM sticker_tag", null)) {
            while (dates.moveToNext())
                assertTrue(dates.getString(0), dates.getString(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
    }

    /** Tool 4 of the editor's tool row; waits until the packs of the stand-in are listed. */
    private RecyclerView openStickerTool() {
        // Position 4 of the editor's tool row is the sticker tool.
        click(editor.findViewById(R.id.tools_fragment_recycler), 4, R.id.theLayout);
        RecyclerView tags = editor.findViewById(R.id.tag_sticker_recyclerView);
        waitFor(() -> row(tags, R.id.sticker_tag_name, "Faces") != null);
        return tags;
    }

    /**
     * Opens the named pack and waits until its item list is bound with two items; every pack used
     * by these tests has two.
     */
    private RecyclerView openPack(String name) {
        row(openStickerTool(), R.id.sticker_tag_name, name).findViewById(R.id.sticker_tag_relative).performClick();
        idle();
        RecyclerView items = editor.findViewById(R.id.recycle_image_sticker);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
        return items;
    }

    /** Where the app keeps sticker <id> of pack 5 or 6 (the file name of its URL). */
    private static String stickerPath(int id) {
        // id / 10 is integer division, so sticker 51 lands in folder 5 and 61 in folder 6; the
        // root is the app's data directory, the parent of files.
        return RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/sticker_item/" + id / 10 + "/st_" + id + ".png";
    }

    /** A file the stand-in server serves. */
    private static Path served(String name) {
        // The served files sit in a "files" directory next to the path given by the
        // stubs.firestore system property.
        return Paths.get(System.getProperty("stubs.firestore")).resolveSibling("files").resolve(name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static void tap(View view) {
        // Both events are sent straight to the view, so (5, 5) is in the view's own coordinates;
        // the up event comes 50 ms after the down.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }
}
