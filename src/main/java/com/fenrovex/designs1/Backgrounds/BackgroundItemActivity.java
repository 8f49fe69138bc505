/*
 * Shows background items in a three-column grid, either the list from dbHelper.get_resent_items or
 * the items for one tag id. Each grid is built with the paid value and sku taken from the intent.
 * For a tag, onCreate first draws the cached items, which sets ItemNo. get_all_background_items
 * then queries the Firestore subcollection for that tag for documents dated after
 * dbHelper.get_max_item_date_by_tag, stores any results on a worker thread, and redraws from the
 * database. The resent case draws once and starts no sync. updateBackgroundItemView is the shared
 * redraw step and also dismisses the spinner.
 */
package com.fenrovex.designs1.Backgrounds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenrovex.designs1.Adapters.SurveyAPIAdapter;
import com.fenrovex.designs1.AnalyticsApplication;
import com.fenrovex.designs1.R;

import java.util.ArrayList;

public class BackgroundItemActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Read from the "resent" extra; when true, the get_resent_items list is shown and no network
     * sync starts.
     */
    private boolean resent;
    DBHelper dbHelper;
    SurveyAPIAdapter getapi;
    /**
     * Size of the last drawn list; it stays 0 until the first draw.
     */
    private int ItemNo;

    private ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper = new DBHelper(this);
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.hold_on));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_back_ground_img);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        getapi = new SurveyAPIAdapter(BackgroundItemActivity.this);
        recyclerView = findViewById(R.id.recycle_image);
        // Defaults for when the intent has no extras. With extras present, a missing "tag" or
        // "paid" key still reads as 0, and a missing "sku_id" reads as null, since Bundle getters
        // return those values.
        int tag = 0;
        double set_paid = 0;
        String sku = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tag = extras.getInt("tag");
            set_paid = extras.getDouble("paid");
            sku = extras.getString("sku_id");
          }
        // The null check keeps getBoolean from being called on missing extras, so no extras means
        // the tag path.
        resent = extras != null && extras.getBoolean("resent");

        if (resent) {
            ArrayList<BackgroundItem> items = dbHelper.get_resent_items();
            // The resent list is drawn with paid 0 and an empty sku rather than values from the
            // intent.
            updateBackgroundItemView(BackgroundItemActivity.this, items, recyclerView,0, "");

        } else {
            ArrayList<BackgroundItem> items = dbHelper.get_items_by_tag(tag);
            // Cached items are drawn before the sync, which also sets ItemNo. The spinner check in
            // get_all_background_items depends on it.
            updateBackgroundItemView(BackgroundItemActivity.this, items, recyclerView, set_paid, sku);

            get_all_background_items(recyclerView, tag, set_paid, sku);
        }


    }

    private final String TAG = "BackgroundItem";

    public void get_all_background_items(RecyclerView recyclerView, int tag, double paid, String sku_id) {
        try {

            // With 0 or 1 cached items the spinner blocks the screen during the sync; with 2 or
            // more the refresh happens behind the visible grid.
            if (ItemNo < 2 && !isFinishing()) {
                progress.show();
            }
            FirebaseFirestore db = FirebaseFirestore.getInstance();

            // The path is built from the tag, so tag 5 queries "Backgrounds/5/items". The strict
            // filter skips items whose date equals the newest stored date.
            db.collection("Backgrounds/" + tag + "/items").whereGreaterThan("date", dbHelper.get_max_item_date_by_tag(tag))
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                            // Filled and read only on the worker thread.
                            final ArrayList<BackgroundItem> backgroundItems = new ArrayList<>();
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] objects) {
                                    try {
                                        if (task.isSuccessful()) {
                                            for (QueryDocumentSnapshot document : task.getResult()) {
                                                Log.d(TAG, document.getId() + " => " + document.getData());
                                                BackgroundItem backgroundItem = document.toObject(BackgroundItem.class);
                                                backgroundItems.add(backgroundItem);
                                            }
                                            // Inserts only when at least one document came back,
                                            // so an empty result causes no database write.
                                            if (backgroundItems.size() > 0) {
                                                dbHelper.insert_items(backgroundItems);
                                            }
                                        } else {
                                            Log.d(TAG, "Error getting documents: ", task.getException());
                                            // The error toast appears only when the screen has
                                            // fewer than two items to show, and it is posted to
                                            // the main thread.
                                            if (ItemNo < 2) {
                                                // Toasts need the main thread
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(BackgroundItemActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failed conversion or insert is logged and reported,
                                        // and onPostExecute still redraws from the database.
                                        Log.e(TAG, e.toString());
                                        Crashlytics.logException(e);


                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    // Re-reads the tag's items on the main thread, using the tag,
                                    // paid and sku_id captured from the method's parameters.
                                    ArrayList<BackgroundItem> items = dbHelper.get_items_by_tag(tag);
                                    updateBackgroundItemView(BackgroundItemActivity.this, items, recyclerView, paid, sku_id);

                                }
                            }.execute();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        // On a failed query this listener runs alongside the completion listener,
                        // so the view is redrawn from the cache here and again after the worker
                        // finishes.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            ArrayList<BackgroundItem> items = dbHelper.get_items_by_tag(tag);
                            updateBackgroundItemView(BackgroundItemActivity.this, items, recyclerView, paid, sku_id);
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while the query is being built, such as from the date lookup, are
            // printed and reported.
            e.printStackTrace();
            Crashlytics.logException(e);

        }
    }

    /**
     * Called from onCreate, from onPostExecute and from onFailure, all on the main thread.
     */
    public void updateBackgroundItemView(Context context,ArrayList<BackgroundItem> backgroundItems, RecyclerView recyclerView, double set_paid, String sku_id) {


        if (!isFinishing() && progress.isShowing()) {
            progress.dismiss();
        }

        // Updated before the next sync check reads it, so the spinner decision follows the list
        // that was just drawn.
        ItemNo = backgroundItems.size();
        // set_paid and sku_id are passed on to the adapter unchanged.
        BackgroundItemListAdapter backgroundItemListAdapter = new BackgroundItemListAdapter(context, backgroundItems, set_paid, sku_id);
        recyclerView.setHasFixedSize(true);
        // Three columns here, where the tag screen uses two; a new adapter on each call replaces
        // the old contents entirely.
        recyclerView.setLayoutManager(new GridLayoutManager(context,3));
        recyclerView.setAdapter(backgroundItemListAdapter);

    }
}
