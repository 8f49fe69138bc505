/*
 * Robolectric tests that drive the editor activity through its bottom tab strip, buttons, dialogs
 * and touch events, and check each result by rendering the drawing surface into a bitmap and
 * comparing pixels. Every test starts with open(), which runs the activity's delayed start-up on
 * the paused main looper. tab() chooses a tab and hands back that tab's row of items.
 * pickFromGallery answers a pick request that an earlier click started, and the Gallery provider
 * serves the picture's path from the static Gallery.file that it set. canvas, changed and count
 * turn the surface into bitmaps and compare them.
 */
package com.fenrovex.designs1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** The old editor (SecondActivity), opened by its intent as the host opens any activity. */
@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {

    @Test
    public void opensOnABundledBackgroundThenTakesAnotherOrOneFromTheGallery() throws IOException {
        // %02d pads the index, so 1 opens backgrounds/background01.jpg and 49 opens
        // background49.jpg; a file that is missing or will not decode fails the test here.
        for (int i = 1; i <= 49; i++)   // the start picks any of them
            assertNotNull(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets()
                    .open(String.format("backgrounds/background%02d.jpg", i))));
        SecondActivity editor = open();
        ImageView back = editor.findViewById(R.id.imageView_back);
        assertNotNull(back.getDrawable());

        // Item position 5 of the backgrounds row is checked against background06.jpg, because
        // positions count from 0 and the asset names count from 1.
        tab(editor, 2).performItemClick(null, 5, 0);
        assertEquals(BitmapFactory.decodeStream(editor.getAssets().open("backgrounds/background06.jpg")).getPixel(1, 1),
                ((BitmapDrawable) back.getDrawable()).getBitmap().getPixel(1, 1));

        // The returned row is not used; choosing this tab must itself start the pick request that
        // pickFromGallery reads next.
        tab(editor, 1);
        pickFromGallery(editor, Color.MAGENTA);
        assertEquals(Color.MAGENTA, ((BitmapDrawable) back.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void textIsAddedEditedWithAnEmojiAndStyled() {
        SecondActivity editor = open();
        tab(editor, 0);
        editor.findViewById(R.id.button_new).performClick();
        EditText text = editor.findViewById(R.id.editText_text);
        text.setText("Hi");
        editor.findViewById(R.id.button_emo).performClick();
        GridView emojis = editor.findViewById(R.id.gridView_images);
        emojis.performItemClick(null, 0, 0);
        // A single tap on the first emoji must add exactly one ImageSpan anywhere in the text.
        assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
        // The snapshot is taken before pressing next, so changed() proves that the text reached
        // the surface.
        Bitmap before = canvas(editor);
        editor.findViewById(R.id.button_next).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.rel_main_edit).getVisibility());
        before = changed(editor, before);

        editor.findViewById(R.id.button_color).performClick();   // the picker opens at red
        // Accepting without moving the picker applies its starting colour, so sampled red pixels
        // must appear in the render.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        before = changed(editor, before);
        assertTrue(count(before, Color.RED) > 0);
        tab(editor, 3).performItemClick(null, 0, 0);   // a font of dfonts/; the text keeps its colour
        assertTrue(count(changed(editor, before), Color.RED) > 0);
        tab(editor, 0);
        // A new baseline is taken after the tab switch, so the next check measures only the shadow
        // dialog's effect.
        before = canvas(editor);
        editor.findViewById(R.id.button_shd).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        before = changed(editor, before);

        // each button opens its own slider (told by its range)
        for (int[] slider : new int[][]{{R.id.button_opacity, 100, 50}, {R.id.button_reflection, 255, 0},
                {R.id.button_size, 200, 20}, {R.id.button_space, 50, 30}}) {
            // Each row is a button id, the slider maximum it must open with, and a progress to
            // set; for example, the size button must open a slider with max 200, and setting 20
            // must change the render.
            editor.findViewById(slider[0]).performClick();
            // getLatestDialog returns the most recently shown dialog, so each pass reads the
            // slider that its own button just opened.
            SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.seekBar1);
            assertEquals(slider[1], bar.getMax());
            bar.setProgress(slider[2]);
            before = changed(editor, before);
        }
    }

    @Test
    public void editsGoToTheSelectedTextWithItsOwnSettings() {
        SecondActivity editor = open();
        tab(editor, 0);
        editor.findViewById(R.id.button_new).performClick();
        ((EditText) editor.findViewById(R.id.editText_text)).setText("Hi");
        editor.findViewById(R.id.button_next).performClick();
        editor.findViewById(R.id.button_size).performClick();   // the new text grows
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar1)).setProgress(200);
        View surface = editor.findViewById(R.id.surface);
        // The surface centre; with a surface 320 wide, x is 160 and the drag below ends at 480,
        // past the right edge.
        int x = surface.getWidth() / 2, y = surface.getHeight() / 2;
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));   // and is dragged away
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x + 2 * x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x + 2 * x, y, 0));
        Bitmap before = canvas(editor);
        // This count of sampled white pixels is the baseline that the recoloured text must match
        // in red.
        assertTrue(count(before, Color.WHITE) > 0);

        tap(surface, x, y);   // the first text is selected and recoloured: only its colour changes
        ShadowDialog.getLatestDialog().findViewById(R.id.button_movetofront).performClick();
        editor.findViewById(R.id.button_color).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the redraw work posted by the colour change before the surface is rendered
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        // The same number of sampled pixels turning from white to red shows that the text's size
        // and place stayed as they were.
        assertEquals(count(before, Color.WHITE), count(canvas(editor), Color.RED));
        tap(surface, x + 2 * x, y);   // the other text keeps its own
        // In a text's menu, button_crop opens editing, so the edit box must show that text's own
        // string.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_crop).performClick();
        assertEquals("Hi", ((TextView) editor.findViewById(R.id.editText_text)).getText().toString());
    }

    @Test
    public void stickersFiltersFramesAndTheObjectMenu() throws IOException {
        SecondActivity editor = open();
        // Position 1 of the stickers row is compared against sticker1.png, because position 0
        // starts a gallery pick instead.
        int red = BitmapFactory.decodeStream(editor.getAssets().open("stickers/sticker1.png")).getPixel(32, 32);
        AdapterView<?> stickers = tab(editor, 4);
        View surface = editor.findViewById(R.id.surface);
        int x = surface.getWidth() / 2, y = surface.getHeight() / 2;
        stickers.performItemClick(null, 1, 0);   // a red circle, drawn over the text at the centre
        assertEquals(red, canvas(editor).getPixel(x, y));
        // The blue gallery sticker lands on top of the red one at the centre.
        tab(editor, 4).performItemClick(null, 0, 0);   // and one from the gallery
        pickFromGallery(editor, Color.BLUE);
        assertEquals(Color.BLUE, canvas(editor).getPixel(x, y));

        tap(surface, x, y);   // the sticker's menu: no edit button; delete
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.button_crop).getVisibility());
        menu.findViewById(R.id.button_delet).performClick();
        // Deleting the top blue sticker uncovers the red one, so the centre pixel returns to the
        // reference colour.
        assertEquals(red, canvas(editor).getPixel(x, y));
        tap(surface, x, y);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_delet).performClick();
        // The second delete removes the red sticker, so something else now shows at the centre.
        assertFalse(red == canvas(editor).getPixel(x, y));

        tap(surface, x, y);   // the text's menu edits it
        // With both stickers gone, a tap at the centre hits the text, whose menu offers the edit
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_crop).performClick();
        assertEquals(Util.text, ((TextView) editor.findViewById(R.id.editText_text)).getText().toString());

        ImageView filter = editor.findViewById(R.id.imageView_filters);
        tab(editor, 5).performItemClick(null, 1, 0);
        assertNotNull(filter.getDrawable());
        editor.findViewById(R.id.button_options).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar1)).setProgress(100);
        assertEquals(100, filter.getImageAlpha());
        // Item 0 clears the filter but leaves a BitmapDrawable with a null bitmap, not an empty
        // ImageView.
        tab(editor, 5).performItemClick(null, 0, 0);
        assertNull(((BitmapDrawable) filter.getDrawable()).getBitmap());

        ImageView frame = editor.findViewById(R.id.imageView_frame);
        tab(editor, 6).performItemClick(null, 1, 0);
        assertNotNull(frame.getDrawable());
        tab(editor, 0);
        editor.findViewById(R.id.button_reset).performClick();
        assertNull(((ImageView) editor.findViewById(R.id.imageView_frame)).getDrawable());
        // after a reset the seven tabs work as before
        assertEquals(7, ((AdapterView<?>) editor.findViewById(R.id.gallery_secon_bottom)).getAdapter().getCount());
        // 49 matches the number of background assets that the first test decodes.
        assertEquals(49, tab(editor, 2).getAdapter().getCount());
        tab(editor, 5);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.button_options).getVisibility());
    }

    @Test
    public void savesToTheGallerySharesHelpsAndLeavesOnTheSecondBack() {
        SecondActivity editor = open();
        editor.findViewById(R.id.button_save).performClick();   // asks for storage first
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted in the shadow application, and the result is then delivered
        // with the request code the activity recorded, as if the user had allowed the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(shadowOf(editor).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(editor.getString(R.string.save_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // listFiles returns null when the folder does not exist, so a save that wrote nothing
        // fails here with a NullPointerException rather than an assertion.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Designs 2").listFiles();
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));

        editor.findViewById(R.id.button_share).performClick();
        // Sharing starts a chooser for result; the real share intent sits in its EXTRA_INTENT, and
        // the image's URI is in that intent's EXTRA_STREAM.
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        Uri sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(sent.getPath()).isFile());

        editor.findViewById(R.id.button_help).performClick();
        Intent help = shadowOf(editor).getNextStartedActivity();
        // Building HelpActivity from the recorded intent proves that the intent can start a screen
        // with content.
        Activity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertNotNull(helpScreen.getWindow().getDecorView().findViewById(android.R.id.content));

        // The first back press only shows the doubleback toast; the second finishes the activity,
        // and no second toast may appear.
        editor.onBackPressed();
        assertEquals(editor.getString(R.string.doubleback), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Opens the editor and lets its start (the posted set-up, the ads' "no fill", the opening dialog) run. */
    private static SecondActivity open() {
        SecondActivity editor = Robolectric.buildActivity(SecondActivity.class).setup().get();
        // The looper is paused under Robolectric, so idleFor moves its clock six seconds forward
        // and runs every task posted with a delay up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return editor;
    }

    /** Chooses a tab; returns the row of items it shows. */
    private static AdapterView<?> tab(SecondActivity editor, int position) {
        AdapterView<?> tabs = editor.findViewById(R.id.gallery_secon_bottom);
        tabs.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A tab's items are the first child of layout_botom; the method returns null when that
        // child is not an AdapterView, and callers leave the result unused in that case.
        View row = ((LinearLayout) editor.findViewById(R.id.layout_botom)).getChildAt(0);
        return row instanceof AdapterView ? (AdapterView<?>) row : null;
    }

    /** The gallery hands back a picture of one colour through the device's media store. */
    private static void pickFromGallery(SecondActivity editor, int color) {
        // This consumes the pick request that the caller's click started; if none was started, the
        // call fails before any assertion.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());   // the user's photos
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // This must be set before the provider is queried, because query reads it.
        Gallery.file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(Gallery.file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Registering under MediaStore.AUTHORITY routes the editor's queries on the returned
        // content URI to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(pick.intent.getData(), "1")));
    }

    /** The device's media store: the picked picture's file. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by the test and the provider; it is null until pickFromGallery sets it, and query
         * then throws.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI, projection or selection gets the same single row: the DATA column holding
            // the picture's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Always PNG, matching the format pickFromGallery writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point, 10 ms apart and with no move between them, make a
        // plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Bitmap canvas(SecondActivity editor) {
        View surface = editor.findViewById(R.id.surface);
        // The bitmap matches the surface's size; createBitmap throws when either side is zero, so
        // the surface must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Asserts that the design on the canvas changed since before; returns it as it is now. */
    private static Bitmap changed(SecondActivity editor, Bitmap before) {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap now = canvas(editor);
        // sameAs compares dimensions, config and every pixel, so any drawn change makes the two
        // bitmaps differ.
        assertFalse(now.sameAs(before));
        return now;
    }

    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        // Only every second column and row is sampled, about a quarter of the pixels; a 100 by 100
        // bitmap checks 2500.
        for (int x = 0; x < bitmap.getWidth(); x += 2)
            for (int y = 0; y < bitmap.getHeight(); y += 2)
                if (bitmap.getPixel(x, y) == color)
                    n++;
        return n;
    }
}
