package com.fenrovex.designs1.Image;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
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
 * Saturation panel: the seek bar (0..200, 100 unchanged) is the saturation of the selected
 * sticker, otherwise of the main image, in percent: 0 is grey, 200 doubles the saturation. While
 * shown, it handles back presses and element removal.
 */
public class ImageSaturationFragment extends Fragment implements OnElementRemoveListener, PhotoEditorActivity.onBackPressedListener {

    static Context context;

    PhotoEditorActivity activity;

    BubbleSeekBar seekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.image_saturation_tool_layout, container, false);
        // Re-registers as the back handler whenever the back stack changes.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (activity != null) {
                    activity.setOnBackPressedListener(ImageSaturationFragment.this);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.setOnBackPressedListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PhotoEditorActivity.photoEditorSDK.setOnElementRemoveListener(this);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoEditorActivity) getActivity()).editImageToolsDisable(1);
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
        activity.confirmTools.setVisibility(View.GONE);
        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(progress / 100f);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                // The saturation applies to the selected sticker, otherwise to the main image
                if (currentSticker != null) {
                    currentSticker.setColorFilter(filter);
                } else if (photoEditorActivity.photoEditImageView != null) {
                    isMainImageEdited = true;
                    photoEditorActivity.photoEditImageView.setColorFilter(filter);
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
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Pops this panel and the tool strip under it, when both are on the back stack.
     */
    private void mainTools() {
        activity.editImageToolsDisable(2);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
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
