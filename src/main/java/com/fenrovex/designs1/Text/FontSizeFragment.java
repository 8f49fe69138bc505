/*
 * Lets the user resize text with a BubbleSeekBar, aimed at the drawable text when
 * PhotoEditorActivity is in drawable-edit mode and otherwise at
 * PhotoEditorActivity.currentTextView. The starting size is read in onAttach and refreshed in
 * onStart and onResume, then used to set the bar's initial progress in onViewCreated. For the text
 * view, progress and scale convert through a factor of 0.015 both ways. For drawable text,
 * progress is used directly as the text size.
 */
package com.fenrovex.designs1.Text;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.xw.repo.BubbleSeekBar;

public class FontSizeFragment extends Fragment {

    BubbleSeekBar seekBar;
    /**
     * Holds either the drawable text's size or the text view's scale, depending on the edit mode
     * when it was last read.
     */
    float FontSize;
    Context context;

    private PhotoEditorActivity activity;

    public FontSizeFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.font_size_layout, container, false);

    }

    @Override
    public void onAttach(Context con) {
        super.onAttach(con);
        context = con;

        if (PhotoEditorActivity.photoEditorActivity != null && PhotoEditorActivity.photoEditorActivity.editDrawableText) {
            FontSize = PhotoEditorActivity.photoEditorActivity.currentDrawableText.getTheTextSize();
        } else if (PhotoEditorActivity.currentTextView != null)
            FontSize = PhotoEditorActivity.currentTextView.currentScale();

    }

    @Override
    public void onStart() {
        // Reads the text view's scale whenever one exists, regardless of edit mode.
        if (PhotoEditorActivity.currentTextView != null) {
            FontSize = PhotoEditorActivity.currentTextView.currentScale();
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        if (PhotoEditorActivity.currentTextView != null) {
            FontSize = PhotoEditorActivity.currentTextView.currentScale();
        }
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
                // Moving the bar applies the size at once, without waiting for the thumb to be
                // released.
                if (PhotoEditorActivity.photoEditorActivity != null && PhotoEditorActivity.photoEditorActivity.editDrawableText) {
                    PhotoEditorActivity.photoEditorActivity.currentDrawableText.editSize(i * 1.0f);
                } else if (PhotoEditorActivity.currentTextView != null) {
                    // Auto-size is turned off first so TextView auto-sizing does not resize the
                    // text after the manual scale is set.
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(PhotoEditorActivity.currentTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE); //disable auto size
                    // Progress maps linearly to scale, e.g. progress 100 gives scale 1.5.
                    PhotoEditorActivity.currentTextView.adjustScale(i * .015f);
                }

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }
        });
        // Sets the bar's starting position from the current size. In drawable mode the size is
        // truncated to an int; otherwise the scale is converted back, e.g. scale 1.2 gives
        // progress 80.
        if (PhotoEditorActivity.photoEditorActivity != null && PhotoEditorActivity.photoEditorActivity.editDrawableText) {
            int progress = (int) PhotoEditorActivity.photoEditorActivity.currentDrawableText.getTheTextSize();
            seekBar.setProgress(progress / 1.0f);
        } else seekBar.setProgress((int) (FontSize / .015f));

        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });


    }

    /**
     * Pops the top back-stack entry when there is one; otherwise it does nothing.
     */
    public void backPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    public void onBackPressed() {
        backPressed();
    }
}
