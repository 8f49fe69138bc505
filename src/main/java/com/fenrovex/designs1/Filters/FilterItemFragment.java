/*
 * Lists the filters of one tag, or the recently used filters when the "Recent" argument is set.
 * The arguments are read in onViewCreated and passed to FiltersAPIAdapter, which fills the
 * RecyclerView. The fragment makes itself PhotoEditorActivity's back handler on resume and after
 * every back stack change, and its back action pops the fragment back stack.
 */
package com.fenrovex.designs1.Filters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

public class FilterItemFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    /**
     * These static fields are overwritten each time onViewCreated runs, so they hold the values of
     * the most recently created instance.
     */
    public static Integer id;
    public static double paid;
    public static String sku_id;
    FiltersAPIAdapter filterApiAdapter;
    Context context;
    RecyclerView recyclerView;
    private Intent intent;
    private View backArrow;
    private FragmentActivity fragmentActivity;
    private boolean recent;
    private PhotoEditorActivity activity;
    private FragmentManager.OnBackStackChangedListener backStackListener;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.activity_frame_img, container, false);
        // Whenever the back stack changes, this fragment is registered again as the back handler,
        // so it takes back presses again after a fragment above it is popped. The listener is
        // removed with the view.
        getFragmentManager().addOnBackStackChangedListener(backStackListener = getListener());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // If the host is not a PhotoEditorActivity, the cast throws and is logged. The
            // activity then stays null and the fragment never registers as back handler.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The context was stored in onAttach, which always runs before the view is created.
        filterApiAdapter = new FiltersAPIAdapter(context);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_image);

        FilterDatabaseAdapter filterDatabaseAdapter = new FilterDatabaseAdapter(context);
        Bundle bundle = getArguments();
        // Without arguments the fragment falls back to tag 0, not recent, paid 0 and an empty sku.
        if (bundle != null) {
            id = bundle.getInt("Tag");
            recent = bundle.getBoolean("Recent");
            paid = bundle.getDouble("Paid");
            sku_id = bundle.getString("Sku_id");
        } else {
            id = 0;
            recent = false;
            paid = 0;
            sku_id = "";

        }
        if (recent) {
            // Recent items come straight from the local database and are bound at once; the other
            // branch asks the adapter to fetch the tag's filters using the paid value and sku.
            filterApiAdapter.updateFilterItemView(context, filterDatabaseAdapter.get_resent_items(), recyclerView, 0, "");
        } else {
            filterApiAdapter.get_filter_by_tag(recyclerView, id, paid, sku_id);
        }

        backArrow = view.findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            // Registering again on every resume takes back presses back from any other listener
            // set while this fragment was paused.
            activity.setOnBackPressedListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (activity != null)
                    activity.setOnBackPressedListener(FilterItemFragment.this);
            }
        };
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // With an empty back stack the press is ignored rather than passed to the activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }

    }

}
