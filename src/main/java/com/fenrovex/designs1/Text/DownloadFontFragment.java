package com.fenrovex.designs1.Text;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.designs1.R;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;

/**
 * The font tags of one language ("lang" argument: 1 Arabic, 0 English) that can be downloaded,
 * previewed or bought. The stored tags show at once; then the tags newer than the newest stored
 * one are fetched from the Firestore collection "Fonts", and for every tag of the language its
 * items newer than its newest stored item from "Fonts/<id>/items", and the list is redrawn.
 */
public class DownloadFontFragment extends Fragment {

    private final String TAG = "DownloadFontFragment";
    private Context context;
    private int lang;
    private FontDatabaseAdapter fontDatabaseAdapter;
    private final ArrayList<FontTag> fontTags = new ArrayList<>();
    private FontTagListAdapter fontTagListAdapter;

    public DownloadFontFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.download_font_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        lang = getArguments() != null ? getArguments().getInt("lang") : 0;
        fontDatabaseAdapter = new FontDatabaseAdapter(context);
        RecyclerView recyclerView = view.findViewById(R.id.font_download_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        fontTagListAdapter = new FontTagListAdapter(context, fontTags, getActivity());
        recyclerView.setAdapter(fontTagListAdapter);
        updateFontTags();
        get_all_font_tags();
    }

    /**
     * Runs the queries and the inserts off the main thread; the list is redrawn from the local
     * tables afterwards, also when the fetch failed.
     */
    private void get_all_font_tags() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                    ArrayList<FontTag> tags = new ArrayList<>();
                    for (QueryDocumentSnapshot document : Tasks.await(db.collection("Fonts")
                            .whereGreaterThan("date", fontDatabaseAdapter.get_max_tag_date()).get()))
                        tags.add(document.toObject(FontTag.class));
                    if (tags.size() > 0)
                        fontDatabaseAdapter.insert_tags(tags);
                    for (FontTag tag : fontDatabaseAdapter.get_all_tags(lang)) {
                        ArrayList<FontItem> items = new ArrayList<>();
                        for (QueryDocumentSnapshot document : Tasks.await(db.collection("Fonts/" + tag.getId() + "/items")
                                .whereGreaterThan("date", fontDatabaseAdapter.get_max_item_date_by_tag(tag.getId())).get()))
                            items.add(document.toObject(FontItem.class));
                        if (items.size() > 0)
                            fontDatabaseAdapter.insert_items(items);
                    }
                    return true;
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, "Error getting documents: " + e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                if (!isAdded())
                    return;
                if (!done && fontTags.isEmpty())
                    Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                updateFontTags();
            }
        }.execute();
    }

    private void updateFontTags() {
        fontTags.clear();
        fontTags.addAll(fontDatabaseAdapter.get_all_tags(lang));
        fontTagListAdapter.notifyDataSetChanged();
    }
}
