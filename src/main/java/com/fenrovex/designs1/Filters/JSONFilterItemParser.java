/*
 * Turns a JSON array of filter item objects into FilterItem objects. Depending on the execute
 * code, it then inserts them into or deletes them from the local database through
 * FilterDatabaseAdapter. parseArrayFeed sets the context that parseFeed hands to each new
 * FilterItem. A call to parseFeed alone, before any parseArrayFeed call, therefore builds items
 * with a null context. JSONFilterTagParser.parseFeed runs one of these parsers for each nested
 * item array.
 */
package com.fenrovex.designs1.Filters;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JSONFilterItemParser
{
    public ArrayList<FilterItem> filterItemArrayList = new ArrayList<FilterItem>();
    Context context;

    /**
     * Every key is required; a missing or wrongly typed key raises JSONException and the object
     * yields null.
     */
    public FilterItem parseFeed(JSONObject obj) {
        try {

            FilterItem item = new FilterItem(context);

            int id = obj.getInt("id");
            int tag_id = obj.getInt("tag");
            String url = obj.getString("url");
            String thumb_url = obj.getString("thumb_url");
            int action = obj.getInt("action");
            String date = obj.getString("date");
            String md5 = obj.getString("md5");
            double size = obj.getDouble("size");

            item.setId(id);
            item.setTag(tag_id);
            item.setUrl(url);
            item.setThumb_url(thumb_url);
            item.setAction(action);
            item.setDate(date);
            item.setMd5(md5);
            item.setSize(size);

            return item;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.e("ParseError",e.getMessage());
            return null;
        }
    }

    /**
     * Execute 0 inserts, 1 deletes, and any other value only parses. A non-object entry throws
     * before any database call, so the whole array then writes nothing and yields null.
     */
    public ArrayList<FilterItem> parseArrayFeed(int execute,JSONArray arr,Context context)
    {
        this.context=context;
        FilterDatabaseAdapter databaseAdapter = new FilterDatabaseAdapter(context);
        // The list is shared by calls on this parser and is emptied each time. A failed object is
        // left out.
        filterItemArrayList.clear();
        try {
            for (int i = 0; i <arr.length(); i++) {
                JSONObject filterObj = arr.getJSONObject(i);
                FilterItem filter = parseFeed(filterObj);
                if (filter != null)
                    filterItemArrayList.add(filter);
            }

            // When no object parsed, the database is not touched for either code.
            if(filterItemArrayList.size()>0)
            {
                if(execute==0)
                    databaseAdapter.insert_items(filterItemArrayList);
                else if(execute==1)
                    databaseAdapter.delete_items(filterItemArrayList);
            }

            return filterItemArrayList;

        } catch (JSONException e) {
            Log.e("ParseArrayError",e.getMessage());
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }

    }
}
