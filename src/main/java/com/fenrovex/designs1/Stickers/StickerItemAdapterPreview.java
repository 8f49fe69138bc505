/*
 * Shows a tag's stickers as a grid where each cell has an image and a progress bar. A local file
 * at the item's path loads at once and hides the bar; otherwise the url loads and the bar is
 * hidden only in Picasso's success callback. A tap on any cell only shows the payItem toast;
 * nothing is downloaded or added to the canvas.
 */
package com.fenrovex.designs1.Stickers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Read-only grid of a locked tag's stickers (StickerPreview); tapping one only shows the pay-item
 * message.
 */
public class StickerItemAdapterPreview extends RecyclerView.Adapter<StickerItemAdapterPreview.ViewHolder> {
    private Context context;
    private ArrayList<StickerItem> stickerItems;

    public StickerItemAdapterPreview(@NonNull Context context, @NonNull ArrayList<StickerItem> stickerItems) {
        this.context = context;
        this.stickerItems = stickerItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.fr_row_preview, parent, false);
        // Each row is at least a quarter of the list's measured height, so about four rows fill
        // it: 800 px gives 200 px. Before the parent is measured the height is 0 and so is the
        // minimum.
        itemView.setMinimumHeight(parent.getMeasuredHeight() / 4);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        StickerItem temp = stickerItems.get(position);
        if (new File(temp.getPath()).exists()) {
            holder.pg.setVisibility(View.GONE);
            // Width 0 with a 200 dp height keeps the aspect ratio while limiting the decoded size.
            Picasso.get().load(new File(temp.getPath())).placeholder(R.drawable.loade)
                    .resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.imageView);
        } else {
            // On a load failure the progress bar stays.
            Picasso.get().load(temp.getUrl()).placeholder(R.drawable.loade).into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // Picasso runs the callback on the main thread, so the bar can be hidden here
                    // directly.
                    holder.pg.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
        // The same toast shows whether or not the sticker file is on the device.
        holder.imageView.setOnClickListener(view ->
                Toast.makeText(context, context.getResources().getString(R.string.payItem), Toast.LENGTH_LONG).show());
    }

    @Override
    public int getItemCount() {
        return stickerItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar pg;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.row_image_view_font_download);
            pg = itemView.findViewById(R.id.pbHeaderProgress2);
        }
    }
}
