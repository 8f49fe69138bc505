/*
 * Shows a list of filter preview thumbnails in a RecyclerView. Each row loads its thumbnail from a
 * local file if one exists; otherwise Picasso fetches it from the item's URL, and on success the
 * displayed drawable is written as a PNG to the item's thumbnail path, so later binds read it
 * locally. The row's progress bar is hidden once the full filter file exists or a thumbnail has
 * loaded. Tapping a thumbnail only shows a toast.
 */
package com.fenrovex.designs1.Filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.PhotoEditorSDK.PhotoEditorSDK;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

class FilterItemAdapterPreview extends RecyclerView.Adapter<FilterItemAdapterPreview.ViewHolder> {
    private Context context;
    private List<FilterItem> filterItemList;
    private LayoutInflater inflater;

    public FilterItemAdapterPreview(@NonNull Context c, @NonNull List<FilterItem> filterItemList) {
        context = c;
        inflater = LayoutInflater.from(c);
        this.filterItemList = filterItemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fr_row_preview, parent, false);
        // Each row is at least a quarter of the parent's measured height, for example 200 px for
        // an 800 px parent; an unmeasured parent gives 0.
        view.setMinimumHeight(parent.getMeasuredHeight() / 4);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final FilterItem temp = filterItemList.get(position);
        // A downloaded filter file at getPath is enough to hide the spinner, whatever happens with
        // the thumbnail.
        if (new File(temp.getPath()).exists()) {
            holder.pg.setVisibility(View.GONE);
        }
        if (new File(temp.getThumb_path()).exists()) {
            // A width of 0 lets Picasso keep the aspect ratio while scaling to a height of 200 dp
            // converted to pixels.
            Picasso.get().load(new File(temp.getThumb_path())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.imageView);
            if (holder.pg != null)
                holder.pg.setVisibility(View.GONE);
        } else {
            // The remote branch uses a callback so that the image can be cached to disk only after
            // Picasso has actually placed it in the view.
            Picasso.get().load(temp.getThumb_url()).placeholder(R.drawable.loade).into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (holder.pg != null)
                        holder.pg.setVisibility(View.GONE);
                    File file = new File(temp.getThumb_path());
                    try {
                        // The grandparent and parent directories are created first so that
                        // createNewFile does not fail on a missing folder.
                        if (!file.getParentFile().getParentFile().exists())
                            file.getParentFile().getParentFile().mkdirs();
                        if (!file.getParentFile().exists())
                            file.getParentFile().mkdirs();
                        file.createNewFile();
                        FileOutputStream fOut = new FileOutputStream(file);
                        // The bitmap comes from the drawable Picasso just set, not from the
                        // network response. PNG is lossless, so the quality of 100 has no effect
                        // on the output.
                        Bitmap bitmap = PhotoEditorSDK.drawableToBitmap(holder.imageView.getDrawable());
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (Exception e) {
                        // Write failures are only logged, so the row still shows the loaded image;
                        // the next bind simply tries the URL again.
                        Crashlytics.logException(e);
                        Log.e("Exception", e.getMessage());
                    }
                }

                @Override
                public void onError(Exception e) {
                    // After a failed load the spinner is made visible again, so the row keeps
                    // showing progress instead of an empty image.
                    if (holder.pg != null)
                        holder.pg.setVisibility(View.VISIBLE);
                }
            });
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a preview does not apply the filter; it only shows the payItem message.
                Toast.makeText(context, context.getResources().getString(R.string.payItem), Toast.LENGTH_LONG).show();
            }
        });


    }

    @Override
    public int getItemCount() {
        return filterItemList.size();
    }

    /**
     * Holds the row's image and spinner, which are looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar pg;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.row_image_view_font_download);
            pg = (ProgressBar) itemView.findViewById(R.id.pbHeaderProgress2);

        }
    }
}
