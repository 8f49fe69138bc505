/*
 * Sets the stroke width in the current text view's TextEffects with the bar from the opacity
 * layout. The bar and the width are scaled by 50 both ways: the bar starts at getStrokeWidth() *
 * 50, and each change stores progress / 50f and invalidates the view so it redraws.
 */
package com.fenrovex.designs1.Text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.xw.repo.BubbleSeekBar;

/**
 * The Width tool: a bar for the width of the letters' strokes (TextEffects strokeWidth, in dp:
 * progress / 50). The letters are drawn that much bolder, or with Stroke on, outlined that wide.
 */
public class TextWidthFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.opacity_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read once; the listener keeps this view even if currentTextView changes later, and a
        // null here throws on the next call.
        final CustomTextView textView = PhotoEditorActivity.currentTextView;
        BubbleSeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.setProgress(textView.getTextEffects().getStrokeWidth() * 50);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Dividing by 50f keeps fractions: progress 25 stores 0.5 and 100 stores 2.0,
                // where integer division would give 0 for 25.
                textView.getTextEffects().setStrokeWidth(progress / 50f);
                // Redraws the text while the bar is dragged, so the new width shows at once.
                textView.invalidate();
            }

            // Only live changes are used; the release and final callbacks do nothing.
            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
            }
        });
        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }
}
