/*
 * onAttach keeps the context and the editor activity. onViewCreated reads the arguments and draws
 * the stored items at once, then, for a tag, calls get_all_background_items. That fetch queries
 * Firestore, stores the new documents on an AsyncTask thread, and redraws from the database in
 * onPostExecute. ItemNo, the count of items last drawn, is shared by the two and decides whether
 * the fetch shows a spinner and an error toast. Each redraw builds a new adapter from the whole
 * stored list.
 */
package com.fenrovex.designs1.Backgrounds;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

import java.util.ArrayList;

/**
 * The background items of one tag inside the editor, or the recently used items. Stored items
 * are drawn first; for a tag, newer Firestore documents are then stored and the list is redrawn.
 * Arguments: "Tag", "Recent" (true only for the recent entry; the other tags pass "Resent"
 * false), "Paid" and "Sku_id".
 */
public class BackgroundItemFragment extends Fragment {
    private final String TAG = "BackgroundItemFragment";
    private Context context;
    private PhotoEditorActivity activity;
    private DBHelper dbHelper;
    private ProgressDialog progress;
    private RecyclerView recyclerView;
    /**
     * The tag id, which is also a segment of the Firestore collection path and the key for the
     * stored-item queries.
     */
    private int id;
    private double paid;
    private String sku_id = "";
    /**
     * Below 2 the strip is nearly empty, so the fetch shows the spinner and the error toast; with
     * more items shown it refreshes silently. For example, 0 stored items give a spinner and 5 do
     * not.
     */
    private int ItemNo;

    public BackgroundItemFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_frame_img, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A failed cast is logged to Crashlytics rather than thrown.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        dbHelper = new DBHelper(context);
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.hold_on));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
        recyclerView = view.findViewById(R.id.recycle_image);
        view.findViewById(R.id.back_arrow).setOnClickListener(v -> onBackPressed());
        boolean recent = false;
        Bundle args = getArguments();
        if (args != null) {
            id = args.getInt("Tag");
            recent = args.getBoolean("Recent");
            paid = args.getDouble("Paid");
            // Bundle.getString gives null when "Sku_id" is missing, which replaces the "" default.
            sku_id = args.getString("Sku_id");
        }
        // As in FrameItemFragment, recent items come only from the database, shown as free.
        if (recent) {
            updateBackgroundItemView(dbHelper.get_resent_items(), 0, "");
        } else {
            // Drawing first sets ItemNo from the stored list, and get_all_background_items reads
            // it next to decide on the spinner.
            updateBackgroundItemView(dbHelper.get_items_by_tag(id), paid, sku_id);
            get_all_background_items();
        }
    }

    /** Stores the tag's documents newer than the newest stored item, then redraws the list. */
    public void get_all_background_items() {
        try {
            if (ItemNo < 2 && !activity.isFinishing())
                progress.show();
            FirebaseFirestore.getInstance().collection("Backgrounds/" + id + "/items")
                    .whereGreaterThan("date", dbHelper.get_max_item_date_by_tag(id))
                    .get()
                    .addOnCompleteListener(task -> new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] objects) {
                            try {
                                if (task.isSuccessful()) {
                                    ArrayList<BackgroundItem> items = new ArrayList<>();
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        Log.d(TAG, document.getId() + " => " + document.getData());
                                        // Firestore maps each document through BackgroundItem's
                                        // no-arg constructor and setters, so the item's context
                                        // stays null.
                                        items.add(document.toObject(BackgroundItem.class));
                                    }
                                    // Nothing is written when the query brought no new documents.
                                    if (items.size() > 0)
                                        dbHelper.insert_items(items);
                                } else {
                                    Log.d(TAG, "Error getting documents: ", task.getException());
                                    // The toast is shown only while the strip is nearly empty, and
                                    // it is posted to the UI thread because doInBackground runs
                                    // off it.
                                    if (ItemNo < 2)
                                        activity.runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                                Crashlytics.logException(e);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            // Also after a failure, so the spinner is always dismissed.
                            updateBackgroundItemView(dbHelper.get_items_by_tag(id), paid, sku_id);
                        }
                    }.execute());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Crashlytics.logException(e);
        }
    }

    public void updateBackgroundItemView(ArrayList<BackgroundItem> items, double paid, String sku_id) {
        if (!activity.isFinishing() && progress.isShowing())
            progress.dismiss();
        // Recorded for the next fetch's spinner and toast decision.
        ItemNo = items.size();
        recyclerView.setHasFixedSize(true);
        // The strip scrolls horizontally, and a fresh adapter replaces any old one, carrying paid
        // and sku_id along.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new BackgroundItemChangeAdapter(context, items, paid, sku_id));
    }

    public void onBackPressed() {
        // Pops the top back-stack entry; when there is none, the back arrow does nothing.
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0)
            fm.popBackStack();
    }
}
