/*
 * Binds each FileManagementItem to a row showing its type, count, size, name and a preview image.
 * Each row also has a checkbox tied to the item's checked flag and a button that deletes that
 * item's files. The adapter keeps a reference to the list it is given, so FileManagement's
 * in-place refills are the data it shows. Deleting a single row removes its files and then asks
 * the current FileManagement instance to reload, which installs a new adapter.
 */
package com.fenrovex.designs1.FileManagment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FileManagementAdapter extends RecyclerView.Adapter<FileManagementAdapter.ViewHolder> {
    private Context context;
    private PhotoEditorActivity activity;
    ArrayList<FileManagementItem> fileManagementItems;
    RecyclerView recyclerView;

    int position = 1;

    public FileManagementAdapter(Context applicationContext,
                                 ArrayList<FileManagementItem> fileManagementItems) {
        this.context = applicationContext;
        this.fileManagementItems = fileManagementItems;

    }

    public void updateData() {

        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull @Nullable RecyclerView recyclerView) {
        // Kept so that a tap on a row can scroll the list to that row.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        FileManagementItem item = fileManagementItems.get(position);

        holder.itemType.setText(item.getType());
        // count is a String, so this sets text rather than a resource id.
        holder.itemCount.setText(item.getCount());
        // The listener is set before setChecked below. That call then writes the same value back
        // to this item, instead of firing a listener left over from the row's earlier item when
        // the holder is recycled.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                item.setChecked(b);
            }
        });
        // Uses the same English, two-decimal format as FileManagement, so a size of 12.346 shows
        // as "12.35MB".
        holder.itemSize.setText(nFormate(item.getSize()) + "MB");
        holder.itemName.setText(item.getEn_name());

        // A width of 0 lets Picasso keep the aspect ratio while scaling to the height from
        // convertDiptoPix(200, context); the placeholder shows until the file loads.
        Picasso.get().load(new File(item.getImagePath())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity
                .convertDiptoPix(200, context)).into(holder.imageView);

        holder.checkBox.setChecked(item.isChecked());

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerView != null)
                    recyclerView.smoothScrollToPosition(position);
            }
        });
        holder.deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFiles(item.getFileList());

            }
        });
    }

    /**
     * Deletes the files that exist at the given paths, then reloads through the static
     * FileManagement instance when one is set; if none is set, the list is not refreshed.
     */
    private void deleteFiles(ArrayList<String> FileList) {
        if (FileList != null)
            for (String path : FileList) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        if (FileManagement.fileManagement != null)
            FileManagement.fileManagement.updateItems();
    }

    public static String nFormate(double number) {

        NumberFormat decimalFormat = NumberFormat.getInstance(Locale.ENGLISH);

        decimalFormat.setMaximumFractionDigits(2);

        return decimalFormat.format(number);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_managment_items, parent, false);
        return new ViewHolder(view);
    }

    public void setPosition(int position) {
        this.position = position;

    }

    @Override
    public int getItemCount() {
        // Reflects the current size of the shared list.
        return fileManagementItems.size();
    }

    /**
     * Looks up each row's views once, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView itemType;
        public TextView itemSize;
        public TextView itemCount;
        public TextView itemName;
        public CheckBox checkBox;
        public LinearLayout item;
        public ImageView imageView;
        public LinearLayout deleteItem;

        public ViewHolder(View view) {
            super(view);
            itemType = view.findViewById(R.id.item_type);
            itemSize = view.findViewById(R.id.item_size);
            itemCount = view.findViewById(R.id.item_count);
            itemName = view.findViewById(R.id.item_name);
            checkBox = view.findViewById(R.id.item_checkbox);
            item = view.findViewById(R.id.item);
            imageView = view.findViewById(R.id.imageView);
            deleteItem = view.findViewById(R.id.delete_item);
        }

    }
}
