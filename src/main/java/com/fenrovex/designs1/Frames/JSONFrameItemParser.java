/*
 * Turns JSON frame item objects into FrameItem models and applies a batch of them to the local
 * database. parseArrayFeed parses each array element with parseFeed and keeps those that parse. It
 * then inserts or deletes the whole batch according to the action code and returns the parser's
 * shared list. parseArrayFeed sets the context, which each FrameItem is built with, so it has to
 * run before parseFeed uses it.
 */
package com.fenrovex.designs1.Frames;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFrameItemParser {
    Context context;
    /**
     * One list is reused: each parseArrayFeed call clears it first, so a list returned earlier by
     * the same parser changes on the next call.
     */
    public ArrayList<FrameItem> frameItemArrayList = new ArrayList<>();

    /**
     * Every one of the seven keys is required; an object without "md5", or with a non-numeric
     * "size", throws a JSONException and yields null.
     */
    public FrameItem parseFeed(JSONObject jsonObject) {
        try {
            FrameItem frameItem = new FrameItem(context);
            frameItem.setId(jsonObject.getInt("id"));
            frameItem.setTag(jsonObject.getInt("tag"));
            frameItem.setUrl(jsonObject.getString("url"));
            frameItem.setThumb_url(jsonObject.getString("thumb_url"));
            frameItem.setAction(jsonObject.getInt("action"));
            frameItem.setMd5(jsonObject.getString("md5"));
            frameItem.setSize(jsonObject.getDouble("size"));
            return frameItem;
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.e("ParseError", e.getMessage());
            return null;
        }
    }

    /**
     * An element that is not a JSON object throws, the call returns null, and nothing is written
     * to the database.
     */
    public ArrayList<FrameItem> parseArrayFeed(int action, JSONArray jsonArray, Context context) {
        this.context = context;
        FrameDatabaseAdapter database = new FrameDatabaseAdapter(context);
        frameItemArrayList.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                FrameItem model = parseFeed(obj);
                // An element parseFeed refuses (null) is left out.
                if (model != null)
                    frameItemArrayList.add(model);
            }
            // An empty batch leaves the database untouched, and any action other than 0 or 1
            // parses the items but writes nothing.
            if (frameItemArrayList.size() > 0) {
                // 0 inserts the items, 1 deletes them
                if (action == 0) {
                    database.insert_items(frameItemArrayList);
                } else if (action == 1) {
                    database.delete_items(frameItemArrayList);
                }
            }
        } catch (JSONException e) {
            Log.e("ParseArrayError", e.getMessage());
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
        return frameItemArrayList;
    }
}
