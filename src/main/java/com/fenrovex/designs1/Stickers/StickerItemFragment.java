/*
 * Shows the sticker items of one tag as a horizontal list inside the photo editor, or the recent
 * items when the arguments ask for them. onViewCreated reads the tag id and the recent flag and
 * binds the list at once from the local sticker database. For a normal tag it then asks Firestore
 * only for items dated after the newest one cached. Fetched items are written to the database on a
 * background task, and the list is rebuilt from the database afterwards, so every bind reads from
 * the database. ItemNo, the size of the last bound list, decides whether a spinner and an error
 * toast appear during that refresh.
 */
package com.fenrovex.designs1.Stickers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

import java.util.ArrayList;

public class StickerItemFragment  extends Fragment {

    Context context;
    /**
     * Replaced in onAttach by the hosting activity; if the host is not a PhotoEditorActivity the
     * cast fails, the exception is logged and this initial value is kept.
     */
    PhotoEditorActivity activity = new PhotoEditorActivity();
    private final String TAG = "StickerItemFragment";

    /**
     * Tag id from the "Tag" argument, 0 when no arguments were given; used both as the Firestore
     * collection path segment and as the database lookup key.
     */
    public Integer id;
    /**
     * Size of the list last bound by updateStickerItemView, starting at 0. Below 2 the refresh
     * shows the spinner and a failed query shows an error toast, so a tag with many cached items
     * refreshes silently.
     */
    private int ItemNo;
    RecyclerView recyclerView;
    StickersAPIAdapter stickersAPIAdapter;
    LinearLayout backArrow;
    ProgressDialog progress;
    StickersDatabaseAdapter stickersDatabaseAdapter;
    /**
     * True when the fragment was opened for the Recent entry; then only recent items from the
     * database are shown and no network query is made.
     */
    private boolean resent = false;

    public StickerItemFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_sticker_img, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            activity = (PhotoEditorActivity) getActivity();
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        stickersAPIAdapter = new StickersAPIAdapter(context);
        stickersDatabaseAdapter = new StickersDatabaseAdapter(context);
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.hold_on));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog is dismissed by updateStickerItemView once a list has been bound.
        progress.setCanceledOnTouchOutside(false);
        recyclerView = view.findViewById(R.id.recycle_image_sticker);
        recyclerView.setHasFixedSize(true);
        // StickerTagAdapter.onItemClicked sets these arguments under the keys "Tag" and "Resent".
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            id = bundle.getInt("Tag");
            resent = bundle.getBoolean("Resent");
        } else {
            id = 0;
            resent = false;
        }
         backArrow = view.findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });

        if (stickersAPIAdapter != null && id != null) {
            if (!resent) {
                // Cached items are bound before the query starts so ItemNo already holds the
                // cached count: with 5 cached items there is no spinner and no toast during the
                // refresh, while 0 or 1 shows both.
                updateStickerItemView(context,
                        stickersDatabaseAdapter.get_item_by_tag(id), recyclerView, id);
                get_all_sticker_items(recyclerView, id);
            } else {
                updateStickerItemView(context,
                        stickersDatabaseAdapter.get_resent_items(), recyclerView, id);

            }
        }
    }

    /**
     * Incremental sync: the query asks only for documents whose date is greater than the newest
     * date cached for this tag, so stored items are not fetched again. Results are inserted on an
     * AsyncTask, then the list is rebound from the database on the main thread.
     */
    public void get_all_sticker_items(RecyclerView recyclerView, int id) {
        try {
            // Only progress.show() depends on this check; the query below runs in every case. The
            // isFinishing test keeps the dialog from opening on a closing activity.
            if(ItemNo < 2 && !activity.isFinishing())
                progress.show();
                FirebaseFirestore.getInstance().collection("Stickers/" + id + "/items")
                        .whereGreaterThan("date", stickersDatabaseAdapter.get_max_item_date_by_tag(id))
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                // Filled inside doInBackground; an empty result leaves the
                                // database untouched, but the view is still rebound.
                                ArrayList<StickerItem> stickerList = new ArrayList<>();
                                // insert all items to array list
                                new AsyncTask(){
                                    @Override
                                    protected Object doInBackground(Object[] objects) {
                                        try {
                                            // The completion listener fires for failed tasks too,
                                            // so a failed query is reported here. The separate
                                            // failure listener below also rebinds the view.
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
                                                // Toasts must be shown on the UI thread, hence
                                                // runOnUiThread from the background task.
                                                if (ItemNo < 2)
                                                    activity.runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());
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
                                        updateStickerItemView(context,
                                                stickersDatabaseAdapter.get_item_by_tag(StickerItemFragment.this.id)
                                                , recyclerView, id);
                                    }
                                }.execute();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Rebinds from the cache so the spinner is dismissed even when the query
                        // fails.
                        updateStickerItemView(context,
                                stickersDatabaseAdapter.get_item_by_tag(StickerItemFragment.this.id)
                                , recyclerView, id); }
                    });
            } catch(Exception e){
                e.printStackTrace();
            Crashlytics.logException(e);
            }
        }

    /**
     * Builds a new adapter on every call rather than updating the old one, and records the list
     * size in ItemNo for the next refresh. The spinner is dismissed only while the activity is not
     * finishing.
     */
    public void updateStickerItemView(Context c, ArrayList<StickerItem> stickerItemArrayList, RecyclerView recyclerView,
                                      int id) {
        if(!activity.isFinishing() && progress.isShowing())
            progress.dismiss();
        StickerItemAdapter stickerItemAdapter = new StickerItemAdapter(c, stickerItemArrayList,id);
        ItemNo = stickerItemArrayList.size();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false));

        recyclerView.setAdapter(stickerItemAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pops the entry that StickerTagAdapter added with addToBackStack, which removes this
     * fragment; with an empty back stack the press does nothing.
     */
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }
}
