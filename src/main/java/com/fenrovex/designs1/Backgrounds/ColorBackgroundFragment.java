/*
 * Resolves a fixed list of colour resources into tappable square swatches once the view exists,
 * using the context and host activity captured in onAttach. A tap sizes a solid bitmap from the
 * editor's static original photo, saves it, and hands the file's path to
 * PhotoEditorActivity.setBackground. The back arrow pops the fragment's back stack.
 */
package com.fenrovex.designs1.Backgrounds;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A row of plain colours in the editor. A tap makes a bitmap of the photo's size in that colour
 * the editor's background.
 */
public class ColorBackgroundFragment extends Fragment {
    /**
     * Swatches appear in this order, left to right; adding a resource id here adds a swatch with
     * no other change.
     */
    private static final int[] COLORS = {R.color.white, R.color.black, R.color.blue_color_picker,
            R.color.brown_color_picker, R.color.green_color_picker, R.color.orange_color_picker,
            R.color.red_color_picker, R.color.red_orange_color_picker, R.color.sky_blue_color_picker,
            R.color.violet_color_picker, R.color.yellow_color_picker, R.color.yellow_green_color_picker};
    private Context context;
    private PhotoEditorActivity activity;

    public ColorBackgroundFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_background_layout, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A host of another type makes the cast throw; the exception is logged and activity
            // stays null.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        view.findViewById(R.id.back_arrow).setOnClickListener(v -> onBackPressed());
        LinearLayout row = view.findViewById(R.id.colors_row);
        // Each swatch is a 48 dp square with a 4 dp margin on every side, so neighbouring swatches
        // sit 8 dp apart.
        int size = PhotoEditorActivity.convertDiptoPix(48, context);
        int margin = PhotoEditorActivity.convertDiptoPix(4, context);
        for (int colorId : COLORS) {
            int color = context.getResources().getColor(colorId);
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            // The lambda captures this iteration's resolved colour, so each swatch sets its own
            // colour and not the last one in the loop.
            swatch.setOnClickListener(v -> setColorBackground(color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
    }

    /** setBackground takes a file, so the colour is written to a PNG in the cache first. */
    private void setColorBackground(int color) {
        // The static original photo sets the size, so the colour layer matches it pixel for pixel;
        // with no photo loaded the fallback is a 1080 by 1080 square.
        Bitmap photo = PhotoEditorActivity.orgbitmap;
        Bitmap bitmap = Bitmap.createBitmap(photo != null ? photo.getWidth() : 1080,
                photo != null ? photo.getHeight() : 1080, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The file name is fixed, so each tap overwrites the previous colour file.
        File file = new File(context.getCacheDir(), "Color_background.png");
        // The stream is closed before setBackground reads the file; on a write error the method
        // returns and the background is left unchanged.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Crashlytics.logException(e);
            return;
        }
        activity.setBackground(file.getAbsolutePath());
    }

    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // With an empty back stack or no manager, the back arrow does nothing.
        if (fm != null && fm.getBackStackEntryCount() > 0)
            fm.popBackStack();
    }
}
