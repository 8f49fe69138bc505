/*
 * Lists font tags in a RecyclerView and lets the user preview, buy or download the font files
 * behind each tag. Each bind asks FontDatabaseAdapter whether the tag is paid and purchased and
 * which of its files are missing on disk, then wires the row's clicks to the preview screen,
 * PaymentManagerActivity, or onItemClicked. onItemClicked shows a progress dialog and starts one
 * DownloadTask per pending item. All tasks of a batch share the dialog, the adapter's
 * DownloadedItems counter and the item-count label, and the last one to finish dismisses the
 * dialog and re-binds every row. Thumbnails are read from a local path when present, otherwise
 * loaded with Picasso and written to that path.
 */
package com.fenrovex.designs1.Text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
import com.fenrovex.designs1.PhotoEditorSDK.PhotoEditorSDK;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.uxcam.UXCam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontTagListAdapter extends RecyclerView.Adapter<FontTagListAdapter.ViewHolder> implements PaymentManagerActivity.PurchaseUpdate {
    private final String TAG = "FontTagList";
    /**
     * Kept by reference as passed in; getItemCount and onBindViewHolder read it directly.
     */
    private List<FontTag> fontTagList;
    /**
     * Rebuilt on every download batch; it is dismissed either by its cancel button or by the task
     * that completes the batch's last item.
     */
    Dialog progressDialog;
    ProgressBar progressBar;
    View view;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Reassigned for each task started, so after a batch starts it refers to the last task of that
     * batch.
     */
    DownloadTask downloadTask = null;
    /**
     * Counts the tasks of the current batch that reached onPostExecute; reset to 0 when a batch
     * starts and compared with each task's taskNumber.
     */
    int DownloadedItems=0;

    /**
     * Leaves activity unset and does not register for purchase updates.
     */
    public FontTagListAdapter(@NonNull Context context, @NonNull List<FontTag> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fontTagList = data;
    }

    /**
     * Read in DownloadTask.onPostExecute to decide whether the progress dialog may still be
     * dismissed.
     */
    public Activity activity;

    /**
     * Registers this adapter through the static PaymentManagerActivity.setPurchaseUpdate, so a
     * completed purchase calls onPurchaseUpdate and every row re-checks its purchase state.
     */
    public FontTagListAdapter(@NonNull Context context, @NonNull List<FontTag> data, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.fontTagList = data;
        PaymentManagerActivity.setPurchaseUpdate(this);
        this.context = context;

    }


    /**
     * Logs a "Buy" event to Firebase Analytics when the editor holds an analytics instance and
     * always tags UXCam, then opens the payment screen only when the network is available.
     */
    public void buyItem(FontTag item) {
        Log.i("buyItem", "Id = " + item.getId());
        if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getName());
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Font");
            PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Buy", bundle);
        }
        Map<String, Object> UXCamTabEvent = new HashMap<>();
        UXCamTabEvent.put("Type", "Fonts");


        UXCam.addTagWithProperties("Buy", UXCamTabEvent);

        if (MainActivity.isNetworkAvailable(context)) {
            Intent launch = new Intent(context, PaymentManagerActivity.class);
            Bundle bundle = new Bundle();
            // The payment screen receives type 1 together with the tag id.
            bundle.putInt("type", 1);
            bundle.putInt("id", item.getId());
            launch.putExtras(bundle);
            context.startActivity(launch);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.font_download_fragment, viewGroup, false);
        // Makes each row at least a quarter of the list's measured height, e.g. 200 px for an 800
        // px list.
        view.setMinimumHeight(viewGroup.getMeasuredHeight() / 4);

        return new ViewHolder(view);
    }

    /**
     * Chooses one of three row states: unpurchased paid tag, purchased paid tag, or free tag; the
     * last two share the same missing-file check and download clicks.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        final FontTag temp = fontTagList.get(position);
        holder.mTextView.setText(temp.getName());
        holder.mProgress.setVisibility(View.VISIBLE);
        final FontDatabaseAdapter fontDatabaseAdapter = new FontDatabaseAdapter(context);
        // Collects a URL and a path for each item whose file is missing, so it holds two entries
        // per missing file; only its emptiness is used.
        final List<String> downloadItems = new ArrayList<>();


        // Hidden first so a recycled row never keeps the previous tag's download button; the
        // branches below decide whether it shows.
        holder.download.setVisibility(View.INVISIBLE);


        // A tag counts as paid when paid is above 0 or it has a non-empty SKU, e.g. paid 0 with a
        // SKU still takes this branch.
        if (temp.getPaid() > 0 || (temp.getSku_id() != null && !temp.getSku_id().isEmpty())) {
            // A purchased tag is handled like a free one: no price badge, and clicks start the
            // download.
            if (fontDatabaseAdapter.check_purchase(temp.getSku_id())) {
                holder.price.setVisibility(View.GONE);
                holder.paidTool.setVisibility(View.GONE);

                List<FontItem> fontItems = fontDatabaseAdapter.get_items_by_tag(temp.getId(), temp.getLang());
                for (FontItem item : fontItems) {
                    File itemfile = new File(item.getPath());
                    if (!itemfile.exists()) {
                        downloadItems.add(item.getUrl());
                        downloadItems.add(item.getPath());
                    }


                }
                // The button shows when any item file is missing or the database lists no items
                // for the tag; e.g. three items all on disk hide it, zero items show it.
                if (downloadItems.size() > 0 || fontItems.size() < 1) {
                    holder.download.setVisibility(View.VISIBLE);

                } else {
                    holder.download.setVisibility(View.INVISIBLE);

                }


                // The row and the download button both go to onItemClicked, which decides whether
                // anything must be fetched.
                holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClicked(temp, holder);
                    }
                });
                holder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClicked(temp, holder);
                    }
                });
            } else {
                // Unpurchased: the badge and paid tools show, the row and preview button open the
                // preview screen, and buy starts the purchase flow.
                holder.price.setVisibility(View.VISIBLE);
                holder.paidTool.setVisibility(View.VISIBLE);
                // This field is not assigned by any code in this adapter, so the call runs only if
                // something outside sets it.
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewClicked(temp);
                    }
                });
                holder.preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewClicked(temp);
                    }
                });

                holder.buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyItem(temp);
                    }
                });
            }
        } else {
            // A recycled row may have shown a paid tag's badge and buttons.
            holder.price.setVisibility(View.GONE);
            holder.paidTool.setVisibility(View.GONE);

            // Same missing-file scan and visibility rule as the purchased branch.
            List<FontItem> fontItems = fontDatabaseAdapter.get_items_by_tag(temp.getId(), temp.getLang());
            for (FontItem item : fontItems) {
                File itemfile = new File(item.getPath());
                if (!itemfile.exists()) {
                    downloadItems.add(item.getUrl());
                    downloadItems.add(item.getPath());
                }


            }
            if (downloadItems.size() > 0 || fontItems.size() < 1) {
                holder.download.setVisibility(View.VISIBLE);

            } else {
                holder.download.setVisibility(View.INVISIBLE);

            }

            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(temp, holder);
                }
            });
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(temp, holder);
                }
            });
        }

        // temp.getPath() is the local cache of the tag's thumbnail; its existence decides disk
        // versus network loading.
        File file = new File(temp.getPath());

        if (file.exists()) {
            RoundedBitmapDrawable circularBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(context.getResources(),
                            BitmapFactory.decodeFile(temp.getPath()));
            // Rounds the decoded bitmap's corners with a radius of 5 pixels.
            circularBitmapDrawable.setCornerRadius(5);
            holder.imageView.setImageDrawable(circularBitmapDrawable);
            holder.mProgress.setVisibility(View.GONE);


        } else {
            // The placeholder is set right away so a recycled row does not show another tag's
            // image while Picasso loads.
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.loade));
            Picasso.get().load(temp.getUrl()).placeholder((R.drawable.loade)).
                    into(holder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // On success the displayed drawable is saved as a PNG at quality 100
                            // to the cache path, creating grandparent then parent directories, so
                            // the next bind decodes it from disk.
                            if (holder.mProgress != null)
                                holder.mProgress.setVisibility(View.GONE);
                            File file = new File(temp.getPath());
                            try {
                                if (!file.getParentFile().getParentFile().exists()) {
                                    file.getParentFile().getParentFile().mkdirs();
                                }
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }

                                file.createNewFile();
                                FileOutputStream out = new FileOutputStream(file);

                                PhotoEditorSDK.drawableToBitmap(holder.imageView.getDrawable()).compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                                // A failed save is only logged; the row keeps showing the loaded
                                // image.
                                Crashlytics.logException(e);
                                Log.e("Exception", e.getMessage());

                            }

                        }

                        @Override
                        public void onError(Exception e) {
                            // On a load error the spinner stays visible and the placeholder
                            // remains.
                            if (holder.mProgress != null)
                                holder.mProgress.setVisibility(View.VISIBLE);
                        }
                    });
        }


    }

    /**
     * Passes the tag's id, preview URL and name to the previewFont screen.
     */
    public void previewClicked(FontTag item) {
        Intent intent = new Intent(context, previewFont.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", item.getId());
        bundle.putString("preview_url", item.getPreview_url());
        bundle.putString("name", item.getName());

        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * Asks the database for the tag's pending items; with a network and at least one item it
     * starts a download batch, with none it hides the button and calls onBackPressed on the editor
     * activity.
     */
    public void onItemClicked(FontTag item, ViewHolder holder) {

        try {
            downloadTask = null;
            FontDatabaseAdapter fontDatabaseAdapter = new FontDatabaseAdapter(context);
            ArrayList<FontItem> downloadItems = fontDatabaseAdapter.get_items_for_download(item.getId());
            if (MainActivity.isNetworkAvailable(context)) {
                if (downloadItems.size() > 0) {
                    // The counter is shared by the whole batch, so it must restart before any task
                    // of the new batch can finish.
                    DownloadedItems = 0;
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.font_dialog_download_layout, null, false);
                    progressDialog = new Dialog(context);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(dialogView);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(progressDialog.getWindow().getAttributes());

                    // The dialog is 300 dp wide, converted to pixels; the attributes are applied
                    // after show().
                    lp.width = PhotoEditorActivity.convertDiptoPix(300, context);
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    progressDialog.show();
                    progressDialog.getWindow().setAttributes(lp);

                    // Cancel stops the running task and the ones still queued behind it.
                    final List<DownloadTask> tasks = new ArrayList<>();
                    dialogView.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressDialog.dismiss();
                            for (DownloadTask task : tasks) {
                                task.cancel(true);
                            }
                        }
                    });
                    ProgressBar progressBarItem = dialogView.findViewById(R.id.progressBarItem);
                    ProgressBar progressBarTag = dialogView.findViewById(R.id.progressBarTag);
                    TextView progressItem = dialogView.findViewById(R.id.progressItem);
                    TextView progressTag = dialogView.findViewById(R.id.progressTag);
                    // Starts the batch label at "0/N", N being the number of pending items.
                    progressTag.setText(DownloadedItems+"/"+downloadItems.size());
                    // Each task gets the shared dialog views and the batch size; execute() uses
                    // AsyncTask's default serial executor, so the files download one after
                    // another.
                    for (int i = 0; i < downloadItems.size(); i++) {

                        downloadTask = new FontTagListAdapter.DownloadTask(context, holder.download, downloadItems.get(i), progressBarItem, progressItem,progressBarTag,progressTag,downloadItems.size());
                        downloadTask.execute();
                        tasks.add(downloadTask);
                        // Logs the share of tasks started so far, e.g. i = 1 of 4 gives 25%, not
                        // bytes received.
                        Log.i("download", ((i * 1f) / (downloadItems.size() * 1f)) * 100f + "%");
                    }

                } else {
                    holder.download.setVisibility(View.INVISIBLE);
                    PhotoEditorActivity.photoEditorActivity.onBackPressed();
                }

            } else {
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.i("Download Fonts", e.getMessage());
        }

    }


    @Override
    public int getItemCount() {
        return fontTagList.size();
    }

    @Override
    public void onPurchaseUpdate() {
        notifyDataSetChanged();
    }

    /**
     * Downloads one FontItem to its local path, reports byte progress to the item bar, and on
     * completion advances the batch counter and bar shared with the other tasks of the batch.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        LinearLayout DownloadDone;
        FontItem downloadFile;
        String filePath = "";
        private PowerManager.WakeLock mWakeLock;
        ProgressBar progressbarTag;
        ProgressBar progressbarItem;
        TextView progressItem;
        TextView progressTag;
        /**
         * Holds the batch size, not this task's position; onPostExecute compares it with
         * DownloadedItems.
         */
        int taskNumber = 0;

        public DownloadTask(Context context, LinearLayout DownloadDone, FontItem downloadFile, ProgressBar progressbarItem, TextView progressItem, ProgressBar progressbarTag, TextView progressTag, int taskSize) {
            this.context = context;
            this.DownloadDone = DownloadDone;
            this.downloadFile = downloadFile;
            this.progressbarItem = progressbarItem;
            this.progressbarTag = progressbarTag;
            taskNumber = taskSize;
            this.progressItem = progressItem;
            this.progressTag = progressTag;
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled task never
         * increments DownloadedItems; the partial file is removed only when its path contains
         * "/data/data/".
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            String path =downloadFile.getPath();
            if (path.contains("/data/data/")) {
                File bitmapFile = new File(path);
                if(bitmapFile.exists())
                {
                    bitmapFile.delete();
                }
            }
        }

        /**
         * The varargs are not read; the URL comes from downloadFile. Returns null on success or
         * when cancelled, and an error text otherwise, which onPostExecute turns into a toast.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(downloadFile.getUrl());

                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Asking for an uncompressed body keeps the reported content length equal to the
                // bytes read, so the percentage below stays accurate.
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
                filePath = downloadFile.getPath();
                // Grandparent and parent directories are created before the output stream opens on
                // the file.
                if (!new File(filePath).getParentFile().getParentFile().exists()) {
                    new File(filePath).getParentFile().getParentFile().mkdirs();
                }
                if (!new File(filePath).getParentFile().exists()) {
                    new File(filePath).getParentFile().mkdirs();
                }
                input = connection.getInputStream();
                output = new FileOutputStream(filePath);

                // Copies in 4 KB chunks; e.g. with a 16384-byte file, the first 4096 bytes publish
                // 25.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 does not overflow int for large files.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("Download", e.getMessage());
                // A file cut short would count as downloaded, so it is removed.
                if (output != null)
                    new File(filePath).delete();
                return e.toString();
            } finally {
                // Runs on every exit, including early returns, so streams are closed and the
                // connection released.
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
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                    // The 120000 ms timeout frees the lock after two minutes even if onPostExecute
                    // never runs.
                    mWakeLock.acquire(120000);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            try {
                Log.i("download", progress[0] + "%");
                // Values arrive as 0 to 100, matching the item bar's percentage.
                progressbarItem.setProgress(progress[0]);
                progressItem.setText(progress[0] + "%");
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Runs on the main thread, so the batch's tasks update the shared counter one at a
                // time.
                DownloadedItems++;
                // the timed lock may already have expired on a slow download
                if (mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();
                if (progressbarTag != null)
                {
                    // E.g. 2 finished of 5 sets the batch bar to 40 and the label to "2/5".
                    progressbarTag.setProgress((int) ((DownloadedItems / (taskNumber*1f)) * 100));
                    progressTag.setText(DownloadedItems+"/"+taskNumber);
                }

                // Only the task that completes the last item of the batch closes the dialog and
                // re-binds rows, which re-checks which files now exist.
                if (DownloadedItems == taskNumber) {
                    if (!activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    notifyDataSetChanged();
                }

                // Any non-null result, an HTTP status line or an exception text, shows the generic
                // download error.
                if (result != null)
                {
                    Toast.makeText(context, context.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Caches the row views looked up once per inflated row so binds can toggle visibility and
     * listeners without searching again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ProgressBar mProgress;
        TextView mTextView;
        RelativeLayout relativeLayout;
        LinearLayout preview;
        LinearLayout buy;
        LinearLayout download;
        RelativeLayout price;
        LinearLayout paidTool;
        TextView price_textView;

        public ViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.row_image_view_font_download);
            mProgress = (ProgressBar) view.findViewById(R.id.fontHeaderProgress);
            mTextView = (TextView) view.findViewById(R.id.CategoryName);
            relativeLayout = view.findViewById(R.id.font_tag_relativelayout);
            preview = view.findViewById(R.id.preview);
            buy = view.findViewById(R.id.buy);
            download = view.findViewById(R.id.download_font);
            price = view.findViewById(R.id.price);
            paidTool = view.findViewById(R.id.paid_tools);
            price_textView = view.findViewById(R.id.price_textView);

        }


    }


}
