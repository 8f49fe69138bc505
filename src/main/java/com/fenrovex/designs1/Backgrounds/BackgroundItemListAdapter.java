/*
 * Shows background images in a RecyclerView and opens the photo editor with the chosen background
 * once its full-size file is on disk. Rows of a paid pack stay locked unless the purchase lookup
 * done in the constructor succeeded. Items with a negative tag are copied from app assets. Other
 * items are downloaded over HTTP by DownloadTask, which drives the shared static progress dialog.
 * Thumbnails load from a local cache file first; otherwise they come from assets or the network
 * and are then written to that cache path.
 */
package com.fenrovex.designs1.Backgrounds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * isPaid is computed once in the constructor and is not re-read when rows are bound or tapped.
 */
public class BackgroundItemListAdapter extends RecyclerView.Adapter<BackgroundItemListAdapter.ViewHolder> {

    /**
     * Holds the most recently started download. The dialog's Cancel button and its cancel listener
     * act only on this task.
     */
    private DownloadTask downloadTask;
    private final String TAG = "BackgroundItemList";
    private LayoutInflater inflater;
    private Context context;
    private List<BackgroundItem> backgroundItems;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static so that DownloadTask, a static nested class, can show, update and dismiss it. Each
     * new adapter replaces it with a fresh dialog.
     */
    static ProgressDialog mProgressDialog;
    /**
     * Price of the pack. Any value above zero marks the pack as paid content.
     */
    private double paid = 0;
    /**
     * Store product id. A non-empty value also marks the pack as paid, even when paid is zero.
     */
    private String sku_id = null;
    /**
     * True only when the pack is paid content and check_purchase returned true. Free packs keep
     * false but are never locked.
     */
    private boolean isPaid = false;
    private DBHelper backgroundDatabaseAdapter;

    public BackgroundItemListAdapter(@NonNull Context applicationContext, @NonNull List<BackgroundItem> items, double paid, String sku_id) {
        this.context = applicationContext;
        this.inflater = LayoutInflater.from(context);
        this.backgroundItems = items;
        this.paid = paid;
        this.sku_id = sku_id;
        backgroundDatabaseAdapter = new DBHelper(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Same paid-pack test as in binding and clicks, so the database is only queried for paid
        // packs. For example, paid 0 with sku_id "" skips the lookup.
        if (paid > 0 || (sku_id != null && !sku_id.isEmpty())) {
            isPaid = backgroundDatabaseAdapter.check_purchase(sku_id);
        }
        // Starts indeterminate because the content length may be unknown; onProgressUpdate
        // switches it to a 0..100 bar. With back and outside touches disabled, the negative button
        // is the only way to close it.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getString(R.string.image_download));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed first, then a task that is still RUNNING is cancelled
                // with interruption. A finished task is left as is.
                dialog.dismiss();
                if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING)
                    downloadTask.cancel(true);
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bg_row, parent, false);
        // Each row is at least a quarter of the parent's measured height. For example, an 800 px
        // parent gives rows of at least 200 px.
        view.setMinimumHeight(parent.getMeasuredHeight() / 4);
        return new ViewHolder(view);
    }

    /**
     * Sends a GET for a JSON object on a new Volley queue and waits on the future. Returns null on
     * interrupt, timeout or request error. The caller's thread blocks while it waits, so this must
     * not run on the main thread, where Volley delivers its response.
     */
    public static JSONObject volleySyncRequest(Context context, String url) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future);
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(request);
        try {
            return future.get(10, TimeUnit.SECONDS); // Blocks for at most 10 seconds.
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * Opens the editor when the item has no stored checksum, or when the file's MD5 equals it. On
     * a mismatch the file is deleted, so the next tap fetches it again. Always returns true; a
     * hashing failure is only logged and opens nothing.
     */
    private boolean checkBackground(BackgroundItem item) {
        if (item.getMd5() != null && !item.getMd5().isEmpty()) {
            try {
                String md5 = MD5Checksum.getMD5Checksum(item.getPath());
                // Plain string equality, so the stored hash must use the same text form that
                // MD5Checksum produces.
                if (item.getMd5().equals(md5)) {
                    Intent intent = new Intent(context, PhotoEditorActivity.class);
                    intent.putExtra("selectedImagePath", item.getPath());
                    intent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Background);
                    context.startActivity(intent);
                    Log.i("md5", "Valid");
                } else {
                    Log.i("md5", "ERROR");
                    Toast.makeText(context, context.getResources().getString(R.string.Invalid_file), Toast.LENGTH_LONG).show();
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            Intent intent = new Intent(context, PhotoEditorActivity.class);
            intent.putExtra("selectedImagePath", item.getPath());
            intent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Background);
            context.startActivity(intent);
            Log.i("md5", "Not Checked");
        }
        return true;
    }



    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // temp is captured by the Picasso callback below and supplies the thumbnail path written
        // on success.
        BackgroundItem temp = backgroundItems.get(position);
        // A paid pack that is not bought shows the lock. Otherwise the download mark shows, and it
        // may be hidden again below.
        if (paid > 0 || (sku_id != null && !sku_id.isEmpty())) {
            if (!isPaid) {
                holder.lock.setVisibility(View.VISIBLE);
                holder.don.setVisibility(View.GONE);
            } else {
                holder.lock.setVisibility(View.GONE);
                holder.don.setVisibility(View.VISIBLE);

            }

        } else {
            holder.lock.setVisibility(View.GONE);
            holder.don.setVisibility(View.VISIBLE);
        }
        // A local full-size file means nothing is left to download, so the mark is hidden whatever
        // the paid state.
        if (new File(temp.getPath()).exists()) {
            holder.don.setVisibility(View.GONE);
        }
        if (temp.getTag() < 0) { // thumbnails of these items come from the app assets

            // Asset items never download, so they never show the download mark.
            holder.don.setVisibility(View.GONE);

            // The cached thumbnail is preferred. If it is missing, the asset is copied to the
            // thumbnail path and loaded only if the copy produced a file; otherwise the recycled
            // view keeps whatever image it showed before.
            if (new File(temp.getThumb_path()).exists()) {
                Picasso.get().load(new File(temp.getThumb_path()))
                        .placeholder(R.drawable.loade).
                        resize(0, PhotoEditorActivity.convertDiptoPix(200, context))
                        .into(holder.imageView);
            } else {
                // For asset items, getThumb_url is an asset path opened through AssetManager, not
                // a network address.
                copyFile(context, temp.getThumb_url(), temp.getThumb_path());
                if (new File(temp.getThumb_path()).exists()) {
                    Picasso.get().load(new File(temp.getThumb_path()))
                            .placeholder(R.drawable.loade)
                            .resize(0, PhotoEditorActivity.convertDiptoPix(200, context))
                            .into(holder.imageView);
                }
            }
        } else {
            // Remote items use the cached thumbnail when it exists, resized to 200 dp high with
            // width kept in proportion.
            if (new File(temp.getThumb_path()).exists()) {
                Picasso.get().load(new File(temp.getThumb_path())).placeholder(R.drawable.loade).
                        resize(0, PhotoEditorActivity.convertDiptoPix(200, context))
                        .into(holder.imageView);
            } else {
                // Loaded from the network without resizing. On success, the shown drawable is
                // saved as a PNG to the thumbnail path, so later binds take the cached-file
                // branch.
                Picasso.get().load(temp.getThumb_url())
                        .placeholder(R.drawable.loade)
                        .into(holder.imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                File path = new File(temp.getThumb_path());
                                try {
                                    // Creates the grandparent and then the parent directory of the
                                    // thumbnail file before writing.
                                    if (!path.getParentFile().getParentFile().exists()) {
                                        path.getParentFile().getParentFile().mkdirs();
                                    }
                                    if (!path.getParentFile().exists()) {
                                        path.getParentFile().mkdirs();
                                    }
                                    // createNewFile returns false when the file already exists;
                                    // the stream below then overwrites it.
                                    path.createNewFile();
                                    FileOutputStream ostream = new FileOutputStream(path);
                                    // Takes the bitmap from what the ImageView now shows, i.e. the
                                    // decoded image, not the raw downloaded bytes.
                                    Bitmap bitmap = PhotoEditorSDK.drawableToBitmap(holder.imageView.getDrawable());
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                    ostream.flush();
                                    ostream.close();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    Log.e("Exception", e.getMessage());
                                }
                            }

                            // A failed load leaves the placeholder and writes no cache file.
                            @Override
                            public void onError(Exception ex) {
                            }
                        });
            }
        }

        // A new listener is set on every bind, replacing the one left by the row's previous item.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // position is the value captured when this row was bound.
                    final BackgroundItem item = backgroundItems.get(position);
                    // A paid pack that is not bought only shows a toast; nothing is opened or
                    // downloaded.
                    if (paid > 0 || (sku_id != null && !sku_id.isEmpty())) {
                        if (!isPaid) {
                            Toast.makeText(context, context.getResources().getString(R.string.payItem), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    final File file = new File(item.getPath());
                    // The file is present: log analytics, open the editor, then record the use.
                    if (file.exists()) {
                        if (mFirebaseAnalytics != null) {
                            Bundle params = new Bundle();
                            params.putString("item_name", item.getUrl());
                            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, backgroundDatabaseAdapter.get_tag_name(item.getTag()));
                            mFirebaseAnalytics.logEvent("Background", params);
                        }
                        // Asset items skip the checksum check. Other items go through
                        // checkBackground, which may delete a mismatched file instead of opening
                        // it.
                        if (item.getTag() < 0) {
                            Intent intent = new Intent(context, PhotoEditorActivity.class);
                            intent.putExtra("selectedImagePath", item.getPath());
                            intent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Background);
                            context.startActivity(intent);
                        } else {
                            checkBackground(item);
                        }
                        // Runs even when checkBackground rejected and deleted the file.
                        backgroundDatabaseAdapter.item_used(item.getId());
                    } else {
                        // A missing asset item is copied from assets and opened only if the copy
                        // produced a file. Analytics and usage are recorded before the activity
                        // starts.
                        if (item.getTag() < 0) {
                            copyFile(context, item.getUrl(), item.getPath());
                            if (new File(item.getPath()).exists()) {
                                final Intent intent = new Intent(context, PhotoEditorActivity.class);
                                intent.putExtra("selectedImagePath", item.getPath());
                                intent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Background);
                                if (mFirebaseAnalytics != null) {
                                    Bundle params = new Bundle();
                                    params.putString("item_name", item.getUrl());

                                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, backgroundDatabaseAdapter.get_tag_name(item.getTag()));

                                    mFirebaseAnalytics.logEvent("Background", params);
                                }
                                backgroundDatabaseAdapter.item_used(item.getId());
                                context.startActivity(intent);

                            }
                        } else {
                            // Directories are prepared here; DownloadTask prepares them again
                            // before writing.
                            if (!new File(item.getPath()).getParentFile().getParentFile().exists()) {
                                new File(item.getPath()).getParentFile().getParentFile().mkdirs();
                            }

                            if (!new File(item.getPath()).getParentFile().exists()) {
                                new File(item.getPath()).getParentFile().mkdirs();
                            }

                            // Without a network, only a toast is shown and no task is created.
                            if (new MainActivity().isNetworkAvailable(context)) {

                                // The row's download mark goes to the task, which hides it on
                                // success. The editor is not opened; a later tap finds the file
                                // and opens it.
                                downloadTask = new DownloadTask(context, holder.don);
                                downloadTask.execute(item.getUrl(), item.getPath());
                                // Handles a dialog cancelled through cancel(); the negative button
                                // cancels the task directly.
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
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("Background", e.getMessage());
                }
            }
        });

    }

    /**
     * Copies an asset to a file path in 1 KB chunks, creating the parent directory first. Errors
     * are only logged, and nothing is returned, so callers check afterwards whether the
     * destination exists.
     */
    private void copyFile(Context context, String assetsPath, String sdCardPath) {
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        OutputStream os = null;
        byte[] buffer;
        try {
            is = assetManager.open(assetsPath);
            File tmpFile = new File(sdCardPath);
            if (!tmpFile.getParentFile().exists()) {
                tmpFile.getParentFile().mkdirs();
            }
            os = new FileOutputStream(sdCardPath);
            buffer = new byte[1024];

            int read;
            read = is.read(buffer);
            // read returns -1 at the end of the stream. Earlier reads may fill less than 1024
            // bytes, so only read bytes are written.
            while (read != -1) {
                os.write(buffer, 0, read);
                read = is.read(buffer);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (IOException ignored) {
                Crashlytics.logException(ignored);
            }
        }

    }

    @Override
    public int getItemCount() {
        return backgroundItems.size();
    }

    /**
     * Holds the thumbnail view, the download mark (don) and the lock overlay of one row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView, don, lock;

        public ViewHolder(View itemView) {
            super(itemView);
            don = (ImageView) itemView.findViewById(R.id.imageViewDownloadDone);
            imageView = (ImageView) itemView.findViewById(R.id.row_image_view_font_download);
            lock = (ImageView) itemView.findViewById(R.id.lock_background);
        }
    }

    /**
     * Downloads sUrl[0] to the path in sUrl[1] on a background thread. Returns null on success or
     * on cancel, otherwise an error text. onPostExecute treats any non-null result as a failure.
     * Being static, it reaches the adapter only through the context, the row view and the static
     * dialog.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * fpath and CurrentPath both hold the destination. They are set only after a 200 response,
         * so a cancel before that deletes nothing.
         */
        String fpath = "";
        String CurrentPath;
        private ImageView don;
        private final String TAG = "BackgroundItemList";


        public DownloadTask(Context context, ImageView don) {
            this.context = context;
            this.don = don;

        }


        /**
         * AssetTask calls this instead of onPostExecute after a cancel; it removes the partly
         * written destination file.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (CurrentPath != null && !CurrentPath.isEmpty()) {
                File file = new File(CurrentPath);
                if (file.exists())
                    Log.i("onCancelled before", "Deleted?" + file.delete());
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
                // Asks for an uncompressed body, so the reported content length matches the bytes
                // written and the percentage stays accurate.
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
                // download the file
                fpath = sUrl[1];
                CurrentPath = sUrl[1];
                if (!new File(fpath).getParentFile().getParentFile().exists()) {
                    new File(fpath).getParentFile().getParentFile().mkdirs();
                }

                if (!new File(fpath).getParentFile().exists()) {
                    new File(fpath).getParentFile().mkdirs();
                }
                input = connection.getInputStream();
                output = new FileOutputStream(sUrl[1]);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads up to 4096 bytes per pass and checks for cancellation before writing each
                // chunk.
                while ((count = input.read(data)) != -1) {
                    // stop when the task is cancelled
                    if (isCancelled()) {
                        input.close();
                        // The output stream is still open here; the finally block closes it, then
                        // onCancelled deletes the file.
                        return null;
                    }
                    // total is a long, so total * 100 cannot overflow for large files. For
                    // example, a 1,048,576-byte file after 524,288 bytes publishes 50.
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
                // The returned exception text is not shown; onPostExecute shows the generic
                // internet error instead.
                return e.toString();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                    Crashlytics.logException(ignored);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // null marks success, or a cancelled loop.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // Take CPU lock to prevent CPU from going off if the user
                // presses the power button during download
                if (pm != null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                    mWakeLock.acquire(2 * 60 * 1000L /*2 minutes*/);
                }
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.show();
                        }
                    });
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("BackgroundItemList", e.getMessage());
            }
        }


        /**
         * The first update turns the dialog determinate with a maximum of 100, then sets the
         * reported percentage.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            try {
                // if we get here, length is known, now set indeterminate to false
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(progress[0]);
            } catch (Exception e) {
                Log.e("BackgroundItemList", e.getMessage());
                Crashlytics.logException(e);
            }
        }


        /**
         * Releases the wake lock if held and dismisses the dialog. Any non-null result, including
         * an HTTP status message, shows the internet error toast. Success shows a short
         * confirmation and hides the row's download mark.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });
                }
                if (result != null)
                    Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.file_downloaded), Toast.LENGTH_SHORT).show();
                    don.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i("BackgroundItemList", e.getMessage());
            }

        }
    }
}
