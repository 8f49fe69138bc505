/*
 * Shows the frames of one tag in a horizontal list, first from the local database and then
 * refreshed from Firestore. The caller's arguments choose either a tag, with its paid value and
 * SKU, or a "Recent" list that is read only from the database. For a tag, get_all_frame_items
 * fetches items dated after the newest stored one and stores them on a background thread. It then
 * rebuilds the list from the database through updateFrameItemView. ItemNo, set by each rebuild,
 * decides whether a blocking spinner and an error toast appear, which they do only while fewer
 * than two items are listed.
 */
package com.fenrovex.designs1.Frames;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

import java.util.ArrayList;

public class FrameItemFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    /**
     * These static fields hold the arguments of the last opened tag. The async refresh reloads
     * the tag it asked for, whatever tag was opened in the meantime.
     */
    public static Integer id;
    public static String sku_id;
    public static double paid;
    FrameDatabaseAdapter frameDatabaseAdapter;
    ProgressDialog progress;
    Context context;
    RecyclerView recyclerView;
    FrameApiAdapter frameApiAdapter;
    String TAG = "FrameItem";
    private PhotoEditorActivity activity;
    private FragmentActivity fragmentActivity;
    private View backArrow;
    private boolean recent;
    private Intent intent;
    /**
     * Size of the list drawn last, written by updateFrameItemView; get_all_frame_items reads it to
     * decide whether to show the spinner and the error toast.
     */
    private int ItemNo;
    /**
     * The instance is kept so that onDestroyView removes exactly the listener that this view
     * added.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_frame_img, container, false);
        // Every back-stack change re-registers this fragment, so it receives back presses again
        // once it is back on top. The listener is removed with the view.
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (activity != null) {
                    activity.setOnBackPressedListener(FrameItemFragment.this);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener here keeps repeated view creation from piling up listeners on the
        // fragment manager.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // If the host is not a PhotoEditorActivity the cast throws, the exception is logged,
            // and activity stays null.
            this.activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        frameApiAdapter = new FrameApiAdapter(context);
        frameDatabaseAdapter = new FrameDatabaseAdapter(context);
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.hold_on));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
        recyclerView = view.findViewById(R.id.recycle_image);
        //initialize an instance of the database adapter
        FrameDatabaseAdapter databaseAdapter = new FrameDatabaseAdapter(context);
        //get the arguments passed by the caller
        Bundle mArgs = getArguments();
        // Without arguments the screen falls back to tag 0, not recent, paid 0 and an empty SKU.
        if (mArgs != null) {
            //assign the integer passed by the caller to a global variable
            id = mArgs.getInt("Tag");
            recent = mArgs.getBoolean("Recent");
            paid = mArgs.getDouble("Paid");
            sku_id = mArgs.getString("Sku_id");
        } else {
            id = 0;
            recent = false;
            paid = 0;
            sku_id = "";
        }
        // The recent list is drawn from the database only, with paid 0 and an empty SKU, and no
        // network refresh follows.
        if (recent) {
            updateFrameItemView(context, databaseAdapter.get_resent_items(), recyclerView, 0, "");
        } else {
            //update the recyclerview to view all the items in the frame category
            updateFrameItemView(context, databaseAdapter.get_Frames_tag(id), recyclerView, paid, sku_id);
            //Get the latest updated Items from Firestore
            get_all_frame_items(recyclerView, id, paid, sku_id);
        }
        backArrow = view.findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Dismisses the spinner unless the activity is finishing, records the count in ItemNo, and
     * installs a new FrameItemAdapter that carries paid and the SKU. Each call creates a fresh
     * adapter and layout manager, so the list starts again from its first item.
     */
    public void updateFrameItemView(Context context, ArrayList<FrameItem> itemArrayList, RecyclerView recyclerView, double paid, String sku_id) {
        if (!activity.isFinishing()) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
        ItemNo = itemArrayList.size();
        FrameItemAdapter adapter = new FrameItemAdapter(context, itemArrayList, paid, sku_id);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void get_all_frame_items(final RecyclerView recyclerView, final int tag, final double paid, final String sku_id) {
        try {
            // The spinner is shown only for a nearly empty list: ItemNo 0 or 1 shows it, while
            // ItemNo 5 lets the refresh run silently behind the items already shown.
            if (ItemNo < 2) {
                if (!activity.isFinishing()) {
                    progress.show();
                }
            }
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // Items sit in a subcollection for each tag; for tag 7 the query reads
            // "Frames/7/items".
            CollectionReference collectionReference = db.collection("Frames/" + tag + "/items");
            // Only documents dated strictly after the newest stored date for this tag are fetched,
            // so a document with an equal date is not fetched again.
            Query query = collectionReference.whereGreaterThan("date", frameDatabaseAdapter.get_max_item_date_by_tag(tag));

            query.get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                            final ArrayList<FrameItem> models = new ArrayList<>();
                            // Mapping the documents and inserting them into the database run off
                            // the main thread, and onPostExecute then redraws on the main thread.
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    try {
                                        if (task.isSuccessful()) {
                                            for (QueryDocumentSnapshot document : task.getResult()) {
                                                Log.d(TAG, document.getId() + " => " + document.getData());
                                                // Firestore maps each document onto a FrameItem by
                                                // matching field names.
                                                FrameItem model = document.toObject(FrameItem.class);
                                                models.add(model);
                                            }
                                            // When nothing new arrived, the database is not
                                            // touched.
                                            if (models.size() > 0) {
                                                frameDatabaseAdapter.insert_items(models);
                                            }
                                        } else {
                                            Log.d(TAG, "Error getting documents: ", task.getException());
                                            if (ItemNo < 2) {
                                                // doInBackground runs on a worker thread, so the
                                                // toast has to be posted to the UI thread.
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
                                        // Any exception here is logged, and onPostExecute still
                                        // runs, so the list is redrawn from the database whether
                                        // the fetch worked or not.
                                        Log.e(TAG, e.getMessage());
                                        Crashlytics.logException(e);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    updateFrameItemView(context, frameDatabaseAdapter.get_Frames_tag(tag), recyclerView, paid, sku_id);
                                }
                            }.execute();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed task calls both the complete listener and this failure listener, so
                    // after a failure the list is drawn twice from the database.
                    updateFrameItemView(context, frameDatabaseAdapter.get_Frames_tag(tag), recyclerView, paid, sku_id);
                }
            });
        } catch (Exception e) {
            // Errors raised while building the query are logged, and no redraw follows them.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            // The fragment registers on every resume, so the activity routes back presses here
            // while it is showing.
            activity.setOnBackPressedListener(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // With an empty back stack, a back press does nothing here.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }
}
