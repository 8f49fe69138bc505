/*
 * Lets the user change the opacity of the selected text with a BubbleSeekBar. Each progress change
 * is applied straight to the target. When the activity's editDrawableText flag is set, the target
 * is currentDrawableText through editAlpha; otherwise it is the alpha channel of the static
 * currentTextView's colour. The bar starts at the target's current alpha, and both the back arrow
 * and the activity's back key pop the fragment back stack.
 */
package com.fenrovex.designs1.Text;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.xw.repo.BubbleSeekBar;

public class TextOpacity extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    private PhotoEditorActivity activity;
    Context context;
    BubbleSeekBar seekBar;
    /**
     * Alpha from 0 to 255; it starts fully opaque and is read again from the target on each
     * resume.
     */
    int Opacity = 255;

    public TextOpacity() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.opacity_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // If the host is not a PhotoEditorActivity, the cast throws and the error is logged,
            // which leaves activity null.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume(){

        if(PhotoEditorActivity.photoEditorActivity.editDrawableText)
            Opacity = PhotoEditorActivity.photoEditorActivity.currentDrawableText.getTextAlpha();
        else
            Opacity = getColorAlpha(PhotoEditorActivity.currentTextView.getTextEffects().getTextColor());
        super.onResume();
        // The listener is registered only when the cast in onAttach succeeded; otherwise back key
        // presses are not routed here.
        if(activity != null)
            activity.setOnBackPressedListener(TextOpacity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        seekBar = (BubbleSeekBar) view.findViewById(R.id.seekBar);

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {




                    // The flag is checked on every change, and progress becomes the alpha
                    // directly: progress 128 on opaque red 0xFFFF0000 gives 0x80FF0000, with red,
                    // green and blue unchanged.
                    if (PhotoEditorActivity.photoEditorActivity.editDrawableText)
                        PhotoEditorActivity.photoEditorActivity.currentDrawableText.editAlpha(progress);
                    else
                        if (PhotoEditorActivity.currentTextView != null)
                            PhotoEditorActivity.currentTextView.setTextColor(adjustAlpha
                                    (PhotoEditorActivity.currentTextView.getCurrentTextColor()
                                            , progress));



            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

        });
        // The bar starts at the target's alpha (onResume, which fills Opacity, runs after this).
        if(PhotoEditorActivity.photoEditorActivity.editDrawableText)
            seekBar.setProgress(PhotoEditorActivity.photoEditorActivity.currentDrawableText.getTextAlpha());
        else

        seekBar.setProgress(getColorAlpha(PhotoEditorActivity.currentTextView.getTextEffects().getTextColor()));

        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });
    }

    /**
     * Replaces only the alpha byte. factor is rounded to an int and recombined with the original
     * red, green and blue; for example, 127.6 applied to 0xFF00FF00 gives alpha 128, which is
     * 0x8000FF00.
     */
    @ColorInt
    public int adjustAlpha(@ColorInt int color, float factor) {
        int alpha = Math.round(factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    @ColorInt
    public int getColorAlpha(@ColorInt int colorInt) {
        // Color.alpha already returns the top byte as an int from 0 to 255, so the rounding leaves
        // it unchanged.
        return Math.round(Color.alpha(colorInt));
    }


    public void backPressed(){
        FragmentManager manager = getFragmentManager();
        // With an empty back stack nothing is popped and the fragment stays visible.
        if (manager.getBackStackEntryCount() > 0) {

            manager.popBackStack();

        }
    }

    @Override
    public void onBackPressed() {
        backPressed();

    }
}
