/*
 * Shows a horizontal strip of text tools and, on a tap, either starts TextActivity to edit the
 * text or stacks a tool panel fragment into R.id.bottom_tools. The target of each tool is read
 * from PhotoEditorActivity's static state: currentTextView for a text view, or currentDrawableText
 * when editDrawableText is set. The context saved in onAttach builds the strip's layout manager,
 * adapter and touch listener, so onViewCreated relies on onAttach having run first. Each panel is
 * added with its own back-stack entry, so popping the back stack removes the newest panel first
 * and leaves the strip underneath.
 */
package com.fenrovex.designs1.Text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.RecyclerFilterItemClickListener;

/**
 * The text tools strip, shown while a text is selected on the canvas. Edit opens TextActivity;
 * the other tools open their panels over it in R.id.bottom_tools.
 */
public class TextToolsFragment extends Fragment {

    /** The font of the text being edited, read by TextActivity in Edit mode. */
    public static Typeface currentEditFont;

    /**
     * Set in onAttach and used for the strip's views and for the Intent that starts TextActivity.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_tools_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Taps reach openTool through a touch listener on the RecyclerView rather than through the
        // adapter; the tapped adapter position is matched against TextToolsAdapter.ToolsID.
        RecyclerView recyclerView = view.findViewById(R.id.text_tools_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new TextToolsAdapter(context));
        recyclerView.addOnItemTouchListener(new RecyclerFilterItemClickListener(context, new RecyclerFilterItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openTool(position);
            }
        }));
        // Pops the top entry of the back stack of the manager that holds this fragment.
        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * A drawable text counts only when editDrawableText is on and currentDrawableText is set; with
     * neither that nor a text view the tap does nothing. When both exist, Edit prefers the
     * drawable text, while the panels still act on the text view.
     */
    private void openTool(int position) {
        PhotoEditorActivity activity = PhotoEditorActivity.photoEditorActivity;
        CustomTextView textView = PhotoEditorActivity.currentTextView;
        boolean drawable = activity.editDrawableText && activity.currentDrawableText != null;
        if (textView == null && !drawable) {
            return;
        }
        if (position == TextToolsAdapter.ToolsID.EDIT_TEXT) {
            // A drawable text is sent with only its mode and string; a text view also sends its
            // colour, and its typeface is handed over through the static currentEditFont fields
            // rather than the intent.
            Intent intent = new Intent(context, TextActivity.class);
            if (drawable) {
                intent.putExtra("Mode", TextActivity.TextMode.Edit_DRAW);
                intent.putExtra("Text", activity.currentDrawableText.getText());
            } else {
                currentEditFont = textView.getTypeface();
                PhotoEditorActivity.currentEditFont = currentEditFont;
                intent.putExtra("Mode", TextActivity.TextMode.Edit);
                intent.putExtra("Text", textView.getText().toString());
                intent.putExtra("Color", textView.getCurrentTextColor());
            }
            startActivity(intent);
        } else if (position == TextToolsAdapter.ToolsID.TEXT_FONT) {
            // Font, size and opacity open for either kind of text, because they are matched before
            // the check for a missing text view below.
            showPanel(new FontLanguageFragment(), "FontLanguageFragment");
        } else if (position == TextToolsAdapter.ToolsID.TEXT_SIZE) {
            showPanel(new FontSizeFragment(), "FontSizeFragment");
        } else if (position == TextToolsAdapter.ToolsID.TEXT_OPACITY) {
            showPanel(new TextOpacity(), "TextOpacity");
        } else if (textView == null) {
            // Fill (the background), colour, width, shadow, stroke and alignment belong to a text
            // view; a drawable text has none of them.
        } else if (position == TextToolsAdapter.ToolsID.TEXT_FILL) {
            showPanel(new TextFillFragment(), "TextFillFragment");
        } else if (position == TextToolsAdapter.ToolsID.TEXT_COLOR) {
            // The colour, shadow and stroke panels are TextFillFragment subclasses that differ
            // only in which colour they read and write.
            showPanel(new TextColorFragment(), "TextColorFragment");
        } else if (position == TextToolsAdapter.ToolsID.TEXT_WIDTH) {
            showPanel(new TextWidthFragment(), "TextWidthFragment");
        } else if (position == TextToolsAdapter.ToolsID.TEXT_SHADOW) {
            showPanel(new TextShadowFragment(), "TextShadowFragment");
        } else if (position == TextToolsAdapter.ToolsID.TEXT_STROKE) {
            showPanel(new TextStrokeFragment(), "TextStrokeFragment");
        } else if (position == TextToolsAdapter.ToolsID.TEXT_ALIGNMENT) {
            showPanel(new TextAlignFragment(), "TextAlignFragment");
        }
    }

    /**
     * Adds over, rather than replaces, what R.id.bottom_tools holds, and uses the tag both for the
     * fragment and for its back-stack entry. It goes through getActivity(), so the fragment must
     * be attached. commitAllowingStateLoss commits even after the activity's state has been saved,
     * and such an addition can be lost if that state is later restored.
     */
    private void showPanel(Fragment fragment, String tag) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.bottom_tools, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }
}
