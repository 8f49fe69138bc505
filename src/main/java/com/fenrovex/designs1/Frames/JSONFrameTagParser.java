/*
 * Turns JSON frame tag objects into FrameTag models and applies a batch of tags to the local
 * database by action code. parseFeed reads the tag's fields and then passes each non-empty inner
 * array of "Items" to a JSONFrameItemParser, using the array's index as its action. parseArrayFeed
 * then inserts or deletes all parsed tags together.
 */
package com.fenrovex.designs1.Frames;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFrameTagParser {
    Context context;
    /**
     * One list is reused: each parseArrayFeed call clears it first, so a list returned earlier by
     * the same parser changes on the next call.
     */
    public ArrayList<FrameTag> frameTagArrayList = new ArrayList<>();

    public FrameTag parseFeed(JSONObject jsonObject) {
        try {
            // The context comes from parseArrayFeed, which has to set it before this method runs.
            FrameTag frameTag = new FrameTag(context);
            frameTag.setId(jsonObject.getInt("id"));
            frameTag.setAr_name(jsonObject.getString("ar_name"));
            frameTag.setEn_name(jsonObject.getString("en_name"));
            frameTag.setUrl(jsonObject.getString("url"));
            frameTag.setPaid(jsonObject.getDouble("paid"));
            frameTag.setAction(jsonObject.getInt("action"));
            frameTag.setSku_id(jsonObject.getString("sku_id"));
            frameTag.setSize(jsonObject.getDouble("size"));
            JSONArray items = jsonObject.getJSONArray("Items");
            for (int i = 0; i < items.length(); i++) {
                // For "Items": [[a,b],[],[c]], a and b are inserted (index 0), the empty array is
                // skipped, and c at index 2 matches neither action, so nothing is written for it.
                if (items.getJSONArray(i).length() > 0) {
                    JSONFrameItemParser parser = new JSONFrameItemParser();
                    // Items are written while the tag is being parsed, so they stay written even
                    // if a later element of "Items" is not an array and this tag then comes back
                    // null.
                    parser.parseArrayFeed(i, items.getJSONArray(i), context);
                }
            }
            return frameTag;
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.e("ParseError", e.getMessage());
            return null;
        }
    }

    /**
     * A JSON error returns null for the whole batch, yet items from tags parsed before the error
     * have already been written by parseFeed.
     */
    public ArrayList<FrameTag> parseArrayFeed(int action, JSONArray jsonArray, Context context) {
        this.context = context;
        FrameDatabaseAdapter database = new FrameDatabaseAdapter(context);
        frameTagArrayList.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                FrameTag model = parseFeed(obj);
                // A tag parseFeed refuses (null) is left out.
                if (model != null)
                    frameTagArrayList.add(model);
            }
            // An empty batch leaves the tag table untouched, and an action other than 0 or 1
            // writes no tags.
            if (frameTagArrayList.size() > 0) {
                // 0 inserts the tags, 1 deletes them
                if (action == 0) {
                    database.insert_tags(frameTagArrayList);
                } else if (action == 1) {
                    database.delete_tags(frameTagArrayList);
                }
            }
        } catch (JSONException e) {
            Log.e("ParseArrayError", e.getMessage());
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
        return frameTagArrayList;
    }

}
