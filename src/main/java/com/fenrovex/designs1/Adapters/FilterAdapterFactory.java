/*
 * Loads filter preview images from the app's assets and shows them one per row in a RecyclerView.
 * The constructor decodes gfilters/0.jpg through gfilters/20.jpg, in order, into a list of
 * drawables. onCreateViewHolder inflates one item layout per row, and onBindViewHolder puts the
 * drawable at the same position into that row's ImageView. getItemCount reports how many images
 * were actually loaded.
 */
package com.fenrovex.designs1.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.R;

import java.io.IOException;
import java.util.ArrayList;

public class FilterAdapterFactory extends RecyclerView.Adapter<FilterAdapterFactory.FilterHolder> {

    /**
     * Index i holds gfilters/i.jpg, so adapter position and file number match; there are 21
     * entries when every file opens.
     */
    private ArrayList<Drawable> itemData = new ArrayList<>();
    private Context mContext;

    public FilterAdapterFactory(Context context) {
        mContext = context;
        // All 21 reads share one try, so the first IOException stops loading: earlier images are
        // kept and later ones are skipped. For example, if 5.jpg cannot be opened, the list holds
        // images 0 to 4 and the adapter shows five rows.
        try {
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/0.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/1.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/2.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/3.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/4.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/5.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/6.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/7.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/8.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/9.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/10.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/11.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/12.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/13.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/14.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/15.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/16.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/17.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/18.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/19.jpg"), null));
            itemData.add(Drawable.createFromStream(context.getAssets().open("gfilters/20.jpg"), null));
        } catch (IOException e) {
            // The failure is printed and also reported to Crashlytics, and the adapter stays
            // usable with whatever images were loaded.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout. It is inflated without
        // attaching so RecyclerView can add it to the parent itself.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.fonts_picker_item, parent, false);
        return new FilterHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        holder.imFilter.setImageDrawable(itemData.get(position));
    }

    @Override
    public int getItemCount() {
        // Returns the size of the loaded list rather than a fixed 21, so positions passed to
        // onBindViewHolder always stay inside the list.
        return itemData.size();
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        public ImageView imFilter;

        public FilterHolder(View itemView) {
            super(itemView);
            // Looks up the ImageView once per holder, so binding only has to swap its drawable.
            this.imFilter = (ImageView) itemView.findViewById(R.id.font_picker_view);
        }
    }
}
