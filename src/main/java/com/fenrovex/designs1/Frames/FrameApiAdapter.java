/*
 * Shows frame tags and frame items in horizontal or grid RecyclerViews, reading them from
 * FrameDatabaseAdapter. For tags, get_all_frame_tags first draws the cached list, then sends a
 * Volley GET for tags newer than the latest stored date. It passes the three returned arrays to
 * JSONFrameTagParser and redraws the list from the database, so the screen always shows database
 * contents, never the raw response. A spinner is shown only while too few tags are cached. Every
 * method uses the static context set by the constructor, which must be an Activity because the
 * code casts it.
 */
package com.fenrovex.designs1.Frames;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class FrameApiAdapter {
    FrameDatabaseAdapter databaseAdapter;

    private final String TAG="FrameAPIAdapter";
    /**
     * Static, so each new FrameApiAdapter replaces the context used by every instance, including
     * callbacks still pending from an earlier request.
     */
    public static Context context;

    String URL ="http://backend.example/API/";

    //initialization

    public FrameApiAdapter(Context context) {
        databaseAdapter= new FrameDatabaseAdapter(context);
        FrameApiAdapter.context = context;

    }
    /*
    Get all frame Tags and populate the RecyclerView
     */
    public void get_all_frame_tags(final RecyclerView rv) {
            try {
                final ProgressDialog progress = new ProgressDialog(context);
                progress.setMessage(context.getResources().getString(R.string.hold_on));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCanceledOnTouchOutside(false);
                // Sends the newest stored tag date as the date parameter, so each request is
                // relative to what is already cached.
                String frameURL = URL + "getFrameTag3_2.php?date=" + databaseAdapter.get_max_frame_tag_date();
                // Encodes only spaces, so a date value such as one with a date and time separated
                // by a space still forms a valid URL; other characters pass through unchanged.
                frameURL = frameURL.replace(" ","%20");
                JsonArrayRequest arrayreq = new JsonArrayRequest(Request.Method.GET, frameURL, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {

                                try {
                                    // An empty array skips parsing, but the finally block still
                                    // dismisses the spinner and redraws.
                                    if(response.length() > 0){
                                        // the response holds three tag arrays
                                        for(int i=0; i<3;i++) {
                                            JSONArray jarray = response.getJSONArray(i);

                                            new JSONFrameTagParser().parseArrayFeed(i,jarray,context);
                                        }
                                    }
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();

                                }finally {
                                    // Runs on success and on parse failure alike, so the spinner
                                    // never stays up after a response arrives.
                                    Activity activity = (Activity) context;
                                    if(!activity.isFinishing()) {
                                        activity
                                                .runOnUiThread(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       progress.dismiss();
                                                                   }
                                                               }
                                                );
                                    }
                                    // Rebuilds the view from the database after parsing, so tags
                                    // stored by the parser appear even when the cached list was
                                    // already drawn.
                                    updateFrameView(context, databaseAdapter.get_All_Frame_tags(), rv);

                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("get_all_frame_tags", "Error: " + error.getMessage());
                        Log.e("get_all_tags", "Error: " + error.getMessage());

                            // The error path only dismisses the spinner; whatever list was drawn
                            // from the cache stays on screen.
                            Activity activity = (Activity) context;
                            if(!activity.isFinishing()) {
                                activity
                                        .runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               progress.dismiss();
                                                           }
                                                       }
                                        );
                            }

                    }
                });
                // With three or more cached tags the list is drawn at once and no spinner appears.
                // With two or fewer, the spinner shows and the list waits for the response.
                ArrayList<FrameTag> list = databaseAdapter.get_All_Frame_tags();
                if(list.size() >2) {
                    updateFrameView(context, list, rv);
                }
                else{
                    Activity activity = (Activity) context;
                    if(!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.show();
                            }
                        });
                    }
                }
                MainActivity mainActivity = new MainActivity();
                // The request is queued only when isNetworkAvailable reports a connection;
                // otherwise the offline branch below decides what to show.
                if(mainActivity.isNetworkAvailable(context)) {
                    // Creates a new request queue on each call.
                    RequestQueue requestQueue = Volley.newRequestQueue(context);
                    requestQueue.add(arrayreq);
                }else{
                    // Offline with zero or one cached tag, only a toast appears and the
                    // RecyclerView is left as is. With two or more, the cache is drawn; for
                    // example, with exactly two tags the spinner was shown above and the list is
                    // drawn here. The spinner is dismissed in both cases.
                    if(databaseAdapter.get_All_Frame_tags().size() < 2) {
                        Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }else{
                        updateFrameView(context, list, rv);
                    }
                    Activity activity = (Activity) context;
                    if(!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                            }
                        });
                    }
                }
            }catch (Exception e){
                // Any failure while setting up the request is reported to Crashlytics, and the
                // view is left as is.
                Crashlytics.logException(e);
                Log.i(TAG,e.getMessage());
            }

    }
    /*
         Populate the Recyclerview with Frame Tag
          */
    public void updateFrameView(Context context, ArrayList<FrameTag> list, RecyclerView rv) {
        // Each call builds a new adapter and layout manager, replacing whatever the RecyclerView
        // showed before.
        FrameTagAdapter frameTagAdapter = new FrameTagAdapter(context, list);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(frameTagAdapter);
    }


    /*
     Populate the Recyclerview with Frame Items
      */
    public void updateFrameItemView(Context context, ArrayList<FrameItem> list, RecyclerView rv, double ratio, String frame_url) {
        // ratio and frame_url are passed to FrameItemAdapter as given, without any check here.
        FrameItemAdapter frameItemAdapter = new FrameItemAdapter(context, list,ratio,frame_url);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(frameItemAdapter);
    }
    /*
    Populate Frame Preview in a grid
     */
    public void updateFrameItemViewPreview(Context context, ArrayList<FrameItem> list, RecyclerView rv) {
        FrameItemAdapterPreview frameItemAdapter = new FrameItemAdapterPreview(context, list);
        rv.setHasFixedSize(true);
        // Preview items are laid out in three columns instead of the single horizontal row used
        // for tags and items.
        rv.setLayoutManager(new GridLayoutManager(context,3));
        rv.setAdapter(frameItemAdapter);
    }
    /*
    Get all frame Items of a tag
     */
    public void get_frame_by_tag (RecyclerView rv,int tag_id, double ratio, String frame_url){
        // Uses the shared static context rather than a caller-supplied one, so items render
        // against whichever context was set last.
        updateFrameItemView(context, databaseAdapter.get_Frames_tag(tag_id), rv,ratio, frame_url);
    }
    /*
    Get all frame Items of a tag for preview
     */
    public void get_frame_by_tag_preview(RecyclerView rv,int tag_id){
        updateFrameItemViewPreview(context, databaseAdapter.get_Frames_tag(tag_id), rv);
    }



}
