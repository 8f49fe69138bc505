/*
 * Lists the image files in the Designs folder under the app's external Pictures directory as a
 * grid of square thumbnails, newest first. The array is built once in onCreate and shared by the
 * adapter and the click listener, so a position means the same file in both. A tap opens
 * PhotoEditorActivity with that file's absolute path and the Gallery entry type.
 */
package com.fenrovex.designs1.PreviousDesigns;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;

/*
    The designs the editor saved (its Designs folder), newest first; a tap opens one in the editor.
 */
public class PreviousDesignsActivity extends AppCompatActivity {
    File[] designs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_designs);
        // listFiles returns null when the folder does not exist or cannot be read, so the fallback
        // is an empty array, an empty grid and the no-designs view shown.
        File[] files = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Designs").listFiles();
        designs = files == null ? new File[0] : files;
        // Comparing b before a gives descending order: a file modified at 2000 ms sorts ahead of
        // one at 1000 ms.
        Arrays.sort(designs, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        findViewById(R.id.no_designs).setVisibility(designs.length == 0 ? View.VISIBLE : View.GONE);
        GridView grid = findViewById(R.id.designs_grid);
        // 110 dp in pixels, used both as the cell side and as Picasso's resize target.
        int size = PhotoEditorActivity.convertDiptoPix(110, this);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return designs.length;
            }

            @Override
            public Object getItem(int position) {
                return designs[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused; layout, scale type and image are all set again below,
                // so nothing from the old position stays.
                ImageView image = convertView == null ? new ImageView(PreviousDesignsActivity.this) : (ImageView) convertView;
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Picasso cancels an earlier load into the same ImageView, so a slow thumbnail
                // cannot land in a reused cell.
                Picasso.get().load(designs[position]).resize(size, size).centerCrop().into(image);
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Intent editor = new Intent(this, PhotoEditorActivity.class);
            editor.putExtra("selectedImagePath", designs[position].getAbsolutePath());
            editor.putExtra("EnterType", PhotoEditorActivity.Enter_type.Gallery);
            startActivity(editor);
        });
    }
}
