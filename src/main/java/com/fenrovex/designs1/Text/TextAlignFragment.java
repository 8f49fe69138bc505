package com.fenrovex.designs1.Text;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

/** The Align tool: lines of the text to its start, centre or end. */
public class TextAlignFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.align_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final CustomTextView textView = PhotoEditorActivity.currentTextView;
        int[] buttons = {R.id.align_start, R.id.align_center, R.id.align_end};
        int[] aligns = {View.TEXT_ALIGNMENT_TEXT_START, View.TEXT_ALIGNMENT_CENTER, View.TEXT_ALIGNMENT_TEXT_END};
        // The app declares no RTL support, so a view's text alignment stays that of its gravity:
        // the lines are aligned through the gravity.
        int[] gravities = {Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END};
        for (int i = 0; i < buttons.length; i++) {
            final int align = aligns[i];
            final int gravity = gravities[i] | Gravity.CENTER_VERTICAL;
            view.findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.getTextEffects().setAlign(align);
                    textView.setGravity(gravity);
                }
            });
        }
        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }
}
