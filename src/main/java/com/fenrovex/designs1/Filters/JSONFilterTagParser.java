/*
 * Parses filter tag objects from JSON and writes them to the database according to the execute
 * code. Each tag carries nested item arrays, and those are handed to JSONFilterItemParser while
 * the tag is parsed. As a result, items are written before their tags. If a later entry of the tag
 * array is not an object, the items already written stay, but no tag from that array is stored.
 */
package com.fenrovex.designs1.Filters;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFilterTagParser
{
    public ArrayList<FilterTag> filterTagArrayList = new ArrayList<FilterTag>();
    Context context;

    /**
     * All nine keys and Items are required; any missing key makes this return null, and the tag is
     * left out.
     */
    public FilterTag parseFeed(JSONObject obj) {
        try {

            // Uses the context that parseArrayFeed stored, so parseArrayFeed must have run first.
            FilterTag tag = new FilterTag(context);

            int id = obj.getInt("id");
            String ar_name = obj.getString("ar_name");
            String en_name = obj.getString("en_name");
            String url = obj.getString("url");
            double paid = obj.getDouble("paid");
            int action = obj.getInt("action");
            String date = obj.getString("date");
            String sku_id = obj.getString("sku_id");
            double size = obj.getDouble("size");

            tag.setId(id);
            tag.setAr_name(ar_name);
            tag.setEn_name(en_name);
            tag.setUrl(url);
            tag.setPaid(paid);
            tag.setAction(action);
            tag.setDate(date);
            tag.setSku_id(sku_id);
            tag.setSize(size);

            // The position within Items is the items' execute code, independent of the tag's own
            // code. The first array inserts, the second deletes, and later ones only parse; empty
            // arrays are skipped.
            JSONArray array= obj.getJSONArray("Items");

            for(int i=0; i<array.length();i++)
            {

                if(array.getJSONArray(i).length()>0) {
                    JSONFilterItemParser filterItemParser= new JSONFilterItemParser();
                    filterItemParser.parseArrayFeed(i, array.getJSONArray(i), context);
                }

            }
            // If a later nested array throws, the item writes already done by earlier arrays
            // remain although this tag returns null.
            return tag;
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
     * Execute 0 inserts the parsed tags, 1 deletes them, and any other value only parses their
     * items. The list is cleared per call; a tag parseFeed refuses is left out.
     */
    public ArrayList<FilterTag> parseArrayFeed(int execute,JSONArray arr,Context context)
    {
        this.context=context;
        FilterDatabaseAdapter databaseAdapter = new FilterDatabaseAdapter(context);
        filterTagArrayList.clear();
        try {
            for (int i = 0; i <arr.length(); i++) {
                JSONObject filterObj = arr.getJSONObject(i);
                FilterTag filter = parseFeed(filterObj);
                if (filter != null)
                    filterTagArrayList.add(filter);
            }

            if(filterTagArrayList.size()>0)
            {
                if(execute==0)
                    databaseAdapter.insert_tags(filterTagArrayList);
                else if(execute==1)
                    databaseAdapter.delete_tags(filterTagArrayList);
            }

            // The returned list is this parser's field and is cleared by the next call on the same
            // parser.
            return filterTagArrayList;

        } catch (JSONException e) {
            // A non-object entry stops the loop before any tag write and yields null.
            Log.e("ParseArrayError",e.getMessage());
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
    }
}
