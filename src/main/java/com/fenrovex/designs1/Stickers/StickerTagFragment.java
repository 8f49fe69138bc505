/*
 * Shows a horizontal list of sticker tags and keeps the local tag store in step with the Firestore
 * "Stickers" collection. Once the view exists, onViewCreated wires up the list, draws the tags
 * already stored, then calls get_all_sticker_tags. That method asks Firestore only for documents
 * whose date is newer than the latest stored one. It turns them into StickerTag objects and
 * inserts them on a background thread, and updateStickerView then rebuilds the list from the
 * database on the main thread. ItemNo, the stored tag count from the last rebuild, decides whether
 * the spinner and the error toast appear.
 */
package com.fenrovex.designs1.Stickers;

import android.app.Activity;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

import java.util.ArrayList;

public class StickerTagFragment extends Fragment {

    private final String TAG = "StickerAPIAdapter";
    RecyclerView recyclerView;
    public static long start;
    private StickersDatabaseAdapter stickersDatabaseAdapter ;
    String URL = "http://app.example/API/";
    Context ctx;
    Activity activity;
    LinearLayout backArrow;
    /**
     * Number of tags found in the local store at the last updateStickerView call; it stays 0 until
     * the first call, and any value below 2 turns on the spinner and the error toast.
     */
    int ItemNo = 0 ;
    private boolean updated = false ;
    ProgressDialog progress;
    public static Integer id;
    StickerTagAdapter stickerTagAdapter;
    /**
     * Empty list handed to the first adapter only; later rebuilds read from the database instead.
     */
    ArrayList<StickerTag> stickerTags = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_sticker_layout, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // ctx and activity are captured here because the Firestore and AsyncTask callbacks use
        // them after the view is built.
        ctx = context;
        activity = getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The database adapter and dialog must exist before updateStickerView runs at the end of
        // this method, since it uses both.
        stickersDatabaseAdapter = new StickersDatabaseAdapter(ctx);
        progress = new ProgressDialog(ctx);
        progress.setMessage(ctx.getResources().getString(R.string.hold_on));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.tag_sticker_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        PhotoEditorActivity.ActiveFragment = 3;
        // The adapter must be non-null so that updateStickerView's check passes and it can swap in
        // a fresh adapter.
        stickerTagAdapter = new StickerTagAdapter(ctx,stickerTags);
        recyclerView.setAdapter(stickerTagAdapter);

        backArrow = (LinearLayout) view.findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // An empty list inserts nothing but sets ItemNo from the stored tags, so the check in
        // get_all_sticker_tags sees the local count: with 0 stored the spinner shows, with 5 it
        // does not.
        updateStickerView(ctx, recyclerView, new ArrayList<StickerTag>());
        get_all_sticker_tags(recyclerView);
    }


    public void get_all_sticker_tags(final RecyclerView recyclerView){
        try {
            // No spinner on a finishing activity; with at least 2 stored tags the sync runs
            // silently.
            if(ItemNo < 2 && !activity.isFinishing()){
                progress.show();
            }
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // Fetch only tags newer than the latest one stored locally
            db.collection("Stickers").whereGreaterThan("date", stickersDatabaseAdapter.get_max_tag_date())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // Filled in doInBackground and read in onPostExecute; AsyncTask runs
                            // those in that order, so the list is complete when the view is
                            // rebuilt.
                            final ArrayList<StickerTag> stickerTags = new ArrayList<>();
                            // Completion listeners run on the main thread by default, so document
                            // conversion and the database insert are moved to a background thread.
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] objects) {
                                    try {
                                        if(task.isSuccessful()) {
                                            for (QueryDocumentSnapshot document : task.getResult()) {
                                                Log.d(TAG, document.getId() + " => " + document.getData());
                                                StickerTag s = document.toObject(StickerTag.class);
                                                stickerTags.add(s);
                                            }
                                            stickersDatabaseAdapter.insert_tags(stickerTags);
                                        }
                                        else{
                                            Log.d(TAG, "Error getting documents: ", task.getException());
                                            // Only users with fewer than 2 stored tags see the
                                            // error; the toast goes through runOnUiThread because
                                            // this code runs off the main thread.
                                            if(ItemNo < 2) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(ctx, ctx.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    catch(Exception e) {
                                        Log.e("StickerAPIAdapter", e.toString());
                                        Crashlytics.logException(e);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    // Runs on the main thread, where touching the dialog and the
                                    // RecyclerView is allowed.
                                    updateStickerView(ctx,recyclerView,stickerTags);
                                }
                            }.execute();
                        }
                    });
        }
        catch(Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pops only the top back stack entry; with no manager or an empty stack nothing happens.
     */
    public void onBackPressed()
    {
        FragmentManager fm = getFragmentManager(); //Checks for how many entries are in the manager
        if (fm != null && fm.getBackStackEntryCount() > 0) { //Then there will be at least one entry in the manager
            fm.popBackStack();   //So, we call popBackStack to pop off the top entry
        }
    }

    /**
     * Inserts newTags when it is non-empty, then always rebuilds the list from every tag stored
     * locally. An empty list therefore only refreshes the display.
     */
    public void updateStickerView(Context ctx, RecyclerView recyclerView, ArrayList<StickerTag> newTags){
        if(newTags.size() > 0) {
            stickersDatabaseAdapter.insert_tags(newTags);
        }

        // isShowing guards the call made from onViewCreated, where the spinner has not been shown
        // yet.
        if(!activity.isFinishing() && progress.isShowing()){
            progress.dismiss();
        }

        ArrayList<StickerTag> rowListItem = stickersDatabaseAdapter.get_all_tags();
        // Recorded so the next sync decides on the spinner and toast from this count.
        ItemNo = rowListItem.size();
        if (stickerTagAdapter != null) {
            // A new adapter puts the "Recent" entry in front again; updateList would drop it.
            stickerTagAdapter = new StickerTagAdapter(ctx, rowListItem);
            recyclerView.setAdapter(stickerTagAdapter);
        }
    }
}
