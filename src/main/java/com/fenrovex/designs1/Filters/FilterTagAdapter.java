/*
 * Shows filter categories as rows in a RecyclerView, each with a locale-dependent name, a
 * thumbnail, a price badge or a download button, and actions for tapping and downloading.
 * onBindViewHolder picks the thumbnail source: a file already on disk, a bundled asset copied to
 * disk for negative ids, or a URL loaded by Picasso and then saved to the tag's path so later
 * binds read the file. Taps go through onItemClicked, which opens a preview activity, clears the
 * filter, or stacks a FilterItemFragment. The download-all dialog loads the tag's pending items
 * from FilterDatabaseAdapter and runs DownloadTask, which shares the DownloadedItems counter and
 * progressDialog with the adapter and rebinds every row when it ends. The adapter registers itself
 * for purchase updates, and each update rebinds all rows as well.
 */
package com.fenrovex.designs1.Filters;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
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
import java.util.Locale;

/**
 * The constructor casts the given Context to AppCompatActivity, and onItemClicked casts it again
 * to PhotoEditorActivity, so the adapter only works when it is built with that activity.
 */
class FilterTagAdapter extends RecyclerView.Adapter<FilterTagAdapter.ViewHolder> implements PaymentManagerActivity.PurchaseUpdate {


    private final String TAG = "FilterTagAdapter";
    private final FilterDatabaseAdapter filterDatabaseAdapter;
    ArrayList<FilterTag> filterTagArrayList;
    Context context;
    AppCompatActivity activity;
    LayoutInflater layoutInflater;
    /**
     * Stays null until a download-all is started; the cancel button in the progress dialog uses it
     * to stop a running task.
     */
    DownloadTask downloadTask =null;
    /**
     * Written on DownloadTask's background thread after each finished item and read on the UI
     * thread in onProgressUpdate to draw the overall progress; reset to zero before each new task.
     */
    int DownloadedItems = 0;
    /**
     * Created by the download-all click handler and dismissed by DownloadTask.onPostExecute, so
     * both sides must refer to the same dialog.
     */
    Dialog progressDialog;

    public FilterTagAdapter(Context mContext, ArrayList<FilterTag> filterTagArrayList) {
        // Registration comes first, so purchase notifications reach this adapter through
        // onPurchaseUpdate as soon as it exists.
        PaymentManagerActivity.setPurchaseUpdate(this);
        this.filterTagArrayList = filterTagArrayList;
        context = mContext;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        filterDatabaseAdapter = new FilterDatabaseAdapter(context);
        // Throws ClassCastException if the context is not an AppCompatActivity.
        this.activity = (AppCompatActivity) context;
    }

    /**
     * Copies the asset at the relative asset path url to the absolute file path, creating missing
     * parent directories first. Failures are logged and not rethrown, so callers find out whether
     * it worked by checking whether the target file exists afterwards, as onBindViewHolder does.
     */
    private void copyFile(Context mContext, String url, String path) {
        AssetManager assetManager = mContext.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(url);
            File tempFile = new File(path);
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            out = new FileOutputStream(path);


            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, and only read bytes are written because the last
            // chunk is usually short; a 2500-byte asset is written as 1024, 1024 and 452 bytes.
            read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.getMessage();
        } finally {
            // Both streams are closed in finally, so they are released even when open or copy
            // threw midway.
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frame_tag_list, viewGroup, false);
        return new ViewHolder(view);
    }



    @Override
    public int getItemCount() {
        return filterTagArrayList.size();
    }

    /**
     * Row views are recycled, so the thumbnail and download button are reset first and every
     * branch below sets visibility explicitly. The price badge is decided first, then the "Clear"
     * and "Recent" rows override the thumbnail, and otherwise one of three thumbnail sources is
     * used.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder   , final  int position) {

        final FilterTag temp = filterTagArrayList.get(position);
        holder.tg_thumb.setImageBitmap(null);
        holder.downloadAll.setVisibility(View.VISIBLE);
        if (filterTagArrayList.size() > 0) {
            Log.d("hi", "size is " + filterTagArrayList.size());
            // Arabic as the default language picks the Arabic name; every other language gets the
            // English one.
            if (Locale.getDefault().getLanguage().equals("ar")) {
                holder.tg_name.setText(temp.getAr_name());

            } else {
                holder.tg_name.setText(temp.getEn_name());
            }
            holder.pg.setVisibility(View.VISIBLE);
            Log.d("hi", "get paid is  " + temp.getPaid());
            // A row counts as locked when it has a positive paid value or a non-empty SKU, and the
            // database has no purchase recorded for that SKU. Locked rows hide the download button
            // and show the price instead; for example paid 0 with an unbought SKU still takes the
            // second branch.
            if (temp.getPaid() > 0 && !filterDatabaseAdapter.check_purchase(temp.getSku_id())) {

                holder.downloadAll.setVisibility(View.GONE);
                holder.price.setVisibility(View.VISIBLE);
            }  else if (temp.getSku_id() != null && !temp.getSku_id().isEmpty() && !filterDatabaseAdapter.check_purchase(temp.getSku_id())) {
                holder.downloadAll.setVisibility(View.GONE);
                holder.price.setVisibility(View.VISIBLE);
            } else {

                holder.price.setVisibility(View.GONE);
            }
            // These special rows are matched on the English name, so they are recognised whatever
            // the device language; they get built-in icons and no download button.
            if (temp.getEn_name().equals("Clear"))
            {

                holder.tg_thumb.setImageResource(R.drawable.ic_delete_black_24dp);
                holder.pg.setVisibility(View.GONE);
                holder.downloadAll.setVisibility(View.GONE);
                Log.d("hi","it is inside clear ");
            } else if (temp.getEn_name().equals("Recent"))
            {
                holder.downloadAll.setVisibility(View.GONE);
                holder.tg_thumb.setImageResource(R.drawable.ic_resent);
                holder.pg.setVisibility(View.GONE);     }
            else if (temp.getPath() != null && new File(temp.getPath()).exists()) {


                if (temp.getId() < 0)
                    holder.downloadAll.setVisibility(View.GONE);
                Picasso.get().load(new File(temp.getPath())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.tg_thumb);

                if (holder.pg != null)
                    holder.pg.setVisibility(View.GONE);

            } else {
                // Negative ids mark thumbnails shipped as assets: the asset is copied to the tag's
                // path synchronously on the UI thread and shown only if the copy produced the
                // file.
                if (temp.getId() < 0) {

                    if (holder.pg != null)
                        holder.pg.setVisibility(View.GONE);
                    copyFile(context, temp.getUrl(), temp.getPath());
                    if (new File(temp.getPath()).exists())
                        Picasso.get().load(new File(temp.getPath())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.tg_thumb);

                } else
                Picasso.get().load(temp.getUrl()).placeholder(R.drawable.loade).into(holder.tg_thumb, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (holder.pg != null)
                            holder.pg.setVisibility(View.GONE);
                        File file = new File(temp.getPath());
                        try {

                            // Grandparent and parent directories are created before createNewFile,
                            // which throws when the parent directory is missing.
                            if (!file.getParentFile().getParentFile().exists()) {
                                file.getParentFile().getParentFile().mkdirs();
                            }
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }

                            file.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(file);
                            Bitmap btm = PhotoEditorSDK.drawableToBitmap(holder.tg_thumb.getDrawable());
                            // PNG is lossless, so the quality value 100 does not change the
                            // result.
                            btm.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                            ostream.flush();
                            ostream.close();

                        } catch (Exception e) {

                            Crashlytics.logException(e);
                            Log.e("Exception", e.getMessage());

                        }

                    }

                    // On a failed load the spinner stays visible, and nothing is written to disk,
                    // so the next bind tries the URL again.
                    @Override
                    public void onError(Exception e) {
                        if (holder.pg != null)
                            holder.pg.setVisibility(View.VISIBLE);

                    }
                });

            }
            // The tap listener is set only inside the non-empty list branch, together with the
            // name and thumbnail.
            holder.tg_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onItemClicked(temp);

                }
            });


        }


        // The download button opens a popup menu; only the download-all item does something, and
        // every item returns false.
        holder.downloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    PopupMenu popupMenu = new PopupMenu(context, holder.downloadAll);
                    popupMenu.inflate(R.menu.download_all_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_download_all:
                                    displayDownloadAllOption(temp);
                                    return false;
                                case R.id.menu_cancel:

                                    return false;
                                default:
                                    return false;
                            }
                        }
                    });
                    popupMenu.show();
                }


        });

    }


    /**
     * Rules are checked in this order: a SKU with no recorded purchase opens FilterPreview with
     * the tag id, then the "Clear" and "Recent" names, then any other tag. The preview route
     * depends only on the SKU check; the paid amount is just passed on in the fragment bundle.
     */
    public void onItemClicked(FilterTag temp ) {

        if (temp.getSku_id() != null && !temp.getSku_id().isEmpty() && !filterDatabaseAdapter.check_purchase(temp.getSku_id())) {
            Intent intent = new Intent(context, FilterPreview.class);
            intent.putExtra("Tag", temp.getId());
            context.startActivity(intent);

        } else if (temp.getEn_name().equals("Clear")) {
            ((PhotoEditorActivity) activity).clearFilter();
        } else if (temp.getEn_name().equals("Recent"))
        {
            // The "Recent" view uses the same FilterItemFragment with Recent set to true, and it
            // also logs a Filter analytics event when analytics is set up.
            FragmentManager mFragmentManager = ((PhotoEditorActivity) context).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            Fragment fragment = new FilterItemFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("Tag", temp.getId());
            bundle.putBoolean("Recent", true);
            bundle.putDouble("Paid", temp.getPaid());
            bundle.putString("Sku_id", temp.getSku_id());
            fragment.setArguments(bundle);
            // The fragment is added over the bottom_tools container and put on the back stack, so
            // Back removes it. commitAllowingStateLoss avoids an exception if the activity has
            // already saved its state.
            fragmentTransaction.add(R.id.bottom_tools, fragment, "fragment2");
            fragmentTransaction.addToBackStack("FilterItem");
            fragmentTransaction.commitAllowingStateLoss();
            // Sets a shared static on PhotoEditorActivity so the activity knows a filter-item
            // fragment is on screen.
            PhotoEditorActivity.ActiveFragment = 2;
            if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("item_category", "Recent");
                PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Filter", params);
            }

        } else {
            // Normal tags open the item list with Recent false and the same bundle keys as the
            // "Recent" branch.
            FragmentManager mFragmentManager = ((PhotoEditorActivity) context).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            Fragment fragment = new FilterItemFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("Tag", temp.getId());
            bundle.putBoolean("Recent", false);
            bundle.putDouble("Paid", temp.getPaid());
            bundle.putString("Sku_id", temp.getSku_id());
            fragment.setArguments(bundle);
            fragmentTransaction.add(R.id.bottom_tools, fragment, "fragment2");
            fragmentTransaction.addToBackStack("FilterItem");
            fragmentTransaction.commitAllowingStateLoss();
            PhotoEditorActivity.ActiveFragment = 2;
        }
    }

    /**
     * Called by PaymentManagerActivity after a purchase; rebinding every row re-runs
     * check_purchase, so price badges and download buttons reflect the new state.
     */
    @Override
    public void onPurchaseUpdate() {
        notifyDataSetChanged();
    }

    /**
     * Ids are positions, so a row's id changes whenever the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches the row's views once per inflated row; downloadAll is the view with id settings, and
     * price is the badge layout that onBindViewHolder swaps with it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tg_name;
        ImageView tg_thumb;
        ProgressBar pg;
        TextView price_textView;
        private final View downloadAll;
        RelativeLayout price;

        public ViewHolder(View itemView) {
            super(itemView);
            tg_name = (TextView) itemView.findViewById(R.id.frame_tag_name);
            tg_thumb = (ImageView) itemView.findViewById(R.id.frame_tag);
            pg = (ProgressBar) itemView.findViewById(R.id.stHeaderProgress);
            price_textView = itemView.findViewById(R.id.price_textView);
            downloadAll = itemView.findViewById(R.id.settings);
            price = itemView.findViewById(R.id.price);

        }


    }

    /**
     * Sums each item's getSize value; an empty list gives 0.0. For example, items of 1.5 and 2.25
     * give 3.75, which the dialog then shows followed by "MB".
     */
    public double getFilesSize(ArrayList<FilterItem> downloadFiles) {

        double size = 0.0;
        for (FilterItem object :
                downloadFiles) {
            size = size + object.getSize();
        }
        return size;
    }


    /**
     * Shows a dialog that cannot be dismissed by Back or by touching outside, so only its buttons
     * close it. It lists the tag's pending items from the database and their total size, and on
     * download starts a DownloadTask with a second progress dialog. With no pending items the
     * download button is hidden and the preview button shown instead.
     */
    public void displayDownloadAllOption(final FilterTag tag) {
        View view = LayoutInflater.from(context).inflate(R.layout.download_all, null, false);
        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(view);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        FilterDatabaseAdapter filterDatabaseAdapter = new FilterDatabaseAdapter(context);
        // A fresh database adapter is used here; downloadList is final because the download click
        // handler below captures it.
        final ArrayList<FilterItem> downloadList = filterDatabaseAdapter.get_items_for_download(tag.getId());
        TextView tagName =  view.findViewById(R.id.tag_name);
        TextView tagSize = (TextView) view.findViewById(R.id.tag_size);
        TextView tagCount = (TextView) view.findViewById(R.id.tag_count);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        view.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                onItemClicked(tag);
            }
        });
        view.findViewById(R.id.preview).setVisibility(View.GONE);
        view.findViewById(R.id.download_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clearing the previous task reference before the checks means that if an
                    // exception below stops the start, the cancel handler does not act on an older
                    // task.
                    downloadTask = null;
                    alertDialog.dismiss();
                    new MainActivity();
                    // Downloads start only when a network is available and at least one item is
                    // pending; otherwise a toast explains why.
                    if (MainActivity.isNetworkAvailable(context)) {
                        if (downloadList.size() > 0) {


                            // The counter is reset before the new task is created so that both the
                            // "0/N" label and the overall bar start from zero.
                            DownloadedItems = 0;

                            View  viewDialog = LayoutInflater.from(context).inflate(R.layout.font_dialog_download_layout, null, false);
                            progressDialog = new Dialog(context);
                            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            progressDialog.setContentView(viewDialog);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(progressDialog.getWindow().getAttributes());
                            params.width = PhotoEditorActivity.convertDiptoPix(300, context);
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            // The width is applied after show, because setting the window
                            // attributes before show does not take effect on the new window; 300dp
                            // wide, content height.
                            progressDialog.show();
                            progressDialog.getWindow().setAttributes(params);
                            viewDialog.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    progressDialog.dismiss();
                                    // Cancelling the task makes AsyncTask run onCancelled instead
                                    // of onPostExecute, and onCancelled deletes downloaded files
                                    // under the app data directory.
                                    if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING)
                                        downloadTask.cancel(true);

                                }
                            });

                            ProgressBar ItemPg = (ProgressBar) viewDialog.findViewById(R.id.progressBarItem);

                            ProgressBar TagPg = (ProgressBar) viewDialog.findViewById(R.id.progressBarTag);
                            TextView progressItem = (TextView) viewDialog.findViewById(R.id.progressItem);
                            TextView progressTag = (TextView) viewDialog.findViewById(R.id.progressTag);
                            progressTag.setText(DownloadedItems+"/"+downloadList.size());
                            // The list size is passed as taskNumber, the denominator of the
                            // overall percentage in onProgressUpdate.
                            downloadTask = new DownloadTask(context, downloadList, ItemPg, progressItem, TagPg, progressTag, downloadList.size());
                            downloadTask.execute();


                        } else
                            Toast.makeText(context, context.getResources().getString(R.string.tag_download), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

        if (Locale.getDefault().getLanguage().equals("ar"))
            tagName.setText(tag.getAr_name());
        else
            tagName.setText(tag.getEn_name());



        // Size is the summed item sizes formatted to at most two decimals.
        tagSize.setText(nFormate(getFilesSize(downloadList)) + "MB");
        tagCount.setText(downloadList.size() + "");
        if (downloadList.size() < 1) {
            view.findViewById(R.id.download_all).setVisibility(View.GONE);
            view.findViewById(R.id.preview).setVisibility(View.VISIBLE);
        }
        // The dialog's image is read from the tag's local file, the same path onBindViewHolder
        // caches thumbnails to.
        Picasso.get().load(new File(tag.getPath())).placeholder(R.drawable.loade).resize(0,PhotoEditorActivity.convertDiptoPix(200,context)).into(imageView);

    }


    /**
     * Uses the English locale so the decimal separator is always a dot whatever the device
     * language; rounding keeps at most two fraction digits and grouping is on, so 1234.567 becomes
     * "1,234.57".
     */
    public static String nFormate(double number) {

        NumberFormat nF = NumberFormat.getInstance(Locale.ENGLISH);
        nF.setMaximumFractionDigits(2);
        return nF.format(number);
    }

    /**
     * Downloads each item's URL to its path one after another on a background thread and reports
     * per-item percentage plus overall count. It returns null on success or cancel, and an error
     * string on the first failing item, which also stops all later items.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {


        /**
         * Path of the item currently downloading, so the catch block can remove its partial file.
         */
        String filePath = "";

        private PowerManager.WakeLock mWakeLock;
        private Context context;
        ProgressBar progressbarItem;
        ProgressBar progressbarTag;
        TextView progressItem;
        TextView progressTag;
        int taskNumber = 0;

        ArrayList<FilterItem> downloadFiles;

        public DownloadTask(Context context, ArrayList<FilterItem> downloadFiles, ProgressBar ItemPg, TextView PgItem, ProgressBar TagPg, TextView PgTag, int taskNumber) {
            this.context = context;
            this.downloadFiles = downloadFiles;
            this.progressbarItem = ItemPg;
            this.progressbarTag = TagPg;

            this.taskNumber = taskNumber;
            progressItem = PgItem;
            progressTag = PgTag;
        }

        /**
         * Deletes every item file in the list whose path contains "/data/data/", including ones
         * completed earlier in this run; files stored elsewhere are left in place.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            for (FilterItem temp : downloadFiles) {
                String path = temp.getPath();
                if (path.contains("/data/data/")) {
                    File file = new File(path);
                    if (file.exists())
                        file.delete();

                }

            }


        }

        @Override
        protected String doInBackground(String... sUrl) {
            for (FilterItem temp : downloadFiles) {

                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {


                    URL url = new URL(temp.getUrl());
                    // Wrapping the connection with Firebase Performance Monitoring records network
                    // metrics for each download.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Asking for identity encoding keeps the server from gzipping the body, so
                    // getContentLength matches the bytes read and the percentage can reach 100.
                    connection.setRequestProperty("Accept-Encoding", "identity");

                    connection.connect();
                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // Returning from inside try still runs the finally block, so the
                        // connection is closed before the task ends with this message.
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();
                    // Set before any file is opened, so a failure after this line deletes the
                    // right file.
                    filePath = temp.getPath();
                    // download the file
                    if (!new File(filePath).getParentFile().getParentFile().exists())
                        new File(filePath).getParentFile().getParentFile().mkdirs();

                    if (!new File(filePath).getParentFile().exists())
                        new File(filePath).getParentFile().mkdirs();

                    input = connection.getInputStream();
                    output = new FileOutputStream(filePath);

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    // Cancellation is checked once per 4096-byte chunk; returning null then lets
                    // AsyncTask call onCancelled, and finally still closes the streams.
                    while ((count = input.read(data)) != -1) {
                        // allow canceling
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
                    Log.e("Download", e.getMessage());
                    // A download broken off midway leaves no partial file behind.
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
                // Reached only when the item finished without returning, so the counter counts
                // completed files. The overall bar reads it only when the next chunk publishes
                // progress.
                DownloadedItems++;

            }

            return null;
        }

        /**
         * A partial wake lock keeps the CPU running while the screen is off; the two-minute
         * timeout releases it automatically even if the task runs longer.
         */
        @Override
        protected void onPreExecute() {


            super.onPreExecute();
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            getClass().getName());
                    mWakeLock.acquire(2 * 60 * 1000L /*2 minutes*/);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
        }

        /**
         * Runs on the UI thread. The item bar gets the published percentage and the tag bar gets
         * completed items over the total; 3 of 8 done gives 37.5, drawn as 37.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            try {
                Log.i("download", progress[0] + "%");
                progressbarItem.setProgress(progress[0]);
                progressItem.setText(progress[0] + "%");
                if (progressbarTag != null) {
                    float p = ((float) DownloadedItems / ((float) taskNumber)) * 100f;
                    progressbarTag.setProgress((int) p);
                    progressTag.setText(DownloadedItems +"/"+taskNumber);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                Crashlytics.logException(e);
            }
            super.onProgressUpdate(progress);

        }

        /**
         * Runs on the UI thread only when the task was not cancelled; result is null on success
         * and a message string on failure.
         */
        @Override
        protected void onPostExecute(String result) {

            try {
                // A run longer than the lock's two minutes finds it already released.
                if (mWakeLock.isHeld())
                    mWakeLock.release();
                // The dialog is dismissed only while the activity is alive, because dismissing a
                // dialog of a finishing activity can throw.
                if (!activity.isFinishing())
                    progressDialog.dismiss();
                // Rebinding the rows lets each thumbnail and badge reflect the files that were
                // just downloaded.
                notifyDataSetChanged();


                if (result != null)
                    Toast.makeText(context, context.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();


            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                Crashlytics.logException(e);
            }
        }
    }


}
