package com.fenrovex.designs1.Text;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.R;

/**
 * The fonts of one language that can be used now (bundled and downloaded), grouped by tag. The
 * "Language" argument is 1 for Arabic and 0 for English; tapping a font applies it to the text.
 * A downloaded font file whose md5 does not match is left out.
 */
public class FontTagsFragment extends Fragment {

    private Context context;

    public FontTagsFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.font_tags_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int language = getArguments() != null ? getArguments().getInt("Language", 1) : 1;
        RecyclerView recyclerView = view.findViewById(R.id.font_tags_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        FontDatabaseAdapter fontDatabaseAdapter = new FontDatabaseAdapter(context);
        // get_items_for_download deletes the font files whose md5 does not match, so such a font
        // is not listed (and cannot be applied) until its tag is downloaded again.
        for (FontTag tag : fontDatabaseAdapter.get_all_tags(language))
            fontDatabaseAdapter.get_items_for_download(tag.getId());
        recyclerView.setAdapter(new FontItemListAdapter(context, fontDatabaseAdapter.get_downloaded_items(language), language));

        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                }
            }
        });
    }
}
