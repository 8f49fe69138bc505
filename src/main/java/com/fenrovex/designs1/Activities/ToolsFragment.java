/*
 * Shows a horizontal strip of editing tools inside the photo editor and takes over its back
 * button, asking for a second press before the editor closes. On attach it keeps the context and
 * the host cast to PhotoEditorActivity. onResume and a back-stack listener added in onCreateView
 * both register this fragment as that activity's back handler. onViewCreated fills the list from
 * MainToolsAdapter.
 */
package com.fenrovex.designs1.Activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Adapters.MainToolsAdapter;
import com.fenrovex.designs1.R;

public class ToolsFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {

    private Context context;
    private PhotoEditorActivity activity;
    RecyclerView recyclerView;
    private FragmentManager.OnBackStackChangedListener backStackListener;

    public ToolsFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v =  inflater.inflate(R.layout.tools_fragment_layout, container, false);
        // Every push or pop on the back stack hands the back-handler role back to this fragment.
        // The listener is kept in a field so onDestroyView can remove the same instance.
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (activity != null) {
                    activity.setOnBackPressedListener(ToolsFragment.this);
                }
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
        try {
            // If the host is not a PhotoEditorActivity, the cast throws and the exception is
            // logged. activity then stays null, which the listener and onResume check before using
            // it.
            activity = (PhotoEditorActivity) getActivity();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (activity != null) {
            activity.setOnBackPressedListener(this);
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Added again by the next onCreateView.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstances){
        recyclerView = (RecyclerView) view.findViewById(R.id.tools_fragment_recycler);
        recyclerView.setHasFixedSize(true);
        MainToolsAdapter mainToolsAdapter = new MainToolsAdapter(context);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mainToolsAdapter);
    }

    /**
     * True for two seconds after a first back press; a second press within that window closes the
     * editor.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        //verify action to quit editor
        if (doubleBackToExitPressedOnce){
            activity.finish();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(context, R.string.confirm_close, Toast.LENGTH_SHORT).show();
        // Handler() binds to the calling thread's looper, so the reset runs on the UI thread. For
        // example, presses at 0 s and 1.5 s close the editor, while presses at 0 s and 2.5 s only
        // show the toast twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }
}
