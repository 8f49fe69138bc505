/*
 * Shows four filter categories in a horizontal list and routes taps by position: full color and
 * effects both open FiltersTagFragment, main asks the activity to update its filter view, and more
 * opens FilterTagFragment with a back-stack entry. The tapped position is stored in the static
 * mode field, which is the only thing here that tells rows 0 and 1 apart, since both open the same
 * fragment. The context is saved in onAttach and cast to PhotoEditorActivity in onCreateView, so
 * the host must be that activity. The back arrow swaps ToolsFragment into the same container.
 */
package com.fenrovex.designs1.Filters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.Activities.ToolsFragment;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.RecyclerFilterItemClickListener;

public class FilterCategories extends Fragment {
    private View backArrow;
    RecyclerView listView;
    FilterCategoriesAdapter filterCategoriesAdapter;
    Context context;
    String URL = "http://designs.example/API/";
    private FilterDatabaseAdapter databaseAdapter;
    private final String TAG = "FilterAPIAdapter";
    private int ItemNo = 0;
    private boolean updated = false;
    public static Integer id;
    PhotoEditorActivity activity;
    /**
     * Static, so it outlives this fragment and holds the last tapped category position, 0 to 3.
     */
    public static int mode;

    public FilterCategories() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes are not applied from the container.
        View view = inflater.inflate(R.layout.activity_frame_layout, null);
        // context was stored in onAttach, which runs before onCreateView, so it is already set
        // here.
        activity = (PhotoEditorActivity) context;
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {


        filterCategoriesAdapter = new FilterCategoriesAdapter(context);
        listView = view.findViewById(R.id.tag_frame_recyclerView);
        PhotoEditorActivity.ActiveFragment = 1;
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(filterCategoriesAdapter);

        // The reported position follows FilterCategoriesAdapter's order, which the branches below
        // depend on.
        listView.addOnItemTouchListener(new RecyclerFilterItemClickListener(
                context,
                new RecyclerFilterItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Set before branching, so every tap, including one on "main", updates
                        // mode.
                        mode = position;
                        // 0: full color, 1: effects, 2: main filters, 3: more filters
                        if (position == 0 || position == 1) {
                            FragmentManager manager = getFragmentManager();
                            FragmentTransaction ft = manager.beginTransaction();
                            FiltersTagFragment fragment = new FiltersTagFragment();
                            // No addToBackStack here, so Back does not return to the categories;
                            // only position 3 adds a "Filter" entry.
                            ft.replace(R.id.bottom_tools, fragment, "ToolsFragment");
                            ft.commit();
                        } else if (position == 2) {
                            // For "main" this fragment stays in place and the activity updates its
                            // own view.
                            activity.updatePickFilterView();
                        } else if (position == 3) {
                            FragmentManager manager = getFragmentManager();
                            FragmentTransaction ft = manager.beginTransaction();
                            FilterTagFragment fragment = new FilterTagFragment();
                            ft.replace(R.id.bottom_tools, fragment, "ToolsFragment");
                            ft.addToBackStack("Filter");
                            ft.commit();
                        }
                    }
                }));

        backArrow = view.findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ToolsFragment fragment = new ToolsFragment();
                ft.replace(R.id.bottom_tools, fragment, "ToolsFragment");
                // commitAllowingStateLoss lets the swap run even after the activity has saved its
                // state; the change can be lost if that state is restored.
                ft.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
