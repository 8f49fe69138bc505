/*
 * Lists background tags in a horizontal RecyclerView and refreshes them from Firestore. onAttach
 * keeps the context and activity, and onViewCreated uses them to build the DBHelper and the
 * spinner. The cached tags are shown first, and then tags in the "Backgrounds" collection with a
 * date newer than the latest cached one are fetched. A background task inserts them, and the list
 * is redrawn from the database. ItemNo, set on each redraw, decides whether the spinner and the
 * error toast are shown. The back arrow pops the fragment back stack.
 */
package com.fenrovex.designs1.Backgrounds;

import android.annotation.SuppressLint;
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

public class BackgroundTagFragment extends Fragment {
    public static Integer id;
    private final String TAG = BackgroundTagFragment.class.getSimpleName();
    private View backArrow;
    RecyclerView recyclerView;
    Context context;
    Activity activity;
    private DBHelper dbHelper;
    private ProgressDialog progress;

    private boolean updated = false;
    String  URL = "http://designs.example/API/";
    int ItemNo = 0;

    public BackgroundTagFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.background_tag_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both are kept here because onViewCreated and the async callbacks use them later, and
        // those run only after attachment.
        this.context = context;
        activity= getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dbHelper = new DBHelper(context);
        recyclerView = (RecyclerView) view.findViewById(R.id.tag_background_recyclerView);
        // Records 1 in the static PhotoEditorActivity.ActiveFragment, which is shared with that
        // activity.
        PhotoEditorActivity.ActiveFragment = 1;


        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.hold_on));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);

        // The cached tags are drawn before the fetch so that ItemNo is already set when the fetch
        // decides whether to show the spinner.
        updateBackgroundViewChange(context, recyclerView);

        backArrow = view.findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(v -> {
            onBackPressed();
        });
        get_All_Background_change_tags(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * When the back stack is empty, nothing happens.
     */
    public void onBackPressed() {

        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0)
            fm.popBackStack();

    }

    /**
     * Any exception while reading tags or building the list, including a database failure, ends in
     * an error toast instead of a crash.
     */
    public void updateBackgroundViewChange(Context context, RecyclerView recyclerView) {
        try {
            ArrayList<BackgroundTag> backgroundDataList = dbHelper.get_all_tags();

            // The spinner is dismissed only if it is showing and the host activity is not
            // finishing.
            if(!activity.isFinishing()&&progress.isShowing())
                progress.dismiss();
            ItemNo = backgroundDataList.size();

            // A new adapter and horizontal layout manager replace the previous ones on every call.
            BackgroundTagChangeAdapter backgroundTagChangeAdapter = new BackgroundTagChangeAdapter(context, backgroundDataList);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(backgroundTagChangeAdapter);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            Crashlytics.logException(e);
        }
    }

    public void get_All_Background_change_tags(final RecyclerView  recyclerView)  {
        try {


            // The spinner appears only when fewer than two tags were shown, e.g. a first run with
            // an empty cache.
            if (ItemNo < 2&& !activity.isFinishing())
                progress.show();
            final FirebaseFirestore db = FirebaseFirestore.getInstance();
            // Only tag documents whose "date" is greater than the newest stored tag date are
            // requested, so each refresh fetches just the additions.
            db.collection("Backgrounds").whereGreaterThan("date",dbHelper.get_max_tag_date()).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @SuppressLint("StaticFieldLeak")
                        @Override
                        public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                            final ArrayList<BackgroundTag> backgroundTags =new ArrayList<BackgroundTag>();
                            new AsyncTask(){
                                @Override
                                protected Object doInBackground(Object[] objects) {
                                    try {

                                        if (task.isSuccessful()) {
                                            for (QueryDocumentSnapshot document : task.getResult()) {
                                                Log.d(TAG, document.getId() + " => " + document.getData());
                                                BackgroundTag backgroundTag =document.toObject(BackgroundTag.class);
                                                backgroundTags.add(backgroundTag);

                                            }
                                            // insert_tags is called even when the query returned
                                            // no new tags.
                                            dbHelper.insert_tags(backgroundTags);
                                        } else {
                                            Log.d(TAG, "Error getting documents: ", task.getException());
                                            // This runs on the background thread, so the toast is
                                            // posted through the activity's UI thread, and only
                                            // when fewer than two tags are shown.
                                            if (ItemNo < 2)
                                                activity.runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());
                                        }
                                    }

                                    catch (Exception e){
                                        Log.e(TAG,e.toString());
                                        Crashlytics.logException(e);
                                    }


                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    // Runs on the UI thread after the insert and redraws the list
                                    // from the database, which also dismisses the spinner.
                                    updateBackgroundViewChange(context, recyclerView);

                                }
                            }.execute();
                        }
                    });
        } catch (Exception e) {
            // If setting up the query throws synchronously, the spinner is closed here because no
            // callback will arrive to dismiss it.
            progress.dismiss();
            Crashlytics.logException(e);
        }

    }


}
