/*
 * Spinner adapter for the sort choices. The closed spinner shows only the item text, while each
 * drop-down row adds an icon marking whether it is the position last passed to setSelectedItem.
 */
package com.fenrovex.designs1.Community;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.designs1.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> itemList;
    LayoutInflater layoutInflater;
    /**
     * Position that gets the selected icon. It starts at the first item and changes only through
     * setSelectedItem.
     */
    int selected = 0;


    public SpinnerAdapter(Activity context, List<String> itemList) {
        super(context, R.layout.community_spinner_view, 0, itemList);
        this.context = context;
        this.itemList = itemList;
        this.layoutInflater = context.getLayoutInflater();


    }

    public void setSelectedItem(int position) {
        selected = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // A new row is inflated on every call; convertView is not reused.
        row = layoutInflater.inflate(R.layout.community_spinner_view, parent, false);
        TextView itemName = row.findViewById(R.id.spinner_itemName);
        itemName.setText(itemList.get(position));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row;
        row = layoutInflater.inflate(R.layout.community_spinner_dropview, parent, false);
        TextView itemName = row.findViewById(R.id.spinner_itemName);
        ImageView itemImage = row.findViewById(R.id.itemImage);
        itemName.setText(itemList.get(position));
        // Only the row at selected gets the selected icon, and every other row gets the
        // not-selected one.
        if (position == selected) {
            itemImage.setImageResource(R.mipmap.ic_item_selected);

        } else {
            itemImage.setImageResource(R.mipmap.ic_item_not_selected);

        }

        return row;
    }
}
