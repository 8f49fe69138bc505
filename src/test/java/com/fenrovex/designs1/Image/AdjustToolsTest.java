/*
 * Drives the photo editor's Adjust strip under Robolectric and checks what each image tool does to
 * the pixels. Each test starts from an editor opened on a 100×80 PNG filled with PHOTO_COLOR. It
 * taps Adjust and then one tool row by position, asserting that the row shows the expected label,
 * and then moves that tool's seek bar or presses its buttons. Colour filters are checked by
 * drawing one pixel through the view's filter. Bitmap changes are read from the photo drawable at
 * (50, 40), the photo's centre. Stickers go through the static photoEditorSDK and currentSticker,
 * so those statics are shared with the activity under test.
 */
package com.fenrovex.designs1.Image;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.xw.repo.BubbleSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Adjust tools change the photo or the selected sticker as their values say. */
@RunWith(RobolectricTestRunner.class)
public class AdjustToolsTest {

    /**
     * The three channels differ, so filters that treat red, green and blue differently give
     * telling results; for example, a blue tint keeps only the 50 of blue.
     */
    private static final int PHOTO_COLOR = Color.rgb(200, 100, 50);

    private PhotoEditorActivity activity;

    @Before
    public void openEditor() throws IOException {
        // The PNG is written to the cache dir so the editor can load it from the absolute path
        // passed in the intent.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(png)) {
            solid(100, 80, PHOTO_COLOR).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class)
                .putExtra("selectedImagePath", png.getAbsolutePath())
                .putExtra("EnterType", PhotoEditorActivity.Enter_type.Gallery);
        // setup() runs create, start, resume and visible, so the editor's views and fragments
        // exist; idle() then runs what their setup posted.
        activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        idle();
    }

    @Test
    public void colourTintsThePhotoWithTheChosenHue() {
        // Position 0 is the colour tool and 240 is the hue of blue on a 0–360 wheel. The expected
        // results match multiplying each channel by pure blue: white becomes blue, and (200, 100,
        // 50) becomes (0, 0, 50).
        openTool(0, R.string.image_color, "ColorImageFragment").setProgress(240);
        assertEquals(Color.BLUE, filtered(activity.photoEditImageView, Color.WHITE));
        assertEquals(Color.rgb(0, 0, 50), filtered(activity.photoEditImageView, PHOTO_COLOR));
    }

    @Test
    public void opacitySetsTheAlphaOfTheSelectedStickerOnly() {
        // Adding the sticker selects it, which gives the opacity tool a target; progress 60 goes
        // straight to the sticker's image alpha while the photo keeps 255.
        ImageView sticker = addSticker();
        openTool(1, R.string.image_opacity, "ImageOpacityFragment").setProgress(60);
        assertEquals(60, sticker.getImageAlpha());
        assertEquals(255, activity.photoEditImageView.getImageAlpha());
    }

    @Test
    public void backClosesThePanelThenTheStripAsItsArrowDoes() {
        addSticker();
        openTool(1, R.string.image_opacity, "ImageOpacityFragment");
        // The first back only closes the opacity panel, so the sticker is still selected after it.
        activity.onBackPressed();
        idle();
        assertNotNull(PhotoEditorActivity.currentSticker);
        activity.onBackPressed();   // the strip takes it again and drops the selection
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("adjustmentFragment"));
        assertNull(PhotoEditorActivity.currentSticker);
    }

    @Test
    public void hueRotatesThePhotoColours() {
        BubbleSeekBar seekBar = openTool(2, R.string.image_hue, "ImageHueFragment");
        // Rotating by 120 moves pure red towards green and -120 moves it towards blue, with bounds
        // that allow rounding; at 0 the colour must come back exactly.
        seekBar.setProgress(120);
        int red = filtered(activity.photoEditImageView, Color.RED);
        assertTrue(Integer.toHexString(red), Color.green(red) > 100 && Color.red(red) < 10 && Color.blue(red) < 10);
        seekBar.setProgress(-120);
        red = filtered(activity.photoEditImageView, Color.RED);
        assertTrue(Integer.toHexString(red), Color.blue(red) > 250 && Color.red(red) < 10);
        seekBar.setProgress(0);
        assertEquals(PHOTO_COLOR, filtered(activity.photoEditImageView, PHOTO_COLOR));
    }

    @Test
    public void saturationZeroTurnsTheStickerGrey() {
        ImageView sticker = addSticker();
        // Saturation 0 must give equal channels on the sticker while the photo gets no colour
        // filter at all.
        openTool(3, R.string.image_saturation, "ImageSaturationFragment").setProgress(0);
        int grey = filtered(sticker, PHOTO_COLOR);
        assertTrue(Integer.toHexString(grey), Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        assertNull(activity.photoEditImageView.getColorFilter());
    }

    @Test
    public void brightnessAddsToThePhotoAndDoneClosesThePanel() {
        // Progress 300 is expected to add 50 to each channel: 200+50, 100+50 and 50+50 give (250,
        // 150, 100).
        openTool(4, R.string.image_brightness, "ImageBrightnessFragment").setProgress(300);
        assertEquals(Color.rgb(250, 150, 100), filtered(activity.photoEditImageView, PHOTO_COLOR));
        assertTrue(PhotoEditorActivity.isMainImageEdited);
        // Done must remove only this panel and leave the Adjust strip in place.
        panel("ImageBrightnessFragment").getView().findViewById(R.id.done).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ImageBrightnessFragment"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("adjustmentFragment"));
    }

    @Test
    public void rgbApplyReplacesThePhotoBitmap() {
        // Kept to show that Apply puts a new Bitmap object on the view rather than changing this
        // one.
        Bitmap before = photoBitmap();
        // Position 5 opens a dialog instead of a bottom panel, so it is found through
        // ShadowDialog.
        tapAdjustTool(5, R.string.image_rgb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((BubbleSeekBar) dialog.findViewById(R.id.seekBarR)).setProgress(0);
        dialog.findViewById(R.id.apply).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNotSame(before, photoBitmap());
        // With red at 0, the (200, 100, 50) pixel keeps its green 100 and blue 50.
        assertEquals(Color.rgb(0, 100, 50), photoBitmap().getPixel(50, 40));
    }

    @Test
    public void rgbApplyWithNoBarMovedKeepsThePhoto() {
        tapAdjustTool(5, R.string.image_rgb);
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
        assertEquals(PHOTO_COLOR, photoBitmap().getPixel(50, 40));
    }

    @Test
    public void rgbEachMoveRendersTheSourceAlone() {
        // Alpha is moved before red, and the applied result must carry both changes: alpha within
        // 1 of 128 to allow for rounding, and red exactly 0.
        tapAdjustTool(5, R.string.image_rgb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((BubbleSeekBar) dialog.findViewById(R.id.seekBarA)).setProgress(64);   // half transparent
        ((BubbleSeekBar) dialog.findViewById(R.id.seekBarR)).setProgress(0);
        dialog.findViewById(R.id.apply).performClick();
        int pixel = photoBitmap().getPixel(50, 40);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.alpha(pixel) - 128) <= 1 && Color.red(pixel) == 0);
    }

    @Test
    public void eraseClearsTheTouchedPixelsOfThePhoto() {
        Activity erase = openEraser();
        // A stroke at the middle of the erase view must clear the photo's centre to alpha 0 but
        // leave the corner pixel (2, 2) untouched.
        touchCentre(erase.findViewById(R.id.my_costum_view));
        erase.findViewById(R.id.do_erase).performClick();
        assertTrue(erase.isFinishing());
        assertEquals(0, Color.alpha(photoBitmap().getPixel(50, 40)));
        assertEquals(PHOTO_COLOR, photoBitmap().getPixel(2, 2));
    }

    @Test
    public void eraseCancelKeepsThePhoto() {
        // Cancel must keep the very same Bitmap object, not just equal pixels.
        Bitmap before = photoBitmap();
        Activity erase = openEraser();
        touchCentre(erase.findViewById(R.id.my_costum_view));
        erase.findViewById(R.id.cancel_erase).performClick();
        assertTrue(erase.isFinishing());
        assertSame(before, photoBitmap());
        assertEquals(PHOTO_COLOR, photoBitmap().getPixel(50, 40));
    }

    /** Taps Adjust in the main strip, then the image tool at position, which must show label. */
    private void tapAdjustTool(int position, int label) {
        // Row 1 of the main tools strip is Adjust, which shows image_tools_recycler.
        tapRow(activity.findViewById(R.id.tools_fragment_recycler), 1);
        View row = tapRow(activity.findViewById(R.id.image_tools_recycler), position);
        assertEquals(activity.getString(label), ((TextView) row.findViewById(R.id.upper_items_textView)).getText().toString());
    }

    /**
     * Returns the seek bar of the panel tagged tag, after panel() has checked that this panel is
     * the fragment in bottom_tools.
     */
    private BubbleSeekBar openTool(int position, int label, String tag) {
        tapAdjustTool(position, label);
        return panel(tag).getView().findViewById(R.id.seekBar);
    }

    private Fragment panel(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not open", fragment);
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.bottom_tools));
        return fragment;
    }

    /**
     * Robolectric records started activities instead of running them. The intent is therefore
     * checked for the ERASE action, resolved through the manifest to EraseImageParts, and then
     * built by hand.
     */
    private Activity openEraser() {
        tapAdjustTool(6, R.string.image_erase);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.ERASE", intent.getAction());
        ResolveInfo resolved = activity.getPackageManager().resolveActivity(intent, 0);
        assertEquals(EraseImageParts.class.getName(), resolved.activityInfo.name);
        Activity erase = Robolectric.buildActivity(EraseImageParts.class, intent).setup().get();
        idle();
        return erase;
    }

    /**
     * Adds a 30×30 sticker of PHOTO_COLOR, which the SDK must make the current sticker.
     */
    private ImageView addSticker() {
        PhotoEditorActivity.photoEditorSDK.addImage(solid(30, 30, PHOTO_COLOR));
        idle();
        assertNotNull(PhotoEditorActivity.currentSticker);
        return PhotoEditorActivity.currentSticker;
    }

    private Bitmap photoBitmap() {
        return ((BitmapDrawable) activity.photoEditImageView.getDrawable()).getBitmap();
    }

    /** A finger down, a small move and up at the middle of view. */
    private static void touchCentre(View view) {
        // Coordinates are in the view's own space, and the view must be laid out or the centre
        // would be (0, 0).
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        assertTrue("not laid out", x > 0 && y > 0);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 2-pixel move gives the gesture a path before the finger lifts; all three events
        // share one timestamp.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 2, y, 0));
        idle();
    }

    /** Scrolls the row into view and taps its middle, as a finger would; the row tapped. */
    private static View tapRow(RecyclerView recyclerView, int position) {
        assertNotNull(recyclerView);
        // Scrolling and idling let the RecyclerView lay the row out, so a view holder exists for
        // position.
        recyclerView.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", holder);
        // getX and getY are the row's offset inside the RecyclerView, so adding half the row's
        // size gives its centre in the coordinates that dispatchTouchEvent expects.
        float x = holder.itemView.getX() + holder.itemView.getWidth() / 2f;
        float y = holder.itemView.getY() + holder.itemView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        return holder.itemView;
    }

    /** The colour a pixel of color takes when view's colour filter draws it. */
    private static int filtered(ImageView view, int color) {
        ColorFilter filter = view.getColorFilter();
        assertNotNull("no colour filter", filter);
        // Draws a 1×1 bitmap of color through the filter into a fresh ARGB_8888 bitmap, so the
        // pixel read back is the filtered colour; white through the blue tint reads back as blue.
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(out).drawBitmap(solid(1, 1, color), 0, 0, paint);
        return out.getPixel(0, 0);
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work is done before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
