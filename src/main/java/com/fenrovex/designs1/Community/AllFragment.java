/*
 * Shows the community feed as a three-column grid that can load more posts, sorted by time, likes
 * or views. onViewCreated sets up the pull-to-load-more list, Firestore offline persistence, the
 * sort spinner, an analytics event and the interstitial ads. It also builds the one completion
 * listener that every query shares. updateList sends a Firestore query whose order and limit come
 * from sortMode and begin. It runs at the end of onViewCreated, in onResume, on a spinner
 * selection and on load-more. The listener turns each returned document into a CommunityItem,
 * sorts the list on the UI thread by the same key and hands it to CommunityAdapter.
 */
package com.fenrovex.designs1.Community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.UserInformation;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class AllFragment extends Fragment {
    private FirebaseFirestore db;
    /**
     * Sort key, matching the spinner order: 0 is time, 1 is likes, 2 is views. Both the query in
     * updateList and the client-side sort use it.
     */
    private int sortMode = 0;
    private Activity activity;
    /**
     * Set to false after the shared start interstitial is shown, and set back to true by the
     * 60-second timer's onFinish.
     */
    private boolean enableAds = true;
    private CommunityAdapter communityAdapter;
    private PullLoadMoreRecyclerView recyclerView;
    private ArrayList<CommunityItem> communityItems;
    private AdapterView communitySpinner;
    private  Context context;

    private String TAG = "Community";
    private CollectionReference collectionReference;

    /**
     * Shared by every query that updateList sends. Both it and collectionReference are set only in
     * onViewCreated, so updateList must not run before that.
     */
    private OnCompleteListener valueEventListener;


    public AllFragment() {
        db = FirebaseFirestore.getInstance();

    }

    /**
     * Query limit. It starts at 15 and grows by 15 on each load-more, and every load fetches the
     * whole list again from the top. For example, after two load-mores the query asks for 45
     * documents.
     */
    private int begin = 15;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.activity_community_all, container, false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for DatabaseHelper, analytics, the ad and the adapters created in onViewCreated.
        this.context=context;

        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();

    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.community_Recycler);
        // Only load-more is used, and onRefresh does nothing.
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setFooterViewText(getResources().getString(R.string.load_more));
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {


            }

            @Override
            public void onLoadMore() {
                begin = begin + 15;
                updateList();
            }
        });
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        UserInformation userInfo = databaseHelper.getUserInfo();

        // With persistence on, Firestore can return cached documents when the device is offline.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);

        collectionReference = db.collection("Community");
        // Runs for 60000 ms. Ticks every 30000 ms are ignored, and only onFinish matters, where it
        // allows the start ad again.
        CountDownTimer countDownTimer = new CountDownTimer(60000, 30000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                enableAds = true;
            }
        };


        communitySpinner = view.findViewById(R.id.community_spinner);
        ArrayList<String> spinnerList = new ArrayList<>();
        spinnerList.add(getResources().getString(R.string.Recently));
        spinnerList.add(getResources().getString(R.string.Likes));
        spinnerList.add(getResources().getString(R.string.Views));
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(activity, spinnerList);
        communitySpinner.setAdapter(spinnerAdapter);
        communitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used directly as sortMode, so the order of the three
                // strings above must match the cases in updateList and in the listener's sort.
                sortMode = parent.getSelectedItemPosition();
                ((SpinnerAdapter) communitySpinner.getAdapter()).setSelectedItem(sortMode);
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The stored user's id, or ANDROID_ID when no user is saved. It is sent with the "open"
        // analytics event.
        String userId = "";

        if (userInfo != null) {
            userId = userInfo.getUserId();
        } else {
            userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);

        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "open");
            bundle.putString("user", userId);
            analytics.logEvent("Community", bundle);
        }
        // If the shared start ad is loaded and allowed, it is shown, blocked, a new ad is
        // requested and the timer is started. If it is not loaded, a load is requested so it may
        // be ready next time.
        if (MainActivity.mInterstitialAdStart != null) {

            if (MainActivity.mInterstitialAdStart.isLoaded()) {
                if (enableAds) {
                    countDownTimer.cancel();
                    MainActivity.mInterstitialAdStart.show();
                    enableAds = false;
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    MainActivity.mInterstitialAdStart.loadAd(adRequest);
                    countDownTimer.start();

                }

            } else {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                MainActivity.mInterstitialAdStart.loadAd(adRequest);

            }
        }

        InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

        // Three columns: the span lookup below gives Photo items one column and any other type the
        // full row of three.
        recyclerView.setGridLayout(3);

        communityItems = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference();


        //Community Adapter
        communityAdapter = new CommunityAdapter(context, communityItems, recyclerView);
        recyclerView.setAdapter(communityAdapter);
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                switch (communityAdapter.getItemType(position)) {
                    case CommunityItem.Type.Photo:
                        return 1;

                    default:
                        return 3;
                }

            }
        });

        // On success, rebuilds communityItems from scratch. Each field is copied only when the
        // document has it, so missing fields keep CommunityItem's defaults. Views, Likes and Time
        // are cast to Long, which is the type Firestore uses for whole numbers. Every item is
        // typed Photo, so each one fills one grid cell.
        valueEventListener = new OnCompleteListener<Object>() {
            @Override
            public void onComplete(@NonNull Task<Object> task) {
                if (task.isSuccessful()) {
                    communityItems.clear();
                    for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {
                        Log.d(TAG, document.getId() + " => " + document.getData());
                        CommunityItem communityItem = new CommunityItem();

                        communityItem.setId(document.getId());
                        if (document.get("DownloadUrl") != null)
                            communityItem.setDownloadUrl(document.get("DownloadUrl").toString());

                        if (document.get("ThumbImage") != null)
                            communityItem.setThumbImage(document.get("ThumbImage").toString());

                        if (document.get("AccountName") != null)
                            communityItem.setAccountName(document.get("AccountName").toString());

                        if (document.get("AccountEmail") != null)
                            communityItem.setAccountEmail(document.get("AccountEmail").toString());

                        if (document.get("AccountURl") != null)
                            communityItem.setAccountURl(document.get("AccountURl").toString());

                        if (document.get("Views") != null)
                            communityItem.setViews((Long) document.get("Views"));

                        if (document.get("Likes") != null)
                            communityItem.setLikes((Long) document.get("Likes"));

                        if (document.get("Time") != null)
                            communityItem.setTime((Long) document.get("Time"));

                        communityItem.setType(CommunityItem.Type.Photo);
                        communityItems.add(communityItem);

                    }
                    // The list is sorted and handed to the adapter on the UI thread. The sort uses
                    // the same descending key as the query, and an unknown mode falls back to
                    // time.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (sortMode) {
                                case 0:
                                    Collections.sort(communityItems, new CommunityTimeComparator());
                                    break;
                                case 1:
                                    Collections.sort(communityItems, new CommunityLikesComparator());
                                    break;
                                case 2:
                                    Collections.sort(communityItems, new CommunityViewsComparator());
                                    break;
                                default:
                                    Collections.sort(communityItems, new CommunityTimeComparator());
                                    break;
                            }
                            if (communityAdapter != null) {
                                communityAdapter.updateList(communityItems);

                            }
                            // Ends the footer's loading state so load-more can be triggered again.
                            // The error branch below does the same.
                            recyclerView.setPullLoadMoreCompleted();
                        }
                    });

                } else {
                    Log.d(TAG, "Error getting documents: ", task.getException());
                    recyclerView.setPullLoadMoreCompleted();
                }
            }
        };

        updateList();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * The three queries differ only in the field they are ordered by. Each keeps documents with
     * Feature 0 and Control 1, which in Firestore needs a composite index for each ordering. A
     * sortMode outside 0 to 2 sends no query.
     */
    private void updateList() {
        switch (sortMode) {
            case 0:
                collectionReference.whereEqualTo("Feature", 0).whereEqualTo("Control", 1).orderBy("Time", Query.Direction.DESCENDING).limit(begin).get().addOnCompleteListener(valueEventListener);
                break;
            case 1:

                collectionReference.whereEqualTo("Feature", 0).whereEqualTo("Control", 1).orderBy("Likes", Query.Direction.DESCENDING).limit(begin).get().addOnCompleteListener(valueEventListener);

                break;
            case 2:

                collectionReference.whereEqualTo("Feature", 0).whereEqualTo("Control", 1).orderBy("Views", Query.Direction.DESCENDING).limit(begin).get().addOnCompleteListener(valueEventListener);

                break;

        }

    }



    /**
     * Descending by time, comparing the values directly instead of subtracting them, so large
     * values cannot overflow. For example, with item1 at time 100 and item2 at 200, it returns 1
     * and item2 comes first.
     */
    class CommunityTimeComparator implements Comparator<CommunityItem> {
        @Override
        public int compare(CommunityItem communityItem1, CommunityItem communityItem2) {
            long c2 = communityItem2.getTime();
            long c1 = communityItem1.getTime();
            return c2 < c1 ? -1 : c2 == c1 ? 0 : 1;
        }
    }

    /**
     * Same descending pattern, applied to the like count.
     */
    class CommunityLikesComparator implements Comparator<CommunityItem> {
        @Override
        public int compare(CommunityItem communityItem1, CommunityItem communityItem2) {
            long c2 = communityItem2.getLikes();
            long c1 = communityItem1.getLikes();
            return c2 < c1 ? -1 : c2 == c1 ? 0 : 1;
        }
    }

    /**
     * Same descending pattern, applied to the view count.
     */
    class CommunityViewsComparator implements Comparator<CommunityItem> {
        @Override
        public int compare(CommunityItem communityItem1, CommunityItem communityItem2) {
            long c2 = communityItem2.getViews();
            long c1 = communityItem1.getViews();
            return c2 < c1 ? -1 : c2 == c1 ? 0 : 1;
        }
    }
}
