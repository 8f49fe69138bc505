/*
 * A RecyclerView adapter for filter previews: each row stacks a filter image over the current
 * thumbnail, and row 0 shows the thumbnail alone. The static filterItemList must be set before
 * construction. For each item whose file is missing, the file is copied from the app assets, using
 * the item's url as the asset name. Each file is then decoded into the static filterImages. The
 * context must be a PhotoEditorActivity, whose image view's colour filter is applied to the bottom
 * image of each new row. Both lists are static, so building a new adapter replaces the bitmaps
 * that earlier instances read.
 */
package com.fenrovex.designs1.Filters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

class PartialColorFilter extends RecyclerView.Adapter<PartialColorFilter.FilterHolder> {

    private Context mContext;
    public static ArrayList<Bitmap> filterImages;
    public static List<FilterItem> filterItemList;
    PhotoEditorActivity activity;

    public PartialColorFilter(Context context) {

        mContext = context;
        activity = (PhotoEditorActivity) mContext;
        filterImages = new ArrayList<>();
        // filterItemList must not be null here, or construction throws.
        for (int i = 0; i < filterItemList.size(); i++) {
            String curPath = filterItemList.get(i).getPath();

            File checkpath = new File(curPath);
            if (!checkpath.exists()) {
                // The item's url is the asset path to read and its path the destination; copying
                // happens only when the destination is absent.
                copyFile(mContext, filterItemList.get(i).getUrl(), filterItemList.get(i).getPath());
            }

            File imgFile = new File(filterItemList.get(i).getPath());
            // A file that still does not exist adds a null bitmap, so filterImages stays as long
            // as filterItemList and row n keeps item n-1.
            if (imgFile.exists()) {
                filterImages.add(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
            } else
                filterImages.add(null);

        }

    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View FilterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filters_items_old, parent, false);
        return new FilterHolder(FilterView);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {

        // The bottom image is always the shared thumbnail, which is cleared when orgThumb is null.
        holder.bottom.setImageBitmap(FiltersTagFragment.orgThumb);

        // Row n overlays filterImages[n-1] scaled to the thumbnail size; a missing or undecodable
        // filter overlays nothing. Without orgThumb, the top image is left as it was.
        if (position == 0 || filterImages.get(position - 1) == null)
            holder.top.setImageBitmap(null);
        else if (FiltersTagFragment.orgThumb != null) {
            holder.top.setImageBitmap(Bitmap.createScaledBitmap(filterImages.get(position - 1), FiltersTagFragment.orgThumb.getWidth(), FiltersTagFragment.orgThumb.getHeight(), true));
        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the plain thumbnail. For example, 4 items give 5 rows, and rows 1 to 4
        // show items 0 to 3.
        return filterItemList.size() + 1;
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        public ImageView bottom, top;

        public FilterHolder(@NonNull View itemView) {

            super(itemView);

            bottom = itemView.findViewById(R.id.bottom);
            top = itemView.findViewById(R.id.top);

            // Read once when the holder is built, so a later change to the editor's filter reaches
            // only holders created after it.
            bottom.setColorFilter(activity.photoEditImageView.getColorFilter());

        }
    }

    /**
     * Creates missing parent folders, then copies in 1024-byte chunks. Any failure is only logged,
     * and the constructor then adds a null bitmap if no file exists.
     */
    private void copyFile(Context context, String oldPath, String newPath) {
        AssetManager assetManager = context.getAssets();
        try {

            InputStream in = assetManager.open(oldPath);
            File checkpath = new File(newPath);
            if (!checkpath.getParentFile().exists())
                checkpath.getParentFile().mkdirs();

            OutputStream out = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
            in.close();
            out.close();

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.getMessage();
        }
    }

}
