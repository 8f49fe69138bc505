/*
 * Opening font screen of the editor. The Arabic and English buttons each push a FontTagsFragment
 * into bottom_tools with a Language argument of 1 or 0. The add button opens TextDownloadLayout,
 * and the back arrow pops the fragment back stack. Static fields hold state shared with the font
 * adapters: FontItemListAdapter writes currentFont and currentFontItem, and this class keeps the
 * context, a FontDatabaseAdapter and the text view being edited. On resume the fragment registers
 * as PhotoEditorActivity's back-press listener, so system back also pops the stack.
 */
package com.fenrovex.designs1.Text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

public class FontLanguageFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    /**
     * Sent as the "lang" extra to TextDownloadLayout; nothing in this class reassigns it from 1.
     */
    public static int Language = 1;
    public static Integer id;
    public static TextView addTextEditText;
    /**
     * Static and set in onAttach. onViewCreated, the add button and onDestroy all read it, so they
     * rely on onAttach having run first.
     */
    static Context context;
    static RecyclerView second;
    static FontDatabaseAdapter fontsDatabaseAdapter;
    public static FontItem currentFontItem;
    public static Typeface currentFont;
    RecyclerView first;
    LinearLayout arabicFonts;
    LinearLayout englishFonts;
    LinearLayout add;
    int lang = 1;
    private PhotoEditorActivity activity;

    public FontLanguageFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.font_language_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FontLanguageFragment.context = context;
        // Every attach resets the shared selection to an empty FontItem.
        currentFontItem = new FontItem(context);
        try {
            // If the host is not a PhotoEditorActivity, the cast throws, activity stays null, and
            // onResume skips registering the back listener.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.setOnBackPressedListener(this);
        }

    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard opened for the edited text view before the fragment goes away.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && addTextEditText != null) {
            imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
        }
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // A snapshot of the text view being edited, taken once when the view is created.
        addTextEditText = PhotoEditorActivity.currentTextView;
        fontsDatabaseAdapter = new FontDatabaseAdapter(context);
        second = view.findViewById(R.id.font_second_recycler);
        first = view.findViewById(R.id.font_first_recycler);
        arabicFonts = view.findViewById(R.id.arabic);
        englishFonts = view.findViewById(R.id.english);


        arabicFonts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tags fragment is added on top rather than replacing this one, and is put on
                // the back stack so that backPressed removes it again. commitAllowingStateLoss
                // lets this commit go through even after the activity state is saved.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Fragment fragment = new FontTagsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("Language", 1);
                fragment.setArguments(bundle);
                fragmentTransaction.add(R.id.bottom_tools, fragment, "FontTagsFragment");
                fragmentTransaction.addToBackStack("FontTagsFragment");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        englishFonts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Fragment fragment = new FontTagsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("Language", 0);
                fragment.setArguments(bundle);
                fragmentTransaction.add(R.id.bottom_tools, fragment, "FontTagsFragment");
                fragmentTransaction.addToBackStack("FontTagsFragment");
                fragmentTransaction.commitAllowingStateLoss();

            }
        });


        add = (LinearLayout) view.findViewById(R.id.add_cat);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the keyboard before opening the download screen.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (addTextEditText != null)
                    imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
                Intent i = new Intent(context, TextDownloadLayout.class);
                i.putExtra("lang", Language);
                startActivity(i);
            }
        });

        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Pops the top back-stack entry; with an empty stack it does nothing.
     */
    public void backPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Constants distinguishing adding new text (0) from editing existing text (1).
     */
    public class TextMode {
        public static final int New = 0;
        public static final int Edit = 1;
    }


}
