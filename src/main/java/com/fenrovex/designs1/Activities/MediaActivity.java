/*
 * Subclasses start a capture with startCameraActivity, which fixes selectedImagePath before the
 * camera runs. Every result comes back to onActivityResult, which routes it by request code. A
 * successful camera or picker result leaves the chosen file's path in selectedImagePath and then
 * calls onPhotoTaken, where subclasses read it.
 */
package com.fenrovex.designs1.Activities;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.nguyenhoanglam.imagepicker.model.Config;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;

/*
    Base of the home screen: takes a photo with the camera or gets one from the image picker,
    and hands its path on through onPhotoTaken(). The Google sign-in result comes back here too.
 */
public abstract class MediaActivity extends AppCompatActivity {
    static final int CAMERA_REQUEST = 101;
    static final int GALLERY_REQUEST = 100;
    /**
     * Set before the camera starts, so it already names the output file when the result arrives;
     * for picker results it holds the first picked image's path.
     */
    protected String selectedImagePath;

    protected abstract void onPhotoTaken();

    protected void startCameraActivity() {
        // The millisecond timestamp gives each capture its own file, and mkdirs creates the
        // pictures directory before the camera writes into it.
        File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        photo.getParentFile().mkdirs();
        selectedImagePath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainActivity.RC_SIGN_IN) {
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(MainActivity::updateUI);
        } else if (resultCode == RESULT_OK && requestCode == CAMERA_REQUEST) {
            onPhotoTaken();
        } else if (resultCode == RESULT_OK && requestCode == GALLERY_REQUEST && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra(Config.EXTRA_IMAGES);
            // Only the first picked image is used; a null or empty list changes nothing.
            if (images != null && !images.isEmpty()) {
                selectedImagePath = images.get(0).getPath();
                onPhotoTaken();
            }
        }
    }
}
