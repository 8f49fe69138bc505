package com.fenrovex.designs1.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Community.UploadService;
import com.fenrovex.designs1.Filters.FilterItem;
import com.fenrovex.designs1.Filters.FiltersTagFragment;
import com.fenrovex.designs1.Frames.FrameItem;
import com.fenrovex.designs1.PhotoEditorSDK.BrushDrawingView;
import com.fenrovex.designs1.PhotoEditorSDK.DrawableText;
import com.fenrovex.designs1.PhotoEditorSDK.PhotoEditorSDK;
import com.fenrovex.designs1.PhotoEditorSDK.StickerImageView;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.Text.CustomTextView;
import com.fenrovex.designs1.Text.TextToolsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The image editor. It is started with the extras "selectedImagePath" (the photo to edit) and
 * "EnterType" (an Enter_type value). The canvas holds the photo, a filter and a frame overlay, the
 * text and image elements (PhotoEditorSDK) and the brush layer; the tool panels are fragments in
 * R.id.bottom_tools, starting with ToolsFragment. "Save" writes the design to the Designs folder
 * and shares it with the community.
 */
public class PhotoEditorActivity extends AppCompatActivity {

    public static PhotoEditorActivity photoEditorActivity;
    public static PhotoEditorSDK photoEditorSDK;
    public static CustomTextView currentTextView;
    public static StickerImageView currentSticker;
    public static Typeface currentEditFont;
    /** The open bottom panel: 1 tag list, 2 item list, 3 sticker tags, 4 sticker items, 8 text. */
    public static int ActiveFragment;
    /** The last main tool chosen (MainToolsAdapter.MainToolsID). */
    public static int lastClicked;
    /** The photo as loaded, without filters. */
    public static Bitmap orgbitmap;
    public static boolean isMainImageEdited;

    private static final int GALLERY_REQUEST = 1;
    private static final int GALLERY_BACKGROUND_REQUEST = 2;
    private static final int CAMERA_REQUEST = 3;
    private static final int STORAGE_PERMISSION_REQUEST = 23;

    public FirebaseAnalytics mFirebaseAnalytics;
    public ImageView photoEditImageView;
    public ProgressDialog pd;
    public View confirmTools;
    public View previewBtn;
    /** The file of the photo shown, the source of the filter previews. */
    public String filterImagePath;
    public int preProcessingWidth, preProcessingHight;
    public boolean isBrush, Drawed, editDrawableText;
    public DrawableText currentDrawableText;

    private View canvas;
    private ImageView filterImageView, frameImageView;
    private onBackPressedListener onBackPressedListener;
    private String cameraImagePath;

    public interface onBackPressedListener {
        void onBackPressed();
    }

    /** Values of the "EnterType" extra: where the photo came from. */
    public static class Enter_type {
        public static final int Camera = 0;
        public static final int Gallery = 1;
        public static final int Background = 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        photoEditorActivity = this;
        currentTextView = null;
        currentSticker = null;
        isMainImageEdited = false;
        orgbitmap = null;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        canvas = findViewById(R.id.editor_canvas);
        photoEditImageView = findViewById(R.id.photo_edit_image);
        filterImageView = findViewById(R.id.filter_image);
        frameImageView = findViewById(R.id.frame_image);
        confirmTools = findViewById(R.id.confirm_tools);
        previewBtn = findViewById(R.id.preview_btn);
        photoEditorSDK = new PhotoEditorSDK(this, (FrameLayout) findViewById(R.id.elements_layer), (BrushDrawingView) findViewById(R.id.brush_drawing_view));

        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.hold_on));
        pd.setCanceledOnTouchOutside(false);

        setPhoto(getIntent().getStringExtra("selectedImagePath"));

        findViewById(R.id.confirm_delete).setOnClickListener(v -> photoEditorSDK.removeSelectedElement());
        findViewById(R.id.confirm_done).setOnClickListener(v -> {
            photoEditorSDK.disableSelection();
            editTextToolsDisable(2);
        });
        previewBtn.setOnClickListener(v -> saveDesign());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.bottom_tools, new ToolsFragment(), "ToolsFragment").commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    public void setOnBackPressedListener(onBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * The registered panel handles back while it is the panel on top (panels register again on
     * every back-stack change while their view exists, even once covered). Otherwise back closes
     * the top panel, and on the bare main strip ToolsFragment asks before leaving.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment top = fragmentManager.findFragmentById(R.id.bottom_tools);
        if (onBackPressedListener != null && onBackPressedListener == top) {
            onBackPressedListener.onBackPressed();
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else if (top instanceof onBackPressedListener) {
            ((onBackPressedListener) top).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /** Hides the confirm bar and ends the brush unless the paint tool is the one chosen. */
    public void editImageToolsDisable(int mode) {
        confirmTools.setVisibility(View.GONE);
        if (!isBrush) {
            updateBrushDrawingView(false);
        }
    }

    /** Closes the text tools strip and the text panels opened over it. */
    public void editTextToolsDisable(int mode) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("TextToolsFragment") != null) {
            fragmentManager.popBackStack("TextTools", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** Opens the text tools strip for the selected text. */
    public void editTextToolsEnable() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("TextToolsFragment") == null) {
            fragmentManager.beginTransaction().add(R.id.bottom_tools, new TextToolsFragment(), "TextToolsFragment")
                    .addToBackStack("TextTools").commitAllowingStateLoss();
        }
    }

    public void addText(String text, int colorCode, Typeface font) {
        photoEditorSDK.addText(text, colorCode, font);
    }

    public void updateText(String text, int colorCode, Typeface font, CustomTextView textView) {
        photoEditorSDK.updateText(text, colorCode, font, textView);
    }

    public void drawText(String text) {
        photoEditorSDK.addDrawableText(text);
    }

    public void updateBrushDrawingView(boolean brushDrawingMode) {
        photoEditorSDK.setBrushDrawingMode(brushDrawingMode);
        if (brushDrawingMode) {
            previewBtn.setVisibility(View.VISIBLE);
        }
    }

    /** Replaces the photo with the image file at path. */
    public void setBackground(String path) {
        if (setPhoto(path)) {
            previewBtn.setVisibility(View.VISIBLE);
        }
    }

    /** Draws the filter's image over the photo. */
    public void setFilter(FilterItem filterItem) {
        filterImageView.setImageBitmap(BitmapFactory.decodeFile(filterItem.getPath()));
        previewBtn.setVisibility(View.VISIBLE);
    }

    public void clearFilter() {
        filterImageView.setImageDrawable(null);
    }

    /** Draws the frame's image over the photo. */
    public void setFrame(FrameItem frameItem) {
        frameImageView.setImageBitmap(BitmapFactory.decodeFile(frameItem.getPath()));
        previewBtn.setVisibility(View.VISIBLE);
    }

    public void clearFrame() {
        frameImageView.setImageDrawable(null);
    }

    /** The "main" filter: the photo as loaded, without a colour filter. */
    public void updatePickFilterView() {
        photoEditImageView.clearColorFilter();
        if (orgbitmap != null) {
            photoEditImageView.setImageBitmap(orgbitmap);
        }
    }

    /** Picks an image to add to the canvas as an image element. */
    public void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY_REQUEST);
    }

    /** Picks an image to replace the photo. */
    public void openGalleryBackground() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY_BACKGROUND_REQUEST);
    }

    /** Takes a photo to replace the photo. */
    public void openCamera() {
        File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraImagePath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pd.isShowing()) {
            pd.dismiss();
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == GALLERY_REQUEST && data != null && data.getData() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(copyToFile(data.getData()));
            if (bitmap != null) {
                photoEditorSDK.addImage(bitmap);
            }
        } else if (requestCode == GALLERY_BACKGROUND_REQUEST && data != null && data.getData() != null) {
            setBackground(copyToFile(data.getData()));
        } else if (requestCode == CAMERA_REQUEST) {
            setBackground(cameraImagePath);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (result != null && result.getUri() != null) {
                // The crop was made from the whole design, so its elements and overlays go.
                photoEditorSDK.clearAll();
                clearFilter();
                clearFrame();
                setBackground(copyToFile(result.getUri()));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Asked for by "Add image"; the picker itself needs no storage permission.
        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            openGallery();
        }
    }

    /** Renders the design (the canvas) to a JPEG file in the cache and returns its path. */
    public String saveImage() {
        return saveImage(getCacheDir());
    }

    /**
     * Bakes the photo's colour filter into its bitmap, saves that to a JPEG file in the cache and
     * returns its path.
     */
    public String saveTempImage() {
        Bitmap source = drawableToBitmap(photoEditImageView.getDrawable());
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(photoEditImageView.getColorFilter());
        new Canvas(bitmap).drawBitmap(source, 0, 0, paint);
        photoEditImageView.clearColorFilter();
        photoEditImageView.setImageBitmap(bitmap);
        return writeJpeg(bitmap, getCacheDir(), "Temp_");
    }

    public static int convertDiptoPix(int dip, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return PhotoEditorSDK.drawableToBitmap(drawable);
    }

    /** Saves the design to the Designs folder, then shares it with the community (signed-in users). */
    private void saveDesign() {
        String path = saveImage(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Designs"));
        if (path == null) {
            return;
        }
        startService(new Intent(this, UploadService.class).putExtra("image", path));
        Toast.makeText(this, R.string.Save_done, Toast.LENGTH_SHORT).show();
    }

    private String saveImage(File directory) {
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return writeJpeg(bitmap, directory, "Design_");
    }

    private String writeJpeg(Bitmap bitmap, File directory, String prefix) {
        directory.mkdirs();
        File file = new File(directory, prefix + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Crashlytics.logException(e);
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /** Copies the image at uri (content or file) to a file in the cache; its path, or null. */
    private String copyToFile(Uri uri) {
        File file = new File(getCacheDir(), "Image_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    /** Shows the image file at path as the photo; false when it cannot be read. */
    private boolean setPhoto(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        orgbitmap = bitmap;
        filterImagePath = path;
        FiltersTagFragment.effected = false; // effects start again from the new photo
        photoEditImageView.clearColorFilter();
        photoEditImageView.setImageBitmap(bitmap);
        return true;
    }
}
