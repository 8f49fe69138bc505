/*
 * Hosts the font download screen: a TabLayout whose positions are language indexes, and a
 * DownloadFontFragment that is replaced in the frame each time a tab is selected. The index goes
 * to the fragment as its "lang" argument and is also stored in FontLanguageFragment.Language. The
 * starting tab comes from the "lang" intent extra. The closed flag, cleared on resume and set on
 * pause and destroy, gates showProgress so the dialog is shown only while the screen is in front.
 */
package com.fenrovex.designs1.Text;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.fenrovex.designs1.R;

public class TextDownloadLayout extends AppCompatActivity   {

    FrameLayout frameLayout;
    ProgressDialog progress;
    boolean closed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView; the bar is then hidden
        // at once.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        setContentView(R.layout.download_fonts_layout);

        frameLayout = findViewById(R.id.recycle_font_download);

        Bundle b = getIntent().getExtras();
        // The extras bundle must be present; the value is used directly as a tab index.
        int lang = b.getInt("lang");



        final TabLayout  tb = findViewById(R.id.tablayout);
        // The start tab is selected before the listener is attached, so no callback fires for it
        // and the first fragment is added explicitly below.
        tb.getTabAt(lang).select();
        tb.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                Fragment fr = new DownloadFontFragment();
                Bundle args = new Bundle();
                args.putInt("lang",tab.getPosition());
                // Shared static so other font screens see which language is now shown.
                FontLanguageFragment.Language = tab.getPosition();
                fr.setArguments(args);
                // Replacing under one tag keeps a single download fragment in the frame;
                // commitAllowingStateLoss lets the change go through after state is saved.
                ft.replace(R.id.recycle_font_download, fr, "fragment1");
                ft.commitAllowingStateLoss();
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment fr = new DownloadFontFragment();
        Bundle args = new Bundle();
        args.putInt("lang",lang);
        fr.setArguments(args);
        ft.replace(R.id.recycle_font_download, fr, "fragment1");
        ft.commitAllowingStateLoss();
        frameLayout.setVisibility(View.VISIBLE);



    }
    @Override
    protected void onDestroy() {

        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        closed = true;
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        if (progress != null && progress.isShowing()) {

            progress.dismiss();
        }

        // closed is true from pause until the next resume. showProgress shows nothing while it is
        // set.
        closed = true;
        super.onPause();
    }
    @Override
    protected void onResume() {
        closed = false;
        super.onResume();
    }

    /**
     * Posts show to the UI thread so background callers can use it; skipped while paused or
     * finishing.
     */
    public void showProgress() {
        if (!isFinishing()) {
            if (!closed && !isFinishing() ) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.show();
                    }
                });
            }
        }
    }

    /**
     * Only dismisses a dialog that exists and is showing; while finishing, onDestroy and onPause
     * handle it.
     */
    public void dismissProgress() {
        if (!isFinishing()) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }
}
