/*
 * Shows one thumbnail per background item in a RecyclerView and caches each downloaded thumbnail
 * on disk. Binding first checks the item's local thumbnail path: if the file exists, Picasso loads
 * it directly; otherwise Picasso downloads the thumbnail URL, and on success the shown drawable is
 * written as a PNG to that local path, so later binds of the same item take the local branch. The
 * list passed to the constructor is the one that is read for every bind and count. Tapping any
 * thumbnail shows the same toast message.
 */
package com.fenrovex.designs1.Backgrounds;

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

public class BackgroundItemPreviewAdapter extends RecyclerView.Adapter<BackgroundItemPreviewAdapter.ViewHolder> {
    private final String TAG = BackgroundItemPreviewAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private Context context;
    private List<BackgroundItem> backgroundItems;
    private DBHelper backgroundDatabaseAdapter;
    private boolean isPaid = false;

    public BackgroundItemPreviewAdapter(@NonNull Context context, @NonNull List<BackgroundItem> backgroundItems) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.backgroundItems = backgroundItems;
        backgroundDatabaseAdapter = new DBHelper(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bg_row_preview, parent, false);
        // Each row is at least a quarter of the parent's measured height, e.g. a parent measured
        // at 800 px gives rows of at least 200 px; a parent not yet measured gives 0.
        view.setMinimumHeight(parent.getMeasuredHeight() / 4);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BackgroundItem temp = backgroundItems.get(position);
        // Holders are recycled, so the spinner is made visible again here because a previous bind
        // may have hidden it.
        holder.progressBar.setVisibility(View.VISIBLE);
        if (new File(temp.getThumb_path()).exists()) {
            holder.progressBar.setVisibility(View.GONE);
                // Width 0 with a target height tells Picasso to keep the aspect ratio; the height
                // comes from convertDiptoPix(200, context).
                Picasso.get().load(new File(temp.getThumb_path())).placeholder(R.drawable.loade)
                        .resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.imageView);

        } else {
            // The spinner stays visible until the download succeeds and onSuccess hides it.
            Picasso.get().load(temp.getThumb_url()).placeholder(R.drawable.loade).into(holder.imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                    // Cache the downloaded thumbnail at its local path
                    File thumb=new File(temp.getThumb_path());
                    try {

                        // Missing parent directories are created before the file. A path with
                        // fewer than two directory levels makes getParentFile() return null, and
                        // the resulting NullPointerException is handled by the catch below.
                        if(!thumb.getParentFile().getParentFile().exists())
                            thumb.getParentFile().getParentFile().mkdirs();
                        if(!thumb.getParentFile().exists())
                            thumb.getParentFile().mkdirs();
                        thumb.createNewFile();
                        FileOutputStream fileOutputStream=new FileOutputStream(thumb);
                        // By the time onSuccess runs, Picasso has already set the downloaded image
                        // on the ImageView, so its drawable is what gets saved.
                        Bitmap bitmap= PhotoEditorSDK.drawableToBitmap(holder.imageView.getDrawable());
                        bitmap.compress(Bitmap.CompressFormat.PNG,100,fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception e) {
                        // A failed write is only logged; the image still shows, and the next bind
                        // downloads it again because no file exists.
                        Crashlytics.logException(e);
                        Log.e("Exception",e.getMessage());
                    }

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
        // A new listener is set on every bind, and it does not depend on the item at this
        // position.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Toast.makeText(context,context.getResources().getString(R.string.payItem),Toast.LENGTH_LONG).show();
            }
        });

    }


    @Override
    public int getItemCount() {
        return backgroundItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.preview_image);
            progressBar = view.findViewById(R.id.loading);

        }

        ImageView imageView;
        ProgressBar progressBar;
    }
}
