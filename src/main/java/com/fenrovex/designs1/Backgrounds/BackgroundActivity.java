/*
 * Shows background tags in a two-column grid, first from the local database and then again after
 * newer tags are fetched from the Firestore "Backgrounds" collection. onCreate builds a spinner
 * dialog and the database helper. It draws the cached tags through updateBackgroundView, which
 * also records their count in ItemNo, and then starts get_All_Background_tags. That method shows
 * the spinner only when fewer than two tags were drawn, and queries for documents whose "date"
 * exceeds the value from dbHelper.get_max_tag_date. It converts and stores the results on a worker
 * thread, then redraws the grid from the database on the main thread.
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
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenrovex.designs1.R;

import java.util.ArrayList;

public class BackgroundActivity extends AppCompatActivity {

    /**
     * Spinner shown during a sync; updateBackgroundView dismisses it only when it is showing and
     * the activity is not finishing.
     */
    ProgressDialog progress;
    /**
     * Application context, set in onCreate and used for error toasts, including the one posted
     * from the worker thread.
     */
    Context context;
    String URL = "http://designs.example/API/";
    private DBHelper dbHelper;
    RecyclerView recyclerView;
    private final String TAG = "BackgroundTAGAPI";
    /**
     * Number of tags last drawn. With 0 or 1 the sync shows the spinner and a failure toast; with
     * 2 or more the refresh runs silently.
     */
    int ItemNo = 0;
    boolean updated = false;


    static {
        // Runs once when the class loads, before any instance exists, so vector drawables can load
        // from resources in every activity of this class.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_background);
        context = getApplicationContext();

        // The dialog is built on the activity rather than the application context, because a
        // dialog window needs an activity.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.hold_on));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
        dbHelper = new DBHelper(this);



        recyclerView = findViewById(R.id.tg_bg_recyclerView);
        // Drawing the cache first sets ItemNo, which the next call reads to decide whether to show
        // the spinner.
        updateBackgroundView(recyclerView);
        get_All_Background_tags(recyclerView);


    }


    public void updateBackgroundView(RecyclerView recyclerView) {

        try {
            // Any exception in this block, such as a database error, ends in the catch below,
            // which shows a toast and leaves the previous adapter in place.
            ArrayList<BackgroundTag> backgroundTags = dbHelper.get_all_tags();
            BackgroundTagAdapter backgroundTagAdapter = new BackgroundTagAdapter(BackgroundActivity.this, backgroundTags);
            ItemNo = backgroundTags.size();
            // Called from onCreate before any spinner is shown and again from onPostExecute after
            // a sync.
            if (!isFinishing() && progress.isShowing()) {
                progress.dismiss();
            }

            // A new layout manager and adapter are set on every call, so each sync rebuilds the
            // grid.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(BackgroundActivity.this, 2));
            recyclerView.setAdapter(backgroundTagAdapter);


        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            Crashlytics.logException(e);
        }
    }



    public void get_All_Background_tags(final RecyclerView recyclerView) {
        try {
            if (ItemNo < 2 && !isFinishing()) {
                progress.show();
            }


            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // The filter is strict, so a tag whose date equals the stored value is not fetched
            // again.
            db.collection("Backgrounds").whereGreaterThan("date", dbHelper.get_max_tag_date())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                            // Filled and read only on the worker thread.
                            final ArrayList<BackgroundTag> backgroundTags = new ArrayList<>();
                            new AsyncTask() {

                                @Override
                                protected Object doInBackground(Object[] objects) {
                                    try {
                                        // The completion listener runs on the main thread, so the
                                        // conversion and the database insert are moved into an
                                        // AsyncTask.
                                        if (task.isSuccessful()) {
                                            for (QueryDocumentSnapshot document : task.getResult()) {
                                                Log.d(TAG, document.getId() + " => " + document.getData());
                                                BackgroundTag backgroundTag = document.toObject(BackgroundTag.class);
                                                backgroundTags.add(backgroundTag);
                                            }
                                            // Runs even when the query returned no documents.
                                            dbHelper.insert_tags(backgroundTags);

                                        } else {
                                            Log.d(TAG, "Error getting documents: ", task.getException());
                                            // ItemNo is read here on the worker thread; the toast
                                            // itself is posted to the main thread.
                                            if (ItemNo < 2) {
                                                // Toasts need the main thread
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failed conversion or insert is logged and reported,
                                        // and onPostExecute still redraws from whatever the
                                        // database holds.
                                        Log.e(TAG, e.toString());
                                        Crashlytics.logException(e);


                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    // Redraws from the database, not from backgroundTags, so
                                    // cached and newly stored tags appear together.
                                    updateBackgroundView(recyclerView);
                                }
                            }.execute();
                        }
                    });
        } catch (Exception e) {

        }
    }



}
