/*
 * Lists stored design assets gathered from the font, sticker, frame and background stores, shows
 * their combined size, and lets the user select and delete their files. onCreate builds the four
 * store helpers and a spinner the user cannot dismiss, wires the back, select-all and delete
 * buttons, then calls updateItems. updateItems fills a fresh list on a background thread and sorts
 * it largest first. On the main thread it then copies that list into fileManagementItems, updates
 * the total and installs a new adapter over that list. Deleting selected items ends in another
 * updateItems, so the list is rebuilt from the stores.
 */
package com.fenrovex.designs1.FileManagment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Backgrounds.DBHelper;
import com.fenrovex.designs1.Frames.FrameDatabaseAdapter;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.Stickers.StickersDatabaseAdapter;
import com.fenrovex.designs1.Text.FontDatabaseAdapter;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FileManagement extends AppCompatActivity {
    /**
     * Set to the current instance in onCreate so FileManagementAdapter can call updateItems after
     * deleting one item's files; it keeps pointing at the most recently created instance.
     */
    public static FileManagement fileManagement;
    RecyclerView recyclerView;

    FontDatabaseAdapter fontDatabaseAdapter;
    StickersDatabaseAdapter stickersDatabaseAdapter;
    FrameDatabaseAdapter frameDatabaseAdapter;
    DBHelper backgroundDatabaseAdapter;
    FileManagementAdapter fileManagementAdapter;
    public ProgressDialog pd;
    /**
     * Each FileManagementAdapter built in onPostExecute holds this same list object. It is cleared
     * and refilled in place rather than replaced, and the checked flags on its items drive
     * select-all and delete.
     */
    final ArrayList<FileManagementItem> fileManagementItems = new ArrayList<>();
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_managment);
        fileManagement = this;
        recyclerView = findViewById(R.id.recycler_file_management);
        fontDatabaseAdapter = new FontDatabaseAdapter(this);
        stickersDatabaseAdapter = new StickersDatabaseAdapter(this);
        frameDatabaseAdapter = new FrameDatabaseAdapter(this);
        backgroundDatabaseAdapter = new DBHelper(this);
        // Not cancelable, so the spinner stays up while updateItems runs until onPostExecute
        // dismisses it.
        pd = new ProgressDialog(FileManagement.this, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileManagement.this.finish();
            }
        });
        textView = findViewById(R.id.design_size);
        findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter exists only after the first load finishes, so taps before then do
                // nothing.
                if (fileManagementAdapter != null) {
                    setSelectAll();
                    fileManagementAdapter.updateData();
                }
            }
        });
        findViewById(R.id.delete_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fileManagementAdapter != null) {
                    deleteSelected();
                    fileManagementAdapter.updateData();
                }
            }
        });

        updateItems();
    }

    /**
     * Deletes the files of every checked item, then calls updateItems to rebuild the list from the
     * stores in the background.
     */
    public void deleteSelected() {
        if (fileManagementItems != null)
            for (FileManagementItem fileManagementItem : fileManagementItems) {
                if (fileManagementItem.isChecked())
                    deleteFiles(fileManagementItem.getFileList());
            }
        updateItems();
    }

    /**
     * A null list is ignored and paths that no longer exist are skipped.
     */
    private void deleteFiles(ArrayList<String> FileList) {
        if (FileList != null)
            for (String path : FileList) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
    }

    public void setSelectAll() {
        if (fileManagementItems != null)
            for (FileManagementItem fileManagementItem : fileManagementItems) {
                fileManagementItem.setChecked(true);
            }
    }

    /**
     * Uses English digits and separators, at most two decimals and no trailing zeros; for example
     * 1234.567 gives "1,234.57" and 3.0 gives "3".
     */
    public static String nFormate(double number) {

        NumberFormat decimalFormat = NumberFormat.getInstance(Locale.ENGLISH);

        decimalFormat.setMaximumFractionDigits(2);

        return decimalFormat.format(number);
    }

    /**
     * A plain sum of item sizes; an empty list gives 0, shown as "0MB".
     */
    public double calculateTotalSize(ArrayList<FileManagementItem> items) {
        double total = 0;
        for (FileManagementItem item : items) {
            total = total + item.getSize();
        }
        return total;
    }

    public void updateItems() {

        // Filled off the main thread; the shown list takes it over only in onPostExecute.
        final ArrayList<FileManagementItem> items = new ArrayList<>();
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                if (pd != null && !pd.isShowing()) {
                    pd.show();
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // If a source throws, the outer catch logs it and items keeps whatever earlier
                // sources added, and that partial list is still shown.
                try {

                    // All four sources receive the same new list.
                    fontDatabaseAdapter.checkFileManagementItems(items);
                    stickersDatabaseAdapter.checkFileManagementItems(items);
                    frameDatabaseAdapter.checkFileManagementItems(items);
                    backgroundDatabaseAdapter.checkFileManagementItems(items);
                    try {
                        // compareTo orders by ascending size, so sorting and then reversing puts
                        // the largest first: sizes 0.2, 4, 1.5 become 4, 1.5, 0.2. If sorting
                        // fails, the error is logged and the list keeps the order the sources
                        // added.
                        Collections.sort(items);
                        Collections.reverse(items);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("FileManagement", e.getMessage() + " ");
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("FileManagement", e.getMessage() + " ");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Runs on the main thread, where the adapter and RecyclerView read this list.
                fileManagementItems.clear();
                fileManagementItems.addAll(items);
                textView.setText(nFormate(calculateTotalSize(fileManagementItems)) + "MB");
                // Every reload sets a new adapter and layout manager rather than notifying the old
                // adapter.
                fileManagementAdapter = new FileManagementAdapter(FileManagement.this, fileManagementItems);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(FileManagement.this, RecyclerView.VERTICAL
                        , false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(fileManagementAdapter);
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

            }
        }.execute();

    }
}
