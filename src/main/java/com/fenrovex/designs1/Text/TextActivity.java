/*
 * Full-screen text entry that either creates a text item or edits one on the photo editor, as
 * chosen by the "Mode" int extra read in onCreate. Edit mode loads the text, colour and the font
 * held in TextToolsFragment.currentEditFont. Edit_DRAW loads only the text, and New starts empty
 * with the field's own typeface. The done and draw buttons first call onBackPressed and then push
 * the text into the static PhotoEditorActivity.photoEditorActivity and photoEditorSDK, so those
 * must be set before this screen opens. The keyboard is shown shortly after each resume and hidden
 * on pause, close and destroy.
 */
package com.fenrovex.designs1.Text;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

public class TextActivity extends AppCompatActivity {

    public EditText addTextEditText;
    /**
     * Static, so the font survives across instances; it is what done hands to addText or
     * updateText.
     */
    static Typeface currentFont;
    /**
     * One of the TextMode codes; decides which branch the done and draw buttons take.
     */
    int textMode = TextMode.New;
    /**
     * Colour passed to addText and updateText; only Edit mode overwrites it from the "Color"
     * extra, so New adds black text even though the field itself shows white.
     */
    int colorCodeTextView = Color.BLACK;
    public static FontItem currentFontItem;
    private String TAG = "TextActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_activity);

        Intent intent = getIntent();
        addTextEditText = findViewById(R.id.add_text_edit_text);
        addTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40f);

        // A missing extra falls back to New, which clears the field.
        textMode = intent.getIntExtra("Mode", TextMode.New);
        addTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        addTextEditText.setTextColor(Color.WHITE);
        if (textMode == TextMode.Edit)
        {
            addTextEditText.setText(intent.getStringExtra("Text"));
            colorCodeTextView = intent.getIntExtra("Color", Color.BLACK);
            // Edit mode hides the draw button, so only done applies the change.
            findViewById(R.id.draw_text).setVisibility(View.GONE);

            // The edit font comes from a static on TextToolsFragment, which must have set it
            // before this activity starts; if applying it throws, the default typeface is used and
            // the error goes to Crashlytics.
            currentFont = TextToolsFragment.currentEditFont;

            try {
                addTextEditText.setTypeface(currentFont);
            }catch (Exception e)
            {
                Crashlytics.logException(e);
                addTextEditText.setTypeface(Typeface.DEFAULT);
            }

            }else if (textMode == TextMode.Edit_DRAW){
            // Edit_DRAW carries only text; colour and font keep their defaults, and done hands the
            // text to currentDrawableText.editText.
            addTextEditText.setText(intent.getStringExtra("Text"));
            findViewById(R.id.draw_text).setVisibility(View.GONE);
            
        }else {
            addTextEditText.setText("");

            // New mode takes the layout's typeface as currentFont, replacing whatever an earlier
            // edit left in the static field.
            currentFont = addTextEditText.getTypeface();
            try {
                addTextEditText.setTypeface(currentFont);
            }catch (Exception e)
            {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed only requests finishing; the handler keeps running, so the
                // keyboard is still hidden afterwards.
                onBackPressed();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null && addTextEditText != null)
                    imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);

            }
        });
         findViewById(R.id.draw_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();


                // New mode draws non-empty text through drawText and reveals the preview button;
                // Edit mode rewrites the selected drawn text if there is one.
                if(textMode == TextMode.New)
                {
                    if (!addTextEditText.getText().toString().isEmpty() )
                    {
                        PhotoEditorActivity.photoEditorActivity.
                                drawText(addTextEditText.getText().toString());
                        PhotoEditorActivity.photoEditorActivity.
                                previewBtn.setVisibility(View.VISIBLE);
                    }
                }
                else if(textMode == TextMode.Edit)
                {
                    if(PhotoEditorActivity.photoEditorActivity.currentDrawableText != null)
                        PhotoEditorActivity.photoEditorActivity.currentDrawableText.editText(addTextEditText.getText().toString());
                }

            }
        });

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Closing comes first; the rest of the handler still runs and applies the text to
                // the editor.
                onBackPressed();

                // Edit_DRAW changes the drawn text in place, and does nothing when no drawn text
                // is selected.
                if(textMode == TextMode.Edit_DRAW)
                {
                    if(PhotoEditorActivity.photoEditorActivity.currentDrawableText != null)
                        PhotoEditorActivity.photoEditorActivity.currentDrawableText.editText(addTextEditText.getText().toString());
                }
                if(textMode == TextMode.New)
                {
                    // Empty input adds nothing; otherwise the text is added with the colour and
                    // font chosen above and the preview button is shown if present.
                    if (!addTextEditText.getText().toString().isEmpty() ) {
                        addText(addTextEditText.getText().toString(), colorCodeTextView,currentFont);
                        if (PhotoEditorActivity.photoEditorActivity.previewBtn != null)
                        {
                            PhotoEditorActivity.photoEditorActivity.previewBtn.setVisibility(View.VISIBLE);
                        }
                    }


                }else if(textMode == TextMode.Edit)
                {
                    // Replaces the text, colour and font of PhotoEditorActivity.currentTextView;
                    // unlike New, empty text is passed through.
                    updateText(addTextEditText.getText().toString(), colorCodeTextView,currentFont,PhotoEditorActivity.currentTextView);
                }



            }
        });

        findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // "Designs" is only the clip label; the content is the field's plain text.
                ClipData clip = ClipData.newPlainText("Designs", addTextEditText.getText().toString());
                clipboard.setPrimaryClip(clip);
            }
        });

        findViewById(R.id.paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Only plain-text clips are accepted, and only their first item; it replaces the
                // field's whole contents.
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData item = clipboard.getPrimaryClip();
                    String textPaste = item.getItemAt(0).getText().toString();
                    addTextEditText.setText(textPaste);
                }
            }
        });
    }

    /**
     * Delegates to the editor SDK; any exception is reported to Crashlytics and logged, so a
     * failed add does not stop the close flow.
     */
    public void addText(String text, int colorCodeTextView, Typeface font) {
        try {
            PhotoEditorActivity.photoEditorSDK.addText(text, colorCodeTextView,font);
        }catch (Exception e)
        {
            Crashlytics.logException(e);
            Log.e("addText", e.getMessage());
        }

    }
    /**
     * Same delegation for an existing view; failures are logged under the same "addText" tag.
     */
    public void updateText(String text, int colorCodeTextView, Typeface font, CustomTextView currentText) {

        try {
            PhotoEditorActivity.photoEditorSDK.updateText(text, colorCodeTextView,font, currentText);
        }catch (Exception e)
        {
            Crashlytics.logException(e);
            Log.e("addText", e.getMessage());
        }


    }
    /**
     * Codes carried by the "Mode" extra and stored in textMode.
     */
    public class TextMode{
        public static final int New = 0;
        public static final int Edit = 1;
        public static final int Edit_DRAW = 2;


    }

    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && addTextEditText != null)
            imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);

        super.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();

        if (addTextEditText != null)
            addTextEditText.requestFocus();
        // The keyboard request is posted 200 ms after requestFocus rather than made at once;
        // SHOW_IMPLICIT lets the input method decline it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(addTextEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && addTextEditText != null)
            imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);

        super.onDestroy();
    }


}
