package com.fenrovex.designs1.Image;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.PhotoEditorSDK.OnElementRemoveListener;
import com.fenrovex.designs1.R;
import com.xw.repo.BubbleSeekBar;

import static com.fenrovex.designs1.Activities.PhotoEditorActivity.currentSticker;
import static com.fenrovex.designs1.Activities.PhotoEditorActivity.isMainImageEdited;
import static com.fenrovex.designs1.Activities.PhotoEditorActivity.photoEditorActivity;

/**
 * Brightness panel. While shown, it handles back presses and element removal. The filter is driven
 * by seek bar progress shifted by 250.
 */
public class ImageBrightnessFragment extends Fragment implements OnElementRemoveListener, PhotoEditorActivity.onBackPressedListener {

    static Context context;

    PhotoEditorActivity activity;


    BubbleSeekBar seekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.image_brightness_layout, container, false);
        // Re-registers as the back handler whenever the back stack changes. After a panel above
        // this one pops, back presses reach this fragment again.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (activity != null) {
                    activity.setOnBackPressedListener(ImageBrightnessFragment.this);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host is not a PhotoEditorActivity.
        activity = (PhotoEditorActivity) context;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            // Takes back-press handling again each time the fragment resumes.
            activity.setOnBackPressedListener(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Element removal in the SDK now routes to mainTools().
        PhotoEditorActivity.photoEditorSDK.setOnElementRemoveListener(this);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoEditorActivity) getActivity()).editImageToolsDisable(1);
                // backPressed() then calls editImageToolsDisable(2), so both values are passed, 1
                // first.
                backPressed();

            }
        });

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.editImageToolsDisable(2);
                activity.confirmTools.setVisibility(View.GONE);

                backPressed();
            }
        });
        // The confirm tools stay hidden while this panel is shown.
        activity.confirmTools.setVisibility(View.GONE);
        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Brightness applies to the selected sticker, otherwise to the main image
                if (currentSticker != null) {
                    // The filter is recomputed from the absolute progress on every change, so
                    // slider moves never accumulate.
                    currentSticker.clearColorFilter();
                    // Progress is offset by 250. For example, progress 300 passes 50 and progress
                    // 200 passes -50.
                    currentSticker.setColorFilter(ColorFilterGenerator.brightIt(progress - 250));

                    currentSticker.invalidate();
                } else if (photoEditorActivity.photoEditImageView != null) {


                    // Marks the main image as edited whenever its filter changes.
                    isMainImageEdited = true;
                    photoEditorActivity.photoEditImageView.clearColorFilter();
                    photoEditorActivity.photoEditImageView.setColorFilter(ColorFilterGenerator.brightIt(progress - 250));
                    photoEditorActivity.photoEditImageView.invalidate();
                }

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
    }




    /**
     * Pops one entry, and only if the back stack is not empty.
     */
    public void backPressed() {
        activity.editImageToolsDisable(2);

        FragmentManager fragmentManager = getFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            fragmentManager.popBackStack();

        }
    }

    /**
     * Pops two entries, this panel and the one under it, only when at least two exist. With fewer
     * than two, nothing is popped.
     */
    private void mainTools() {
        activity.editImageToolsDisable(2);

        FragmentManager fragmentManager = getFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 1) {
            fragmentManager.popBackStack();
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onImageRemoveListener() {
        mainTools();

    }

    @Override
    public void onTextRemoveListener() {

        mainTools();
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }
}
