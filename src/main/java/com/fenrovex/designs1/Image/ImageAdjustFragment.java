package com.fenrovex.designs1.Image;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
 * The adjust panels (brightness, hue, saturation, opacity, colour): the seek bar changes the
 * selected sticker, otherwise the main image. While shown, a panel handles back presses and element
 * removal.
 */
public abstract class ImageAdjustFragment extends Fragment implements OnElementRemoveListener, PhotoEditorActivity.onBackPressedListener {

    static Context context;

    PhotoEditorActivity activity;

    BubbleSeekBar seekBar;

    /** Added with the view and removed with it, so a popped panel stops taking back presses. */
    FragmentManager.OnBackStackChangedListener backStackListener;

    /** The panel's layout: a seek bar with the panel's range, close and done. */
    abstract int layout();

    /** Changes the image as the seek bar's value says. */
    abstract void apply(ImageView target, int progress);

    /** Where the bar starts for this image, or -1 to keep the layout's start. */
    int startProgress(ImageView target) {
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(layout(), container, false);
        // Re-registers as the back handler whenever the back stack changes.
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (activity != null) {
                    activity.setOnBackPressedListener(ImageAdjustFragment.this);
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
    public void onDestroyView() {
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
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
        // A bar that starts at the current value is set before the listener, so nothing changes.
        int start = startProgress(currentSticker != null ? currentSticker : photoEditorActivity.photoEditImageView);
        if (start >= 0)
            seekBar.setProgress(start);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // The change applies to the selected sticker, otherwise to the main image
                if (currentSticker != null) {
                    apply(currentSticker, progress);
                } else if (photoEditorActivity.photoEditImageView != null) {
                    isMainImageEdited = true;
                    apply(photoEditorActivity.photoEditImageView, progress);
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
