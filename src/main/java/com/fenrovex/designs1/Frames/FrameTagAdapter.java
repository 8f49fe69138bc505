/*
 * Fills a RecyclerView of frame categories for the photo editor. Each row shows a localized name,
 * a thumbnail, a price badge for unpurchased SKUs and a menu to fetch every item of the category
 * at once. Binding picks the thumbnail source in order: fixed icons for the Clear and Recent rows,
 * a cached local file, a bundled asset copied to disk, or a network image that is then saved to
 * the cached path. Taps either open a preview activity for locked tags or push a FrameItemFragment
 * into the editor. The download-all dialog hands the category's pending items to the inner
 * DownloadTask, which shares the DownloadedItems counter and progressDialog with the adapter and
 * refreshes all rows when it ends.
 */
package com.fenrovex.designs1.Frames;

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
import androidx.fragment.app.FragmentTransaction;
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

/**
 * Registered with PaymentManagerActivity in the constructor, so purchase changes reach
 * onPurchaseUpdate and rebind the list.
 */
public class FrameTagAdapter extends RecyclerView.Adapter<FrameTagAdapter.ViewHolder> implements PaymentManagerActivity.PurchaseUpdate {
    /**
     * Backing list shared with the caller; the constructor inserts a Recent entry at index 0, so
     * every original tag sits one position later here.
     */
    ArrayList<FrameTag> frameTagArrayList;
    /**
     * Same object as activity; onItemClicked additionally casts it to PhotoEditorActivity for the
     * Clear, Recent and item branches.
     */
    Context context;
    AppCompatActivity activity;
    private final FrameDatabaseAdapter frameDatabaseAdapter;
    LayoutInflater layoutInflater;
    private final String TAG = "FrameTagAdapter";
    /**
     * Task of the current download-all run; cleared before each new run and checked by the
     * progress dialog's cancel button.
     */
    DownloadTask downloadTask = null;
    /**
     * Built fresh for each download-all run and dismissed either by its own cancel button or by
     * DownloadTask.onPostExecute.
     */
    Dialog progressDialog;
    /**
     * Files finished in the current run; reset to 0 before the task starts, incremented on the
     * worker thread and read on the UI thread for the x/y label.
     */
    int DownloadedItems = 0;

    public FrameTagAdapter(Context context, ArrayList<FrameTag> frameTagArrayList) {
        // Done first so purchases completed in PaymentManagerActivity trigger onPurchaseUpdate on
        // this adapter.
        PaymentManagerActivity.setPurchaseUpdate(this);
        this.frameTagArrayList = frameTagArrayList;
        this.context = context;
        // Prepends a synthetic Recent tag with id 0, paid 0 and an epoch timestamp; the caller's
        // list itself is modified, so building a second adapter on the same list adds a second
        // Recent row.
        this.frameTagArrayList.add(0, new FrameTag(context, 0, "مؤخراً", "Recent", "url", 0, 1, new Timestamp(new Date(0))));
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        frameDatabaseAdapter = new FrameDatabaseAdapter(context);
        // Throws ClassCastException unless the context is an AppCompatActivity.
        activity = (AppCompatActivity) context;
    }

    /**
     * Copies an asset (a path relative to the APK assets) to an absolute file path in 1024-byte
     * chunks, creating missing parent folders first and overwriting any existing file. Any
     * failure, such as a missing asset, goes to Crashlytics and is otherwise swallowed, so callers
     * check for the output file themselves, as onBindViewHolder does.
     */
    private void copyFile(Context c, String sAssetSrcPath, String sDestPath) {
        AssetManager mngr = c.getAssets();
        InputStream in;
        try {
            in = mngr.open(sAssetSrcPath);
            File destFile = new File(sDestPath);

            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(sDestPath);
            byte[] buff = new byte[1024];
            int read = in.read(buff);
            while (read != -1) {
                out.write(buff, 0, read);
                read = in.read(buff);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.getMessage();
        }
    }

    /**
     * Inflates frame_tag_list without attaching it; RecyclerView adds the row to the parent
     * itself.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frame_tag_list, parent, false);
        return new ViewHolder(v);
    }


    /**
     * Rebinds a recycled row: it first clears the thumbnail and re-shows the download menu so
     * state from the previous tag does not carry over, then sets name, price badge, thumbnail and
     * click handlers for the tag at position.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // replace the contents of the view with that element
        final FrameTag temp = frameTagArrayList.get(position);
        holder.tg_thumb.setImageBitmap(null);
        holder.downloadAll.setVisibility(View.VISIBLE);
        if (frameTagArrayList.size() > 0) {
            // Arabic-language devices get the Arabic name; every other language falls back to the
            // English one.
            if (Locale.getDefault().getLanguage().equals("ar")) {
                holder.tg_name.setText(temp.getAr_name());

            } else {
                holder.tg_name.setText(temp.getEn_name());
            }

            // The spinner starts visible; each thumbnail branch below hides it once an image is in
            // place, and a network load keeps it up until it succeeds.
            holder.pg.setVisibility(View.VISIBLE);

            // A locked tag shows the price badge and loses the download-all menu. First test:
            // marked paid and its SKU not recorded as purchased. Second test: any non-empty SKU
            // not yet purchased, even with paid 0. Otherwise the badge is hidden and the menu
            // kept.
            if (temp.getPaid() > 0 && !frameDatabaseAdapter.check_purchase(temp.getSku_id())) {
                holder.downloadAll.setVisibility(View.GONE);
                holder.price.setVisibility(View.VISIBLE);
            } else if (temp.getSku_id() != null && !temp.getSku_id().isEmpty() && !frameDatabaseAdapter.check_purchase(temp.getSku_id())) {
                holder.downloadAll.setVisibility(View.GONE);
                holder.price.setVisibility(View.VISIBLE);
            } else {
                holder.price.setVisibility(View.GONE);
            }

            // Special rows are matched by English name, not by id, and get a fixed icon with no
            // download menu and no spinner.
            if (temp.getEn_name().equals("Clear")) {
                holder.downloadAll.setVisibility(View.GONE);
                holder.tg_thumb.setImageResource(R.drawable.ic_delete_black_24dp);
                holder.pg.setVisibility(View.GONE);
            } else if (temp.getEn_name().equals("Recent")) {
                holder.downloadAll.setVisibility(View.GONE);
                holder.tg_thumb.setImageResource(R.drawable.ic_resent);
                holder.pg.setVisibility(View.GONE);
            } else if (temp.getPath() != null && new File(temp.getPath()).exists()) {
                if (temp.getId() < 0) {
                    holder.downloadAll.setVisibility(View.GONE);
                }
                Picasso.get().load(new File(temp.getPath())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.tg_thumb);
                if (holder.pg != null) {
                    holder.pg.setVisibility(View.GONE);
                }

            } else {
                // Negative ids mark tags whose thumbnail ships as an asset: the url field holds
                // the asset path, which is copied to the cache path and shown only if the copy
                // produced a file. Once copied, later binds take the cached-file branch above.
                if (temp.getId() < 0) {
                    if (holder.pg != null) {
                        holder.pg.setVisibility(View.GONE);
                    }
                    copyFile(context, temp.getUrl(), temp.getPath());
                    if (new File(temp.getPath()).exists()) {
                        Picasso.get().load(new File(temp.getPath())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.tg_thumb);
                    }
                } else {
                    // Remote thumbnail: loaded by URL, then written to the cache path on success
                    // so the next bind finds it locally.
                    Picasso.get().load(temp.getUrl()).placeholder(R.drawable.loade).into(holder.tg_thumb, new Callback() {

                        @Override
                        public void onSuccess() {
                            if (holder.pg != null) {
                                holder.pg.setVisibility(View.GONE);
                            }
                            File writeFile = new File(temp.getPath());
                            try {
                                // Ensures both folder levels above the cache file exist before the
                                // file is created.
                                if (!writeFile.getParentFile().getParentFile().exists()) {
                                    writeFile.getParentFile().getParentFile().mkdirs();
                                }
                                if (!writeFile.getParentFile().exists()) {
                                    writeFile.getParentFile().mkdirs();

                                }
                                writeFile.createNewFile();
                                FileOutputStream ostream = new FileOutputStream(writeFile);
                                // Saves the image as displayed, re-encoded as PNG whatever the
                                // server's format; Android ignores the quality value for PNG.
                                PhotoEditorSDK.drawableToBitmap(holder.tg_thumb.getDrawable()).compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                ostream.flush();
                                ostream.close();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                Log.e("Exception", e.getMessage());
                            }

                        }

                        @Override
                        public void onError(Exception e) {
                            if (holder.pg != null)
                                holder.pg.setVisibility(View.VISIBLE);
                        }

                    });
                }
            }


            // The listener captures temp, so a recycled row always acts on the tag it was last
            // bound to.
            holder.tg_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(temp);
                }
            });
        }
        holder.downloadAll.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      PopupMenu popup = new PopupMenu(context, holder.downloadAll);
                                                      //Inflating the Popup using xml file
                                                      popup.inflate(R.menu.download_all_menu);
                                                      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                          public boolean onMenuItemClick(MenuItem item) {
                                                              // Choosing cancel does nothing extra, since
                                                              // PopupMenu closes itself after any selection;
                                                              // returning false leaves default menu handling in
                                                              // place.
                                                              switch (item.getItemId()) {
                                                                  case R.id.menu_cancel:

                                                                      break;
                                                                  case R.id.menu_download_all:
                                                                      displayDownloadAllOption(temp);
                                                                      break;
                                                              }
                                                              return false;
                                                          }
                                                      });

                                                      popup.show();

                                                  }
                                              }
        );


    }

    /**
     * Chooses the action for a tapped tag in a fixed order. A non-empty SKU that is not purchased
     * opens FramePreview with the tag id; otherwise the Clear row clears the editor's frame. Any
     * other tag pushes a FrameItemFragment with its id, price, SKU and a Recent flag. Only the SKU
     * test routes to the preview here, so a tag with paid above 0 and an empty SKU still opens its
     * items.
     */
    public void onItemClicked(FrameTag tag) {
        if (tag.getSku_id() != null && !tag.getSku_id().isEmpty() && !frameDatabaseAdapter.check_purchase(tag.getSku_id())) {
            Intent intent = new Intent(context, FramePreview.class);
            intent.putExtra("Tag", tag.getId());
            context.startActivity(intent);
        } else if (tag.getEn_name().equals("Clear")) {
            ((PhotoEditorActivity) activity).clearFrame();
        } else if (tag.getEn_name().equals("Recent")) {
            // The fragment is added over the editor's bottom_tools container and put on the back
            // stack, so Back removes it; commitAllowingStateLoss lets the commit go through even
            // after the activity saved its state, at the cost of that change not being restored.
            FragmentTransaction transaction = ((PhotoEditorActivity) context).getSupportFragmentManager().beginTransaction();
            FrameItemFragment frameItemFragment = new FrameItemFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("Tag", tag.getId());
            bundle.putBoolean("Recent", true);
            bundle.putDouble("Paid", tag.getPaid());
            bundle.putString("Sku_id", tag.getSku_id());
            frameItemFragment.setArguments(bundle);
            transaction.add(R.id.bottom_tools, frameItemFragment, "fragment2");
            transaction.addToBackStack("FrameItem");
            transaction.commitAllowingStateLoss();
            // Both fragment branches set the editor's static ActiveFragment to 2.
            PhotoEditorActivity.ActiveFragment = 2;
            // Only the Recent path logs a Frame analytics event, and only when the editor's static
            // instance has analytics set up.
            if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                Bundle bundle1 = new Bundle();
                bundle1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Recent");
                PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Frame", bundle1);
            }
        } else {
            FragmentTransaction transaction = ((PhotoEditorActivity) context).getSupportFragmentManager().beginTransaction();
            FrameItemFragment frameItemFragment = new FrameItemFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("Tag", tag.getId());
            bundle.putBoolean("Recent", false);
            bundle.putDouble("Paid", tag.getPaid());
            bundle.putString("Sku_id", tag.getSku_id());
            frameItemFragment.setArguments(bundle);
            transaction.add(R.id.bottom_tools, frameItemFragment, "fragment2");
            transaction.addToBackStack("FrameItem");
            transaction.commitAllowingStateLoss();
            PhotoEditorActivity.ActiveFragment = 2;

        }
    }

    /**
     * Rebinds every row so price badges and download menus match purchases recorded after the list
     * was shown.
     */
    @Override
    public void onPurchaseUpdate() {
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return frameTagArrayList.size();
    }

    /**
     * Ids equal positions, so an id names a slot rather than a particular tag.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's views once per inflated layout; downloadAll is the view with id settings,
     * which opens the download menu.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView tg_thumb;
        TextView tg_name;
        ProgressBar pg;
        TextView price_textView;
        RelativeLayout price;
        private final View downloadAll;

        public ViewHolder(View itemView) {
            super(itemView);
            tg_name = (TextView) itemView.findViewById(R.id.frame_tag_name);
            tg_thumb = (ImageView) itemView.findViewById(R.id.frame_tag);
            pg = (ProgressBar) itemView.findViewById(R.id.stHeaderProgress);
            price_textView = (TextView) itemView.findViewById(R.id.price_textView);
            downloadAll = itemView.findViewById(R.id.settings);
            price = (RelativeLayout) itemView.findViewById(R.id.price);
        }

    }

    /**
     * Sums the size of every item, and an empty list gives 0.0. displayDownloadAllOption shows the
     * total with an MB suffix, e.g. items of 1.5 and 2.25 give 3.75, shown as 3.75MB.
     */
    public double getFilesSize(ArrayList<FrameItem> frameItems) {
        double TotalSize = 0.0;
        for (FrameItem frameItem : frameItems) {
            TotalSize += frameItem.getSize();
        }
        return TotalSize;
    }

    /**
     * Shows a modal dialog for one tag with its name, thumbnail, and the count and total size of
     * items the database still lists for download. With items pending, the download button starts
     * a DownloadTask behind a progress dialog. With none, that button is hidden and the preview
     * button, which opens the tag like a tap, is shown instead.
     */
    public void displayDownloadAllOption(final FrameTag temp) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.download_all, null, false);
        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(view);
        // Not cancelable and no outside-touch dismissal, so the dialog only closes through its
        // buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // A fresh database adapter is used here instead of the field.
        final FrameDatabaseAdapter frameDatabaseAdapter = new FrameDatabaseAdapter(context);
        final ArrayList<FrameItem> downloadList = frameDatabaseAdapter.get_items_for_download(temp.getId());
        TextView frame_tag_name = (TextView) view.findViewById(R.id.tag_name);
        TextView frame_tag_size = (TextView) view.findViewById(R.id.tag_size);
        TextView frame_tag_count = (TextView) view.findViewById(R.id.tag_count);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        (view.findViewById(R.id.cancel_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        (view.findViewById(R.id.preview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                onItemClicked(temp);
            }
        });
        (view.findViewById(R.id.preview)).setVisibility(View.GONE);
        (view.findViewById(R.id.download_all)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing the previous task first means the progress dialog's cancel button
                    // only acts on the task started in this run.
                    downloadTask = null;
                    alertDialog.dismiss();
                    MainActivity mainActivity = new MainActivity();
                    // Network availability is checked before any progress UI is built; offline
                    // only shows an error toast.
                    if (mainActivity.isNetworkAvailable(context)) {
                        if (downloadList.size() > 0) {
                            // Reset so the tag progress starts at 0/N, e.g. 0/8 for eight pending
                            // items.
                            DownloadedItems = 0;
                            View view = LayoutInflater.from(context)
                                    .inflate(R.layout.font_dialog_download_layout, null, false);
                            progressDialog = new Dialog(context);
                            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            progressDialog.setContentView(view);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            // The progress dialog is fixed at 300dp wide with content height; the
                            // params are applied once the dialog is showing.
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(progressDialog.getWindow().getAttributes());
                            params.width = PhotoEditorActivity.convertDiptoPix(300, context);
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            progressDialog.show();
                            progressDialog.getWindow().setAttributes(params);
                            (view.findViewById(R.id.cancel_dialog)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    progressDialog.dismiss();
                                    // Cancelling a running task makes it stop at its next chunk;
                                    // AsyncTask then calls onCancelled, which deletes the run's
                                    // files.
                                    if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                                        downloadTask.cancel(true);
                                    }
                                }
                            });


                            final ProgressBar progressbarItem = (ProgressBar) view.findViewById(R.id.progressBarItem);
                            final ProgressBar progressbarTag = (ProgressBar) view.findViewById(R.id.progressBarTag);
                            final TextView progressItem = (TextView) view.findViewById(R.id.progressItem);
                            final TextView progressTag = (TextView) view.findViewById(R.id.progressTag);
                            progressTag.setText(DownloadedItems + "/" + downloadList.size());
                            // The pending count becomes taskNumber, the denominator of the x/y
                            // progress.
                            downloadTask = new DownloadTask(context, downloadList, progressbarItem, progressItem, progressbarTag, progressTag, downloadList.size());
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
            frame_tag_name.setText(temp.getAr_name());
        } else {
            frame_tag_name.setText(temp.getEn_name());
        }
        // Formatted through nFormate so the number has Latin digits and at most two decimals
        // whatever the device locale.
        frame_tag_size.setText(nFormate(getFilesSize(downloadList)) + "MB");
        frame_tag_count.setText("" + downloadList.size());


        if (downloadList.size() < 1) {
            (view.findViewById(R.id.download_all)).setVisibility(View.GONE);
            (view.findViewById(R.id.preview)).setVisibility(View.VISIBLE);

        }
        // The thumbnail is read from the tag's cached file, the one onBindViewHolder writes.
        Picasso.get().load(new File(temp.getPath())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(imageView);
    }

    /**
     * Formats with English symbols and grouping and at most two fraction digits, e.g. 1234.5678
     * gives 1,234.57 and 3.0 gives 3.
     */
    public static String nFormate(double n) {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(n);
    }

    /**
     * Downloads the given items one after another on a worker thread, with per-file percent on one
     * bar and finished-file count on the other. It stops at the first failing item and returns an
     * error text, or null once every file is saved. After cancel(), AsyncTask calls onCancelled
     * instead of onPostExecute.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        ArrayList<FrameItem> downloadFiles;
        /**
         * Total number of files in the run, used as the denominator of the tag progress.
         */
        int taskNumber = 0;
        ProgressBar progressbarItem;
        ProgressBar progressbarTag;
        TextView progressItem;
        TextView progressTag;
        /**
         * Path of the file being written, kept in a field so the catch block can delete it.
         */
        String filePath = "";
        /**
         * Partial wake lock held from onPreExecute until onPostExecute or its own timeout.
         */
        private PowerManager.WakeLock mWakeLock;
        private Context context;


        public DownloadTask(Context context, ArrayList<FrameItem> downloadFiles, ProgressBar progressbarItem, TextView progressItem, ProgressBar progressbarTag, TextView progressTag, int taskNumber) {
            this.context = context;
            this.downloadFiles = downloadFiles;
            this.progressbarItem = progressbarItem;
            this.progressbarTag = progressbarTag;
            this.taskNumber = taskNumber;
            this.progressItem = progressItem;
            this.progressTag = progressTag;
        }

        /**
         * Deletes the file of every item in the list whose path lies under /data/data/, both files
         * that finished before the cancel and the one cut off, so a cancelled run leaves none of
         * its files in app storage.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            for (FrameItem frameItem : downloadFiles) {
                String filePath = frameItem.getPath();
                if (filePath.contains("/data/data/")) {
                    File writeFile = new File(filePath);
                    if (writeFile.exists()) {
                        writeFile.delete();
                    }
                }


            }

        }

        /**
         * The sUrl arguments are not used; each URL comes from its FrameItem.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            for (FrameItem frameItem : downloadFiles) {

                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(frameItem.getUrl());
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Asks for an uncompressed body so Content-Length matches the bytes read and
                    // the percentage is meaningful.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.connect();
                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // A non-200 reply ends the whole run before any file is opened; later
                        // items are not tried.
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }
                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();
                    filePath = frameItem.getPath();
                    // Creates the two folder levels above the file before opening it for writing.
                    if (!new File(filePath).getParentFile().getParentFile().exists()) {
                        new File(filePath).getParentFile().getParentFile().mkdirs();
                    }
                    if (!new File(filePath).getParentFile().exists()) {
                        new File(filePath).getParentFile().mkdirs();
                    }
                    input = connection.getInputStream();
                    // FileOutputStream truncates any older copy at this path.
                    output = new FileOutputStream(filePath);

                    byte data[] = new byte[4096];
                    // A long total keeps total*100 from overflowing on large files; e.g. 1,048,576
                    // of 4,194,304 bytes gives 25.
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
                    Log.e("Download", e.getMessage());
                    // A download broken off midway leaves no partial file behind.
                    if (output != null) {
                        new File(filePath).delete();
                    }
                    // The exception text becomes the result, which onPostExecute turns into an
                    // error toast; remaining items are skipped.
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
                    // Disconnect runs on success, failure and cancel alike, after the streams are
                    // closed.
                    if (connection != null)
                        connection.disconnect();
                }
                // Counted only after a file is fully written and closed; the UI sees it on the
                // next progress update.
                DownloadedItems++;
            }
            return null;
        }

        /**
         * Keeps the CPU running if the screen turns off during the run; the 2-minute timeout lets
         * the lock end by itself even if onPostExecute never releases it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                    mWakeLock.acquire(60 * 2 * 1000L /*2 minutes*/);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
        }

        /**
         * Runs on the UI thread for each published percentage. The tag bar shows finished files
         * over the total, e.g. 3 of 8 gives (3/8)*100 = 37.5, truncated to 37; it only moves when
         * a later chunk publishes progress.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            try {
                Log.i("download", progress[0] + "%");
                progressbarItem.setProgress(progress[0]);
                progressItem.setText(progress[0] + "%");
                if (progressbarTag != null) {
                    int p = (int) (((float) DownloadedItems / (float) taskNumber) * 100);
                    progressbarTag.setProgress(p);
                    progressTag.setText(DownloadedItems + "/" + taskNumber);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                Crashlytics.logException(e);
            }
            super.onProgressUpdate(progress);
        }

        /**
         * Runs on the UI thread once the loop ends or fails: it releases the wake lock, closes the
         * progress dialog unless the activity is finishing, rebinds every row and shows an error
         * toast for a non-null result.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // the timed wake lock may already have expired
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                // Skipped while the activity is finishing, when its windows are being torn down.
                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                }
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
