/*
 * Fetches filter tags from a web API, stores them through FilterDatabaseAdapter, and binds cached
 * tags or a tag's filter items to RecyclerViews. get_all_filter_tags shows the cached tags at once
 * when more than two exist, and otherwise shows a spinner. It then queues a Volley request
 * carrying the date from get_max_filter_tag_date. On an answer or an error it closes the spinner
 * and rebinds the list from the database. Each answer holds three arrays, and each is handed to
 * JSONFilterTagParser with execute 0, 1 and 2 in turn. The context sits in a static field set by
 * the constructor, which the callbacks cast to Activity.
 */
package com.fenrovex.designs1.Filters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.AnalyticsApplication;
import com.fenrovex.designs1.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class FiltersAPIAdapter
{
    /**
     * Base address; request paths are appended to it.
     */
    String URL = "https://designs.example/API/";
    /**
     * Static, so each new adapter replaces the context for every instance. The callbacks and
     * get_filter_by_tag use this field, not a parameter.
     */
    public static Context context;
    private final String TAG = "FiltersAPIAdapter";
    FilterDatabaseAdapter databaseAdapter;
    public FiltersAPIAdapter(Context context)
    {
        databaseAdapter = new FilterDatabaseAdapter(context);
        FiltersAPIAdapter.context = context;
    }

    public void get_all_filter_tags(RecyclerView rView)
    {
        try {
            final ProgressDialog progress = new ProgressDialog(FiltersAPIAdapter.context);
            progress.setMessage(context.getResources().getString(R.string.hold_on));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setCanceledOnTouchOutside(false);

            // The date parameter is whatever get_max_filter_tag_date returns, joined to the path
            // as text.
            final String urls = URL + "getFilterTag3_2.php?date=" + databaseAdapter.get_max_filter_tag_date();

            // Only spaces are encoded, so a value "a b" becomes "a%20b"; other characters are sent
            // as they are.
            String url = urls.replace(" ", "%20");

            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray arrayRes) {
                            try {
                                // An empty answer skips parsing, but the finally block still
                                // closes the spinner and rebinds.
                                if (arrayRes.length() > 0) {
                                    // The answer's first three entries must be arrays, and index i
                                    // becomes the execute code: 0 inserts tags, 1 deletes them, 2
                                    // only parses their items. A shorter answer throws into the
                                    // catch, and changes made for earlier indices stay.
                                    for (int i = 0; i < 3; i++) {
                                        JSONFilterTagParser filterParser = new JSONFilterTagParser();
                                        filterParser.parseArrayFeed(i, arrayRes.getJSONArray(i), context);
                                    }
                                }
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                                ex.printStackTrace();
                            } finally {

                                // Runs after a good parse and after a failed one, so the spinner
                                // is closed and the list rebuilt in both cases.
                                Activity activity = (Activity) context;
                                if (!activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            progress.dismiss();
                                        }
                                    });
                                }

                                // Reads from the database rather than from the answer, so the view
                                // shows the tags as they stand after the inserts and deletes.
                                updateFilterView(context, databaseAdapter.get_All_Filter_tags(),rView);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("get_all_filter_tags", "Error: " + error.getMessage());
                    Log.e("get_all_tags", "Error: " + error.getMessage());

                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.dismiss();
                            }
                        });
                    }
                    // The cached tags are shown, as after an answer.
                    updateFilterView(context, databaseAdapter.get_All_Filter_tags(), rView);
                }
            });

            // The cache is read before the request is queued, so this list may be older than what
            // the callbacks later bind.
            ArrayList<FilterTag> list = databaseAdapter.get_All_Filter_tags();

            // With three or more cached tags the list is shown at once and no spinner appears.
            // With two or fewer, the spinner stays up until a callback or the offline branch
            // closes it.
            if (list.size() > 2)
                updateFilterView(context, list, rView);
            else {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.show();
                        }
                    });
                }
            }

            // The MainActivity instance is created only to call isNetworkAvailable. The request
            // goes through the app's one queue, under the filter tags' key 13.
            MainActivity act = new MainActivity();
            // Offline, fewer than two cached tags give a toast. Exactly two are bound here, after
            // having shown the spinner above.
            if (act.isNetworkAvailable(context))
                AnalyticsApplication.getApiManager().addRequest(req, 13);
            else {
                if (databaseAdapter.get_All_Filter_tags().size() < 2) {
                    Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
                else
                    updateFilterView(context, list, rView);

                // Closes the spinner that may have been shown in the else branch above.
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.dismiss();
                        }
                    });
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception before or while queuing is logged, and the rest of the method is
            // skipped.
            Crashlytics.logException(ex);
            Log.i(TAG,ex.getMessage());
        }
    }

    /**
     * Each call builds a new adapter and a new horizontal layout manager, replacing whatever the
     * view had.
     */
    public void updateFilterView(Context context, ArrayList<FilterTag> list,RecyclerView rView)
    {
        FilterTagAdapter adapter = new FilterTagAdapter(context, list);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) );
        rView.setAdapter(adapter);
    }

    /**
     * p and name are passed unchanged to FilterItemAdapter.
     */
    public void updateFilterItemView(Context context, ArrayList<FilterItem> list,RecyclerView rView,double p,String name)
    {
        FilterItemAdapter adapter = new FilterItemAdapter(context, list,p,name);
        rView.setHasFixedSize(true);
        Log.e("amira","lets see "+list.size());
        rView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) );
        rView.setAdapter(adapter);
    }
    /**
     * Uses a three-column grid instead of the horizontal list.
     */
    public void updateFilterItemViewPreview(Context context, ArrayList<FilterItem> list,RecyclerView rView)
    {
        FilterItemAdapterPreview adapter = new FilterItemAdapterPreview(context, list);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(new GridLayoutManager(context,3));
        rView.setAdapter(adapter);
    }

    /**
     * Reads the tag's items from the local database only; no network request is made.
     */
    public void get_filter_by_tag(RecyclerView rView,int tag_id,double p,String name)
    {
        ArrayList<FilterItem> list = databaseAdapter.get_Filter_tag(tag_id);
        updateFilterItemView(context, list,rView,p,name);
        Log.e("amira","this is it with "+tag_id);
    }
    public void get_filter_by_tag_preview(RecyclerView rView,int tag_id)
    {
        ArrayList<FilterItem> list = databaseAdapter.get_Filter_tag(tag_id);
        updateFilterItemViewPreview(context, list,rView);
    }
}
