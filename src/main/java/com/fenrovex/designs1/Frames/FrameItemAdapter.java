/*
 * Shows a grid of frame thumbnails, locks priced frames until a purchase is recorded, and applies
 * a tapped frame to the hosting PhotoEditorActivity. Frames with a negative tag are bundled as app
 * assets and copied to disk on demand. Other frames are fetched from the network: thumbnails
 * through Picasso, then cached as PNG files, and full frames through DownloadTask, which drives
 * the static progress dialog built in the constructor. The context must be a PhotoEditorActivity,
 * because it is cast to one on tap and to Activity during downloads. A downloaded frame is applied
 * on a later tap, once its file exists, after an MD5 check.
 */
package com.fenrovex.designs1.Frames;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.MD5Checksum;
import com.fenrovex.designs1.PhotoEditorSDK.PhotoEditorSDK;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class FrameItemAdapter extends RecyclerView.Adapter<FrameItemAdapter.ViewHolder> {
    /**
     * Static and replaced by every constructor call, so each DownloadTask shows and updates the
     * dialog of the most recently built adapter.
     */
    static ProgressDialog mProgressDialog;
    public static final String TAG = "FrameItemAdapter";
    public OnFramePickerClickListener onFramePickerClickListener;
    private LayoutInflater inflater;
    private List<FrameItem> frameItemList;
    private Context context;
    private FrameDatabaseAdapter frameDatabaseAdapter;
    /**
     * Holds only the most recently started download; the Cancel button and the cancel listener act
     * on this task alone.
     */
    private DownloadTask downloadTask;
    private String sku_id;
    /**
     * Together with sku_id, decides whether this adapter's frames are priced at all.
     */
    private double paid;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Only set in the constructor, so a purchase made while this adapter lives shows only in an
     * adapter built afterwards.
     */
    private boolean isPaid = false;


    public FrameItemAdapter(@NonNull Context context, @NonNull List<FrameItem> frameItemList, double p, String sku_id2) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        sku_id = sku_id2;
        paid = p;
        this.frameItemList = frameItemList;
        frameDatabaseAdapter = new FrameDatabaseAdapter(context);


        // A frame set counts as priced when the price is above zero or an SKU is given. For
        // example, a price of 0.99 queries check_purchase with sku_id even when sku_id is null.
        if (paid > 0d || ((sku_id != null) && (!sku_id.isEmpty()))) {
            isPaid = frameDatabaseAdapter.check_purchase(sku_id);
        }

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getString(R.string.image_download));
        // Starts indeterminate because the size is unknown; onProgressUpdate switches it to a
        // 0–100 bar once the server reports a length.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back and outside touches are ignored, so the negative button below is the only way for
        // the user to close the dialog.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // cancel(true) interrupts the background read, and onCancelled then deletes the
                // partial file.
                if (downloadTask != null) {
                    if (downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        downloadTask.cancel(true);
                    }
                }
            }
        });
    }

    /**
     * Copies one asset to an absolute path in 1 KB chunks, creating the parent folders first.
     * Errors are logged and swallowed, so callers test whether the file exists afterwards instead
     * of relying on a result.
     */
    private void copyFile(Context context, String assets_path, String absolutePath) {
        AssetManager mg = context.getAssets();
        try {
            InputStream is = mg.open(assets_path);

            File file = new File(absolutePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            OutputStream out = new FileOutputStream(absolutePath);
            // Transfer bytes from input file to output file
            byte[] buffer = new byte[1024];

            int read = is.read(buffer);

            while (read != -1) {
                out.write(buffer, 0, read);

                read = is.read(buffer);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.getMessage();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.fr_row2, viewGroup, false);
        // Gives each row at least a quarter of the list's measured height, so about four rows fill
        // the list; an unmeasured parent (height 0) sets no minimum.
        view.setMinimumHeight(viewGroup.getMeasuredHeight() / 4);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return frameItemList.size();
    }

    /**
     * Blocks the calling thread for up to 10 seconds waiting for a JSON GET and returns null on
     * timeout, interruption or request failure. Volley delivers its responses on the main thread,
     * so a call from the main thread waits out the full timeout. Each call builds a new request
     * queue.
     */
    public static JSONObject volleySyncRequest(Context context, String url) {

        // Get a RequestFuture that will be the volley listener
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // Build the synchronous request
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future);

        // Execute the request
        Volley.newRequestQueue(context).add(request);

        try {
            return future.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return null;
    }

    /**
     * With no stored MD5, or an empty one, the frame is applied unchecked. A matching checksum
     * applies it, and a mismatch shows a toast and deletes the file so the next tap downloads it
     * again. Every path returns true.
     */
    private boolean checkFrame(FrameItem frameItem) {
        if (frameItem.getMd5() != null) {
            if (!frameItem.getMd5().isEmpty()) {
                try {
                    if (frameItem.getMd5().equals(MD5Checksum.getMD5Checksum(frameItem.getPath()))) {
                        ((PhotoEditorActivity) context).setFrame(frameItem);
                        Log.i("md5", "Valid");
                    } else {
                        Log.i("md5", "ERROR");
                        Toast.makeText(context, context.getResources().getString(R.string.Invalid_file), Toast.LENGTH_LONG).show();
                        File file = new File(frameItem.getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            } else {
                ((PhotoEditorActivity) context).setFrame(frameItem);
                Log.i("md5", "Not Checked");
            }
            return true;
        } else {
            ((PhotoEditorActivity) context).setFrame(frameItem);
            Log.i("md5", "Not Checked");
            return true;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        final FrameItem temp = frameItemList.get(position);


        // The lock overlay shows only for a priced frame not yet bought; otherwise the download
        // indicator don is shown instead.
        if (paid > 0 || (sku_id != null && !sku_id.isEmpty())) {
            if (isPaid) {
                viewHolder.lock.setVisibility(View.GONE);
                viewHolder.don.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lock.setVisibility(View.VISIBLE);
                viewHolder.don.setVisibility(View.GONE);
            }
        } else {
            viewHolder.lock.setVisibility(View.GONE);
            viewHolder.don.setVisibility(View.VISIBLE);
        }

        // A full frame already on disk needs no download, so this overrides the indicator state
        // chosen above.
        if (new File(temp.getPath()).exists()) {
            viewHolder.don.setVisibility(View.GONE);
            viewHolder.pg.setVisibility(View.GONE);
        }


        // A negative tag marks a bundled frame: its thumb_url and url are asset paths, not web
        // addresses.
        if (temp.getTag() < 0) {
            if (viewHolder.pg != null) {
                viewHolder.pg.setVisibility(View.GONE);
                viewHolder.don.setVisibility(View.GONE);
            }

            if (new File(temp.getThumb_path()).exists()) {
                // A target width of 0 keeps the aspect ratio while the height is scaled to 200 dp
                // in pixels.
                Picasso.get().load(new File(temp.getThumb_path())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(viewHolder.imageView);
            } else {
                // The asset copy runs synchronously on the UI thread during binding.
                copyFile(context, temp.getThumb_url(), temp.getThumb_path());
                if (new File(temp.getThumb_path()).exists()) {
                    Picasso.get().load(new File(temp.getThumb_path())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(viewHolder.imageView);
                }
            }


        } else {
            if (new File(temp.getThumb_path()).exists()) {
                //thumbnail already saved on the device
                Picasso.get().load(new File(temp.getThumb_path())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(viewHolder.imageView);
                if (viewHolder.pg != null) {
                    viewHolder.pg.setVisibility(View.GONE);
                }
            } else {
                //image exists on internet
                Picasso.get().load(temp.getThumb_url()).placeholder(R.drawable.loade).into(viewHolder.imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                        if (viewHolder.pg != null) {
                            viewHolder.pg.setVisibility(View.GONE);
                        }

                        File file = new File(temp.getThumb_path());

                        try {
                            // Ensures the grandparent folder and then the parent folder exist
                            // before the file is created.
                            if (!file.getParentFile().getParentFile().exists()) {
                                file.getParentFile().getParentFile().mkdirs();
                            }
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }


                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);

                            // Reads the bitmap back from the view, which Picasso has already
                            // filled by the time onSuccess runs.
                            Bitmap compressme = PhotoEditorSDK.drawableToBitmap(viewHolder.imageView.getDrawable());

                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            compressme.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();

                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("Exception", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed thumbnail load leaves the progress bar visible and the
                        // placeholder in place.
                        if (viewHolder.pg != null) {
                            viewHolder.pg.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, and the item is read again from the list
                // when the click happens.
                FrameItem temp = frameItemList.get(position);
                // A priced, unbought frame only shows the pay message; nothing is copied,
                // downloaded or applied.
                if (paid > 0 || (sku_id != null && !sku_id.isEmpty())) {
                    if (!isPaid) {
                        Toast.makeText(context, context.getResources().getString(R.string.payItem), Toast.LENGTH_LONG).show();
                        return;
                    }
                }


                if (new File(temp.getPath()).exists()) {
                    // Bundled frames are applied directly, while downloaded ones go through the
                    // MD5 check first.
                    if (temp.getTag() < 0) {
                        ((PhotoEditorActivity) context).setFrame(temp);
                    } else {
                        checkFrame(temp);
                    }

                    // Records the use in the local database once either branch above has run.
                    frameDatabaseAdapter.item_used(temp.getId());


                    // Logs a Frame analytics event with the frame's url and its tag name, only
                    // when the editor activity's static instance has an analytics object.
                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_name", temp.getUrl());
                        bundle.putString("item_category", frameDatabaseAdapter.get_tag_name(temp.getTag()));
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Frame", bundle);
                    }
                } else {

                    if (temp.getTag() < 0) {
                        // The bundled frame is copied from assets and applied only if the copy
                        // produced a file.
                        copyFile(context, temp.getUrl(), temp.getPath());
                        if (new File(temp.getPath()).exists()) {
                            ((PhotoEditorActivity) context).setFrame(temp);
                            if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("item_name", temp.getUrl());
                                bundle.putString("item_category", frameDatabaseAdapter.get_tag_name(temp.getTag()));
                                PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Frame", bundle);
                            }
                        }
                    } else {

                        // The network path: the target folder is prepared here, and DownloadTask
                        // only saves the file, so the user applies the frame with another tap.
                        File file = new File(temp.getPath());

                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        // isNetworkAvailable is called on a freshly constructed MainActivity, with
                        // the adapter's context passed in.
                        MainActivity mainActivity = new MainActivity();
                        if (mainActivity.isNetworkAvailable(context)) {
                            downloadTask = new DownloadTask(context, viewHolder.don);
                            downloadTask.execute(temp.getUrl(), temp.getPath());
                            // The listener reads the downloadTask field when it fires, so it
                            // cancels whichever download was started last.
                            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    downloadTask.cancel(true);

                                }
                            });
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                            Log.e("Internet", "Error 1");
                        }
                    }
                }


            }
        });

    }

    /**
     * The body is empty: the given listener is neither stored nor assigned to the public field.
     */
    public void onFramePickerClickListener(OnFramePickerClickListener onFramePickerClickListener) {
    }

    /**
     * A callback for handing a chosen frame to a listener.
     */
    public interface OnFramePickerClickListener {
        public void onFramePickerClickListener(FrameItem frame);
    }


    /**
     * Holds the row's views: the download indicator don, the thumbnail, the lock overlay and the
     * progress bar pg. Binding code checks pg for null before using it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView don, imageView, lock;

        public ViewHolder(View view) {
            super(view);

            don = view.findViewById(R.id.imageViewDownloadDone);
            imageView = view.findViewById(R.id.row_image_view_font_download);
            pg = view.findViewById(R.id.pbHeaderProgress2);
            lock = view.findViewById(R.id.lock_frame);

        }
        ProgressBar pg;

    }

    /**
     * Expects two arguments, the URL and the destination path. It returns null on success, an HTTP
     * status or exception text on failure, and null again when cancelled, in which case
     * onCancelled runs instead of onPostExecute.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * fpath and CurrentPath both receive the destination path; onCancelled reads CurrentPath
         * to delete a partial file.
         */
        String fpath = "";
        private ImageView don;
        String CurrentPath;

        public DownloadTask(Context context, ImageView v) {
            this.context = context;
            this.don = v;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;


            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Asking for an uncompressed body keeps the reported content length equal to the
                // bytes read, so the progress percentage stays correct.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // create the parent folders if they don't exist yet
                CurrentPath = fpath = sUrl[1];

                // Creates the grandparent folder and then the parent folder of the destination.
                if (!new File(fpath).getParentFile().getParentFile().exists()) {
                    new File(fpath).getParentFile().getParentFile().mkdirs();
                }
                if (!new File(fpath).getParentFile().exists()) {
                    new File(fpath).getParentFile().mkdirs();
                }

                input = connection.getInputStream();

                // Opening the output creates or truncates the destination file, so a failure
                // before this line leaves no file to delete.
                output = new FileOutputStream(sUrl[1]);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task is cancelled
                    if (isCancelled()) {
                        // Returning here skips onPostExecute; onCancelled removes the partly
                        // written file.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("Download", "Copy Error = " + e.getMessage());
                // A download broken off midway leaves no partial file behind.
                if (output != null) {
                    new File(fpath).delete();
                }
                // Any non-null result is later reported to the user as an internet error.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // CurrentPath stays null when the task is cancelled before the destination was read
            // from the arguments, so there is nothing to delete.
            if (CurrentPath != null) {
                if (!CurrentPath.isEmpty()) {
                    new File(CurrentPath).delete();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // take CPU lock to prevent CPU from going off if the user
                // presses the power button during download
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // A partial wake lock keeps the CPU running with the screen off; the
                    // two-minute timeout releases it even if the task never reaches onPostExecute.
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                    mWakeLock.acquire(120 * 1000L /*2 minutes*/);
                }

                // The context must be an Activity; a failed cast is caught below, and the dialog
                // then stays hidden.
                Activity activity = (Activity) context;
                //Put in UI Thread
                if (!activity.isFinishing()) {
                    // onPreExecute already runs on the UI thread, so runOnUiThread shows the
                    // dialog at once.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.show();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                Crashlytics.logException(e);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            try {
                // if we get here, length is known, now set indeterminate to false
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(progress[0]);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                Crashlytics.logException(e);
            }
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // the timed wake lock may already have been released by its timeout
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }

                final Activity activity = (Activity) context;
                //Put in UI Thread
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });
                }
                // Both an HTTP status message and exception text land here and produce the same
                // internet-error toast.
                if (result != null) {
                    Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                    Log.e("Internet", "Error 2");
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.file_downloaded), Toast.LENGTH_SHORT).show();
                    // Hides the download indicator of the row that started this task.
                    don.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);

            }
        }
    }
}
