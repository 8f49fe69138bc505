/*
 * Lists every stored frame tag in a horizontal list, drawn from the local database at once and
 * again after a Firestore refresh. get_all_frame_tags reads the top-level Frames collection for
 * tags dated after the newest stored tag and stores them on a background thread. It then redraws
 * through updateFrameView, which also records the count in ItemNo. A blocking spinner and an error
 * toast appear only while fewer than two tags are listed. Creating the view also sets
 * PhotoEditorActivity.ActiveFragment to 1.
 */
package com.fenrovex.designs1.Frames;

import android.app.Activity;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

import java.util.ArrayList;

public class FrameTagFragment extends Fragment {

    Context context;
    RecyclerView recyclerView;
    private FrameDatabaseAdapter databaseAdapter;
    private View backArrow;
    private ProgressDialog progress;
    private final String TAG = "FrameAPIAdapter";
    String URL = "http://frames-api.example/API/";
    private Activity activity;
    /**
     * Count of tags drawn last; get_all_frame_tags reads it to decide whether to show the spinner
     * and the error toast.
     */
    private int ItemNo = 0;
    private boolean updated = false;
    public static Integer id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_frame_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host is kept as a plain Activity with no cast, because only isFinishing and
        // runOnUiThread are used on it.
        this.activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        databaseAdapter = new FrameDatabaseAdapter(context);
        recyclerView = view.findViewById(R.id.tag_frame_recyclerView);
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.hold_on));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
        PhotoEditorActivity.ActiveFragment = 1;
        backArrow = view.findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Drawing the stored tags first sets ItemNo, so the spinner decision in get_all_frame_tags
        // uses the stored count.
        updateFrameView(context, recyclerView);
        //Get the latest updated frames from Firestore
        get_all_frame_tags(recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called from the back arrow, this pops the back stack if it has entries and otherwise does
     * nothing.
     */
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    public void get_all_frame_tags(final RecyclerView recyclerView) {
        try {
            // With 0 or 1 stored tags the spinner blocks the screen until the refresh ends; with
            // more tags the refresh runs silently.
            if (ItemNo < 2) {
                if (!activity.isFinishing()) {
                    progress.show();
                }
            }
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            CollectionReference collectionReference = db.collection("Frames");
            // The refresh is incremental: only tags dated strictly after the newest stored tag
            // date are fetched.
            Query query = collectionReference.whereGreaterThan("date", databaseAdapter.get_max_tag_date());
            query.get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                            final ArrayList<FrameTag> models = new ArrayList<>();
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    try {
                                        if (task.isSuccessful()) {
                                            for (QueryDocumentSnapshot document : task.getResult()) {
                                                Log.d(TAG, document.getId() + " => " + document.getData());
                                                FrameTag model = document.toObject(FrameTag.class);
                                                models.add(model);
                                            }
                                            // Unlike the item refresh, insert_tags is called even
                                            // when no new tag arrived.
                                            databaseAdapter.insert_tags(models);
                                        } else {
                                            Log.d(TAG, "Error getting documents: ", task.getException());
                                            if (ItemNo < 2) {
                                                // The toast is posted to the UI thread because this
                                                // code runs on the AsyncTask's worker thread.
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Toast.makeText(context,
                                                                context.getResources().getString(R.string.error), Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        // The exception is logged, and onPostExecute still redraws
                                        // from the database.
                                        Log.e(TAG, e.getMessage());
                                        Crashlytics.logException(e);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    // No failure listener is attached here, but a failed task
                                    // still calls onComplete, so this redraw also dismisses the
                                    // spinner after a failure.
                                    updateFrameView(context, recyclerView);
                                }
                            }.execute();
                        }
                    });
        } catch (
                Exception e) {

        }
    }

    /**
     * Reads every stored tag, records the count in ItemNo, dismisses the spinner unless the
     * activity is finishing, and installs a fresh FrameTagAdapter and horizontal layout manager.
     */
    public void updateFrameView(Context context, RecyclerView recyclerView) {
        ArrayList<FrameTag> frameTags = databaseAdapter.get_All_Frame_tags();
        ItemNo = frameTags.size();
        if (!activity.isFinishing()) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
        FrameTagAdapter adapter = new FrameTagAdapter(context, frameTags);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
