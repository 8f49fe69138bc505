/*
 * Fills a RecyclerView with eleven color rows, each showing the same FiltersTagFragment.orgThumb
 * bitmap tinted with one color and labeled with a color name. The constructor builds two parallel
 * arrays, labels and colors, both indexed by row position, so position 0 pairs "ORIGINAL" with
 * Color.TRANSPARENT. Each new holder first copies the editor image view's current color filter,
 * and binding then replaces it with the row's own color.
 */
package com.fenrovex.designs1.Filters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

import java.util.Locale;

class ColorFilterAdapter extends RecyclerView.Adapter<ColorFilterAdapter.FilterHolder> {

    /**
     * Row count, which must equal the length of both colorName and colors because onBindViewHolder
     * indexes both by position.
     */
    private final int NUMBER_OF_COLORS = 11;
    /**
     * Static, so building another adapter replaces the array for every reader of
     * ColorFilterAdapter.colors.
     */
    public static int[] colors;
    PhotoEditorActivity activity;
    String[] colorName;

    public ColorFilterAdapter(Context context) {
        // The context must be a PhotoEditorActivity or this cast throws ClassCastException;
        // holders later read activity.photoEditImageView.
        this.activity = (PhotoEditorActivity) context;
        // Arabic labels are used only when the device default language is "ar", English otherwise;
        // both arrays keep the same order so labels stay aligned with colors.
        if (Locale.getDefault().getLanguage().equals("ar"))

            colorName = new String[]{
                    "الأصل",        //ORIGINAL
                    "أسود",         //BLACK
                    "أزرق",         //BLUE
                    "بني",          //BROWN
                    "أخضر",         //GREEN
                    "برتقالي",      //ORANGE
                    "وردي",         //PINK
                    "أحمر",         //RED
                    "بنفسجي",       //VIOLET
                    "أبيض",         //WHITE
                    "أصفر"	        //YELLOW
            };
        else
            colorName = new String[]{
                    "ORIGINAL",
                    "BLACK",
                    "BLUE",
                    "BROWN",
                    "GREEN",
                    "ORANGE",
                    "PINK",
                    "RED",
                    "VIOLET",
                    "WHITE",
                    "YELLOW"
            };
        // Entry i tints row i; a transparent tint with setColorFilter's SRC_ATOP mode leaves the
        // thumbnail unchanged, which is why the original row comes first.
        colors = new int[]{
                Color.TRANSPARENT,
                context.getResources().getColor(R.color.filter_black),
                context.getResources().getColor(R.color.filter_blue),
                context.getResources().getColor(R.color.filter_brown),
                context.getResources().getColor(R.color.filter_green),
                context.getResources().getColor(R.color.filter_orange),
                context.getResources().getColor(R.color.filter_purple),
                context.getResources().getColor(R.color.filter_red),
                context.getResources().getColor(R.color.filter_violet),
                context.getResources().getColor(R.color.filter_white),
                context.getResources().getColor(R.color.filter_yellow)
        };
    }

    @Override
    public ColorFilterAdapter.FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filters_items, parent, false);
        return new ColorFilterAdapter.FilterHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        // Every row shows the same shared thumbnail, so only the tint and the label differ between
        // rows.
        holder.imFilter.setImageBitmap(FiltersTagFragment.orgThumb);
        // setColorFilter(int) replaces the filter copied in the holder constructor, so the copied
        // one only shows until the first bind.
        holder.imFilter.setColorFilter(colors[position]);
        holder.filterName.setText(colorName[position]);
    }

    public class FilterHolder extends RecyclerView.ViewHolder {

        public ImageView imFilter;
        public TextView filterName;

        public FilterHolder(View itemView) {
            super(itemView);
            imFilter = (ImageView) itemView.findViewById(R.id.filter_view);
            filterName = itemView.findViewById(R.id.filter_name);
            // Runs once per holder; onBindViewHolder overrides it with the row color.
            imFilter.setColorFilter(activity.photoEditImageView.getColorFilter());
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at eleven, matching both arrays built in the constructor.
        return NUMBER_OF_COLORS;
    }
}
