/*
 * Binds FrameItem entries to preview rows in a RecyclerView, each row with a thumbnail and a
 * progress bar. A thumbnail already on disk at the item's thumb path is loaded from there.
 * Otherwise it is downloaded from the thumb URL, and once it is shown the displayed drawable is
 * written back to the thumb path as a PNG, so later binds take the local branch. Tapping a
 * thumbnail only shows the payItem toast.
 */
package com.fenrovex.designs1.Frames;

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

public class FrameItemAdapterPreview extends RecyclerView.Adapter<FrameItemAdapterPreview.ViewHolder> {
    private LayoutInflater inflater;
    private List<FrameItem> frameItemList;
    private Context context;

    public FrameItemAdapterPreview(@NonNull Context context, @NonNull List<FrameItem> itemList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.frameItemList = itemList;
    }

    @NonNull
    @Override
    public FrameItemAdapterPreview.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.fr_row_preview, parent, false);
        // Each row is at least a quarter of the parent's measured height; for example, a parent
        // measured at 800 px gives rows of at least 200 px.
        itemView.setMinimumHeight(parent.getMeasuredHeight() / 4);
        return new FrameItemAdapterPreview.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FrameItemAdapterPreview.ViewHolder holder, int position) {
        final FrameItem temp = frameItemList.get(position);
        File file = new File(temp.getPath());
        // The spinner is hidden as soon as the full frame file exists, whatever then happens with
        // the thumbnail.
        if (file.exists()) {
            holder.pg.setVisibility(View.GONE);
        }
        File thumb_file = new File(temp.getThumb_path());
        if (thumb_file.exists()) {
            // resize(0, h) sets the height to 200 dp converted to pixels, and the width of 0 lets
            // Picasso keep the aspect ratio.
            Picasso.get().load(new File(temp.getThumb_path())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.imageView);
            if (holder.pg != null) {
                holder.pg.setVisibility(View.GONE);
            }
        } else {
            // Picasso calls onSuccess after the image is set on the view, so the drawable read
            // there is the downloaded image and not the placeholder.
            Picasso.get().load(temp.getThumb_url()).placeholder(R.drawable.loade).into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (holder.pg != null) {
                        holder.pg.setVisibility(View.GONE);
                    }
                    File file = new File(temp.getThumb_path());
                    try {
                        // The grandparent and then the parent folder are created first, because
                        // createNewFile fails when the parent folder does not exist.
                        if (!file.getParentFile().getParentFile().exists()) {
                            file.getParentFile().getParentFile().mkdirs();
                        }
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        file.createNewFile();
                        FileOutputStream ostream = new FileOutputStream(file);
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // written file.
                        PhotoEditorSDK.drawableToBitmap(holder.imageView.getDrawable()).compress(Bitmap.CompressFormat.PNG, 100, ostream);
                        ostream.flush();
                        ostream.close();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("Exception", e.getMessage());
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (holder.pg != null) {
                        // After a failed download the spinner is left visible, since no thumbnail
                        // arrived.
                        holder.pg.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, context.getResources().getString(R.string.payItem), Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public int getItemCount() {
        return frameItemList.size();
    }


    /**
     * Holds the image and progress views, looked up once for each inflated row and reused on every
     * bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar pg;


        public ViewHolder(View itemView) { // itemView is the entire row in the RecyclerView (ImageView and ProgressBar)
            super(itemView);
            imageView = itemView.findViewById(R.id.row_image_view_font_download);
            pg = itemView.findViewById(R.id.pbHeaderProgress2);
        }

    }
}
