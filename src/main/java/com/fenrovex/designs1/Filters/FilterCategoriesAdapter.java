/*
 * Supplies the four category tiles for FilterCategories, each showing a fixed mipmap image and a
 * localized label. Row positions are read by FilterCategories' click handler, so the order full
 * color, effects, main, more must stay the same in the labels, the image branches and that
 * handler.
 */
package com.fenrovex.designs1.Filters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.R;

import java.util.Locale;

class FilterCategoriesAdapter extends RecyclerView.Adapter<FilterCategoriesAdapter.FilterHolder> {
    private Context mContext;
    String[] categoryName;

    public FilterCategoriesAdapter(Context context) {
        this.mContext = context;

        // Arabic labels are used when the default language is "ar"; both arrays keep the same
        // order so position indexes line up.
        if (Locale.getDefault().getLanguage().equals("ar"))
            categoryName = new String[]{
                    "ألوان كاملة",         //FULL COLOR
                    "تأثيرات",             //EFFECTS
                    "أساسي",               //MAIN
                    "المزيد"	               //MORE
            };
        else
            categoryName = new String[]{
                    "FULL COLOR",
                    "EFFECTS",
                    "MAIN",
                    "MORE"
            };
    }


    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filters_items, parent, false);
        return new FilterHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, final int position) {


        // Each bind decodes the mipmap again with BitmapFactory, with nothing cached between
        // binds; positions 0 to 3 each have a branch, and getItemCount keeps position within that
        // range.
        if (position == 3)
            holder.imFilter.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.partial_color));
        else if (position == 0)
            holder.imFilter.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.full_color_filter));
        else if (position == 1)
            holder.imFilter.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.sketch_filter));
        else if (position == 2)
            holder.imFilter.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.main_filters));

        // Indexed by position, so it depends on the four-entry arrays above.
        holder.filterName.setText(categoryName[position]);
    }

    public class FilterHolder extends RecyclerView.ViewHolder {

        public ImageView imFilter;
        public TextView filterName;

        public FilterHolder(View itemView) {
            super(itemView);
            imFilter = (ImageView) itemView.findViewById(R.id.filter_view);
            filterName = itemView.findViewById(R.id.filter_name);

        }
    }

    @Override
    public int getItemCount() {
        // Must match categoryName's four entries and the four image branches in onBindViewHolder.
        return 4;
    }


}
