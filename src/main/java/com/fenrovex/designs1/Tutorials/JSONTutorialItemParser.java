/*
 * Turns a JSON array of tutorial objects into TutorialItem instances. parseArrayFeed stores the
 * context and clears the list before walking the array, and parseFeed builds each item with that
 * stored context, so parseArrayFeed must run first or parseFeed passes a null context. An object
 * that lacks one of the six keys, or holds a value of the wrong type, yields null and is dropped.
 * An element that is not an object aborts the whole array, and the method returns null.
 */
package com.fenrovex.designs1.Tutorials;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTutorialItemParser {
    Context context;
    /**
     * The same list object is cleared and returned by every parseArrayFeed call on this parser, so
     * a result kept from an earlier call is overwritten.
     */
    public ArrayList<TutorialItem> tutorialItemArrayList = new ArrayList<>();

    public JSONTutorialItemParser() {
    }

    public TutorialItem parseFeed(JSONObject content) {
        try {
            TutorialItem tutorialItem = new TutorialItem(context);
            tutorialItem.setId(content.getInt("id"));
            tutorialItem.setAr_name(content.getString("ar_name"));
            tutorialItem.setEn_name(content.getString("en_name"));
            tutorialItem.setUrl(content.getString("url"));
            tutorialItem.setThumb_url(content.getString("thumb_url"));
            tutorialItem.setDate(content.getString("date"));

            return tutorialItem;
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("ParseError", e.getMessage());
        }
        return null;
    }

    public ArrayList<TutorialItem> parseArrayFeed(JSONArray content, Context context) {
        this.context = context;
        tutorialItemArrayList.clear();
        try {
            for (int i = 0; i < content.length(); i++) {
                JSONObject tutorialItemObject = content.getJSONObject(i);

                TutorialItem tutorialItem = parseFeed(tutorialItemObject);
                // An entry that fails to parse is left out.
                if (tutorialItem != null)
                    tutorialItemArrayList.add(tutorialItem);

            }
            return tutorialItemArrayList;
        } catch (JSONException e) {
            Crashlytics.logException(e);
            Log.e("ParseArrayError", e.getMessage());
            e.printStackTrace();
        }

        return null;
    }
}
