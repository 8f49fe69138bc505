/*
 * Lists background categories in a RecyclerView. Four fixed entries (Recent, Gallery, Camera,
 * Color) are put before the caller's tags, and each tag's thumbnail comes from a cached file, a
 * bundled asset or a network URL that is then saved to disk. A tap routes by English name to a
 * fragment, the gallery, the camera, or a preview activity for locked paid tags; lock state comes
 * from DBHelper.check_purchase, and a purchase callback rebinds every row. A per-row popup opens a
 * dialog listing the tag's items, then runs DownloadTask, which streams each item to its path. The
 * task and the dialog share the adapter fields DownloadedItems, progressDialog and downloadTask.
 */
package com.fenrovex.designs1.Backgrounds;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.Timestamp;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BackgroundTagChangeAdapter extends RecyclerView.Adapter<BackgroundTagChangeAdapter.ViewHolder>  implements PaymentManagerActivity.PurchaseUpdate {
    Context context;
    ArrayList<BackgroundTag> backgroundTags;
    /**
     * Used for purchase checks while binding and while routing taps; its get_items_for_download
     * query builds a separate DBHelper.
     */
    private final DBHelper backgroundDatabaseAdapter;
    /**
     * Set by casting the constructor's context, so the adapter must be created with an
     * AppCompatActivity or the constructor throws ClassCastException; onPostExecute reads it to
     * skip dismissing the dialog while the activity is finishing.
     */
    AppCompatActivity activity;
    LayoutInflater layoutInflater;



    /**
     * Copies the asset at path in to the file at path out in 1024-byte chunks until read returns
     * -1, creating the parent directories first. Any failure, including a missing asset, is only
     * logged, so out may be absent or partly written; the caller checks that the file exists
     * afterwards. Both streams are closed in finally, output before input.
     */
    private void copyFile(Context context, String in, String out) {
        AssetManager assetManager = context.getAssets();
        InputStream input = null;
        OutputStream output = null;
        try {
            input = assetManager.open(in);
            File file = new File(out);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            output = new FileOutputStream(out);

            byte[] buffer = new byte[1024];
            int read = input.read(buffer);
            while (read != -1) {
                output.write(buffer, 0, read);
                read = input.read(buffer);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);

        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                Crashlytics.logException(ignored);
            }
        }

    }

    /**
     * Inserts the four fixed tags in place at indexes 0 to 3 of the caller's list, so real tags
     * shift to index 4 onward and the caller sees the same list grow by four; each call on the
     * same list inserts them again. Registering as the static purchase listener first lets
     * PaymentManagerActivity reach onPurchaseUpdate.
     */
    public BackgroundTagChangeAdapter(Context c, ArrayList<BackgroundTag> backgroundTags) {
        PaymentManagerActivity.setPurchaseUpdate(this);

        // Binding and tap routing pick these four by English name before any path or URL is read,
        // so their url and path arguments never drive loading; their images are drawables.
        backgroundTags.add(0, new BackgroundTag(c, 0, "مؤخراً", "Recent", "url", 0, 1, new Timestamp(new Date(1)), "url"));
        backgroundTags.add(1, new BackgroundTag(c, 0, "الإستوديو", "Gallery", "https://image.freepik.com/free-icon/gallery_318-131678.jpg", 0, 1, new Timestamp(new Date(1))));
        backgroundTags.add(2, new BackgroundTag(c, 0, "الكيمرا", "Camera", "https://image.freepik.com/free-icon/gallery_318-131678.jpg", 0, 1, new Timestamp(new Date(1))));
        backgroundTags.add(3, new BackgroundTag(c, 0, "الوان", "Color", "https://image.freepik.com/free-icon/gallery_318-131678.jpg", 0, 1, new Timestamp(new Date(1))));


        this.backgroundTags = backgroundTags;
        this.context = c;
        activity = (AppCompatActivity) context;
        layoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        backgroundDatabaseAdapter = new DBHelper(context);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.background_tag_change_list, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Both fields are shared with the download flow: the progress dialog is dismissed from
     * onPostExecute, and downloadTask holds the latest task so the dialog's cancel button can stop
     * it.
     */
    Dialog progressDialog;
    DownloadTask downloadTask = null;

    /**
     * Resets recycled state, shows the localized name, sets the lock badge, and then picks the
     * thumbnail source in a fixed order: fixed entry by English name, cached file, bundled asset
     * for negative ids, network URL otherwise.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        final BackgroundTag temp = backgroundTags.get(i);

        // Holders are reused, so the previous row's bitmap and button visibility are cleared
        // first; every branch below then only hides what it does not need.
        holder.tg_background.setImageBitmap(null);
        holder.downloadAll.setVisibility(View.VISIBLE);

        if (Locale.getDefault().getLanguage().equals("ar")) {
            holder.tg_name.setText(temp.getAr_name());
        } else {
            holder.tg_name.setText(temp.getEn_name());
        }
        // A tag is locked when it is paid and its SKU is not purchased, or when it has a non-empty
        // unpurchased SKU even with paid 0. Example: paid 0 and SKU "x" unpurchased takes the
        // second branch and shows the price; paid 0 and SKU null falls to else, hiding the price.
        // Locked rows lose the download button.
        if (temp.getPaid() > 0 && !backgroundDatabaseAdapter.check_purchase(temp.getSku_id())) {
            holder.price.setVisibility(View.VISIBLE);
            holder.downloadAll.setVisibility(View.GONE);
        } else if (temp.getSku_id() != null && !temp.getSku_id().isEmpty() && !backgroundDatabaseAdapter.check_purchase(temp.getSku_id())) {
            holder.price.setVisibility(View.VISIBLE);
            holder.downloadAll.setVisibility(View.GONE);
        } else {
            holder.price.setVisibility(View.GONE);
        }

        // The popup's download entry opens the download dialog for this row's tag; the cancel
        // entry does nothing beyond closing the menu.
        holder.downloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                                break;
                        }
                        return false;
                    }
                });
                popup.show();

            }
        });
        // The spinner is on by default; each branch hides it once its image is set, and only the
        // network branch keeps it until Picasso reports success.
        holder.pg.setVisibility(View.VISIBLE);
        // Matching is on the English name only, so any real tag whose en_name equals one of these
        // four strings is shown and routed as that fixed entry.
        if (temp.getEn_name().equals("Recent")) {
            holder.tg_background.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_resent));
            if (holder.pg != null)
                holder.pg.setVisibility(View.GONE);
            holder.downloadAll.setVisibility(View.GONE);
        } else if (temp.getEn_name().equals("Gallery")) {
            holder.pg.setVisibility(View.GONE);
            holder.downloadAll.setVisibility(View.GONE);
            holder.tg_background.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_gallery));
        } else if (temp.getEn_name().equals("Camera")) {
            holder.pg.setVisibility(View.GONE);
            holder.downloadAll.setVisibility(View.GONE);
            holder.tg_background.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_camera_image));
        } else if (temp.getEn_name().equals("Color")) {
            holder.downloadAll.setVisibility(View.GONE);
            holder.pg.setVisibility(View.GONE);
            holder.tg_background.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_color_wheel));
        } else {

            // For real tags the path is the local thumbnail cache. A cached file is loaded from
            // disk at a height of 200dp; width 0 lets Picasso keep the aspect ratio. A negative id
            // also hides the download button.
            File file1 = new File(temp.getPath());
            if (file1.exists()) {
                if (temp.getId() < 0) {
                    holder.downloadAll.setVisibility(View.GONE);
                }
                holder.pg.setVisibility(View.GONE);
                Picasso.get().load(new File(temp.getPath())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.tg_background);
            } else {
                // With no cached file, a negative id makes the URL an asset path: the asset is
                // copied synchronously to the path and shown only if the copy produced a file.
                if (temp.getId() < 0) {

                    holder.downloadAll.setVisibility(View.GONE);
                    if (holder.pg != null)
                        holder.pg.setVisibility(View.GONE);
                    copyFile(context, temp.getUrl(), temp.getPath());
                    File file2 = new File(temp.getPath());
                    if (file2.exists()) {
                        Picasso.get().load(new File(temp.getPath())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.tg_background);
                    }
                } else {

                    // Otherwise the image is fetched from the URL. On success the drawable now in
                    // the view is re-encoded as PNG into the path, creating the grandparent and
                    // parent folders first, so the next bind takes the cached-file branch. On
                    // error the spinner stays visible.
                    Picasso.get().load(temp.getUrl()).placeholder(R.drawable.loade).into(holder.tg_background, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (holder.pg != null)
                                holder.pg.setVisibility(View.GONE);
                            File file = new File(temp.getPath());


                            try {
                                if (!file.getParentFile().getParentFile().exists()) {
                                    file.getParentFile().getParentFile().mkdirs();
                                }
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                                file.createNewFile();
                                FileOutputStream ostream = new FileOutputStream(file);
                                // PNG is lossless, so Android ignores the quality value 100 here.
                                PhotoEditorSDK.drawableToBitmap(holder.tg_background.getDrawable()).compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                ostream.flush();
                                ostream.close();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                Log.e("Exception", e.getMessage());
                            }

                        }

                        @Override
                        public void onError(Exception e) {
                            holder.pg.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

        }


        // Tapping the tile routes through onItemClicked, the same path as the dialog's preview
        // button.
        holder.tg_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onItemClicked(temp);
            }
        });


    }


    /**
     * Number of items fully written in the current download run; reset to 0 before each run,
     * incremented by DownloadTask after each finished file, and read for the tag progress bar and
     * the count text.
     */
    int DownloadedItems = 0;

    /**
     * Shows a modal dialog that back or outside taps cannot close, with the tag's name, the summed
     * item size, the item count and the cached thumbnail. The item list comes from
     * get_items_for_download for the tag id; when it is empty the download button is hidden and
     * preview is shown in its place.
     */
    public void displayDownloadAllOption(final BackgroundTag temp) {


        View promptView = LayoutInflater.from(context).inflate(R.layout.download_all, null, false);


        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(promptView);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
        final ArrayList<BackgroundItem> downloadList = new DBHelper(context).get_items_for_download(temp.getId());
        final TextView tag_name = (TextView) promptView.findViewById(R.id.tag_name);
        final TextView tag_size = (TextView) promptView.findViewById(R.id.tag_size);
        final TextView tag_count = (TextView) promptView.findViewById(R.id.tag_count);
        final ImageView imageView = (ImageView) promptView.findViewById(R.id.imageView);

        promptView.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        promptView.findViewById(R.id.preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                onItemClicked(temp);
            }
        });
        // Preview stays hidden unless the item list is empty.
        promptView.findViewById(R.id.preview).setVisibility(View.GONE);
        promptView.findViewById(R.id.download_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The clearing of downloadTask comes before the dialog is dismissed and the
                    // network is checked. With items present the counter resets and a
                    // non-cancellable progress dialog is built; its window attributes, fixed at
                    // 300dp wide and wrapping its content in height, are applied after show() on
                    // the window of the shown dialog.
                    downloadTask = null;
                    alertDialog.dismiss();
                    MainActivity mainActivity = new MainActivity();
                    if (mainActivity.isNetworkAvailable(context)) {
                        if (downloadList.size() > 0) {
                            DownloadedItems = 0;
                            View dialogView = LayoutInflater.from(context).inflate(R.layout.font_dialog_download_layout, null, false);
                            progressDialog = new Dialog(context);
                            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            progressDialog.setContentView(dialogView);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                            layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
                            layoutParams.width = PhotoEditorActivity.convertDiptoPix(300, context);
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            progressDialog.show();
                            progressDialog.getWindow().setAttributes(layoutParams);
                            // Cancelling dismisses the dialog and, if the task is still running,
                            // cancels it with interruption; onCancelled then releases the wake
                            // lock and removes files instead of onPostExecute running.
                            dialogView.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    progressDialog.dismiss();
                                    if (downloadTask != null) {
                                        if (downloadTask.getStatus() == AsyncTask.Status.RUNNING)
                                            downloadTask.cancel(true);
                                    }
                                }
                            });

                            ProgressBar progressBarItem = dialogView.findViewById(R.id.progressBarItem);
                            ProgressBar progressBarTag = dialogView.findViewById(R.id.progressBarTag);
                            TextView progressItem = dialogView.findViewById(R.id.progressItem);
                            TextView progressTag = dialogView.findViewById(R.id.progressTag);
                            // Starts the tag counter at "0/N" before the first progress update
                            // arrives.
                            progressTag.setText(DownloadedItems + "/" + downloadList.size());
                            // The list size is passed as taskNumber, the divisor of the tag-level
                            // percentage; it is at least 1 here because this branch needs a
                            // non-empty list.
                            downloadTask = new DownloadTask(context, downloadList, progressBarItem, progressItem, progressBarTag, progressTag, downloadList.size());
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
            }
        });
        if (Locale.getDefault().getLanguage().equals("ar")) {
            tag_name.setText(temp.getAr_name());
        } else {
            tag_name.setText(temp.getEn_name());
        }
        // Sizes are summed and formatted with at most two decimals; the label always says MB
        // whatever unit getSize returns.
        tag_size.setText(nFormate(getFilesSize(downloadList)) + "MB");
        tag_count.setText(downloadList.size() + "");
        if (downloadList.size() < 1) {
            promptView.findViewById(R.id.download_all).setVisibility(View.GONE);
            promptView.findViewById(R.id.preview).setVisibility(View.VISIBLE);
        }

        Picasso.get().load(new File(temp.getPath())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(imageView);

    }

    /**
     * Downloads the given items one after another on a background thread, reporting each item's
     * percentage. doInBackground returns null when every item was written or the task was
     * cancelled, and returns a message string at the first failure, which stops the rest of the
     * list.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Holds the path of the item being written so the catch block can delete that one partial
         * file.
         */
        String filePath = "";
        ArrayList<BackgroundItem> downloadFiles;
        int taskNumber = 0;
        ProgressBar progressbarItem, progressbarTag;
        TextView progressItem, progressTag;

        public DownloadTask(Context context, ArrayList<BackgroundItem> downloadFiles, ProgressBar progressbarItem, TextView progressItem, ProgressBar progressbarTag, TextView progressTag, int taskNumber) {
            this.context = context;
            this.downloadFiles = downloadFiles;
            this.progressbarItem = progressbarItem;
            this.progressbarTag = progressbarTag;
            this.taskNumber = taskNumber;
            this.progressItem = progressItem;
            this.progressTag = progressTag;
        }


        /**
         * Deletes the file of every item whose path contains "/data/data/", including items
         * finished before the cancel; files at other paths are kept.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute does not run after a cancel, so the wake lock is released here.
            if (mWakeLock != null && mWakeLock.isHeld())
                mWakeLock.release();
            for (BackgroundItem downloadFile : downloadFiles) {
                String filePath = downloadFile.getPath();
                if (filePath.contains("/data/data/")) {
                    File file = new File(filePath);

                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... sUrl1) {
            for (BackgroundItem downloadFile : downloadFiles) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(downloadFile.getUrl()).openConnection());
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
                    // Grandparent and parent folders are created before the stream is opened,
                    // since FileOutputStream does not create directories.
                    if (!new File(filePath).getParentFile().getParentFile().exists()) {

                        new File(filePath).getParentFile().getParentFile().mkdirs();
                    }
                    if (!new File(filePath).getParentFile().exists()) {

                        new File(filePath).getParentFile().mkdirs();
                    }

                    input = connection.getInputStream();
                    output = new FileOutputStream(filePath);

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    // Per-item percentage, traced: with a length of 8192 and 4096-byte reads, the
                    // first chunk gives 4096*100/8192 = 50 and the second gives 100. With an
                    // unknown length of -1, nothing is published for that item.
                    while ((count = input.read(data)) != -1) {
                        // stop if the download was cancelled
                        if (isCancelled()) {
                            input.close();
                            // A cancel in the middle of a read leaves the partial file for
                            // onCancelled to handle; the finally block still closes the streams
                            // and disconnects.
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                    // Counted only after the whole stream is written; the on-screen tag counter
                    // moves only when a later progress update is published.
                    DownloadedItems++;
                } catch (Exception e) {

                    Crashlytics.logException(e);
                    Log.e("Download", e.toString());
                    // The partly written file of this item is deleted; finished ones stay.
                    if (output != null)
                        new File(filePath).delete();
                    // Returning here ends the whole run, so items after the failing one are never
                    // attempted and onPostExecute shows the error toast.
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
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            try {
                // A partial wake lock keeps the CPU running with the screen off. The 2-minute
                // timeout releases it on its own if neither onPostExecute nor onCancelled does.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                    mWakeLock.acquire(2 * 60 * 1000L /*2 minutes*/);
                }
            } catch (Exception e) {
                // Any failure here is only logged, and the download runs without a wake lock.
                Log.i("BackgroundTagChange", e.getMessage());
                Crashlytics.logException(e);
            }
        }

        /**
         * Runs on the UI thread for each published percentage. The item bar shows the current
         * file's percent, and the tag bar shows DownloadedItems/taskNumber scaled to 100 in float
         * math and then truncated: 3 of 8 gives 0.375*100 = 37.5, shown as 37.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            try {

                Log.i("download", progress[0] + "%");
                progressbarItem.setProgress((progress[0]));
                progressItem.setText(progress[0] + "%");
                if (progressbarTag != null) {
                    progressbarTag.setProgress((int) ((float) DownloadedItems / taskNumber * 100));
                    progressTag.setText(DownloadedItems + "/" + taskNumber);
                }
            } catch (Exception e) {

                Log.i("BackgroundTagChange", e.getMessage());
                Crashlytics.logException(e);
            }

            super.onProgressUpdate(progress);
        }


        /**
         * Runs only when the task was not cancelled. Rebinding all rows lets the cached files just
         * written take the cached-file branch. A non-null result means doInBackground stopped at a
         * failure, which is reported with a toast.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // A run longer than the lock's two minutes finds it already released.
                if (mWakeLock.isHeld())
                    mWakeLock.release();
                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                notifyDataSetChanged();
                if (result != null)
                    Toast.makeText(context, context.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i("BackgroundTagChange", e.getMessage());
            }

        }
    }

    /**
     * Sums each item's getSize; an empty list gives 0, which shows as "0MB".
     */
    public double getFilesSize(ArrayList<BackgroundItem> downloadFiles) {
        double size = 0;
        for (BackgroundItem downloadFile : downloadFiles) {
            size += downloadFile.getSize();
        }
        return size;
    }


    /**
     * Uses English grouping and a dot decimal point whatever the device locale, with at most two
     * fraction digits. Example: 1.5 + 2.25 gives "3.75", and 1000.5 gives "1,000.5" because
     * grouping stays on.
     */
    public static String nFormate(double value) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
        formatter.setMaximumFractionDigits(2);
        return formatter.format(value);
    }

    /**
     * Locked tags, judged by the first of binding's two lock rules, open BackgroundPreview with
     * the tag id under "Tag". Other taps go through the static
     * PhotoEditorActivity.photoEditorActivity, not the adapter's context. Fragments are added over
     * R.id.bottom_tools with a back-stack entry so back removes them, and commitAllowingStateLoss
     * lets the commit run after state is saved, where it may be lost on restore. Analytics events
     * are logged only when the activity's analytics instance exists.
     */
    public void onItemClicked(BackgroundTag backgroundTag) {
        if (backgroundTag.getPaid() > 0 && !backgroundDatabaseAdapter.check_purchase(backgroundTag.getSku_id())) {
            Intent intent = new Intent(context, BackgroundPreview.class);
            intent.putExtra("Tag", backgroundTag.getId());
            context.startActivity(intent);
        } else {
            if (backgroundTag.getEn_name().equals("Recent")) {
                FragmentTransaction fragmentTransaction = PhotoEditorActivity.photoEditorActivity.getSupportFragmentManager().beginTransaction();
                Fragment fragment = new BackgroundItemFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("Tag", backgroundTag.getId());
                // The Recent flag, together with the tag id, tells BackgroundItemFragment to list
                // this entry's items; paid and SKU are passed so the fragment can apply the same
                // lock.
                bundle.putBoolean("Recent", true);
                bundle.putDouble("Paid", backgroundTag.getPaid());
                bundle.putString("Sku_id", backgroundTag.getSku_id());
                fragment.setArguments(bundle);

                fragmentTransaction.add(R.id.bottom_tools, fragment, "BackgroundItemFragment");
                fragmentTransaction.addToBackStack("BackgroundItem");
                fragmentTransaction.commitAllowingStateLoss();
                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("item_category", "Recent");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Background_Change", bundle1);
                }
            } else if (backgroundTag.getEn_name().equals("Gallery")) {
                PhotoEditorActivity.photoEditorActivity.openGalleryBackground();
                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("item_category", "GalleryInside");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Background_Change", bundle1);
                }
            } else if (backgroundTag.getEn_name().equals("Camera")) {
                PhotoEditorActivity.photoEditorActivity.openCamera();
                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("item_category", "CameraInside");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Background_Change", bundle1);
                }
            } else if (backgroundTag.getEn_name().equals("Color")) {
                FragmentTransaction fragmentTransaction = PhotoEditorActivity.photoEditorActivity.getSupportFragmentManager().beginTransaction();
                Fragment fragment = new ColorBackgroundFragment();
                fragmentTransaction.add(R.id.bottom_tools, fragment, "BackgroundTagFragment");
                fragmentTransaction.addToBackStack("BackgroundColor");
                fragmentTransaction.commitAllowingStateLoss();
                if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("item_category", "Color_Inside");
                    PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Background_Change", bundle1);
                }
            } else {
                // Real tags open the same item fragment with their id, paid value and SKU; unlike
                // the fixed entries, no analytics event is logged here.
                FragmentTransaction fragmentTransaction = PhotoEditorActivity.photoEditorActivity.getSupportFragmentManager().beginTransaction();
                Fragment fragment = new BackgroundItemFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("Tag", backgroundTag.getId());
                bundle.putBoolean("Resent", false);
                bundle.putDouble("Paid", backgroundTag.getPaid());
                bundle.putString("Sku_id", backgroundTag.getSku_id());
                fragment.setArguments(bundle);

                fragmentTransaction.add(R.id.bottom_tools, fragment, "BackgroundItemFragment");
                fragmentTransaction.addToBackStack("BackgroundItem");
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

    }

    @Override
    public int getItemCount() {
        // Includes the four fixed entries the constructor inserted.
        return backgroundTags.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal adapter positions, so an id changes whenever rows move.
        return position;
    }


    /**
     * Caches the row's views once per inflated layout; downloadAll is the view with id settings
     * that opens the download popup.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tg_name;
        public ImageView tg_background;
        ProgressBar pg;
        RelativeLayout price;
        TextView price_textView;
        ImageView downloadAll;

        public ViewHolder(View itemView) {
            super(itemView);
            tg_name = (TextView) itemView.findViewById(R.id.background_tag_name);
            tg_background = (ImageView) itemView.findViewById(R.id.background_tag);
            pg = (ProgressBar) itemView.findViewById(R.id.stHeaderProgress);
            price = (RelativeLayout) itemView.findViewById(R.id.price);
            price_textView = itemView.findViewById(R.id.price_textView);
            downloadAll = itemView.findViewById(R.id.settings);


        }
    }

    private final String TAG = "BackgroundTagChange";

    /**
     * Called through the listener registered in the constructor; rebinding every row re-runs
     * check_purchase, so price badges and download buttons reflect the new purchase.
     */
    @Override
    public void onPurchaseUpdate() {
        notifyDataSetChanged();
    }


}
