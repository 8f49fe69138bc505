/*
 * Shows background images in a RecyclerView, caches their thumbnails on disk and, on a tap, either
 * applies a background that is already downloaded or downloads it first. The adapter decides once,
 * in the constructor, whether the list is paid content and whether it has been bought, then uses
 * that answer to gate taps. Binding shows the thumbnail from local storage when it exists;
 * otherwise it fetches it with Picasso and writes it to the thumbnail path. A tap on a downloaded
 * item applies it through PhotoEditorActivity, with an MD5 check for positive tags. A tap on a
 * missing item starts DownloadTask, which reports progress through the static mProgressDialog the
 * constructor builds.
 */
package com.fenrovex.designs1.Backgrounds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.MD5Checksum;
import com.fenrovex.designs1.PhotoEditorSDK.PhotoEditorSDK;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The constructor casts its context to PhotoEditorActivity, so the adapter can only be created
 * from that activity; any other context throws ClassCastException.
 */
public class BackgroundItemChangeAdapter extends RecyclerView.Adapter<BackgroundItemChangeAdapter.ViewHolder> {

    private final String TAG = "BackgroundItemList";
    private List<BackgroundItem> backgroundItems;
    private LayoutInflater inflater;
    private Context context;
    /**
     * A positive paid value or a non-empty sku_id marks the whole list as paid content; the same
     * test is repeated in the constructor, in binding and in the click handler.
     */
    private double paid = 0.0;
    private String sku_id = "";
    /**
     * Computed once in the constructor, so a purchase made after the adapter exists only takes
     * effect once a new adapter is built.
     */
    private boolean isPaid = false;
    private final DBHelper backgroundDatabaseAdapter;
    PhotoEditorActivity activity;
    /**
     * Static so the static nested DownloadTask can show, update and dismiss it; each new adapter
     * replaces it with a dialog for its own context.
     */
    static ProgressDialog mProgressDialog;
    /**
     * Holds only the most recent download, so the dialog's cancel button can stop only the last
     * task started.
     */
    DownloadTask downloadTask;

    public BackgroundItemChangeAdapter(@NonNull Context context, @NonNull List<BackgroundItem> backgroundItems, double paid, String sku_id) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.backgroundItems = backgroundItems;
        this.paid = paid;
        this.sku_id = sku_id;
        this.backgroundDatabaseAdapter = new DBHelper(context);
        // The purchase check reads the database only for gated lists; for free lists isPaid stays
        // false, which no code reads because the gate checks come first.
        if (paid > 0 || (sku_id != null && !sku_id.isEmpty()))
            isPaid = backgroundDatabaseAdapter.check_purchase(sku_id);

        activity = (PhotoEditorActivity) context;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getString(R.string.image_download));
        // Starts as a spinner; onProgressUpdate switches it to a 0–100 bar once the server reports
        // a content length.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back and outside touches are ignored, so the negative button is the only way for the
        // user to stop a download.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // cancel(true) also interrupts the worker thread, and doInBackground checks
                // isCancelled after every read, so the loop stops within one buffer.
                if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING)
                    downloadTask.cancel(true);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bg_row_change, parent, false);
        // Each row is at least a quarter of the parent's measured height, e.g. an 800 px parent
        // gives 200 px rows; an unmeasured parent gives 0.
        view.setMinimumHeight(parent.getMeasuredHeight() / 4);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final BackgroundItem temp = backgroundItems.get(position);
        // Gated and not bought hides the download marker; gated and bought, or free, shows it. The
        // file check below can still hide it.
        if (paid > 0 || (sku_id != null && !sku_id.isEmpty())) {
            if (!isPaid)
                holder.don.setVisibility(View.GONE);
            else
                holder.don.setVisibility(View.VISIBLE);
        } else {
            holder.don.setVisibility(View.VISIBLE);
        }

        // Once the full background exists on disk, the marker and progress bar are hidden whatever
        // the purchase state.
        if (new File(temp.getPath()).exists()) {
            holder.don.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        // Negative-tag items are only ever loaded from a local thumbnail; there is no remote
        // fallback for them, and their marker is always hidden.
        if (temp.getTag() < 0) {
            holder.don.setVisibility(View.GONE);
            if (new File(temp.getThumb_path()).exists()) {
                holder.progressBar.setVisibility(View.GONE);
                // resize with width 0 lets Picasso scale to a 200 dp height while keeping the
                // aspect ratio.
                Picasso.get()
                        .load(new File(temp.getThumb_path()))
                        .placeholder(R.drawable.loade)
                        .resize(0, PhotoEditorActivity.convertDiptoPix(200, context))
                        .into(holder.imageView);
            }
        } else {
            if (new File(temp.getThumb_path()).exists()) {
                holder.progressBar.setVisibility(View.GONE);
                Picasso.get()
                        .load(new File(temp.getThumb_path()))
                        .placeholder(R.drawable.loade)
                        .resize(0, PhotoEditorActivity.convertDiptoPix(200, context))
                        .into(holder.imageView);
            } else {
                // The progress bar stays until Picasso's callback fires; on success the shown
                // drawable is saved to the thumbnail path, so later binds take the local branch.
                holder.progressBar.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(temp.getThumb_url())
                        .placeholder(R.drawable.loade)
                        .into(holder.imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progressBar.setVisibility(View.GONE);
                                File image_file = new File(temp.getThumb_path());
                                try {
                                    // The grandparent and parent directories are created first, so
                                    // that createNewFile does not fail for a path that does not
                                    // exist yet.
                                    if (!image_file.getParentFile().getParentFile().exists()) {
                                        image_file.getParentFile().getParentFile().mkdirs();
                                    }
                                    if (!image_file.getParentFile().exists()) {
                                        image_file.getParentFile().mkdirs();
                                        image_file.createNewFile();
                                    } else {
                                        image_file.createNewFile();
                                    }
                                    FileOutputStream outputStream = new FileOutputStream(image_file);
                                    // PNG is lossless, so the quality value 100 has no effect on
                                    // the result.
                                    PhotoEditorSDK.drawableToBitmap(holder.imageView.getDrawable()).compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                    outputStream.flush();
                                    outputStream.close();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    Log.e("Exception", e.getMessage());
                                }
                            }

                            // On a failed fetch nothing is cached and the progress bar keeps its
                            // visible state.
                            @Override
                            public void onError(Exception e) {

                            }
                        });
            }
        }

        // The listener reads the item at the position captured when the row was bound.
        holder.imageView.setOnClickListener(v -> {
            try {
                BackgroundItem item = backgroundItems.get(position);
                // For an unbought gated list the toast is shown and the handler returns before any
                // file or network work.
                if (paid > 0 || (sku_id != null && !sku_id.isEmpty())) {
                    if (!isPaid) {
                        Toast.makeText(context, context.getResources().getString(R.string.payItem), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                if (new File(item.getPath()).exists()) {

                    // Positive tags go through the MD5 check; tag 0 and negative tags are applied
                    // directly.
                    if (item.getTag() > 0)
                        checkBackground(item);
                    else
                        PhotoEditorActivity.photoEditorActivity.setBackground(item.getPath());

                    // Runs after either branch, whatever checkBackground decided; the category
                    // name comes from the item's tag through the database.
                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle params = new Bundle();
                        params.putString("item_name", item.getUrl());
                        params.putString("item_category", backgroundDatabaseAdapter.get_tag_name(item.getTag()));
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Background_Change", params);
                    }

                    // Records a use of the item in the database each time a downloaded background
                    // is tapped.
                    backgroundDatabaseAdapter.item_used(item.getId());

                } else {
                    // Prepares the destination directories before the task starts; doInBackground
                    // prepares them again itself.
                    if (!new File(item.getPath()).getParentFile().getParentFile().exists()) {
                        new File(item.getPath()).getParentFile().getParentFile().mkdirs();
                    }
                    if (!new File(item.getPath()).getParentFile().exists()) {
                        new File(item.getPath()).getParentFile().mkdirs();
                    }
                    new MainActivity();
                    if (MainActivity.isNetworkAvailable(context)) {
                        downloadTask = new DownloadTask(context, holder.don);
                        downloadTask.execute(item.getUrl(), item.getPath());
                        // The listener reads the downloadTask field when it fires, so it targets
                        // whichever task was started last.
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                downloadTask.cancel(true);
                            }
                        });
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                Log.e("Background", e.getMessage());
                Crashlytics.logException(e);
            }
        });


    }

    /**
     * With an MD5 value, the file on disk is hashed and applied only on a match. A mismatch shows
     * a toast and deletes the file, so the next tap downloads it again. Without an MD5 value, the
     * file is applied unchecked. The method returns true in every case, and the caller ignores the
     * result.
     */
    private boolean checkBackground(BackgroundItem item) {
        if (item.getMd5() != null && !item.getMd5().isEmpty()) {
            try {
                if (item.getMd5().equals(MD5Checksum.getMD5Checksum(item.getPath()))) {
                    PhotoEditorActivity.photoEditorActivity.setBackground(item.getPath());
                    Log.i("md5", "Valid");
                } else {
                    Log.i("md5", "ERROR");
                    Toast.makeText(context, context.getResources().getString(R.string.Invalid_file), Toast.LENGTH_LONG).show();
                    File file = new File(item.getPath());
                    if (file.exists())
                        file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        } else {
            PhotoEditorActivity.photoEditorActivity.setBackground(item.getPath());
            Log.i("md5", "Not Checked");
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return backgroundItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ProgressBar progressBar;
        ImageView don;

        public ViewHolder(View itemView) {
            super(itemView);
            don = (ImageView) itemView.findViewById(R.id.imageViewDownloadDone);
            imageView = (ImageView) itemView.findViewById(R.id.background_imageView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pbHeaderProgress2);

        }
    }

    /**
     * Takes two parameters, the URL and the destination path, and returns null on success or
     * cancellation and an error text otherwise. onPreExecute takes a wake lock and shows the
     * shared dialog. doInBackground streams the file, onProgressUpdate shows a percentage, and
     * onPostExecute releases the lock, dismisses the dialog and shows a toast. When the task is
     * cancelled, AsyncTask calls onCancelled instead of onPostExecute.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, String> {

        private final String TAG = "BackgroundItemList";
        private Context context;
        private ImageView don;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context, ImageView don) {
            this.context = context;
            this.don = don;
        }

        String fpath = "";
        /**
         * Set in doInBackground before anything is written, so onCancelled knows which partial
         * file to remove.
         */
        String CurrentPath;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A task cancelled before the path was set has nothing to delete.
            if (CurrentPath != null && !CurrentPath.isEmpty()) {
                File file = new File(CurrentPath);
                if (file.exists()) {
                    Log.i("onCancelled before", "Deleted?" + file.delete());
                }
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                // Any non-200 status returns a message string, which onPostExecute treats as
                // failure; nothing is written to disk in that case.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                fpath = sUrl[1];

                CurrentPath = sUrl[1];

                if (!new File(fpath).getParentFile().getParentFile().exists()) {
                    new File(fpath).getParentFile().getParentFile().mkdirs();
                }
                if (!new File(fpath).getParentFile().exists()) {
                    new File(fpath).getParentFile().mkdirs();
                }


                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(sUrl[1]);

                // The file is copied in 4 KB reads. The percentage is computed in long arithmetic,
                // e.g. 1,048,576 of 4,194,304 bytes gives 25; when the length is -1 or 0, no
                // progress is published.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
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
                // A partly written file is deleted, so the next tap downloads it again.
                if (output != null)
                    new File(sUrl[1]).delete();
                // A non-null result makes onPostExecute show the internet_error toast.
                return e.toString();
            } finally {
                // Output is closed before input; a failure while closing is only logged and does
                // not change the returned result.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                    Crashlytics.logException(ignored);
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // take CPU lock to prevent CPU from going off if the user
                // presses the power button during download
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            getClass().getName());
                    // 2 × 60 × 1000 = 120,000 ms, so the system releases the lock after two
                    // minutes even if the download is still running.
                    mWakeLock.acquire(2 * 60 * 1000);
                }
                final Activity activity = (Activity) context;
                // The dialog is only shown while the activity is not finishing, since showing a
                // dialog on a finishing activity can throw.
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {


                        @Override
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
            // if we get here, length is known, now set indeterminate to false
            try {
                // The first update turns the spinner into a bar with a maximum of 100; later
                // updates only move the position.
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
                // The held check matters because the two-minute timeout may already have released
                // the lock.
                if (mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();
                final Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });

                }

                // Any non-null result, whether HTTP status text or exception text, shows the same
                // internet_error toast. On success the row's download marker is hidden.
                if (result != null)
                    Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.file_downloaded), Toast.LENGTH_SHORT).show();
                    don.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                Crashlytics.logException(e);
            }
        }
    }


}
