/*
 * Robolectric tests that drive the photo editor as a user reaches it: the home screen starts the
 * camera or the image picker, the test answers that request itself, and the editor intent that
 * follows is built into a PhotoEditorActivity. The tests then use the editor's tools by their
 * position in the tool row, add a text, paint, crop, add an image and save, and judge the outcome
 * mostly by pixels rendered from the editor canvas. Helpers make single-colour PNG bytes, send
 * taps through the window and idle the main looper after each step, because the editor's work runs
 * in posted tasks. Results of other activities are handed back with receiveResult on the request's
 * own intent.
 */
package com.fenrovex.designs1.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Community.UploadService;
import com.fenrovex.designs1.PhotoEditorSDK.StickerImageView;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.TestSupport;
import com.fenrovex.designs1.Text.CustomTextView;
import com.fenrovex.designs1.Text.TextActivity;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * A camera or gallery photo opens in the editor from the home screen, and the editor's own jobs on
 * that photo: add a text, paint, crop and add an image, save and upload.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    /**
     * Runs once before all tests, so every test in the class shares the one server.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * The canvas of a 120x90 blue picture must also be 120x90, so the canvas is sized to the
     * photo, and it must be blue at the centre, (60, 45). The tool row must show nine tools.
     */
    @Test
    public void cameraPhotoOpensInTheEditorWithItsTools() throws IOException {
        PhotoEditorActivity editor = fromCamera(picture(120, 90, Color.BLUE));
        RecyclerView tools = editor.findViewById(R.id.tools_fragment_recycler);
        assertTrue(tools.isShown());
        assertEquals(9, tools.getAdapter().getItemCount());
        Bitmap shown = canvas(editor);
        assertEquals(120, shown.getWidth());
        assertEquals(90, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(60, 45));
    }

    /**
     * The first editor opens from a readable camera photo. The second is given a path with no file
     * behind it, and tapping its tool 6 must not add FilterTagFragment.
     */
    @Test
    public void editorWhosePhotoCannotBeReadHasNoFilterSource() throws IOException {
        fromCamera(picture(120, 90, Color.BLUE));
        PhotoEditorActivity blank = editor(new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class)
                .putExtra("selectedImagePath", "/none.png"));
        tapTool(blank, 6);
        assertNull(blank.getSupportFragmentManager().findFragmentByTag("FilterTagFragment"));
    }

    @Test
    public void galleryPhotoOpensInTheEditor() throws IOException {
        // The photo is written to the public Pictures folder, where the test expects the picker's
        // first row to find it.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "holiday.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(picture(80, 60, Color.GREEN));
        }
        MainActivity home = TestSupport.launchHome();
        home.findViewById(R.id.openUserGallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The picker is built from the intent the home screen started; its row 0 is clicked, and
        // its result code and intent are handed back to the home screen as the result of that
        // request.
        Activity pick = Robolectric.buildActivity(ImagePickerActivity.class, picker.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        // Idling first lets the list fill, so child 0 exists before the click.
        idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(home).receiveResult(picker.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        // The editor must be started with the picked file's absolute path and the Gallery enter
        // type, and filterImagePath must then hold that same path.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), next.getStringExtra("selectedImagePath"));
        assertEquals(PhotoEditorActivity.Enter_type.Gallery, next.getIntExtra("EnterType", -1));
        PhotoEditorActivity editor = editor(next);
        assertEquals(photo.getAbsolutePath(), editor.filterImagePath);
        assertTrue(editor.findViewById(R.id.tools_fragment_recycler).isShown());
        // (40, 30) is the centre of the 80x60 photo.
        assertEquals(Color.GREEN, canvas(editor).getPixel(40, 30));
    }

    @Test
    public void textToolAddsTheTypedTextToTheCanvas() throws IOException {
        PhotoEditorActivity editor = fromCamera(picture(200, 150, Color.WHITE));
        // Tool 2 must start TextActivity in mode 0. Typing and pressing done must finish it, put
        // exactly one laid-out CustomTextView with the typed text into elements_layer, and show
        // the preview button.
        tapTool(editor, 2);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("Mode", -1));
        TextActivity text = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        ((EditText) text.findViewById(R.id.add_text_edit_text)).setText("Hello");
        text.findViewById(R.id.done).performClick();
        // Runs the posted work that adds the text before the layer is inspected.
        idle();

        assertTrue(text.isFinishing());
        ViewGroup elements = editor.findViewById(R.id.elements_layer);
        assertEquals(1, elements.getChildCount());
        CustomTextView added = (CustomTextView) elements.getChildAt(0);
        assertEquals("Hello", added.getText().toString());
        assertTrue(added.isShown() && added.getWidth() > 0);
        assertTrue(editor.previewBtn.isShown());
    }

    @Test
    public void addImageToolAddsAnImageThatCanBeSelected() throws IOException {
        PhotoEditorActivity editor = fromCamera(picture(200, 150, Color.WHITE));
        // The permission is granted before tool 8 is tapped, and 100 ms of looper time are run so
        // that any task delayed that long has made the GET_CONTENT request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapTool(editor, 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.IntentForResult get = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, get.intent.getAction());
        // The picked image is stored under cache/images and turned into a content Uri through the
        // provider whose authority is the package name plus ".provider", the kind of Uri a picking
        // app returns.
        File images = new File(editor.getCacheDir(), "images");
        images.mkdirs();
        File picked = new File(images, "logo.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(picture(40, 20, Color.RED));
        }
        Uri uri = FileProvider.getUriForFile(editor, editor.getPackageName() + ".provider", picked);
        shadowOf(editor).receiveResult(get.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();

        ViewGroup elements = editor.findViewById(R.id.elements_layer);
        StickerImageView image = (StickerImageView) elements.getChildAt(0);
        // A width of 40 shows the image came from the picked 40x20 file.
        assertEquals(40, image.getmBitmap().getWidth());
        // Pressing confirm_done deselects the image, so currentSticker is null; a tap on the image
        // must then select it again and show the confirm tools.
        editor.findViewById(R.id.confirm_done).performClick();
        assertNull(PhotoEditorActivity.currentSticker);
        tap(editor, image);
        assertSame(image, PhotoEditorActivity.currentSticker);
        assertTrue(editor.confirmTools.isShown());
    }

    @Test
    public void paintToolDrawsAStrokeOnTheCanvas() throws IOException {
        PhotoEditorActivity editor = fromCamera(picture(200, 150, Color.WHITE));
        Bitmap before = canvas(editor);
        // Tool 3 turns the brush on. One horizontal drag across the brush view at half its height,
        // 20 px in from each side and in window coordinates, follows.
        tapTool(editor, 3);
        View brush = editor.findViewById(R.id.brush_drawing_view);
        int[] at = new int[2];
        brush.getLocationInWindow(at);
        float y = at[1] + brush.getHeight() / 2f;
        View window = editor.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 20, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at[0] + brush.getWidth() - 20, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + brush.getWidth() - 20, y, 0));
        idle();

        Bitmap after = canvas(editor);
        // Rounds half the brush height to the pixel row the stroke was drawn on. That row must
        // turn from white at x 100, while row 10 stays white, so the stroke did not fill the whole
        // canvas.
        int middle = Math.round(brush.getHeight() / 2f);
        assertEquals(Color.WHITE, before.getPixel(100, middle));
        assertNotEquals(Color.WHITE, after.getPixel(100, middle));
        assertEquals(Color.WHITE, after.getPixel(100, 10));
    }

    @Test
    public void cropReplacesThePhotoWithTheChosenArea() throws IOException {
        PhotoEditorActivity editor = fromCamera(picture(200, 150, Color.WHITE));
        tapTool(editor, 7);
        // Runs 200 ms of looper time, so any task delayed that long has started the crop activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult cropIntent = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropIntent.intent.getComponent().getClassName());
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent.intent).setup().get();
        idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        View cropView = root.getChildAt(0);
        // the design (200x150) is shown fitted and centred; drag its top-left corner to the middle
        float scale = Math.min(cropView.getWidth() / 200f, cropView.getHeight() / 150f);
        float left = (cropView.getWidth() - 200 * scale) / 2, top = (cropView.getHeight() - 150 * scale) / 2;
        long now = SystemClock.uptimeMillis();
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left, top, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, left + 100 * scale, top + 75 * scale, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, left + 100 * scale, top + 75 * scale, 0));
        // The second child of the crop root is taken as the confirm button, which must finish the
        // crop activity with a result.
        root.getChildAt(1).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(editor).receiveResult(cropIntent.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();

        // The kept area is the lower-right quarter, 200 - 100 by 150 - 75, and the progress dialog
        // must be closed once the result is applied.
        assertEquals(100, PhotoEditorActivity.orgbitmap.getWidth());
        assertEquals(75, PhotoEditorActivity.orgbitmap.getHeight());
        assertFalse(editor.pd.isShowing());
    }

    @Test
    public void saveWritesTheDesignAndStartsItsUpload() throws IOException {
        PhotoEditorActivity editor = fromCamera(picture(120, 90, Color.BLUE));
        // The preview button must be shown after tool 3 is tapped; pressing it saves the design
        // and starts UploadService with the file path in the extra "image".
        tapTool(editor, 3);
        assertTrue(editor.previewBtn.isShown());
        editor.previewBtn.performClick();

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        File design = new File(upload.getStringExtra("image"));
        // The file must sit in a Designs folder under the app's external Pictures folder.
        assertEquals(new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Designs"), design.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(design.getPath());
        assertEquals(120, saved.getWidth());
        assertEquals(90, saved.getHeight());
        // The saved picture must keep its 120x90 size, and its centre must stay nearly pure blue,
        // with blue above 240 and red below 15.
        assertTrue(Color.blue(saved.getPixel(60, 45)) > 240 && Color.red(saved.getPixel(60, 45)) < 15);
    }

    // ---------- the way in: home screen → camera → editor ----------


    /** Home → camera button → the camera writes the picture to the file it was given → the editor. */
    private static PhotoEditorActivity fromCamera(byte[] picture) throws IOException {
        MainActivity home = TestSupport.launchHome();
        home.findViewById(R.id.openUserCamera).performClick();
        // The camera intent carries the output Uri in EXTRA_OUTPUT.
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the picture into that Uri itself, then returns RESULT_OK with no data
        // intent, since the picture is already in place.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            out.write(picture);
        }
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The editor must be started with the Camera enter type, and filterImagePath must equal
        // the path it was given.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PhotoEditorActivity.Enter_type.Camera, next.getIntExtra("EnterType", -1));
        PhotoEditorActivity editor = editor(next);
        assertEquals(next.getStringExtra("selectedImagePath"), editor.filterImagePath);
        return editor;
    }

    private static PhotoEditorActivity editor(Intent intent) {
        // setup runs the activity up to resumed; idling then runs the tasks it posted, so the
        // canvas is laid out before it is used.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /**
     * Encodes a bitmap of one colour as PNG; PNG is lossless, so decoding gives back the exact
     * colour.
     */
    private static byte[] picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** Taps the main tool at position in the editor's tool row. */
    private static void tapTool(PhotoEditorActivity editor, int position) {
        // Scrolls first because a RecyclerView holds holders only for rows it has laid out;
        // findViewHolderForAdapterPosition returns null otherwise, and the assert names the
        // position.
        RecyclerView tools = editor.findViewById(R.id.tools_fragment_recycler);
        tools.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder row = tools.findViewHolderForAdapterPosition(position);
        assertNotNull("tool " + position + " not shown", row);
        // Taps through the window, so the tool row gets touch events as from a finger, which a
        // click call would not produce.
        tap(editor, row.itemView);
    }

    /** A finger down and up on the middle of view, through the window. */
    private static void tap(Activity activity, View view) {
        // getLocationInWindow gives window coordinates, the same ones the decor view uses for its
        // events; the tap aims at the view's centre.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Down and up use the same time and point, so the gesture is a tap with no movement.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** What the editor's canvas (photo, overlays, elements, strokes) shows. */
    private static Bitmap canvas(PhotoEditorActivity editor) {
        // The bitmap has the canvas view's size, so the canvas must already be laid out:
        // Bitmap.createBitmap throws for a width or height of 0.
        View canvas = editor.findViewById(R.id.editor_canvas);
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the view with all of its children, so photo, overlays, elements and strokes
        // all land in the bitmap.
        canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void idle() {
        // Runs every task that is due now on the main looper, but not delayed ones; tests that
        // wait for delayed work use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
