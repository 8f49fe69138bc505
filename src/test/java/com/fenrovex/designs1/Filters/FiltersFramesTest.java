/*
 * Robolectric tests that drive the photo editor's tool row: colour filters and effects, filter
 * packs fetched through MORE into the filter database, frame packs, file downloads with checksum
 * checks, and locked packs that open a preview and then the payment screen. openEditor writes a
 * photo that is half one colour and half white and opens PhotoEditorActivity on it. Each test
 * finds the current panel in bottom_tools, taps rows with tapRow or TestSupport.click, then runs
 * the work that follows: idle() drains the main looper and awaitAsyncTasks waits for background
 * tasks, whose results are then posted back. The tests share the editor, the context and the
 * static FiltersTagFragment.imagePath and FilterItemAdapter.mProgressDialog.
 */
package com.fenrovex.designs1.Filters;

import static com.fenrovex.designs1.TestSupport.holder;
import static com.fenrovex.designs1.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
import com.fenrovex.designs1.Frames.FramePreview;
import com.fenrovex.designs1.MD5Checksum;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/** Frames, filters, and unlocking and previewing a locked filter pack, from the editor's tool row. */
@RunWith(RobolectricTestRunner.class)
public class FiltersFramesTest {

    /**
     * The RED filter's result on a white pixel and on a black pixel; effect tests compare against
     * these within assertClose's tolerance.
     */
    private static final int RED_ON_WHITE = Color.rgb(251, 180, 175), RED_ON_BLACK = Color.rgb(98, 27, 22);

    private Context context;
    private PhotoEditorActivity editor;

    @Before
    public void openEditor() throws IOException {
        // The server answers the pack lists, downloads, registration and purchases.
        TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        // A new device id per test: the server's users and purchases outlive a test.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "filters-" + UUID.randomUUID());
        // The left half is black, so (25,40) samples the coloured half and (75,40) the white half.
        editor = openEditor(Color.BLACK);
    }

    /** The editor on a photo whose left half is color and right half white (a PNG the test writes). */
    private PhotoEditorActivity openEditor(int color) throws IOException {
        // 100×80, with a rectangle 50 wide from x 0, so x below 50 is the colour and the rest
        // stays white.
        Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        new Canvas(photo).drawRect(0, 0, 50, 80, paint(color));
        // The colour in the file name means a second editor, as in
        // aNewPhotoStartsTheEffectsAfresh, writes its own file instead of overwriting the first.
        File png = new File(context.getCacheDir(), "photo" + color + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, PhotoEditorActivity.class)
                .putExtra("selectedImagePath", png.getAbsolutePath())
                .putExtra("EnterType", PhotoEditorActivity.Enter_type.Gallery);
        // setup() takes the activity through create, start and resume; idle() then runs what those
        // steps posted.
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void colourFilterTintsThePhotoAndCheckKeepsIt() {
        tapRow(openFilterTool(), 0);                        // FULL COLOR
        tapRow(panelList(R.id.tag_frame_recyclerView), 7); // RED
        // drawnPixel reads through the ImageView's colour filter: before check, the tint lives
        // only in the filter, not in the bitmap.
        assertEquals(RED_ON_WHITE, drawnPixel(75, 40));

        panel().getView().findViewById(R.id.check).performClick();
        idle();
        assertTrue(panel() instanceof FilterCategories);
        // After check, the tint is in the bitmap itself, the filter is cleared, and the result has
        // been written to imagePath.
        assertNull(editor.photoEditImageView.getColorFilter());
        assertEquals(RED_ON_WHITE, photo().getPixel(75, 40));
        assertTrue(new File(FiltersTagFragment.imagePath).exists());
    }

    @Test
    public void cancelAndMainGoBackToThePhoto() {
        tapRow(openFilterTool(), 0);                        // FULL COLOR
        tapRow(panelList(R.id.tag_frame_recyclerView), 7); // RED
        panel().getView().findViewById(R.id.cancel).performClick();
        idle();
        // Cancel takes the tint off, so the white half is white again.
        assertEquals(Color.WHITE, drawnPixel(75, 40));

        // FULL COLOR then RED again, this time checked.
        tapRow(panelList(R.id.tag_frame_recyclerView), 0);
        tapRow(panelList(R.id.tag_frame_recyclerView), 7);
        panel().getView().findViewById(R.id.check).performClick();
        idle();
        tapRow(panelList(R.id.tag_frame_recyclerView), 2); // MAIN
        // MAIN shows the photo as it was opened, not the checked red result: white on the right
        // and black on the left.
        assertEquals(Color.WHITE, drawnPixel(75, 40));
        assertEquals(Color.BLACK, drawnPixel(25, 40));
    }

    /**
     * Check saves the result, and the next effect starts from it. (On this host the effects leave
     * the picture as it is: the GPU ones through the GPUImage stand-in, Blur because RenderScript
     * has no driver here; so the saved colour shows the stacking.)
     */
    @Test
    public void effectStacksOnTheCheckedResult() {
        checkRed();
        tapRow(panelList(R.id.tag_frame_recyclerView), 1); // EFFECTS
        applyBlur();
        // The effect started from the checked red photo, so both halves still carry the red tint.
        assertClose(RED_ON_WHITE, photo().getPixel(75, 40));
        assertClose(RED_ON_BLACK, photo().getPixel(25, 40));
        // The width stays 100, so the effect did not rescale the picture.
        assertEquals(100, photo().getWidth());

        String first = FiltersTagFragment.imagePath;
        panel().getView().findViewById(R.id.check).performClick();
        idle();
        assertTrue(panel() instanceof FilterCategories);
        // A second check writes a new file, which still holds the red result.
        assertNotEquals(first, FiltersTagFragment.imagePath);
        assertClose(RED_ON_WHITE, BitmapFactory.decodeFile(FiltersTagFragment.imagePath).getPixel(75, 40));
    }

    @Test
    public void aNewPhotoStartsTheEffectsAfresh() throws IOException {
        checkRed();
        // A second editor on a blue photo; the checked red image from the first editor must not
        // carry over.
        editor = openEditor(Color.BLUE);
        tapRow(openFilterTool(), 1);                        // EFFECTS
        applyBlur();
        // BLUE on the left means the effect worked on the new photo, not on the earlier red
        // result.
        assertClose(Color.BLUE, photo().getPixel(25, 40));
    }

    /** Scrolled along and back before the previews decode: the recycled row now showing ORIGINAL gets no other effect's late preview. */
    @Test
    public void aRecycledEffectRowKeepsItsOwnPreview() {
        tapRow(openFilterTool(), 1);                        // EFFECTS
        RecyclerView effects = panelList(R.id.tag_frame_recyclerView);
        // Scrolling to 10 and back to 3 and 0 in a narrow layout recycles row views before any
        // preview has decoded.
        scrollNarrow(effects, 10);
        scrollNarrow(effects, 3);
        ImageView original = scrollNarrow(effects, 0).itemView.findViewById(R.id.filter_view);
        Drawable shown = original.getDrawable();
        runEffects();
        // The very same drawable object is still there, so no late preview landed on the reused
        // row.
        assertSame(shown, original.getDrawable());
    }

    /** BLUR on a photo whose file is gone: there is nothing to show, and the wait dialog closes. */
    @Test
    public void anEffectThatCannotDecodeClosesItsDialog() {
        tapRow(openFilterTool(), 1);                        // EFFECTS
        // The effects decode from this file; deleting it leaves BLUR with nothing to decode.
        assertTrue(new File(editor.filterImagePath).delete());
        tapRow(panelList(R.id.tag_frame_recyclerView), 1); // BLUR
        // The wait dialog shows as soon as BLUR is tapped, before any background work has run.
        assertTrue(editor.pd.isShowing());
        runEffects();
        assertFalse(editor.pd.isShowing());
    }

    @Test
    public void moreFetchesTheFilterPacksIntoDesignDb() {
        RecyclerView tags = openMore();
        FilterDatabaseAdapter db = new FilterDatabaseAdapter(context);
        List<Integer> ids = new ArrayList<>();
        for (FilterTag tag : db.get_All_Filter_tags())
            ids.add(tag.getId());
        // Pack 0 comes first, then the server's packs as stored: 10 before 9, so the list is not
        // sorted by id.
        assertEquals(List.of(0, 10, 9), ids);
        FilterTag cinema = db.get_tag_by_id(10);
        // The price is held in paid: Cinema costs 25.
        assertEquals(25.0, cinema.getPaid(), 0);
        assertEquals("filter_pack_10", cinema.getSku_id());
        ArrayList<FilterItem> items = db.get_Filter_tag(9);
        assertEquals(2, items.size());
        // Item paths follow filterPath: 91 lies in folder 9 as fi_91.png.
        assertEquals(filterPath(91), items.get(0).getPath());
        // The checksum is stored with the item, so a later download can be checked against it.
        assertEquals("82debf01634f68738216229364999f6c", items.get(0).getMd5());
        assertEquals(2, db.get_Filter_tag(10).size());

        // The paid pack shows its price, the free one its download-all button.
        assertEquals(View.VISIBLE, tagRow(tags, "Cinema").findViewById(R.id.price).getVisibility());
        assertEquals(View.GONE, tagRow(tags, "Vintage").findViewById(R.id.price).getVisibility());
        assertEquals(View.VISIBLE, tagRow(tags, "Vintage").findViewById(R.id.settings).getVisibility());
    }

    @Test
    public void answerUpdatesAndDeletesWhatAnEarlierAnswerStored() {
        // As an earlier answer left them: pack 9 under its old name with item 93, and pack 11.
        FilterDatabaseAdapter db = new FilterDatabaseAdapter(context);
        db.insert_tag(tag(9, "Old name", "2021-02-01 10:00:00"));
        db.insert_tag(tag(11, "Retired", "2021-02-01 14:00:00"));
        FilterItem item = new FilterItem(context);
        item.setId(93);
        item.setTag(9);
        item.setUrl("http://appserver.example/files/fi_93.png");
        item.setThumb_url("http://appserver.example/files/thumb_fi_9.png");
        item.setDate("2021-02-01 10:00:00");
        db.insert_item(item);

        // Fetching the packs renames 9, drops pack 11 and item 93 (not in this answer), and adds
        // 91 and 92.
        RecyclerView tags = openMore();
        assertEquals("Vintage", db.get_tag_by_id(9).getEn_name());
        assertFalse(db.is_tag_available(11));
        assertNull(tagRow(tags, "Retired"));
        assertFalse(db.is_item_available(93));
        assertTrue(db.is_item_available(91) && db.is_item_available(92));
    }

    @Test
    public void filterIsDownloadedAppliedAndCleared() throws Exception {
        RecyclerView items = openPack("Vintage");
        ImageView overlay = editor.findViewById(R.id.filter_image);
        // The first tap only downloads the file; no overlay is set yet.
        downloadFirstItem(items);
        assertNull(overlay.getDrawable());
        // The downloaded file matches the checksum stored at fetch time.
        assertEquals("82debf01634f68738216229364999f6c", MD5Checksum.getMD5Checksum(filterPath(91)));

        // A second tap on a row whose file is present applies it: the overlay shows exactly the
        // decoded file, and the preview button appears.
        click(items, 0, R.id.row_image_view_font_download);
        assertTrue(overlayBitmap(overlay).sameAs(BitmapFactory.decodeFile(filterPath(91))));
        assertEquals(View.VISIBLE, editor.previewBtn.getVisibility());

        panel().getView().findViewById(R.id.back_arrow).performClick();
        idle();
        // Row 0 of the categories is Clear, which removes the overlay.
        click(panelList(R.id.tag_frame_recyclerView), 0, R.id.frame_tag); // Clear
        assertNull(overlay.getDrawable());
    }

    @Test
    public void damagedFilterFileIsRefusedAndDeleted() throws IOException {
        RecyclerView items = openPack("Vintage");
        downloadFirstItem(items);
        // The file is replaced with other bytes, so its checksum no longer matches the stored one.
        try (OutputStream out = new FileOutputStream(filterPath(91))) {
            out.write("not the filter".getBytes());
        }
        click(items, 0, R.id.row_image_view_font_download);
        // The damaged file is refused with the Invalid_file toast, deleted so it can be downloaded
        // again, and nothing is shown.
        assertEquals(context.getString(R.string.Invalid_file), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(filterPath(91)).exists());
        assertNull(((ImageView) editor.findViewById(R.id.filter_image)).getDrawable());
    }

    /** Cancel tapped while the download runs (handled once it has written the file) leaves no file to pass for the filter. */
    @Test
    public void aCancelledDownloadLeavesNoFile() {
        RecyclerView items = openPack("Vintage");
        CountDownLatch held = new CountDownLatch(1);
        // A task blocked on the latch holds the one-at-a-time executor, so the download queued
        // behind it cannot start until Cancel has been tapped.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException ignored) {
            }
        });
        click(items, 0, R.id.row_image_view_font_download);
        // Cancel is tapped while the download is still waiting in the queue.
        FilterItemAdapter.mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        held.countDown();
        // Releasing the latch lets the download run; awaitAsyncTasks waits for it, and idle() runs
        // what it posts back.
        awaitAsyncTasks();
        idle();
        assertFalse(new File(filterPath(91)).exists());
    }

    @Test
    public void frameIsDownloadedAppliedAndCleared() {
        RecyclerView tags = openFrameTool();
        tagRow(tags, "Simple").findViewById(R.id.frame_tag).performClick();
        idle();
        RecyclerView items = panelList(R.id.recycle_image);
        // Frame items arrive asynchronously, so the test waits until both rows are listed.
        TestSupport.waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
        ImageView overlay = editor.findViewById(R.id.frame_image);
        downloadFirstItem(items);
        assertNull(overlay.getDrawable());

        click(items, 0, R.id.row_image_view_font_download);
        // framePath(31) is frame_item/3/fr_31.png, the file that the first tap downloaded.
        assertTrue(overlayBitmap(overlay).sameAs(BitmapFactory.decodeFile(framePath(31))));

        panel().getView().findViewById(R.id.back_arrow).performClick();
        idle();
        tagRow(panelList(R.id.tag_frame_recyclerView), "Clear").findViewById(R.id.frame_tag).performClick();
        idle();
        assertNull(overlay.getDrawable());
    }

    @Test
    public void lockedPacksOpenTheirPreviews() {
        tagRow(openFrameTool(), "Golden").findViewById(R.id.frame_tag).performClick();
        idle();
        // A locked pack does not open its items; it starts FramePreview with the pack's id 4.
        assertFalse(panel() instanceof com.fenrovex.designs1.Frames.FrameItemFragment);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(FramePreview.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("Tag", 0));
        FramePreview framePreview = Robolectric.buildActivity(FramePreview.class, intent).setup().get();
        assertEquals("Golden", ((TextView) framePreview.findViewById(R.id.preview_text)).getText().toString());
        RecyclerView frames = framePreview.findViewById(R.id.recycler_preview);
        TestSupport.waitFor(() -> frames.getAdapter().getItemCount() == 2);
        click(frames, 0, R.id.row_image_view_font_download);
        // Tapping a frame in the preview asks for payment instead of downloading.
        assertEquals(context.getString(R.string.payItem), ShadowToast.getTextOfLatestToast());
        framePreview.findViewById(R.id.buy).performClick();
        Intent buy = shadowOf(framePreview).getNextStartedActivity();
        assertEquals(PaymentManagerActivity.class.getName(), buy.getComponent().getClassName());
        // Buy starts the payment screen with the pack's id.
        assertEquals(4, buy.getIntExtra("id", 0));

        FilterPreview filterPreview = openFilterPreview();
        assertEquals("Cinema", ((TextView) filterPreview.findViewById(R.id.preview_text)).getText().toString());
        RecyclerView grid = filterPreview.findViewById(R.id.recycler_preview);
        assertEquals(2, grid.getAdapter().getItemCount());
        click(grid, 0, R.id.row_image_view_font_download);
        assertEquals(context.getString(R.string.payItem), ShadowToast.getTextOfLatestToast());
        // A tap in the locked filter preview downloads nothing.
        assertFalse(new File(filterPath(101)).exists());
    }

    @Test
    public void buyingAFilterPackUnlocksIt() {
        // MainActivity registers the user; the wait on isRegistered ensures the payment has a user
        // to charge.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isRegistered", false));

        FilterPreview preview = openFilterPreview();
        preview.findViewById(R.id.buy).performClick();
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(PaymentManagerActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the Filter type and pack 10.
        assertEquals(PaymentManagerActivity.Filter, intent.getIntExtra("type", 0));
        assertEquals(10, intent.getIntExtra("id", 0));
        PaymentManagerActivity payment = Robolectric.buildActivity(PaymentManagerActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> context.getString(R.string.paid_successfully)
                .equals(((TextView) payment.findViewById(R.id.notification_text)).getText().toString()));
        TextView balance = new TextView(context);
        PaymentManagerActivity.getCoins(balance, context);
        // The balance is read back from the server after the purchase and has to show 75.
        TestSupport.waitFor(() -> "75".equals(balance.getText().toString()));

        RecyclerView tags = panelList(R.id.tag_frame_recyclerView);
        // The editor's tag list, still open, now shows Cinema without a price.
        assertEquals(View.GONE, tagRow(tags, "Cinema").findViewById(R.id.price).getVisibility());
        tagRow(tags, "Cinema").findViewById(R.id.frame_tag).performClick();
        idle();
        // A bought pack opens its items in the panel instead of starting a preview.
        assertNull(shadowOf(editor).getNextStartedActivity());
        RecyclerView items = panelList(R.id.recycle_image);
        assertEquals(2, items.getAdapter().getItemCount());
        // Items of a bought pack carry no lock.
        assertEquals(View.GONE, holder(items, 0).itemView.findViewById(R.id.lock_frame).getVisibility());
    }

    /** FULL COLOR, RED, check: the photo tinted red for good, back on the categories. */
    private void checkRed() {
        tapRow(openFilterTool(), 0);
        tapRow(panelList(R.id.tag_frame_recyclerView), 7);
        panel().getView().findViewById(R.id.check).performClick();
        idle();
    }

    /** Taps BLUR in the effects panel; waits for the photo it gives (an AsyncTask started 50 ms after the tap). */
    private void applyBlur() {
        // The bitmap shown before the tap, kept so assertNotSame can prove that a new one replaced
        // it.
        Bitmap before = photo();
        tapRow(panelList(R.id.tag_frame_recyclerView), 1);
        // The tap posts the work 50 ms later; advancing the clock 50 ms starts the task,
        // awaitAsyncTasks waits for it, and idle() runs its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        awaitAsyncTasks();
        idle();
        assertNotSame(before, photo());
    }

    /** Runs the effects' previews: their 50 ms posts, their AsyncTasks, then what they post back. */
    private static void runEffects() {
        // The same three steps as in applyBlur: the 50 ms delay, the background tasks, then the
        // posts that bring results back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        awaitAsyncTasks();
        idle();
    }

    /** Scrolls the list, laid out three rows wide, to the row; its holder. */
    private static RecyclerView.ViewHolder scrollNarrow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Exactly 240 wide with a height spec of 0 (unspecified), then a layout, so the list binds
        // the rows around the position it was scrolled to.
        list.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 240, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Within what a JPEG of the picture keeps. */
    private static void assertClose(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each of red, green and blue may differ by 4 or less; alpha is not compared.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 4
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 4
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 4);
    }

    /** Filter tool, MORE, the locked pack Cinema: the preview it starts. */
    private FilterPreview openFilterPreview() {
        tagRow(openMore(), "Cinema").findViewById(R.id.frame_tag).performClick();
        idle();
        // The locked pack does not open its items; it starts a preview instead.
        assertFalse(panel() instanceof FilterItemFragment);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(FilterPreview.class.getName(), intent.getComponent().getClassName());
        assertEquals(10, intent.getIntExtra("Tag", 0));
        return Robolectric.buildActivity(FilterPreview.class, intent).setup().get();
    }

    /** Taps Filter in the tool row; the list of categories. */
    private RecyclerView openFilterTool() {
        click(editor.findViewById(R.id.tools_fragment_recycler), 6, R.id.theLayout);
        assertTrue(panel() instanceof FilterCategories);
        return panelList(R.id.tag_frame_recyclerView);
    }

    /** Filter tool, MORE; waits until the server's packs are listed. */
    private RecyclerView openMore() {
        // Row 3 of the categories is MORE.
        tapRow(openFilterTool(), 3);
        assertTrue(panel() instanceof FilterTagFragment);
        RecyclerView tags = panelList(R.id.tag_frame_recyclerView);
        // The packs come from the server, so the test waits until both are listed.
        TestSupport.waitFor(() -> tagRow(tags, "Cinema") != null && tagRow(tags, "Vintage") != null);
        return tags;
    }

    private RecyclerView openPack(String name) {
        tagRow(openMore(), name).findViewById(R.id.frame_tag).performClick();
        idle();
        assertTrue(panel() instanceof FilterItemFragment);
        RecyclerView items = panelList(R.id.recycle_image);
        // Both Vintage and Cinema hold two items.
        assertEquals(2, items.getAdapter().getItemCount());
        return items;
    }

    /** Taps Frame in the tool row; waits until the Firestore packs are listed. */
    private RecyclerView openFrameTool() {
        click(editor.findViewById(R.id.tools_fragment_recycler), 5, R.id.theLayout);
        RecyclerView tags = panelList(R.id.tag_frame_recyclerView);
        TestSupport.waitFor(() -> tagRow(tags, "Simple") != null && tagRow(tags, "Golden") != null);
        return tags;
    }

    /** The first tap on a row not yet on the device downloads its file. */
    private void downloadFirstItem(RecyclerView items) {
        click(items, 0, R.id.row_image_view_font_download);
        TestSupport.waitFor(() -> context.getString(R.string.file_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        // The done mark stays hidden after the download.
        assertEquals(View.GONE, holder(items, 0).itemView.findViewById(R.id.imageViewDownloadDone).getVisibility());
    }

    private FilterTag tag(int id, String name, String date) {
        FilterTag tag = new FilterTag(context);
        tag.setId(id);
        tag.setAr_name(name);
        tag.setEn_name(name);
        tag.setUrl("http://appserver.example/files/thumb_fi_9.png");
        tag.setDate(date);
        tag.setSku_id("");
        return tag;
    }

    private static String filterPath(int id) {
        // Integer division picks the folder: 91 gives /filter_item/9/fi_91.png under the parent of
        // the files directory.
        return RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/filter_item/" + id / 10 + "/fi_" + id + ".png";
    }

    private static String framePath(int id) {
        // The same layout for frames: 31 gives /frame_item/3/fr_31.png.
        return RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/frame_item/" + id / 10 + "/fr_" + id + ".png";
    }

    /** The panel on top of the editor's bottom tools. */
    private Fragment panel() {
        Fragment fragment = editor.getSupportFragmentManager().findFragmentById(R.id.bottom_tools);
        // Fails at once if no panel is on top, rather than with a later null pointer.
        assertNotNull(fragment);
        return fragment;
    }

    private RecyclerView panelList(int id) {
        return panel().getView().findViewById(id);
    }

    private Bitmap photo() {
        return ((BitmapDrawable) editor.photoEditImageView.getDrawable()).getBitmap();
    }

    /** The photo's pixel as drawn, through its colour filter. */
    private int drawnPixel(int x, int y) {
        // The photo is drawn shifted by -x and -y into a 1×1 bitmap, so its one pixel is (x,y)
        // after the colour filter; white at (75,40) under RED gives RED_ON_WHITE.
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(editor.photoEditImageView.getColorFilter());
        new Canvas(out).drawBitmap(photo(), -x, -y, paint);
        return out.getPixel(0, 0);
    }

    private static Bitmap overlayBitmap(ImageView overlay) {
        assertNotNull("no overlay", overlay.getDrawable());
        return ((BitmapDrawable) overlay.getDrawable()).getBitmap();
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }


    /** Lays the list out and returns the tag row named name, or null. */
    private static View tagRow(RecyclerView list, String name) {
        // The adapter is checked on each step because waitFor calls this before the list has an
        // adapter; in that case null is returned.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = holder(list, i);
            // Rows that are not laid out have no holder and are skipped.
            if (holder != null && name.contentEquals(((TextView) holder.itemView.findViewById(R.id.frame_tag_name)).getText()))
                return holder.itemView;
        }
        return null;
    }


    /** Taps the middle of a row, as a finger would (these lists listen to touches, not clicks). */
    private static void tapRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = holder(list, position);
        assertNotNull("no row " + position, holder);
        // The centre of the row in the list's own coordinates, where the touch listener expects
        // it.
        float x = holder.itemView.getX() + holder.itemView.getWidth() / 2f;
        float y = holder.itemView.getY() + holder.itemView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same place and time with no move in between, which reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Blocks until the AsyncTasks started so far have done their background work (they run one at a time, in order). */
    private static void awaitAsyncTasks() {
        // An empty task queued last: because the serial executor runs tasks in order, its
        // completion means every earlier task has finished.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        try {
            last.get();
        } catch (InterruptedException | ExecutionException e) {
            // Turns an interruption or failure into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}
