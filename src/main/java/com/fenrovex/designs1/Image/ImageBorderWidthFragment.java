/*
 * Inflates a seek bar panel and attaches a listener whose callbacks are all empty. It then starts
 * the bar at the value of Opacity, which onAttach sets to 255. Moving the bar therefore changes
 * nothing outside the widget.
 */
package com.fenrovex.designs1.Image;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenrovex.designs1.R;
import com.xw.repo.BubbleSeekBar;

public class ImageBorderWidthFragment extends Fragment {

    /**
     * Static, so every instance shares it and each onAttach overwrites it with the latest context.
     */
    static Context context;


    BubbleSeekBar seekBar;


    float Opacity;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.image_saturation_layout, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Set here because onAttach runs before onViewCreated reads it, so the bar always starts
        // at 255.
        Opacity = 255;
    }

    @Override
    public void onStart() {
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
        // Every callback is empty, so progress changes are neither stored nor applied.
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
        // Set after the listener is attached, so any callback this fires reaches the empty
        // listener.
        seekBar.setProgress((int) Opacity);
    }

}
