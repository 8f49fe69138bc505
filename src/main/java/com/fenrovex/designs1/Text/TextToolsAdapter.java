/*
 * Supplies a RecyclerView with a fixed row of text-editing tools, each shown as an icon with a
 * label in an image_tool_items row. The constructor builds all ten tools once. Each tool's ToolsID
 * value equals its index in the list, so an adapter position maps straight to the matching ToolsID
 * constant. Binding only sets the label and the icon, and setPosition stores a position and makes
 * every row rebind.
 */
package com.fenrovex.designs1.Text;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.R;

import java.util.ArrayList;

public class TextToolsAdapter extends RecyclerView.Adapter<TextToolsAdapter.ViewHolder>  {

    /**
     * List order is display order, and the constructor fills it exactly once.
     */
    private ArrayList<FontToolItem> ToolItemData = new ArrayList<FontToolItem>();
    private Context mContext;
    /**
     * -1 until setPosition is called.
     */
    int position = -1;

    /**
     * Tool ids passed to FontToolItem. Each equals the index at which the constructor adds that
     * tool, so changing the order of the adds breaks the id-to-position match.
     */
    public class ToolsID {
        public static final int EDIT_TEXT = 0;
        public static final int TEXT_FONT = 1;
        public static final int TEXT_COLOR = 2;
        public static final int TEXT_WIDTH = 3;
        public static final int TEXT_SIZE = 4;
        public static final int TEXT_FILL = 5;
        public static final int TEXT_OPACITY = 6;
        public static final int TEXT_SHADOW = 7;
        public static final int TEXT_STROKE = 8;
        public static final int TEXT_ALIGNMENT = 9;
    }

    /**
     * Labels are read from the context's resources here and stored in the items, so binding does
     * no resource lookups for text.
     */
    public TextToolsAdapter(Context context){
        mContext = context;
        ToolItemData.add(new FontToolItem(R.drawable.ic_edit_text, context.getResources().getString(R.string.editText), ToolsID.EDIT_TEXT));
        ToolItemData.add(new FontToolItem(R.drawable.ic_font, context.getResources().getString(R.string.textFont), ToolsID.TEXT_FONT));
        ToolItemData.add(new FontToolItem(R.drawable.ic_color_wheel, context.getResources().getString(R.string.colorText), ToolsID.TEXT_COLOR));
        ToolItemData.add(new FontToolItem(R.mipmap.ic_bold, context.getResources().getString(R.string.text_width), ToolsID.TEXT_WIDTH));
        ToolItemData.add(new FontToolItem(R.drawable.ic_text_size, context.getResources().getString(R.string.sizeText), ToolsID.TEXT_SIZE));
        ToolItemData.add(new FontToolItem(R.drawable.ic_fill, context.getResources().getString(R.string.TEXT_FILL), ToolsID.TEXT_FILL));
        ToolItemData.add(new FontToolItem(R.drawable.ic_opacity, context.getResources().getString(R.string.opacityText), ToolsID.TEXT_OPACITY));
        ToolItemData.add(new FontToolItem(R.drawable.ic_shadow, context.getResources().getString(R.string.shadowText), ToolsID.TEXT_SHADOW));
        ToolItemData.add(new FontToolItem(R.drawable.ic_stroke, context.getResources().getString(R.string.strokeText), ToolsID.TEXT_STROKE));
        ToolItemData.add(new FontToolItem(R.drawable.ic_align_center, context.getResources().getString(R.string.alignText), ToolsID.TEXT_ALIGNMENT));

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_tool_items, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void setPosition (int Position){
        position = Position;
        // notifyDataSetChanged rebinds every row, not only the old and new positions.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FontToolItem ToolItem = ToolItemData.get(position);

        holder.textView.setText(ToolItem.getName());


        // If setting the icon throws, the error is logged and the row keeps its label and whatever
        // image the recycled view showed before.
        try {
            holder.imageView.setImageResource(ToolItem.getImage());
        } catch (Exception e){
            Crashlytics.logException(e);
            Log.e("TextTools", "Error");
        }



    }

    @Override
    public int getItemCount() {
        // The list is created at declaration, so after construction this returns 10.
        return ToolItemData== null ? 0 : ToolItemData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayout;
        public ImageView imageView;
        public TextView textView;

        /**
         * Each holder looks up its views once here, so binding does not search the view tree
         * again.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.theLayout);
            imageView = (ImageView) itemView.findViewById(R.id.upper_items_imageView);
            textView = (TextView) itemView.findViewById(R.id.upper_items_textView);

        }
    }
}
