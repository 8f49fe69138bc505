/*
 * Hosts the text entry screen of the photo editor. It shows an input field set up from its
 * arguments, either blank for a new text or prefilled for editing an existing one, and hands the
 * result to PhotoEditorActivity through addText or updateText when insert is tapped. onViewCreated
 * reads the "Mode", "Text" and "Color" arguments, and in Edit mode it takes the font from the
 * activity's static currentEditFont. The keyboard is forced up when the view is created and hidden
 * on insert, close, pause and destroy.
 */
package com.fenrovex.designs1.Text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

public class TextLayoutFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener{
    PhotoEditorActivity photoEditorActivity;
    /**
     * Static and replaced with a new FontItem on every attach, so the last attached instance
     * decides its value for all readers.
     */
    public static FontItem currentFontItem;
    /**
     * Holds a TextMode value and falls back to New when the fragment has no arguments.
     */
    int textMode = TextMode.New;
    final private String TAG = "TextLayout";

    Context context;
    TextView insert, close;
    public EditText addTextEditText;
    /**
     * Colour handed to the activity with the text: it stays red in New mode and is replaced by the
     * "Color" argument in Edit mode.
     */
    int colorCodeTextView = Color.RED;
    /**
     * Static, so the font set by the most recently created view is shared by every instance; it is
     * passed on to addText or updateText.
     */
    static Typeface currentFont;


    /**
     * Values expected in the int "Mode" argument.
     */
    public class TextMode {
        public static final int New = 0;
        public static final int Edit = 1;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_font_layout, container, false);

        return root;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        currentFontItem = new FontItem(context);
        // The cast requires the host to be a PhotoEditorActivity; any other host throws
        // ClassCastException here.
        photoEditorActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onResume(){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // The field is null until onViewCreated has run, so a resume before that skips the focus
        // request.
        if (addTextEditText != null) {
            addTextEditText.requestFocus();}

        super.onResume();
    }

    @Override
    public void onDestroy(){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (addTextEditText != null) {
                imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        if(getArguments() != null){
            textMode = getArguments().getInt("Mode");
        } else {
            textMode = TextMode.New;
        }

        addTextEditText = (EditText) view.findViewById(R.id.add_text_edit_text);
        addTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);

        // getArguments() cannot be null in this branch, because a null bundle forces New mode
        // above.
        if(textMode == TextMode.Edit) {
            addTextEditText.setText(getArguments().getString("Text"));
            colorCodeTextView = getArguments().getInt("Color");
            addTextEditText.setTextColor(colorCodeTextView);
            currentFont = PhotoEditorActivity.currentEditFont;
            // If applying the stored font throws, the error is logged and the default typeface is
            // used so the field still shows text.
            try {
                addTextEditText.setTypeface(currentFont);
            } catch (Exception e){
                Crashlytics.logException(e);
                addTextEditText.setTypeface(Typeface.DEFAULT);
            }
        } else {
            addTextEditText.setText("");
            // New mode uses the typeface the layout gave the field as the current font, so a new
            // text keeps that face.
            currentFont = addTextEditText.getTypeface();
            addTextEditText.setTextColor(colorCodeTextView);
            try {
                addTextEditText.setTypeface(currentFont);
            } catch (Exception e){
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
        }

        insert = (TextView) view.findViewById(R.id.add_text);
        close = (TextView) view.findViewById(R.id.close_font);

        // Stores 8 in the activity's static ActiveFragment as this screen's marker.
        PhotoEditorActivity.ActiveFragment = 8;

        insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditorActivity activity = (PhotoEditorActivity) context;
                try {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    // The keyboard is hidden before the text goes to the activity, whichever mode
                    // applies.
                    if (imm != null) {
                        if (addTextEditText != null) {
                            imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
                        }
                    }

                    // In New mode empty text adds nothing, but Edit mode passes even empty text to
                    // updateText for currentTextView.
                    if (textMode == TextMode.New) {
                        if (!(addTextEditText.getText().toString().isEmpty())) {
                            activity.addText(addTextEditText.getText().toString(), colorCodeTextView, currentFont);
                            activity.editTextToolsEnable();
                        }
                    } else if (textMode == TextMode.Edit) {
                        // updateText works on the static currentTextView, so the activity must set
                        // that view before this fragment opens in Edit mode.
                        activity.updateText(addTextEditText.getText().toString(), colorCodeTextView, currentFont, PhotoEditorActivity.currentTextView);
                    }
                } catch (Exception e){
                        Crashlytics.logException(e);
                        Log.e("Error", "In addTextDoneTextView click listener" + e.getMessage());
                }

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only hides the keyboard; it does not remove this fragment.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    if (addTextEditText != null) {
                        imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
                    }
                }
            }
        });

        addTextEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null) {
            // SHOW_FORCED toggles the keyboard on right after focus is requested, so typing can
            // start at once; onPause and onDestroy hide it again.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }


    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Hiding here keeps the forced keyboard from staying up over whatever screen replaces this
        // one.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (addTextEditText != null) {
                imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
            }
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {

    }
}
