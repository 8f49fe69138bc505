/*
 * Shows filter tags in a horizontal list and syncs them with the server. The list is first filled
 * from the local database, then a GET request carrying the newest stored tag date is queued. Each
 * inner array of the response is handed to JSONFilterTagParser on a background thread, and the
 * list is rebuilt from the database if any array was non-empty. The tag count from the last
 * rebuild decides whether a progress spinner and offline toast appear.
 */
package com.fenrovex.designs1.Filters;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.AnalyticsApplication;
import com.fenrovex.designs1.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class FilterTagFragment extends Fragment {
    public static Integer id;
    private final String TAG = "FilterAPIAdapter";
    RecyclerView recyclerView;
    Context context;
    String URL = "https://filters.example/API/";
    private FilterDatabaseAdapter databaseAdapter;
    private View backArrow;
    /**
     * Holds the number of tags shown by the last updateFilterView. With three or more cached tags
     * the sync runs without the spinner or the offline toast.
     */
    private int ItemNo = 0;
    /**
     * Set from the background thread when any response array is non-empty. It is not reset between
     * requests, so once it is true every later completed response also rebuilds the list.
     */
    private boolean updated = false;
    private Activity activity;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.activity_frame_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        databaseAdapter = new FilterDatabaseAdapter(context);
        recyclerView = (RecyclerView) view.findViewById(R.id.tag_frame_recyclerView);
        PhotoEditorActivity.ActiveFragment = 1;
        backArrow = view.findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Local tags are shown first, and this order matters: updateFilterView sets ItemNo, which
        // get_all_filter_tags reads right after.
        updateFilterView(context, recyclerView);
        get_all_filter_tags(recyclerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }

    }

    public void get_all_filter_tags(final RecyclerView recyclerView) {

        try {
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage(context.getResources().getString(R.string.hold_on));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setCanceledOnTouchOutside(false);
            // Only tags newer than the stored maximum date are requested; spaces in the date value
            // become %20 so the query string stays valid.
            String url = (URL + "getFilterTag3_2.php?date=" + databaseAdapter.get_max_filter_tag_date()).replace(" ", "%20");
            // Request a JSON response from the provided URL.
            JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                public void onResponse(final JSONArray response) {
                    // Parsing runs off the main thread. onPostExecute then runs on the main
                    // thread, where dismissing the dialog and rebuilding the RecyclerView are
                    // allowed.
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            try {
                                int len = response.length();
                                if (len > 0) {
                                    for (int i = 0; i < len; i++) {
                                        JSONFilterTagParser filterTagParser = new JSONFilterTagParser();
                                        // The response is an array of arrays. Each inner array is
                                        // passed to the parser together with its index i, so the
                                        // position in the response carries meaning for the parser.
                                        JSONArray jsonArray = response.getJSONArray(i);
                                        if (jsonArray.length() > 0) {
                                            updated = true;
                                        }
                                        filterTagParser.parseArrayFeed(i, jsonArray, context);
                                    }
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            // The dialog is dismissed only while the activity is alive, so a
                            // dialog whose window is gone is not touched.
                            if (activity != null && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (progress.isShowing())
                                            progress.dismiss();
                                    }
                                });
                            }
                            // The same key 13 used when queuing the request is recorded on success
                            // here and on error below.
                            AnalyticsApplication.getApiManager().setRequestDate(13);
                            if (updated) {
                                updateFilterView(context, recyclerView);
                            }
                        }
                    }.execute();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("AllBackgroundTag", "Error: " + error.getMessage());
                    Log.e("get_all_tags", "Error: " + error.getMessage());
                    AnalyticsApplication.getApiManager().setRequestDate(13);
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (progress.isShowing())
                                    progress.dismiss();
                            }
                        });
                    }
                }
            });
            // The spinner is shown only while fewer than three tags are cached, matching the
            // offline toast condition further down.
            if (ItemNo < 3) {
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.show();
                        }
                    });
                }
            }

            // the network request.
            if (MainActivity.isNetworkAvailable(context)) {
                // The request is queued through the application's API manager under key 13 rather
                // than sent directly.
                AnalyticsApplication.getApiManager().addRequest(jsonObjReq, 13);
            } else {
                if (ItemNo < 3) {
                    Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
                // Offline, the spinner shown above is dismissed at once, since no response will
                // arrive to dismiss it.
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (progress.isShowing())
                                progress.dismiss();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception while building or queuing the request is logged and the fragment keeps
            // its locally loaded list.
            Crashlytics.logException(e);
            Log.i(TAG, e.getMessage());
        }

    }

    /**
     * Builds a new adapter from the full database tag list on each call rather than updating the
     * existing one. The call also refreshes ItemNo, which get_all_filter_tags reads.
     */
    public void updateFilterView(Context context, RecyclerView recyclerView) {
        ArrayList<FilterTag> tags;
        tags = databaseAdapter.get_All_Filter_tags();
        ItemNo = tags.size();
        FilterTagAdapter adapter = new FilterTagAdapter(context, tags);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }
}
