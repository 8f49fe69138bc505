/*
 * A portrait screen without a title bar that lists video tutorials from the local database.
 * onCreate first builds the list from TutorialDatabaseAdapter, then creates a TutorialAPIAdapter
 * with the number of stored items and calls get_tutorials. The activity registers itself through
 * the static setUpdateContent, and each onUpdate callback rereads the database and sets a fresh
 * TutorialItemAdapter. The static mFirebaseAnalytics is shared with TutorialItemAdapter for click
 * events.
 */
package com.fenrovex.designs1.Tutorials;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrovex.designs1.R;

import java.util.ArrayList;

public class VideoTutorialsActivity extends AppCompatActivity implements TutorialAPIAdapter.UpdateContent {
    /**
     * Static so that TutorialItemAdapter's click handler can reach it; it is set in onCreate.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    RecyclerView recyclerView;
    TutorialAPIAdapter tutorialAPIAdapter;
    private TutorialDatabaseAdapter tutorialDatabaseAdapter;
    private View close;
    /**
     * The stored item count, refreshed by each updateTutorialItemView and passed to the
     * TutorialAPIAdapter constructor.
     */
    private int ItemNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_tutorials);
        recyclerView = findViewById(R.id.tutorial_Recycler);
        recyclerView.setHasFixedSize(true);
        TutorialAPIAdapter.setUpdateContent(this);
        // Created before updateTutorialItemView, which reads items through it.
        this.tutorialDatabaseAdapter = new TutorialDatabaseAdapter(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        updateTutorialItemView(this, recyclerView);
        // ItemNo here is the count that updateTutorialItemView has just read from tutorial_item.
        tutorialAPIAdapter = new TutorialAPIAdapter(this, ItemNo);
        this.close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (tutorialAPIAdapter != null) {
            tutorialAPIAdapter.get_tutorials();
        }

    }

    /**
     * Each call builds a new adapter and layout manager from a fresh get_items read, so the list
     * always mirrors the table as it is now.
     */
    private void updateTutorialItemView(Context context, RecyclerView recyclerView) {
        ArrayList<TutorialItem> tutorialItemArrayList = tutorialDatabaseAdapter.get_items();
        ItemNo = tutorialItemArrayList.size();
        TutorialItemAdapter tutorialItemAdapter = new TutorialItemAdapter(context, tutorialItemArrayList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(tutorialItemAdapter);
    }

    @Override
    public void onUpdate() {
        updateTutorialItemView(this, recyclerView);
    }
}
