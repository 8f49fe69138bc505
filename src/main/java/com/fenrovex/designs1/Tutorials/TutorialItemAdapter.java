/*
 * Shows video tutorials in a RecyclerView, one tutorial_row per item, with a title in the device
 * language and a thumbnail. Binding prefers a thumbnail cached at the item's thumb_path. Otherwise
 * Picasso fetches thumb_url, and once it is displayed the image is written back to thumb_path as
 * PNG so later binds read the file. Tapping a thumbnail logs an analytics event through the
 * activity's static FirebaseAnalytics and opens the video URL in the YouTube app, falling back to
 * any app that can view it.
 */
package com.fenrovex.designs1.Tutorials;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

public class TutorialItemAdapter extends RecyclerView.Adapter<TutorialItemAdapter.ViewHolder> {

    private final String TAG = "TutorialItemAdapter";
    private List<TutorialItem> tutorialItems;
    private LayoutInflater inflater;
    private Context context;
    private ProgressDialog mProgressDialog;

    public TutorialItemAdapter(@NonNull Context context, @NonNull List<TutorialItem> tutorialItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.tutorialItems = tutorialItems;
        // A spinner dialog that neither back nor an outside touch can dismiss.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getString(R.string.image_download));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable that holds one; otherwise it
     * draws the drawable onto a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, such as plain colours that report -1, get a 1x1
        // bitmap, because createBitmap rejects zero or negative sizes.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds match the canvas so the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.tutorial_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final TutorialItem item = this.tutorialItems.get(position);
        // The bar is hidden at once for a cached file but only on success for a download, so a
        // failed download leaves it visible.
        holder.pg.setVisibility(View.VISIBLE);
        // An Arabic default locale shows ar_name, and any other language shows en_name.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            holder.textView.setText(item.getAr_name());
        } else {
            holder.textView.setText(item.getEn_name());
        }
        if (new File(item.getThumb_path()).exists()) {
            if (holder.pg != null) {
                holder.pg.setVisibility(View.GONE);
            }
            // resize with width 0 scales to the height given by convertDiptoPix(200, context)
            // while keeping the aspect ratio.
            Picasso.get().load(new File(item.getThumb_path())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.imageView);

        } else {
            Picasso.get().load(item.getThumb_url()).placeholder(R.drawable.loade).into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (holder.pg != null) {
                        holder.pg.setVisibility(View.GONE);
                        // cache the downloaded thumbnail locally as PNG
                        File file = new File(item.getThumb_path());
                        try {
                            // The grandparent folder (Tutorials/thumb) and then the per-id parent
                            // folder are created before the file.
                            if (!file.getParentFile().getParentFile().exists()) {
                                file.getParentFile().getParentFile().mkdirs();
                            }
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            file.createNewFile();
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            // Saves whatever the ImageView holds after Picasso's success,
                            // converted by drawableToBitmap; PNG is lossless, so the quality value
                            // 100 has no effect.
                            drawableToBitmap(holder.imageView.getDrawable()).compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("Exception", e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });

        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This stays null until VideoTutorialsActivity.onCreate sets it; without it no
                // event is logged, but the video still opens.
                if (VideoTutorialsActivity.mFirebaseAnalytics != null) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getUrl());
                    VideoTutorialsActivity.mFirebaseAnalytics.logEvent("Tutorials", params);
                }
                try {
                    Intent videoClient = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                    // NEW_TASK lets startActivity work even when the context is not an Activity.
                    videoClient.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Limiting the intent to the YouTube package throws when that app is missing,
                    // and the catch resends it without a package so any viewer can take it.
                    videoClient.setPackage("com.google.android.youtube");
                    context.startActivity(videoClient);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Intent videoClient = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                    videoClient.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(videoClient);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return tutorialItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar pg;
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looks up the thumbnail, progress bar and title views inside the inflated
            // tutorial_row.
            this.imageView = itemView.findViewById(R.id.tutorial_preview);
            this.pg = itemView.findViewById(R.id.stIHeaderProgress);
            this.textView = itemView.findViewById(R.id.textView);
        }
    }

}
