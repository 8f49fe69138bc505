/*
 * A RecyclerView adapter lists background tags, with a built-in "Recent" entry inserted first, and
 * lets the user open a tag, buy it, or download all of its items. Binding picks the name for the
 * device language and shows a buy panel when a paid or SKU-bearing tag is not recorded as
 * purchased in DBHelper. The thumbnail comes from the tag's local file if it exists; otherwise it
 * is fetched from its URL and written to that path. The download-all dialog hands the tag's item
 * list to DownloadTask, an AsyncTask that writes each item to disk and updates a shared progress
 * dialog. The adapter passes itself to PaymentManagerActivity.setPurchaseUpdate and refreshes
 * every row when notified.
 */
package com.fenrovex.designs1.Backgrounds;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
import com.fenrovex.designs1.PhotoEditorSDK.PhotoEditorSDK;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Picasso;
import com.uxcam.UXCam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BackgroundTagAdapter extends RecyclerView.Adapter<BackgroundTagAdapter.ViewHolder> implements PaymentManagerActivity.PurchaseUpdate {
    /**
     * Progress dialog for the current download-all run; it is rebuilt on each run and dismissed by
     * its cancel button or by DownloadTask.onPostExecute.
     */
    Dialog progressDialog;
    /**
     * Latest download task, or null; it is reset on each download-all click and read by the
     * progress dialog's cancel button to stop a running task.
     */
    DownloadTask downloadTask = null;
    /**
     * Number of items fully written in the current run. It is reset to 0 before a run, incremented
     * by doInBackground on the worker thread, and read on the UI thread for the "done/total" text.
     */
    int DownloadedItems = 0;
    Context context;
    private final String TAG;
    /**
     * The caller's list itself, not a copy, so the constructor's insert of the Recent entry also
     * changes the caller's list.
     */
    private ArrayList<BackgroundTag> backgroundTags;
    private LayoutInflater layoutInflater;
    /**
     * Used during binding to check whether a tag's SKU has been bought.
     */
    private final DBHelper backgroundDatabaseAdapter;
    /**
     * Needed by onPostExecute to skip dismissing the dialog once the activity is finishing.
     */
    private AppCompatActivity activity;
    private FirebaseAnalytics mFirebaseAnalytics;

    BackgroundTagAdapter(Context context, ArrayList<BackgroundTag> backgroundTags) {
        TAG = "BackgroundTagAdapter";
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.backgroundTags = backgroundTags;
        // Inserts the Recent entry at index 0 with id 0 and price 0.0; binding and clicks
        // recognise it only by its English name "Recent". Building a second adapter on the same
        // list would insert a second Recent entry.
        this.backgroundTags.add(0, new BackgroundTag(context, 0, "مؤخراً", "Recent", "url", 0.0, 1, new Timestamp(new Date(1)), "url"));

        this.context = context;
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        this.activity = (AppCompatActivity) context;
        // Registers this adapter so onPurchaseUpdate can rebind rows after a purchase.
        PaymentManagerActivity.setPurchaseUpdate(this);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.backgroundDatabaseAdapter = new DBHelper(context);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.background_tag_list, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * View.setBackground, used for the Recent icon, requires API 16.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final BackgroundTag temp = backgroundTags.get(position);
        // Holders are recycled, so the old bitmap is cleared and the download icon shown again
        // before the branches below hide it as needed.
        holder.tg_background.setImageBitmap(null);
        holder.downloadAll.setVisibility(View.VISIBLE);

        if (Locale.getDefault().getLanguage().equals("ar"))
            holder.tg_name.setText(temp.getAr_name());
        else holder.tg_name.setText(temp.getEn_name());
        // A tag is locked when its price is above 0, or when it has a non-empty SKU, and in either
        // case the SKU is not recorded as bought. Example: price 0.0 with SKU "" takes the else
        // branch. A locked tag shows the price and buy panel and hides the download icon.
        if (temp.getPaid() > 0.0 && !backgroundDatabaseAdapter.check_purchase(temp.getSku_id())) {
            holder.price.setVisibility(View.VISIBLE);
            holder.paidTool.setVisibility(View.VISIBLE);
            holder.downloadAll.setVisibility(View.GONE);
        } else if (temp.getSku_id() != null && !temp.getSku_id().isEmpty() && !backgroundDatabaseAdapter.check_purchase(temp.getSku_id())) {
                holder.price.setVisibility(View.VISIBLE);
                holder.paidTool.setVisibility(View.VISIBLE);
                holder.downloadAll.setVisibility(View.GONE);
        } else {
            holder.price.setVisibility(View.GONE);
            holder.paidTool.setVisibility(View.GONE);
        }

        // The settings icon opens a popup; only the download-all entry acts, while cancel and any
        // other item just close it.
        holder.downloadAll.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, holder.downloadAll);
            popup.inflate(R.menu.download_all_menu);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_download_all:
                            displayDownloadAllOption(temp);
                            break;
                        case R.id.menu_cancel:
                        default:
                            break;
                    }
                    return false;
                }
            });

            popup.show();
        });

        // The spinner starts visible and is hidden once an image is available.
        holder.pg.setVisibility(View.VISIBLE);
        // The Recent entry has no remote image or items, so it gets a fixed drawable and no
        // download option.
        if (temp.getEn_name().equals("Recent")) {
            holder.downloadAll.setVisibility(View.GONE);
            Resources res = context.getResources();
            Drawable drawable = res.getDrawable(R.drawable.ic_resent);
            holder.tg_background.setBackground(drawable);
            if (holder.pg != null) {
                holder.pg.setVisibility(View.GONE);
            }
        } else if (new File(temp.getPath()).exists()) {
            if (temp.getId() < 0)
                holder.downloadAll.setVisibility(View.GONE);

            holder.pg.setVisibility(View.GONE);
            Picasso.get()
                    .load(new File(temp.getPath())).placeholder(R.drawable.loade)
                    .resize(0, PhotoEditorActivity.convertDiptoPix(200, context))
                    .into(holder.tg_background);
        } else {
            // No cached file yet: the URL is loaded, and on success the displayed drawable is
            // saved as a PNG to the tag's path. A later bind then finds the file and takes the
            // disk branch above.
            Picasso.get().load(temp.getUrl())
                    .placeholder(R.drawable.loade)
                    .into(holder.tg_background, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            if (holder.pg != null)
                                holder.pg.setVisibility(View.GONE);
                            File path = new File(temp.getPath());
                            try {
                                // Grandparent and parent folders are created before createNewFile,
                                // which would fail if the folder were missing.
                                if (!path.getParentFile().getParentFile().exists()) {
                                    path.getParentFile().getParentFile().mkdirs();
                                }
                                if (!path.getParentFile().exists()) {
                                    path.getParentFile().mkdirs();
                                }
                                path.createNewFile();
                                FileOutputStream ostream = new FileOutputStream(path);
                                Bitmap bitmap = PhotoEditorSDK.drawableToBitmap(holder.tg_background.getDrawable());
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                ostream.flush();
                                ostream.close();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                Log.e("Exception", e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // On a load failure the spinner stays visible, since no image arrived.
                            holder.pg.setVisibility(View.VISIBLE);
                        }
                    });
        }

        holder.tg_background.setOnClickListener(view -> {
            onItemClicked(temp);
        });

        // Logs a "Buy" event to Firebase and UXCam, then opens PaymentManagerActivity with type 2
        // and the tag id if a network is available; otherwise it shows the internet error toast.
        // The rows are refreshed in both cases.
        holder.buy.setOnClickListener(view -> {
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, temp.getEn_name());
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Background");
                mFirebaseAnalytics.logEvent("Buy", params);
            }
            Map<String, Object> properties = new HashMap<>();
            properties.put("Type", "Background Activity");
            UXCam.addTagWithProperties("Buy", properties);

            if (MainActivity.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, PaymentManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putInt("id", temp.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }

            notifyDataSetChanged();
        });

        holder.preview.setOnClickListener(v -> onItemClicked(temp));
    }

    /**
     * Shows a non-cancelable dialog with the tag's name, the total size and count of its
     * downloadable items, and its cached thumbnail. When the list is empty, the download button is
     * swapped for a preview button that opens the tag instead.
     */
    final void displayDownloadAllOption(final BackgroundTag temp) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.download_all, null, false);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // The list is read once here and captured by the download listener, so the run downloads
        // exactly the items counted in the dialog.
        ArrayList<BackgroundItem> arrayList = new DBHelper(context).get_items_for_download(temp.getId());

        TextView tag = dialogLayout.findViewById(R.id.tag_name);
        TextView size = dialogLayout.findViewById(R.id.tag_size);
        TextView count = dialogLayout.findViewById(R.id.tag_count);
        ImageView image = dialogLayout.findViewById(R.id.imageView);

        dialogLayout.findViewById(R.id.cancel_dialog).setOnClickListener(view -> dialog.dismiss());

        dialogLayout.findViewById(R.id.preview).setOnClickListener(view -> {
            dialog.dismiss();
            onItemClicked(temp);
        });
        dialogLayout.findViewById(R.id.preview).setVisibility(View.GONE);

        // Download-all closes this dialog and, if a network is available and the list is
        // non-empty, shows a 300dp-wide progress dialog and starts a new DownloadTask. Otherwise
        // it shows the matching error toast.
        dialogLayout.findViewById(R.id.download_all).setOnClickListener(view -> {
            try {
                downloadTask = null;
                dialog.dismiss();
                if (MainActivity.isNetworkAvailable(context)) {
                    if (arrayList.size() > 0) {
                        DownloadedItems = 0;
                        LayoutInflater inflater1 = LayoutInflater.from(context);
                        View dialogLayout1 = inflater1.inflate(R.layout.font_dialog_download_layout, null, false);
                        progressDialog = new Dialog(context);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(dialogLayout1);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);

                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        // Window attributes are copied from the dialog, changed, and applied after
                        // show().
                        params.copyFrom(progressDialog.getWindow().getAttributes());
                        params.width = PhotoEditorActivity.convertDiptoPix(300, context);
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

                        progressDialog.show();
                        progressDialog.getWindow().setAttributes(params);

                        // Cancelling closes the dialog and cancels only a running task, with
                        // thread interruption allowed; DownloadTask.onCancelled then handles
                        // cleanup.
                        dialogLayout1.findViewById(R.id.cancel_dialog).setOnClickListener(view1 -> {
                            progressDialog.dismiss();
                            if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING)
                                downloadTask.cancel(true);
                        });
                        ProgressBar progressbarItem = dialogLayout1.findViewById(R.id.progressBarItem);
                        ProgressBar progressbarTag = dialogLayout1.findViewById(R.id.progressBarTag);
                        TextView progressItem = dialogLayout1.findViewById(R.id.progressItem);
                        TextView progressTag = dialogLayout1.findViewById(R.id.progressTag);
                        // Starts the tag counter at "0/N", where N is the item count.
                        progressTag.setText(DownloadedItems + "/" + arrayList.size());

                        downloadTask = new DownloadTask(context, arrayList, progressbarItem, progressItem, progressbarTag, progressTag, arrayList.size());
                        downloadTask.execute();

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.tag_download), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        });

        if (Locale.getDefault().getLanguage().equals("ar"))
            tag.setText(temp.getAr_name());
        else tag.setText(temp.getEn_name());

        // Item sizes are summed and formatted with at most two decimals before "MB" is appended.
        // Example: 1.5 and 2.256 sum to 3.756, shown as "3.76MB".
        size.setText(nFormate(getFilesSize(arrayList)) + "MB");
        count.setText(arrayList.size() + "");
        if (arrayList.size() < 1) {
            dialogLayout.findViewById(R.id.download_all).setVisibility(View.GONE);
            dialogLayout.findViewById(R.id.preview).setVisibility(View.VISIBLE);
        }
        Picasso.get().load(new File(temp.getPath())).placeholder(R.drawable.loade)
                .resize(0, PhotoEditorActivity.convertDiptoPix(200, context))
                .into(image);
    }


    /**
     * Both branches open BackgroundItemActivity with the tag id, price and SKU. The "resent" flag
     * is true only for the Recent entry, and only that case logs an analytics event.
     */
    public void onItemClicked(BackgroundTag tag) {
        if (tag.getEn_name().equals("Recent")) {
            Intent intent = new Intent(context, BackgroundItemActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("tag", tag.getId());
            bundle.putDouble("paid", tag.getPaid());
            bundle.putString("sku_id", tag.getSku_id());
            bundle.putBoolean("resent", true);
            intent.putExtras(bundle);
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Recent");
                mFirebaseAnalytics.logEvent("Background", params);
            }
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, BackgroundItemActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("tag", tag.getId());
            bundle.putDouble("paid", tag.getPaid());
            bundle.putString("sku_id", tag.getSku_id());
            bundle.putBoolean("resent", false);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Downloads the given items one after another to their own paths, with per-file percent on the
     * item bar and done/total on the tag bar. A non-null result reports the first failure, which
     * also stops the rest of the list.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        ArrayList<BackgroundItem> downloadFiles;
        ProgressBar progressbarItem;
        ProgressBar progressbarTag;
        TextView progressItem;
        TextView progressTag;
        /**
         * Path of the item being written, used by the catch block to delete a partial file.
         */
        String filePath = "";
        /**
         * Total item count, the denominator of the tag progress.
         */
        int taskNumber = 0;

        public DownloadTask(Context context, ArrayList<BackgroundItem> downloadFiles, ProgressBar progressbarItem, TextView progressItem, ProgressBar progressbarTag, TextView progressTag, int taskNumber) {
            this.context = context;
            this.downloadFiles = downloadFiles;
            this.progressbarItem = progressbarItem;
            this.progressbarTag = progressbarTag;
            this.taskNumber = taskNumber;
            this.progressItem = progressItem;
            this.progressTag = progressTag;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute does not run after a cancel, so the wake lock is released here.
            if (mWakeLock != null && mWakeLock.isHeld())
                mWakeLock.release();
            // Every item whose path contains "/data/data/" is deleted if present, including items
            // already finished in this run. Items stored elsewhere are kept.
            for (BackgroundItem item : downloadFiles) {
                String path = item.getPath();
                if (path.contains("/data/data/")) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        /**
         * For each item, this opens an instrumented connection and returns an error text on a
         * non-200 reply. It creates the folders, then copies the body in 4096-byte chunks,
         * checking for cancel between reads. DownloadedItems grows only after a full copy.
         */
        @Override
        protected String doInBackground(String... Url) {
            for (BackgroundItem item : downloadFiles) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(item.getUrl());
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Requests an unencoded body so getContentLength matches the bytes read, which
                    // the percentage depends on.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.connect();

                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    int fileLength = connection.getContentLength();
                    filePath = item.getPath();
                    if (!new File(filePath).getParentFile().getParentFile().exists())
                        new File(filePath).getParentFile().getParentFile().mkdirs();

                    if (!new File(filePath).getParentFile().exists())
                        new File(filePath).getParentFile().mkdirs();

                    input = connection.getInputStream();
                    output = new FileOutputStream(filePath);
                    byte[] data = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        if (isCancelled()) {
                            input.close();
                            // Returns on cancel. onPostExecute does not run after a cancel; the
                            // output stream is closed in the finally block.
                            return null;
                        }
                        total += count;
                        if (fileLength > 0)
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                    DownloadedItems++;

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("Download", e.toString());
                    // The partly written file of this item is deleted; finished ones stay.
                    if (output != null)
                        new File(filePath).delete();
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
            }
            // Null tells onPostExecute that every item finished.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Runs on the UI thread before doInBackground. It takes a partial wake lock that
                // times out after 2 * 60 * 1000 = 120000 ms, so a long run may outlast it.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            getClass().getName());
                    mWakeLock.acquire(2 * 60 * 1000L);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            try {
                Log.i("download", values[0] + "%");
                progressbarItem.setProgress(values[0]);
                progressItem.setText(values[0] + "%");
                if (progressbarTag != null) {
                    // The float cast avoids integer division. Example: 1 of 4 done gives 0.25 *
                    // 100 = 25, whereas int math would give 0. taskNumber is at least 1, because
                    // runs start only for non-empty lists.
                    progressbarTag.setProgress((int) (((float) DownloadedItems / taskNumber) * 100));
                    progressTag.setText(DownloadedItems + "/" + taskNumber);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Releases the wake lock taken in onPreExecute, unless its timeout already did. A
                // non-null result means a download failed or the server refused.
                if (mWakeLock.isHeld())
                    mWakeLock.release();
                // The dialog is dismissed only while the activity is alive. The rows are then
                // rebound so finished tags show their new state.
                if (!activity.isFinishing())
                    progressDialog.dismiss();
                notifyDataSetChanged();
                if (result != null)
                    Toast.makeText(context, context.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Includes the Recent entry added by the constructor.
        return backgroundTags.size();
    }

    /**
     * Holds one row's views. downloadAll is the view with id settings and paidTool the one with id
     * linear, both toggled by the locked check during binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tg_name;
        public ImageView tg_background;
        ProgressBar pg;
        RelativeLayout price;
        TextView price_textView;
        LinearLayout buy, preview, paidTool;
        ImageView downloadAll;

        public ViewHolder(View view) {
            super(view);
            tg_name = view.findViewById(R.id.tg_name);
            tg_background = view.findViewById(R.id.tg_background);
            pg = view.findViewById(R.id.pg);
            price = view.findViewById(R.id.price);
            price_textView = view.findViewById(R.id.price_textView);
            paidTool = view.findViewById(R.id.linear);
            buy = view.findViewById(R.id.buy);
            preview = view.findViewById(R.id.preview);
            downloadAll = view.findViewById(R.id.settings);
        }
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public void onPurchaseUpdate() {
        // Rebinding re-runs check_purchase, so a bought tag hides its buy panel.
        notifyDataSetChanged();
    }

    /**
     * Adds up getSize over the list; an empty list gives 0.0.
     */
    public double getFilesSize(ArrayList<BackgroundItem> arrayList) {
        double size = 0.0;
        for (BackgroundItem temp : arrayList)
            size += temp.getSize();

        return size;
    }

    /**
     * The English locale keeps Latin digits and separators even on an Arabic device. Grouping
     * stays on, so 1234.567 becomes "1,234.57".
     */
    public static String nFormate(double value) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
        formatter.setMaximumFractionDigits(2);
        return formatter.format(value);
    }
}
