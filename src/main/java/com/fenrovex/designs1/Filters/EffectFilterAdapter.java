/*
 * Builds a strip of eleven effect previews: row 0 shows the untouched thumbnail, and rows 1 to 10
 * each render the working image through one Picasso transformation. Binding calls
 * setImageFromPath, which waits 50 ms, then decodes and transforms the file on an AsyncTask. The
 * result is shown only if the ImageView's tag still holds the same transformation, which keeps
 * late results off recycled rows. Output is scaled to the activity's preProcessingWidth and
 * preProcessingHight, and the static PhotoEditorActivity.photoEditorActivity instance supplies
 * those sizes and the progress dialog, so it must be set before any row binds.
 */
package com.fenrovex.designs1.Filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.ContrastFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.InvertFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.PixelationFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SwirlFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.ToonFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.VignetteFilterTransformation;

class EffectFilterAdapter extends RecyclerView.Adapter<EffectFilterAdapter.FilterHolder> {

    private static final String TAG = "EffectFilterAdapter";
    PhotoEditorActivity activity;
    /**
     * Ten transformations for rows 1 to 10; row n uses transformation[n - 1] because row 0 has
     * none.
     */
    Transformation[] transformation;
    /**
     * Must equal transformationName's length, which is one more than the transformation array's
     * length.
     */
    private final int NUMBER_OF_EFFECTS = 11;
    String[] transformationName;

    public EffectFilterAdapter(Context context) {
        // Throws ClassCastException unless the context is a PhotoEditorActivity; holders read its
        // photoEditImageView and binds read filterImagePath.
        this.activity = (PhotoEditorActivity) context;
        // Labels are indexed by row, so their order must stay one ahead of the transformation
        // array.
        if (Locale.getDefault().getLanguage().equals("ar"))
            transformationName = new String[]{
                    "الأصل",        //ORIGINAL
                    "تشويش",        //BLUR
                    "رسم",          //SKETCH
                    "تكسير",        //PIXELATE
                    "تحديد",        //SHARPEN
                    "بني",          //SEPIA
                    "تباين",        //CONTRAST
                    "عكس",          //INVERT
                    "حلزوني",       //SWIRL
                    "تفتيح",        //BRIGHTNESS
                    "فيلم"	        //FILM
            };
        else
            transformationName = new String[]{
                    "ORIGINAL",
                    "BLUR",
                    "SKETCH",
                    "PIXELATE",
                    "SHARPEN",
                    "SEPIA",
                    "CONTRAST",
                    "INVERT",
                    "SWIRL",
                    "BRIGHTNESS",
                    "FILM"
            };
        // Index 0 here is row 1 ("BLUR"), and so on in label order; the objects are built once per
        // adapter and reused on every bind, with contrast fixed at 2.0 and brightness at 0.5.
        transformation = new Transformation[]{
                new BlurTransformation(context),
                new SketchFilterTransformation(context),
                new PixelationFilterTransformation(context),
                new ToonFilterTransformation(context),
                new SepiaFilterTransformation(context),
                new ContrastFilterTransformation(context, 2.0f),
                new InvertFilterTransformation(context),
                new SwirlFilterTransformation(context),
                new BrightnessFilterTransformation(context, 0.5f),
                new VignetteFilterTransformation(context)
        };
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filters_items, parent, false);
        return new FilterHolder(itemView);
    }

    /**
     * Loads the file at selectedImagePath into iv with t applied; with a null path it only clears
     * the view's background after the delay. isProgress controls whether the activity's dialog is
     * shown and later dismissed.
     */
    public static void setImageFromPath(final String selectedImagePath, final ImageView iv, final Transformation t, final boolean isProgress) {
        // Shows the dialog only when asked, when it exists and when it is not already up.
        if (isProgress && PhotoEditorActivity.photoEditorActivity.pd != null && !PhotoEditorActivity.photoEditorActivity.pd.isShowing()) {
            PhotoEditorActivity.photoEditorActivity.pd.show();
        }
        // The view remembers the effect asked last, so a late result for a recycled row is dropped.
        iv.setTag(t);

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, as binds on the main thread do.
        Handler handler = new Handler();
        // The decode starts 50 ms later, inside this runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv.setBackgroundColor(Color.TRANSPARENT);
                if (selectedImagePath != null) {
                    try {
                        // doInBackground runs off the main thread; onPostExecute runs back on it,
                        // where touching iv is allowed.
                        new AsyncTask() {
                            Bitmap bitmap;

                            @Override
                            protected Object doInBackground(Object[] objects) {
                                try {

                                    // inJustDecodeBounds reads only the dimensions, not the
                                    // pixels, to decide which side gets capped.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(selectedImagePath, options);
                                    // A landscape image gets width 612 and height 0, and Picasso
                                    // keeps the aspect ratio for the 0 side: 3000x2000 becomes
                                    // 612x408. A square or portrait image gets height 612 instead.
                                    if (options.outWidth > options.outHeight) {
                                        // Picasso's get() loads synchronously, which is allowed
                                        // here off the main thread; NO_CACHE skips the
                                        // memory-cache lookup so the file is read again.
                                        bitmap = Picasso.get()
                                                .load(new File(selectedImagePath))
                                                .resize(612, 0)
                                                .transform(t)
                                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                .get();

                                    } else {
                                        bitmap = Picasso.get()
                                                .load(new File(selectedImagePath))
                                                .resize(0, 612)
                                                .transform(t)
                                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                .get();
                                    }

                                } catch (Exception e) {
                                    // On any failure bitmap stays null, so onPostExecute shows
                                    // nothing but still dismisses the dialog.
                                    Crashlytics.logException(e);
                                    Log.e(TAG, e.getMessage());
                                }
                                // The return value is ignored; the bitmap reaches onPostExecute
                                // through the field.
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // The result is shown only if decoding worked, the view still
                                // asks for this effect and both preProcessing sizes are positive.
                                // The bitmap is stretched to exactly that size, whatever its own
                                // aspect ratio. The dialog is dismissed either way.
                                if (bitmap != null && iv.getTag() == t && PhotoEditorActivity.photoEditorActivity.preProcessingWidth > 0 && PhotoEditorActivity.photoEditorActivity.preProcessingHight > 0) {
                                    iv.setImageBitmap(Bitmap.createScaledBitmap(bitmap, PhotoEditorActivity.photoEditorActivity.preProcessingWidth, PhotoEditorActivity.photoEditorActivity.preProcessingHight, true));
                                }
                                if (isProgress && PhotoEditorActivity.photoEditorActivity.pd.isShowing()) {
                                    PhotoEditorActivity.photoEditorActivity.pd.dismiss();
                                }
                            }
                        }.execute();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e(TAG, e.getMessage());
                    }
                }
                // Runs right after the task is started, so it does not wait for the decode to
                // finish.
                System.gc();
            }
        }, 50);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        // Row 0 has no transformation and shows the stored thumbnail directly.
        if (position == 0) {
            // Clearing the tag makes any pending effect result for this recycled view fail the
            // iv.getTag() == t check, so it cannot overwrite the original row.
            holder.imFilter.setTag(null);
            if (PhotoEditorActivity.photoEditorActivity.preProcessingWidth > 0 && PhotoEditorActivity.photoEditorActivity.preProcessingHight > 0) {
                // Scaled to the same size that effect results use, so every row in the strip
                // matches.
                holder.imFilter.setImageBitmap(Bitmap.createScaledBitmap(FiltersTagFragment.orgThumb, PhotoEditorActivity.photoEditorActivity.preProcessingWidth, PhotoEditorActivity.photoEditorActivity.preProcessingHight, true));
            }
        } else {
            // Uses FiltersTagFragment.imagePath when FiltersTagFragment.effected is set, otherwise
            // the activity's filterImagePath.
            String imagePath = FiltersTagFragment.effected ? FiltersTagFragment.imagePath : activity.filterImagePath;
            // Passes false, so building thumbnails never shows the progress dialog.
            setImageFromPath(imagePath, holder.imFilter, transformation[position - 1], false);
        }
        holder.filterName.setText(transformationName[position]);
    }

    @Override
    public int getItemCount() {
        return NUMBER_OF_EFFECTS;
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        ImageView imFilter;
        TextView filterName;

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        FilterHolder(View itemView) {
            super(itemView);
            imFilter = itemView.findViewById(R.id.filter_view);
            filterName = itemView.findViewById(R.id.filter_name);
            // Copied once when the holder is created, not on each bind, so a recycled holder keeps
            // the filter the editor view had at that moment.
            imFilter.setColorFilter(activity.photoEditImageView.getColorFilter());
        }
    }
}
