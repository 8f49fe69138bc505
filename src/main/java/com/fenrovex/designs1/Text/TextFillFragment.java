/*
 * Offers twelve preset swatches, a custom colour picker and an opacity slider, each writing into
 * the selected text view through setColor. A swatch or picked colour resets opacity to 255 and
 * moves the slider to match. Moving the slider rebuilds the view's current colour with a new alpha
 * through adjustAlpha. The starting slider value is the alpha of the view's current colour, read
 * in onAttach and onResume, with 0 for transparent. Back presses, from the arrow or the activity,
 * pop the fragment back stack.
 */
package com.fenrovex.designs1.Text;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.rarepebble.colorpicker.ColorPickerView;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;

/**
 * Edits the background colour and opacity of PhotoEditorActivity.currentTextView (subclasses:
 * another colour of it, through getColor and setColor). While resumed in
 * PhotoEditorActivity, it handles that activity's back presses.
 */
public class TextFillFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener{

    RecyclerView colorRecycler;
    ColorPickerAdapterTool colorPickerAdapter;
    /**
     * Static and rebuilt on every attach, so colours added through the picker last only until the
     * next attach.
     */
    private static ArrayList<Integer> colorPickerColors;
    LinearLayout addColor;
    /**
     * Seed colour for the custom picker; after any choice it holds the last colour applied.
     */
    int colorCodeTextView = Color.RED;
    private BubbleSeekBar seekBar;
    /**
     * Slider value on the 0-255 alpha scale, where 255 is fully opaque.
     */
    private int Opacity = 255;
    /**
     * Set in onAttach; used by the picker dialog and the layout managers.
     */
    static Context context;
    private PhotoEditorActivity activity;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_background_layout, container, false);
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        TextFillFragment.context = context;
        colorPickerColors = new ArrayList<>();

        colorPickerColors.add(context.getResources().getColor(R.color.black));
        colorPickerColors.add(context.getResources().getColor(R.color.blue_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.brown_color_picker));

        colorPickerColors.add(context.getResources().getColor(R.color.green_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.orange_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.red_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.red_orange_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.sky_blue_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.violet_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.white));
        colorPickerColors.add(context.getResources().getColor(R.color.yellow_color_picker));
        colorPickerColors.add(context.getResources().getColor(R.color.yellow_green_color_picker));

        colorPickerAdapter = new ColorPickerAdapterTool(context, colorPickerColors);

        try {
            // Outside PhotoEditorActivity the cast throws and activity stays null, so onResume
            // skips back-press registration.
            activity = (PhotoEditorActivity) getActivity();
        }catch (Exception e)
        {
            Crashlytics.logException(e);
        }
        if (PhotoEditorActivity.currentTextView != null)
        {
            // Example: a background of 0x80FF0000 gives Opacity 128, and a transparent one gives
            // 0.
            int ncolor = getColor(PhotoEditorActivity.currentTextView);
            if (ncolor == Color.TRANSPARENT || ncolor == 0)
            {
                Opacity = 0;
            }else{
                Opacity = getColorAlpha(ncolor);
            }
        }


    }


    @Override
    public void onResume() {
        super.onResume();

        if (activity != null) {
            // Registers again on each resume so the activity routes its back press here.
            activity.setOnBackPressedListener(this);
        }
        if (PhotoEditorActivity.currentTextView != null)
        {
            // Re-reads the alpha in case the colour changed while paused; the slider itself is
            // only moved in onViewCreated and on colour choices.
            int ncolor = getColor(PhotoEditorActivity.currentTextView);

            if (ncolor == Color.TRANSPARENT || ncolor == 0)
            {

                Opacity = 0;

            }else{
                Opacity = getColorAlpha(ncolor);

            }


        }


    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        colorRecycler = view.findViewById(R.id.colorRecycler);
        addColor = view.findViewById(R.id.add_color_text);


        addColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerView picker = new ColorPickerView(getContext());

                picker.setColor(colorCodeTextView);
                picker.showHex(false);
                picker.showPreview(true);

                // The dialog uses the static context and a Holo dialog theme.
                AlertDialog.Builder builder = new AlertDialog.Builder(context,android.R.style.Theme_Holo_Dialog_NoActionBar);
                builder.setTitle(R.string.pick_color)
                        .setView(picker)
                        .setPositiveButton(R.string.txtOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picked colour is applied at full opacity, added to the
                                // swatch list and the adapter re-attached so the new swatch
                                // appears; currentTextView must be set.
                                int color = picker.getColor();
                                setColor(PhotoEditorActivity.currentTextView, color);
                                colorCodeTextView = color;
                                Opacity = 255;

                                seekBar.setProgress(Opacity);

                                colorPickerColors.add(color);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                colorRecycler.setLayoutManager(layoutManager);
                                colorRecycler.setAdapter(colorPickerAdapter);
                            }
                        })
                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

            }
        });

        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapterTool.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                // A swatch tap applies the preset colour opaque and resets the slider to 255.
                setColor(PhotoEditorActivity.currentTextView, colorCode);
                colorCodeTextView = colorCode;
                Opacity = 255;

                seekBar.setProgress(Opacity);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setAdapter(colorPickerAdapter);

        GradientDrawable gradientDrawable = new GradientDrawable();

        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Progress is used as the alpha: at 128 a red background 0xFFFF0000 becomes
                // 0x80FF0000, keeping its red, green and blue.
                if (PhotoEditorActivity.currentTextView != null) {
                    setColor(PhotoEditorActivity.currentTextView, adjustAlpha(getColor(PhotoEditorActivity.currentTextView), progress));
                }
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {


            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }
        });

        // Starts the slider at the alpha read during attach.
        seekBar.setProgress(Opacity);

        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    /** The colour this panel edits: the text's background. */
    int getColor(CustomTextView textView) {
        return textView.getTextEffects().getBackgroundColor();
    }

    void setColor(CustomTextView textView, int color) {
        textView.setBackgroundColor(color);
    }

    /**
     * With an empty back stack nothing happens.
     */
    public void backPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }

    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    @ColorInt
    public  int adjustAlpha(@ColorInt int color, float factor) {
        int alpha = Math.round(factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }
    @ColorInt
    public  int getColorAlpha(@ColorInt int color) {
        return Math.round(Color.alpha(color));
    }


}
