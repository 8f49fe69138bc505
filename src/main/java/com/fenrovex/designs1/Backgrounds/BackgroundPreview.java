/*
 * Shows the items of one background tag in a three-column grid and lets the user start a purchase
 * for that tag. The tag id arrives as the "Tag" intent extra and is used to load the tag's
 * localized name and its cached items from DBHelper, which are shown at once. A Firestore query
 * then fetches only items newer than the newest cached one. A background task stores them, and the
 * grid is rebuilt from the database. ItemNo holds the count last displayed and decides whether the
 * loading spinner and the error toast appear. The Buy button opens PaymentManagerActivity with
 * type 2 and this tag id, but only when the network is available.
 */
package com.fenrovex.designs1.Backgrounds;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
import com.fenrovex.designs1.R;

import java.util.ArrayList;
import java.util.Locale;

public class BackgroundPreview extends AppCompatActivity {
    private final String TAG = BackgroundPreview.class.getSimpleName();
    RecyclerView recyclerView;
    ProgressDialog progress;
    private DBHelper backgroundDatabaseAdapter;
    int id;
    LinearLayout buy;
    private int ItemNo;
    private BackgroundTag backgroundTag;
    /**
     * Set in onCreate to the most recently created instance, so other code can reach the running
     * activity through this static field.
     */
    public static BackgroundPreview backgroundPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_preview);
        Intent i = getIntent();
        backgroundPreview=this;
        // getExtras() must return non-null here; a missing "Tag" key falls back to 0.
        id = i.getExtras().getInt("Tag", 0);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_preview);
        recyclerView.setHasFixedSize(true);
        buy=findViewById(R.id.buy);
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.hold_on));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
        backgroundDatabaseAdapter = new DBHelper(this);
        backgroundTag = backgroundDatabaseAdapter.get_tag_by_id(id);
        TextView name=findViewById(R.id.preview_text);
        // The Arabic name is used only when the device language is "ar"; every other language gets
        // the English name.
        if(Locale.getDefault().getLanguage().equals("ar"))
            name.setText(backgroundTag.getAr_name());
        else
            name.setText(backgroundTag.getEn_name());

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the user only gets a toast. With one, this activity finishes
                // after launching payment, so Back does not return to it.
                if (MainActivity.isNetworkAvailable(BackgroundPreview.this)) {
                    Intent myIntent = new Intent(BackgroundPreview.this, PaymentManagerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    bundle.putInt("id", id);
                    myIntent.putExtras(bundle);
                    startActivity(myIntent);
                    finish();


                } else {
                    Toast.makeText(BackgroundPreview.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });
        // The cached list is shown first so that ItemNo is set before the fetch below decides
        // whether to show the spinner.
        updateBackgroundItemViewPreview(this, backgroundDatabaseAdapter.get_items_by_tag(id), recyclerView);
        get_all_background_items(recyclerView, id);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is only logged; nothing on this screen changes after payment returns.
        Log.i("payment",(data != null ? data.getData() : null)+" ");

    }


    public void get_all_background_items(final RecyclerView recyclerView, int tag){
        try {

            // The spinner appears only when fewer than two items are already shown, e.g. 0 or 1
            // cached items show it, while 5 let the refresh run silently.
            if (ItemNo < 2 && !isFinishing()) {
                progress.show();
            }
            final FirebaseFirestore db = FirebaseFirestore.getInstance();
            // The query is incremental: for tag 3 it reads "Backgrounds/3/items" and keeps only
            // documents whose "date" is greater than the newest date already stored for that tag.
            db.collection("Backgrounds/" + tag + "/items").whereGreaterThan("date", backgroundDatabaseAdapter.get_max_item_date_by_tag(tag)).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @SuppressLint("StaticFieldLeak")
                        @Override
                        public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                            final ArrayList<BackgroundItem> backgroundItems = new ArrayList<BackgroundItem>();
                            // Parsing and the database insert run off the main thread;
                            // onPostExecute runs on the UI thread to rebuild the grid from the
                            // database, so new and older items appear together.
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] objects) {
                                    try {

                                        if (task.isSuccessful()) {
                                            for (QueryDocumentSnapshot document : task.getResult()) {
                                                Log.d("Backgrounds", document.getId() + " => " + document.getData());
                                                BackgroundItem backgroundItem = document.toObject(BackgroundItem.class);
                                                backgroundItems.add(backgroundItem);

                                            }
                                            // The database is written only when the query returned
                                            // at least one new item.
                                            if (backgroundItems.size() > 0)
                                                backgroundDatabaseAdapter.insert_items(backgroundItems);
                                        } else {
                                            Log.d("Backgrounds", "Error getting documents: ", task.getException());
                                            // This code runs on a background thread, so the toast
                                            // is posted to the UI thread, and only when fewer than
                                            // two items are on screen.
                                            if (ItemNo < 2)
                                                runOnUiThread(() -> Toast.makeText(BackgroundPreview.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());
                                        }
                                    } catch (Exception e) {
                                        Log.e("Backgrounds", e.toString());
                                        Crashlytics.logException(e);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    // The reload uses the id field rather than the tag parameter;
                                    // in onCreate both hold the same value.
                                    updateBackgroundItemViewPreview(BackgroundPreview.this, backgroundDatabaseAdapter.get_items_by_tag(id), recyclerView);
                                }
                            }.execute();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // On failure the grid is still rebuilt from the cache, and that rebuild also
                    // dismisses the spinner.
                    updateBackgroundItemViewPreview(BackgroundPreview.this, backgroundDatabaseAdapter.get_items_by_tag(id), recyclerView);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

        }

    }

    /**
     * Each call builds a fresh adapter and grid layout manager, dismisses the spinner if it is
     * showing, and records the new item count in ItemNo.
     */
    public void updateBackgroundItemViewPreview(Context context, ArrayList<BackgroundItem> backgroundDataList, RecyclerView recyclerView) {

        BackgroundItemPreviewAdapter backgroundItemPreviewAdapter = new BackgroundItemPreviewAdapter(context, backgroundDataList);
        recyclerView.setHasFixedSize(true);
        // The isFinishing() check keeps dismiss from running on a dialog whose activity is being
        // torn down.
        if (!isFinishing()&&progress.isShowing())
            progress.dismiss();
        ItemNo = backgroundDataList.size();
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(backgroundItemPreviewAdapter);
    }



}
