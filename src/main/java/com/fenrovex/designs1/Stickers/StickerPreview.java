/*
 * Full-screen preview of a paid sticker tag, with its localized name, its items in a three-column
 * grid, a close button and a buy button. Items are bound from the local sticker database first.
 * Firestore is then asked only for items newer than the newest cached one, which are stored on a
 * background task before the grid is rebound from the database. The buy button opens
 * PaymentManagerActivity for this tag when the network is available, and the preview finishes in
 * either case.
 */
package com.fenrovex.designs1.Stickers;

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
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
import com.fenrovex.designs1.R;

import java.util.ArrayList;
import java.util.Locale;

public class StickerPreview extends AppCompatActivity{
    /**
     * Tag id from the "Tag" extra set by StickerTagAdapter; getExtras() is dereferenced directly,
     * so the launching intent must carry extras.
     */
    int id;
    RecyclerView recyclerView;
    private final String TAG = "StickerPreview";
    /**
     * Size of the last bound grid, 0 before the first bind. Below 2 the refresh shows the spinner
     * and a failed query shows an error toast.
     */
    private int ItemNo;
    ProgressDialog progress;
    private StickersDatabaseAdapter stickersDatabaseAdapter;
    /**
     * Holds this activity so the Toast in the anonymous click listener can use it as its context.
     */
    public StickerPreview stickerPreview;
    private StickerTag stickerTag;
    LinearLayout buy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_preview);
        Intent intent = getIntent();
        stickerPreview = this;
        id = intent.getExtras().getInt("Tag", 0);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_preview);
        buy = findViewById(R.id.buy);
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.hold_on));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
        stickersDatabaseAdapter = new StickersDatabaseAdapter(this);
        // The tag must already be in the database, because its name is read just below without a
        // null check.
        stickerTag = stickersDatabaseAdapter.get_tag_by_id(id);
        TextView tag_name = findViewById(R.id.preview_text);
        // Arabic locales show the Arabic name; every other language shows the English one.
        if(Locale.getDefault().getLanguage().equals("ar"))
            tag_name.setText(stickerTag.getAr_name());
        else
            tag_name.setText(stickerTag.getEn_name());
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainActivity();
                if(MainActivity.isNetworkAvailable(StickerPreview.this)) {
                    Intent intent = new Intent(StickerPreview.this, PaymentManagerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    bundle.putInt("id", id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }else
                    Toast.makeText(stickerPreview,getResources().getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
                // Runs on both branches, so the preview also closes after the no-network toast.
                finish();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView.setHasFixedSize(true);
        // The cached grid is bound first so ItemNo holds the cached count before the refresh
        // decides on the spinner: 0 cached items shows it, 6 do not.
        updateStickerItemViewPreview(this, recyclerView, id);
        get_all_sticker_items(recyclerView, id);
    }

    /**
     * Same incremental sync as the sticker fragment: only documents whose date is above the newest
     * cached date for the tag are fetched. They are inserted off the main thread, then read back
     * from the database for display.
     */
    public void get_all_sticker_items(RecyclerView recyclerView, int id) {
        try {
            // Only the spinner depends on this check; the query runs regardless.
            if(ItemNo < 2 && !isFinishing())
                progress.show();
                FirebaseFirestore.getInstance().collection("Stickers/" + id + "/items")
                        .whereGreaterThan("date", stickersDatabaseAdapter.get_max_item_date_by_tag(id))
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                ArrayList<StickerItem> stickerList = new ArrayList<>();
                                // insert all items to array list
                                new AsyncTask(){
                                    @Override
                                    protected Object doInBackground(Object[] objects) {
                                        try {
                                            // No failure listener is attached here, and the
                                            // completion listener also runs for failed tasks. This
                                            // branch therefore reports the error, and
                                            // onPostExecute still rebinds and dismisses the
                                            // spinner.
                                            if (task.isSuccessful()) {
                                                for (QueryDocumentSnapshot document : task.getResult()) {
                                                    Log.d(TAG, document.getId() + " => " + document.getData());
                                                    StickerItem item =
                                                            document.toObject(StickerItem.class);
                                                    stickerList.add(item);
                                                }
                                                if (stickerList.size() > 0)
                                                    stickersDatabaseAdapter.insert_items(stickerList);
                                            } else {
                                                Log.d(TAG, "Error getting documents: ", task.getException());
                                                if (ItemNo < 2)
                                                    runOnUiThread(() -> Toast.makeText(StickerPreview.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());
                                            }
                                        }catch (Exception e){
                                            Log.e(TAG,e.toString());
                                            Crashlytics.logException(e);
                                        }
                                        return null;
                                    }
                                    @Override
                                    protected void onPostExecute(Object o) {
                                        super.onPostExecute(o);
                                        // Re-reads the tag's items from the database, so newly
                                        // inserted ones appear.
                                        updateStickerItemViewPreview(StickerPreview.this, recyclerView, id); }
                                }.execute();
                            }
                        });
            }catch(Exception e){
            Log.e(TAG,e.getMessage());
            Crashlytics.logException(e);
            }
        }

    /**
     * Loads the items itself instead of taking a list. It dismisses the spinner when the activity
     * is not finishing, records the count in ItemNo and sets a fresh adapter on a three-column
     * grid.
     */
    public void updateStickerItemViewPreview(Context c, RecyclerView recyclerView,
                                      int id) {
        ArrayList<StickerItem>stickerItemArrayList = stickersDatabaseAdapter.get_item_by_tag(id);

        if(!isFinishing() && progress.isShowing())
            progress.dismiss();
        ItemNo = stickerItemArrayList.size();
        StickerItemAdapterPreview stickerItemAdapterPreview = new StickerItemAdapterPreview(c, stickerItemArrayList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(
                new GridLayoutManager(c, 3));

        recyclerView.setAdapter(stickerItemAdapterPreview);
    }
}
