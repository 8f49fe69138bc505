/*
 * Downloads surveys from the API and parses the XML reply into Survey objects. It stores them
 * through DBHelper and then passes the survey that Get_Survey reads back to MainActivity.
 * get_Survey builds the URL from the highest stored survey id, creates the request queue lazily
 * and a fresh pull parser on each call, and queues the request only when the network is available.
 * On an error it calls itself again, up to two times over the adapter's lifetime, and then falls
 * back to the stored survey. The context must be a MainActivity for the survey to be delivered;
 * otherwise the failed cast is only logged.
 */
package com.fenrovex.designs1.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Backgrounds.DBHelper;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.Survey.Survey;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Volley API callback.
 *
 * Responsible for fetching Surveys to user.
 *
 * */

public class SurveyAPIAdapter {
    private final String TAG = "SurveyAPIAdapter";
    public Context context;
    private RequestQueue requestQueue;
    private XmlPullParserFactory xmlPullParserFactory;
    private XmlPullParser xmlPullParser;
    /**
     * Shared by the request and both callbacks; every path that reads or writes through it ends
     * with closeDatabase.
     */
    private DBHelper dbHelper;
    private ProgressDialog progress;
    /**
     * Counts error retries across all calls and is never reset, so an adapter retries at most
     * twice in total.
     */
    private int inttry=0;
    String URL = "https://app-api.example/API/";

    public SurveyAPIAdapter(Context context){
        dbHelper = new DBHelper(context);
        this.context=context;

        // A spinner dialog with the hold-on message that cannot be dismissed by touching outside
        // it.
        progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.hold_on));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
    }

    public void get_Survey(){
        try{
            // The highest stored survey id is sent as the id query parameter.
            String url = URL + "getSurvey.php?id="+dbHelper.Get_MaxSurvey();
            // One queue serves every call of this adapter, retries included.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context);

            try {
                xmlPullParserFactory = XmlPullParserFactory.newInstance();
                xmlPullParser = xmlPullParserFactory.newPullParser();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            StringRequest surveyRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        // Holds the survey most recently opened by a survey start tag; the field
                        // end tags write into it.
                        private Survey survey;
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Volley decodes a body without a declared charset as ISO-8859-1.
                                // Turning it back into those bytes and reading them as UTF-8
                                // recovers multibyte text.
                                response = new String(response.getBytes("ISO-8859-1"),"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                            ArrayList<Survey> surveyList= new ArrayList<>();
                            try {
                                // The parser is reused across calls. The text variable keeps only
                                // the text of the current element (empty when it has none), and
                                // its end tag consumes it.
                                xmlPullParser.setInput(new StringReader(response));
                                int event = xmlPullParser.getEventType();
                                String text = "";
                                while(event!=XmlPullParser.END_DOCUMENT){
                                    String tagName=xmlPullParser.getName();
                                    switch (event){
                                        case XmlPullParser.START_TAG:
                                            text = "";
                                            // Each survey start tag creates a Survey and adds it
                                            // to the list at once, so the field tags that follow
                                            // fill in the object already in the list.
                                            if(tagName.equals("survey")){
                                                survey=new Survey();
                                                surveyList.add(survey);
                                            }
                                            break;
                                        case XmlPullParser.TEXT:
                                            text=xmlPullParser.getText();
                                            break;
                                        case XmlPullParser.END_TAG:
                                            switch (tagName){
                                                case "sid":
                                                    // Integer.parseInt throws NumberFormatException on
                                                    // empty or non-numeric text. That type is not caught
                                                    // below, so only the finally block runs before the
                                                    // exception leaves onResponse. A new survey is also
                                                    // marked as not clicked here.
                                                    survey.setSid(Integer.parseInt(text));
                                                    survey.setIsclicked(0);
                                                    break;
                                                case "saUrl":
                                                    survey.setSaUrl(text);
                                                    break;
                                                case "saText":
                                                    survey.setSaText(text);
                                                    break;
                                                case "seUrl":
                                                    survey.setSeUrl(text);
                                                    break;
                                                case "seText":
                                                    survey.setSeText(text);
                                                    break;
                                            }

                                            break;
                                    }
                                    event=  xmlPullParser.next();
                                }

                                // The batch is inserted only if parsing reaches END_DOCUMENT; any
                                // parse error drops the whole reply.
                                dbHelper.insert_Survey(surveyList);
                                dbHelper.closeDatabase();
                            } catch (XmlPullParserException e) {
                                Log.i(TAG,e.getMessage());
                                Crashlytics.logException(e);
                            } catch (IOException e) {
                                Crashlytics.logException(e);
                                Log.i(TAG,e.getMessage());
                            }
                            finally {
                                // get the survey from database
                                Survey tempsurvey = dbHelper.Get_Survey();
                                // The finally block runs after both a successful and a failed
                                // parse, so the user still gets a previously stored survey. An sid
                                // of 0 or less means nothing is stored.
                                if(tempsurvey.getSid()>0)//If there is data
                                    try{

                                        ((MainActivity) context).set_Survey(tempsurvey);

                                    }
                                    catch (Exception e){
                                        Log.i(TAG,e.getMessage());

                                        Crashlytics.logException(e);
                                    }
                                dbHelper.closeDatabase();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Trace: the first error sees inttry 0 and retries, the second sees 1
                            // and retries again, and the third sees 2 and falls back to the
                            // database.
                            if(inttry<=1)//retry at most two more times
                            {
                                // Re-entry comes before the increment. The new request completes
                                // asynchronously, so its error callback runs only after this one
                                // has already incremented the counter.
                                get_Survey();
                                inttry++;
                            }
                            else {
                                // get the survey from database
                                Survey tempsurvey = dbHelper.Get_Survey();
                                if (tempsurvey.getSid() > 0) {//If there is data
                                    try {

                                        ((MainActivity) context).set_Survey(tempsurvey);

                                    } catch (Exception e) {
                                        Log.i(TAG, e.getMessage());
                                        Crashlytics.logException(e);
                                    }
                                }
                                dbHelper.closeDatabase();
                            }

                            // Runs after both branches, so in the fallback branch the database is
                            // closed a second time.
                            dbHelper.closeDatabase();
                        }
                    });
            // Without a network, nothing is requested and no stored survey is delivered either;
            // the database is only closed.
            if(MainActivity.isNetworkAvailable(context))//only request when the network is available
                requestQueue.add(surveyRequest);
            else
                dbHelper.closeDatabase();
        }
        catch (Exception e){
            Log.i(TAG,e.getMessage());

            Crashlytics.logException(e);
        }
    }
}
