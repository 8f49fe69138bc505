/*
 * Shows a preview image and the name of a font item passed in the launching intent's extras, and
 * lets the user close the screen or go on to buy the item. onCreate derives a cache file from the
 * last path segment of preview_url. If that file already exists it is decoded straight from disk.
 * Otherwise Picasso downloads the image, and on success the displayed drawable is written back to
 * that file as PNG, so later visits read it locally. The buy button calls buyItem, which logs
 * analytics and opens the payment screen only when a network is available, then this activity
 * finishes.
 */
package com.fenrovex.designs1.Text;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
import com.fenrovex.designs1.PhotoEditorSDK.PhotoEditorSDK;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.uxcam.UXCam;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class previewFont extends AppCompatActivity {

    private TextView payTagName;
    ProgressBar progressBar;
    ImageView payTagPreviewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_font);

        // The close button finishes the screen without touching analytics or payment.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        payTagName = findViewById(R.id.preview_text);
        progressBar = findViewById(R.id.preview_progress);
        payTagPreviewImage = findViewById(R.id.preview_image);

        // Without extras nothing is loaded and the buy button gets no listener, so the screen
        // shows only its layout defaults.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final String previewUrl = extras.getString("preview_url");
            final String name = extras.getString("name");
            final int id = extras.getInt("id");
            String image_items[] = previewUrl.split("/");
            // The cache name is the text after the last slash, so a preview_url ending in
            // /previews/abc.png maps to font_tag/preview/abc.png under the parent of
            // getFilesDir(). Two URLs with the same last segment share one file.
            final File file = new File(getFilesDir().getParentFile().getPath() + "/font_tag/preview" + File.separator + image_items[image_items.length - 1]);
            if (file.exists()) {
                // The progress bar is hidden at once because no download is needed.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);

                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                RoundedBitmapDrawable mCircle = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                // A radius of 1 pixel rounds the corners only slightly.
                mCircle.setCornerRadius(1.0f);
                payTagPreviewImage.setImageDrawable(mCircle);
            } else {
                // The placeholder drawable shows until the download finishes.
                Picasso.get()
                        .load(previewUrl)
                        .placeholder(R.drawable.loade)
                        .into(payTagPreviewImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Picture loaded
                                if (progressBar != null)
                                    progressBar.setVisibility(View.GONE);

                                // Saving waits for onSuccess because the bitmap is taken from the
                                // view's current drawable, not from the downloaded bytes. If
                                // writing fails, the error is logged and the image stays on screen
                                // without being cached.
                                try {
                                    if (!file.getParentFile().exists())
                                        file.getParentFile().mkdirs();
                                    file.createNewFile();
                                    FileOutputStream fos = new FileOutputStream(file);
                                    Bitmap bitmap = PhotoEditorSDK.drawableToBitmap(payTagPreviewImage.getDrawable());
                                    // PNG is lossless, so the quality value of 100 has no effect
                                    // on the output.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    Log.e("Exception", e.getMessage());
                                }
                            }

                            // On failure the progress bar stays visible and no file is written, so
                            // the next visit tries the download again.
                            @Override
                            public void onError(Exception e) {
                                // Picture not loaded
                            }
                        });
            }

            payTagName.setText(name);
            findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preview closes right after buyItem, whether the payment screen opened or
                    // only the internet error toast was shown.
                    buyItem(id, name);
                    finish();
                }
            });
        }

    }

    /**
     * Records the purchase attempt, then routes to payment. The Firebase event is logged only when
     * PhotoEditorActivity.photoEditorActivity holds an analytics object. The UXCam tag is sent in
     * every case. The network check then chooses between starting PaymentManagerActivity with type
     * 1 and the item id, or showing a short toast.
     */
    public void buyItem(int id, String name) {
        Log.i("buyItem", "Id = " + id);

        if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Font");
            PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Buy", bundle);
        }

        Map<String, String> properties = new HashMap<String, String>();
        properties.put("Type", "Fonts");
        UXCam.addTagWithProperties("Buy", properties);

        if (MainActivity.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, PaymentManagerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putInt("id", id);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }
    }
}
