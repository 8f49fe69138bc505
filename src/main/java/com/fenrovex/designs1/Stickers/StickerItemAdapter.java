/*
 * Binds StickerItem rows to image cells, showing the local file when one exists at the item's path
 * and otherwise the remote url. A tap takes one of three routes: a file already present is decoded
 * and added straight away, a missing file is fetched by DownloadTask when the network is up, and
 * with no network a toast is shown. DownloadTask writes the url's bytes to the item's path on a
 * background thread and, back on the main thread, calls addSticker only when it returned null.
 * addSticker is where the sticker reaches the editor canvas and its use is recorded in
 * StickersDatabaseAdapter.
 */
package com.fenrovex.designs1.Stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The stickers of one tag (tagId is 0 for the recent list; the items carry their own tag). A tap
 * downloads the sticker file when it is not on the device yet, then puts it on the editor canvas
 * as the selected sticker and counts the use for "Recent".
 */
public class StickerItemAdapter extends RecyclerView.Adapter<StickerItemAdapter.ViewHolder> {
    private final String TAG = "StickerItemAdapter";
    private Context context;
    private ArrayList<StickerItem> stickerItems;
    /**
     * Created for each adapter from the given context; addSticker calls item_used on it with the
     * sticker's id.
     */
    private StickersDatabaseAdapter stickersDatabaseAdapter;

    public StickerItemAdapter(Context context, ArrayList<StickerItem> stickerItems, int tagId) {
        this.context = context;
        this.stickerItems = stickerItems;
        stickersDatabaseAdapter = new StickersDatabaseAdapter(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.sticker_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final StickerItem temp = stickerItems.get(position);
        // A local file loads scaled to 200 dp high with width 0, so Picasso keeps the aspect
        // ratio.
        if (new File(temp.getPath()).exists()) {
            Picasso.get().load(new File(temp.getPath())).placeholder(R.drawable.loade)
                    .resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.imageView);
        } else {
            Picasso.get().load(temp.getUrl()).placeholder(R.drawable.loade).into(holder.imageView);
        }
        holder.imageView.setOnClickListener(v -> {
            // The file is checked again at tap time because a finished DownloadTask, or a deletion
            // in addSticker, can change it after binding.
            if (new File(temp.getPath()).exists()) {
                addSticker(temp);
            } else if (MainActivity.isNetworkAvailable(context)) {
                // The two strings reach doInBackground as sUrl[0] (source) and sUrl[1]
                // (destination).
                new DownloadTask(temp).execute(temp.getUrl(), temp.getPath());
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Adds the sticker file to the canvas; it becomes PhotoEditorActivity.currentSticker. */
    private void addSticker(StickerItem item) {
        // decodeFile returns null for bytes that are not a decodable image; such a file is
        // deleted, so the next tap downloads it again instead of failing the same way.
        Bitmap bitmap = BitmapFactory.decodeFile(item.getPath());
        if (bitmap == null) {
            Toast.makeText(context, context.getResources().getString(R.string.Invalid_file), Toast.LENGTH_LONG).show();
            new File(item.getPath()).delete();
            return;
        }
        // addImage puts the bitmap on the canvas as the selected sticker.
        PhotoEditorActivity.photoEditorSDK.addImage(bitmap);
        // The use is counted only after a successful decode and add, so a failed file is never
        // recorded as used.
        stickersDatabaseAdapter.item_used(item.getId());
    }

    @Override
    public int getItemCount() {
        return stickerItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sticker_item_image);
        }
    }

    /** Downloads url to path; on success the sticker is added. null means success. */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        private final StickerItem item;

        DownloadTask(StickerItem item) {
            this.item = item;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            HttpURLConnection connection = null;
            try {
                // instrument wraps the connection so Firebase Performance records the request.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(sUrl[0]).openConnection());
                // Asking for identity encoding keeps the stream as the raw file bytes rather than
                // a compressed transfer.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                // A status other than 200 returns an error text before any file is opened, so
                // nothing is written at the path.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // Creates the tag folder (sticker_item/<tag>) when needed; opening the output
                // stream fails without it.
                new File(sUrl[1]).getParentFile().mkdirs();
                // try-with-resources closes both streams even when a read or write throws, before
                // the catch below deletes the file.
                try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(sUrl[1])) {
                    byte[] data = new byte[4096];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Download error = " + e.getMessage());
                // A partly written file would be taken as downloaded on the next tap.
                new File(sUrl[1]).delete();
                return e.toString();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            // null is the success signal that onPostExecute checks.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any non-null result, HTTP status text or exception text, gives the same
            // internet-error toast; the text itself is never shown.
            if (result != null) {
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            } else {
                addSticker(item);
            }
        }
    }
}
