/*
 * Holds a fixed list of UpperItems built in the constructor, each with an icon, a localized label
 * and its index, and binds one item to each image_tool_items cell. Nothing changes the list after
 * construction, so getItemCount always returns seven.
 */
package com.fenrovex.designs1.Image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.R;
import com.fenrovex.designs1.UpperItems;

import java.util.ArrayList;

/**
 * Lists the seven image tools, each with an icon and a label. ImageEffectFragment handles the
 * clicks by position, so the order here is its order: 0 colour, 1 opacity, 2 hue, 3 saturation,
 * 4 brightness, 5 RGB, 6 erase.
 */
public class EnhancementAdapter extends RecyclerView.Adapter<EnhancementAdapter.ViewHolder> {

    /**
     * Filled once by the constructor; each item's list position equals the index passed as its
     * third argument.
     */
    private ArrayList<UpperItems> toolItemData = new ArrayList<UpperItems>();

    /**
     * Labels are resolved once here through the given context, so later language changes need a
     * new adapter.
     */
    public EnhancementAdapter(Context context) {
        toolItemData.add(new UpperItems(R.drawable.ic_color_wheel, context.getString(R.string.image_color), 0));
        toolItemData.add(new UpperItems(R.drawable.ic_opacity, context.getString(R.string.image_opacity), 1));
        toolItemData.add(new UpperItems(R.mipmap.full_color_filter, context.getString(R.string.image_hue), 2));
        toolItemData.add(new UpperItems(R.drawable.ic_fill, context.getString(R.string.image_saturation), 3));
        toolItemData.add(new UpperItems(R.mipmap.adjust, context.getString(R.string.image_brightness), 4));
        toolItemData.add(new UpperItems(R.mipmap.partial_color, context.getString(R.string.image_rgb), 5));
        toolItemData.add(new UpperItems(R.drawable.ic_delete_black_24dp, context.getString(R.string.image_erase), 6));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_tool_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position indexes straight into the list, so rows appear in construction order.
        UpperItems toolItem = toolItemData.get(position);
        holder.textView.setText(toolItem.getName());
        holder.imageView.setImageResource(toolItem.getImage());
    }

    @Override
    public int getItemCount() {
        return toolItemData.size();
    }

    /**
     * Finds the icon and label views once per cell, so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.upper_items_imageView);
            textView = itemView.findViewById(R.id.upper_items_textView);
        }
    }
}
