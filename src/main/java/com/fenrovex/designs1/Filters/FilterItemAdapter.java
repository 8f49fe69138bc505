/*
 * Shows a pack of photo filters as thumbnails in a RecyclerView and, on tap, applies the filter to
 * the hosting PhotoEditorActivity, first copying or downloading it if it is not yet on disk. Items
 * with a negative tag are bundled in the app's assets and copied to their path on demand; other
 * items are fetched over HTTP by DownloadTask and checked against their MD5 before use. A pack
 * counts as paid when its price is positive or it has an SKU, and its rows stay locked unless the
 * purchase lookup made in the constructor succeeded. The static progress dialog is built by the
 * constructor and shown and dismissed by DownloadTask, while the downloadTask field lets the
 * dialog's Cancel button stop the latest download. Thumbnails are read from thumb_path when
 * present; otherwise they come from assets or from the network through Picasso and are saved to
 * thumb_path for later binds.
 */
package com.fenrovex.designs1.Filters;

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
 * The paid test, price above zero or a non-empty SKU, is repeated in the constructor, in binding
 * and in the click handler, so all three must change together.
 */
public class FilterItemAdapter extends RecyclerView.Adapter<FilterItemAdapter.ViewHolder> {
    public static final String TAG = "FilterItemAdapter";
    public OnFilterPickerClickListener onFilterPickerClickListener;
    private LayoutInflater inflater;
    private Context context;
    private List<FilterItem> filterItemList;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FilterDatabaseAdapter filterDatabaseAdapter;
    /**
     * paid and sku_id only decide whether the pack is paid at all; the purchase itself is read
     * into isPaid.
     */
    private double paid;
    private String sku_id;
    /**
     * Set once in the constructor, so a purchase made while this adapter exists stays locked until
     * a new adapter is built.
     */
    private boolean isPaid = false;
    /**
     * Holds only the most recently started download; the Cancel button and the cancel listener act
     * on this one.
     */
    private DownloadTask downloadTask;
    /**
     * Static and shared with DownloadTask; each new adapter replaces it, so it always belongs to
     * the context of the latest adapter built.
     */
    static ProgressDialog mProgressDialog ;
    public void onFilterPickerClickListener(OnFilterPickerClickListener listener) {
    }
    public FilterItemAdapter(@NonNull Context context, @NonNull List<FilterItem> filterItemList, double paid, String sku_id) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sku_id = sku_id;
        this.paid = paid;
        this.filterItemList = filterItemList;
        filterDatabaseAdapter = new FilterDatabaseAdapter(context);
        // Free packs skip the database lookup and keep isPaid false, which is harmless because
        // every lock check also requires the pack to be paid.
        if (paid>0.0 || (sku_id!=null && !sku_id.isEmpty()) ) {
            isPaid = filterDatabaseAdapter.check_purchase(sku_id);
        }

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getString(R.string.image_download));
        // Stays indeterminate until DownloadTask reports the first percentage, which only happens
        // when the server sends a length.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With back and outside touches ignored, the Cancel button is the only way the user can
        // close the dialog during a download.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // cancel(true) interrupts the worker; doInBackground then stops at its next
                // isCancelled check and onCancelled deletes the partial file.
                if(downloadTask!=null && downloadTask.getStatus() == AsyncTask.Status.RUNNING){
                    downloadTask.cancel(true);
                }
            }
        });
    }
    /**
     * Copies the asset named in_file to the absolute path out_file in 1 KB chunks, creating parent
     * folders first. Any failure is sent to Crashlytics and swallowed, so callers learn the result
     * only by checking whether out_file exists afterwards.
     */
    private void copyFile(Context context,String in_file,String out_file) {
        AssetManager assetManager = context.getAssets();
        InputStream in;
        try {
            in = assetManager.open(in_file);
            File dest = new File(out_file);
            if (!dest.getParentFile().exists()) new File(out_file).getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(out_file);
            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.getMessage();
        }
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fr_row2, parent, false);
        // Gives each row at least a quarter of the list's measured height, e.g. an 800 px parent
        // yields rows of at least 200 px.
        view.setMinimumHeight(parent.getMeasuredHeight()/4);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return filterItemList.size();
    }
    /**
     * Blocks the calling thread for up to 10 seconds waiting for a GET returning JSON, and returns
     * null on timeout, interruption or any request error. It must run off the main thread, because
     * Volley delivers the response there and a main-thread wait would only end at the timeout.
     * Each call builds a new request queue.
     */
    public static JSONObject volleySyncRequest(Context context, String url) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,null, future, future);
        RequestQueue rq = Volley.newRequestQueue(context);
        rq.add(request);
        try {
            return future.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
    }
    /**
     * Takes two strings, the source URL and the destination path. It returns null on success and
     * an error text otherwise; a cancelled run goes to onCancelled instead of onPostExecute.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        private ImageView don;
        /**
         * Both hold the destination path: fpath is used to delete it after an exception,
         * CurrentPath after cancellation.
         */
        String fpath="",CurrentPath;

        public DownloadTask(Context context, ImageView don) {
            this.context = context;
            this.don = don;
        }
        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Asking for an unencoded body makes the reported content length match the bytes
                // actually read, so the percentage ends at 100.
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

                // download the filter
                fpath=sUrl[1];
                CurrentPath=sUrl[1];

                // Creates the grandparent and then the parent folder, because FileOutputStream
                // fails when the destination's folder is missing.
                if (!new File(fpath).getParentFile().getParentFile().exists())
                    new File(fpath).getParentFile().getParentFile().mkdirs();
                if (!new File(fpath).getParentFile().exists())
                    new File(fpath).getParentFile().mkdirs();
                input = connection.getInputStream();
                output = new FileOutputStream(sUrl[1]);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        // Returning here still closes the output stream in finally; the partial
                        // file is removed by onCancelled.
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 cannot overflow; e.g. 50,000 of 200,000
                    // bytes publishes 25.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("Download","Copy Error = "+e.getMessage());
                // A download broken off midway leaves no partial file behind.
                if (output != null)
                    new File(fpath).delete();
                // Any non-null result makes onPostExecute show the internet error toast.
                return e.toString();
            } finally {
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
            // Null is the success signal read by onPostExecute.
            return null;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // CurrentPath is still null when cancellation comes before the worker reaches the path
            // assignment.
            if (CurrentPath!=null && !CurrentPath.isEmpty()) {
                new File(CurrentPath).delete();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A partial wake lock keeps the CPU running with the screen off, and the
                // two-minute timeout releases it even if onPostExecute never runs.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm!=null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            getClass().getName());
                    mWakeLock.acquire(2 * 60 * 1000L /*2 minutes*/);
                }
                // A context that is not an Activity throws here, and the catch below only logs it,
                // so no dialog appears.
                Activity a = (Activity) context;
                if (!a.isFinishing())
                {
                    //show dialog
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.show();
                        }
                    });
                }
            }catch (Exception ex){
                Log.e(TAG,ex.getMessage());
                Crashlytics.logException(ex);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            try {
                // Switches the dialog from indeterminate to a 0–100 bar on each update; downloads
                // of unknown length never reach this and keep the indeterminate bar.
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(progress[0]);
            }catch (Exception ex){
                Log.e(TAG,ex.getMessage());
                Crashlytics.logException(ex);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A run longer than the lock's two minutes finds it already released.
                if (mWakeLock.isHeld())
                    mWakeLock.release();
                Activity a = (Activity) context;
                if (!a.isFinishing())
                {
                    //dismiss dialog
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });
                }
                // Every failure text, including a non-200 HTTP status, shows the same internet
                // error; on success the download badge passed to the task is hidden.
                if (result != null){
                    Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                    Log.e("Internet", "Error 2");
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.file_downloaded), Toast.LENGTH_SHORT).show();
                    don.setVisibility(View.GONE);
                }
            } catch (Exception ex)
            {
                Crashlytics.logException(ex);
            }
        }
    }
    /**
     * Verifies a downloaded filter when it carries an MD5: a matching checksum of the file at its
     * path applies it, while a mismatch shows an error and deletes the file so the next tap
     * downloads it again. Items without an MD5 are applied unchecked, and an exception while
     * hashing leaves the filter unapplied. It always returns true, and the caller ignores the
     * result.
     */
    private boolean checkFilter(FilterItem fi)
    {
        if (fi.getMd5() != null && !fi.getMd5().isEmpty())
        {
            try {
                if (fi.getMd5().equals(MD5Checksum.getMD5Checksum(fi.getPath()))) {
                    ((PhotoEditorActivity) context).setFilter(fi);
                    Log.i("md5","Valid");
                } else {

                    Log.i("md5","ERROR");
                    Toast.makeText(context, context.getResources().getString(R.string.Invalid_file), Toast.LENGTH_LONG).show();
                    File file = new File(fi.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            catch (Exception ex)
            {
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
        }
        else{
            ((PhotoEditorActivity) context).setFilter(fi);
            Log.i("md5","Not Checked");
        }
        return true;
    }
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final FilterItem temp = filterItemList.get(position);
        // Only an unpurchased paid pack shows the lock and hides the download badge; every other
        // row starts with the badge visible.
        if (paid>0.0 || (sku_id!=null && !sku_id.isEmpty()))
            if (!isPaid) {
                holder.lock.setVisibility(View.VISIBLE);
                holder.don.setVisibility(View.GONE);
            }
            else {
                holder.lock.setVisibility(View.GONE);
                holder.don.setVisibility(View.VISIBLE);
            }
        else {
            holder.lock.setVisibility(View.GONE);
            holder.don.setVisibility(View.VISIBLE);
        }
        // A filter already on disk needs no badge or spinner, whatever the lock state.
        if (new File(temp.getPath()).exists()) {
            holder.don.setVisibility(View.GONE);
            holder.pg.setVisibility(View.GONE);
        }
        // Negative tags mark filters bundled in assets, which never download; here thumb_url names
        // an asset, copied once to thumb_path.
        if (temp.getTag()<0) {
            if (holder.pg != null) {
                holder.pg.setVisibility(View.GONE);
                holder.don.setVisibility(View.GONE);
            }
            if (new File(temp.getThumb_path()).exists()) {
                // A width of 0 lets Picasso keep the aspect ratio while scaling the height to 200
                // dp in pixels.
                Picasso.get().load(new File(temp.getThumb_path())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.imageView);
            } else {
                copyFile(context, temp.getThumb_url(), temp.getThumb_path());
                if (new File(temp.getThumb_path()).exists())
                    Picasso.get().load(new File(temp.getThumb_path())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.imageView);
            }
        }
        else{
            // Network items with a saved thumbnail load from disk, without the resize used for
            // asset thumbnails.
            if (new File(temp.getThumb_path()).exists())
            {
                Picasso.get().load(new File(temp.getThumb_path())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.imageView);

                if (holder.pg != null) {
                    holder.pg.setVisibility(View.GONE);
                }

            }
            else
                Picasso.get().load(temp.getThumb_url()).placeholder(R.drawable.loade).into(holder.imageView, new Callback() {
                    // After a network load, the drawable now in the view is written to thumb_path
                    // as PNG, so later binds take the disk branch above; PNG is lossless, so the
                    // quality value has no effect.
                    @Override
                    public void onSuccess() {
                        if (holder.pg != null) {
                            holder.pg.setVisibility(View.GONE);
                        }
                        File tempFile=new File(temp.getThumb_path());
                        try {

                            if (!tempFile.getParentFile().getParentFile().exists()) {
                                tempFile.getParentFile().getParentFile().mkdirs();
                            }
                            if (!tempFile.getParentFile().exists())
                                new File(temp.getThumb_path()).getParentFile().mkdirs();
                            // Returns false if the file already exists; the stream opened next
                            // truncates it either way.
                            tempFile.createNewFile();
                            //write the bytes in file
                            FileOutputStream fos = new FileOutputStream(tempFile);
                            Bitmap bitmap = PhotoEditorSDK.drawableToBitmap(holder.imageView.getDrawable());
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                            fos.flush();
                            fos.close();
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                            Log.e("Exception",ex.getMessage() );
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed load leaves the spinner showing, so the row never looks
                        // finished.
                        if (holder.pg != null) {
                            holder.pg.setVisibility(View.VISIBLE);
                        }
                    }
                });
        }
        // Order of checks on tap: locked packs only show a message, files on disk are applied,
        // missing asset filters are copied then applied, and missing network filters are
        // downloaded, which needs a second tap to apply.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the item for the position captured at bind time.
                final FilterItem fi = filterItemList.get(position);
                if ((paid>0.0 || (sku_id!=null && !sku_id.isEmpty())) && !isPaid) {
                    Toast.makeText(context, context.getResources().getString(R.string.payItem), Toast.LENGTH_LONG).show();
                } else {
                    if (new File(fi.getPath()).exists()) {
                        // Bundled filters are applied without the MD5 check, while downloaded ones
                        // go through checkFilter.
                        if (fi.getTag() < 0) {
                            ((PhotoEditorActivity) context).setFilter(fi);
                        } else {
                            checkFilter(fi);
                        }

                        // Usage is recorded only when the file was already on disk; the first-time
                        // asset copy below applies the filter and logs analytics without it.
                        filterDatabaseAdapter.item_used(fi.getId());
                        // Analytics go through the activity's static instance, logging a "Filter"
                        // event with the item URL and the name of its tag.
                        if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, fi.getUrl());
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, filterDatabaseAdapter.get_tag_name(fi.getTag()));

                            PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Filter", bundle);
                        }
                    } else {
                        if (fi.getTag() < 0) {
                            copyFile(context, fi.getUrl(), fi.getPath());
                            // The copy swallows its errors, so the filter is applied only if the
                            // destination file now exists.
                            if (new File(fi.getPath()).exists()) {

                                ((PhotoEditorActivity) context).setFilter(fi);

                                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, fi.getUrl());
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, filterDatabaseAdapter.get_tag_name(fi.getTag()));

                                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Filter", bundle);
                                }
                            }
                        }
                        else
                        {
                            if (!new File(fi.getPath()).getParentFile().exists())
                                new File(fi.getPath()).getParentFile().mkdirs();
                            MainActivity mainActivity = new MainActivity();
                            if (mainActivity.isNetworkAvailable(context)) {
                                // A new task replaces the field each time; the badge passed in is
                                // the one this row's view shows.
                                downloadTask = new DownloadTask(context, holder.don);
                                downloadTask.execute(fi.getUrl(), fi.getPath());
                                // The listener reads the field when it fires, so it cancels
                                // whichever download was started last.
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
            }
        });

    }
    /**
     * Holds the row views: the thumbnail that takes clicks, the lock overlay, the don badge hidden
     * once the filter is on disk, and the progress spinner.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView,lock;
        ImageView don;
        ProgressBar pg;
        public ViewHolder(View itemView) {
            super(itemView);
            don=(ImageView)itemView.findViewById(R.id.imageViewDownloadDone);
            imageView = (ImageView) itemView.findViewById(R.id.row_image_view_font_download);
            pg = (ProgressBar) itemView.findViewById(R.id.pbHeaderProgress2);
            lock=itemView.findViewById(R.id.lock_frame);
        }

    }

    /**
     * Callback receiving the chosen filter item; the adapter keeps it in the public
     * onFilterPickerClickListener field.
     */
    public interface OnFilterPickerClickListener {
        void onFilterPickerClickListener(FilterItem filterItem);
    }
}
