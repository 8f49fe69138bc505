/*
 * Fetches tutorial changes newer than the latest item date stored locally and applies them to the
 * local tutorial database. get_tutorials builds the request, shows a spinner dialog only when
 * ItemNo is 0, and queues the request through the application's API manager when a network is
 * available. The response must hold three arrays, applied in order as inserts, updates and
 * deletions. The dialog is then dismissed, the request date is recorded, and the static
 * UpdateContent listener is notified if any array was non-empty. The context must be an Activity,
 * because every UI step casts it.
 */
package com.fenrovex.designs1.Tutorials;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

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

public class TutorialAPIAdapter {

    private final String TAG = "StickerAPIAdapter";
    public Context context;
    private String URL = "https://api.tutorials.example/API/";
    private TutorialDatabaseAdapter tutorialDatabaseAdapter;
    /**
     * The listener is static, so one listener set through setUpdateContent is shared by every
     * adapter instance until it is replaced.
     */
    private static UpdateContent updateContent;
    /**
     * A value of 0 shows the spinner. Any value below 1 shows the offline toast. Any value above 0
     * also records the request date after a network error.
     */
    private int ItemNo = 0;

    public TutorialAPIAdapter(Context context, int ItemNo) {
        tutorialDatabaseAdapter = new TutorialDatabaseAdapter(context);
        this.context = context;
        this.ItemNo = ItemNo;
    }

    public static void setUpdateContent(UpdateContent content) {
        updateContent = content;
    }

    public void get_tutorials() {
        try {
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage(context.getResources().getString(R.string.hold_on));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setCanceledOnTouchOutside(false);

            // The query asks only for changes after the newest stored item date. Only spaces are
            // encoded, so a value such as "A B" becomes "A%20B" and stays one URL parameter.
            String requestUrl = URL + "getTutorialItem.php?date=" + tutorialDatabaseAdapter.get_max_item_date();
            requestUrl = requestUrl.replace(" ", "%20");

            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, requestUrl, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {

                            // An empty response, or a parse failure before any database call,
                            // leaves this false, so the listener is not notified.
                            boolean updated = false;
                            try {
                                if (response.length() > 0) {
                                    ArrayList<ArrayList<TutorialItem>> response_arrays = new ArrayList<>();

                                    // Throws if the first element is not an array
                                    response.getJSONArray(0);

                                    // Exactly three arrays are read: index 0 holds new items, 1
                                    // changed items and 2 removed items. A response with fewer
                                    // than three arrays throws here, and nothing is written
                                    // because the database calls come after this loop.
                                    for (int i = 0; i < 3; i++) {
                                        // Each array gets a new parser because a parser clears and
                                        // returns its own single list; sharing one parser would
                                        // leave all three entries pointing at the same list.
                                        ArrayList<TutorialItem> array = new JSONTutorialItemParser().parseArrayFeed(response.getJSONArray(i), context);
                                        response_arrays.add(i, array);
                                    }

                                    // Once a database call is attempted, the content counts as updated
                                    if (response_arrays.get(0).size() > 0) {
                                        updated = true;
                                        tutorialDatabaseAdapter.insert_items(response_arrays.get(0));
                                    }

                                    if (response_arrays.get(1).size() > 0) {
                                        updated = true;
                                        tutorialDatabaseAdapter.update_items(response_arrays.get(1));
                                    }

                                    if (response_arrays.get(2).size() > 0) {
                                        updated = true;
                                        tutorialDatabaseAdapter.delete_items(response_arrays.get(2));
                                    }
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            } finally {
                                Activity activity = (Activity) context;
                                if (!activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                        }
                                    });
                                }

                                // The same 12 is passed to addRequest below. Here it is recorded
                                // after every response regardless of ItemNo, whereas the error
                                // listener records it only when ItemNo is above 0.
                                AnalyticsApplication.getApiManager().setRequestDate(12);
                                if (updated && updateContent != null)
                                    updateContent.onUpdate();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error updated is never set, so the UpdateContent listener is
                    // not called and no database change is made.
                    VolleyLog.d("get_font_by_tag", "Error: " + error.getMessage());
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                            }
                        });
                    }
                    if (ItemNo > 0)
                        AnalyticsApplication.getApiManager().setRequestDate(12);
                }
            });

            // The dialog is shown before the request is queued, so the dismiss calls in the
            // listeners and in the offline branch have something to close. For any other ItemNo
            // the dialog is created but never shown.
            if (ItemNo == 0) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.show();
                        }
                    });
                }
            }

            // When offline the request is never queued, so neither listener runs and the request
            // date is not recorded; the dialog is dismissed in this branch instead.
            if (MainActivity.isNetworkAvailable(context))
                AnalyticsApplication.getApiManager().addRequest(req, 12);
            else {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                }
                if (ItemNo < 1)
                    Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure during setup, such as a context that is not an Activity, is logged here
            // and the method returns without sending a request.
            Crashlytics.logException(e);
            Log.i("error", e.getMessage());
        }
    }

    /**
     * Notified after the database calls whenever at least one of the three response arrays was
     * non-empty.
     */
    interface UpdateContent {
        void onUpdate();
    }
}
