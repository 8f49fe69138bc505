/*
 * Inflates a seek bar panel with an empty listener and starts the bar from Opacity, which is 255
 * whenever the view is built. Two color helpers sit alongside. One rebuilds a color with a new,
 * rounded alpha, and the other reads a color's alpha.
 */
package com.fenrovex.designs1.Image;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenrovex.designs1.R;
import com.xw.repo.BubbleSeekBar;

public class ImageCornerFragment extends Fragment {

    /**
     * Static and shared by every instance; each onAttach overwrites it.
     */
    static Context context;


    BubbleSeekBar seekBar;


    float Opacity;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.image_color_layout, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Opacity = 255;
    }

    @Override
    public void onStart() {
        // Set to 255 again before each start; nothing else in this class changes it.
        Opacity = 255;
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        seekBar = view.findViewById(R.id.seekBar);
        // The listener has no body, so moving the bar neither updates Opacity nor calls the
        // helpers below.
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
        seekBar.setProgress((int) Opacity);
    }

    @ColorInt
    public int adjustAlpha(@ColorInt int color, float alpha) {
        int alpha1 = Math.round(alpha);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha1, red, green, blue);
    }

    @ColorInt
    public int getColorAlpha(@ColorInt int color) {
        int alpha = Color.alpha(color);
        return Math.round(alpha);
    }

}
