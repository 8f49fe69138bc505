/*
 * Shows the featured community photos in a three-column grid that grows in pages of 15 and can be
 * sorted by time, likes or views. Each load runs a Firestore query on the Community collection for
 * documents whose Feature and Control fields are both 1, ordered by the chosen field and limited
 * to begin rows. The shared completion listener rebuilds communityItems from the result, sorts it
 * again by sortMode and hands it to the adapter on the UI thread. The spinner sets sortMode and
 * load-more raises begin; both reload, as do onViewCreated and onResume. updateList depends on
 * collectionReference and valueEventListener, which onViewCreated creates, and it also logs an
 * analytics open event and may show an interstitial ad.
 */
package com.fenrovex.designs1.Community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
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

public class FeaturedFragment extends Fragment {


    Context context;
    Activity activity;
    FirebaseAnalytics firebaseAnalytics;
    private InterstitialAd mInterstitialAdEnd;
    private ProgressDialog mProgressDialog;
    private AdapterView communitySpinner;
    /**
     * Re-enables ads a minute after one is shown; see its onFinish.
     */
    private CountDownTimer adsTime;
    ProgressBar communityProgress;
    private PullLoadMoreRecyclerView recyclerView;
    CommunityAdapter communityAdapter;
    ArrayList<CommunityItem> communityItems;
    DatabaseReference firebaseDatabase;
    DatabaseReference reference;
    OnCompleteListener valueEventListener;
    int totalItems, scrollOutItems, currentItems;
    boolean isScrolling = false;
    /**
     * Spinner position: 0 by time, 1 by likes, 2 by views, in the same order as sortList. Both
     * updateList and the completion listener switch on it.
     */
    int sortMode = 0;
    boolean isRequisting = false;
    boolean isWaiting = false;
    private String selectedOutputPath = null;
    private boolean enableAds = true;
    private CollectionReference collectionReference;
    private String TAG="Community";
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Row limit of every query. It starts at 15 and grows by 15 on each load-more, so the query
     * always fetches from the top and the list is replaced, not appended.
     */
    int begin=15;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_community_featured, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the database helper, analytics, ads and adapter, which are all created later in
        // onViewCreated.
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {




        recyclerView = view.findViewById(R.id.community_Recycler);
        // Only the load-more footer is used; pull-to-refresh is off, so onRefresh stays empty.
        recyclerView.setPullRefreshEnable(false);

        recyclerView.setFooterViewText(getResources().getString(R.string.load_more));
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Example: the first load asks for 15 rows, the next for 30, then 45, and each
                // result replaces the whole list.
                begin+=15;
                updateList();
            }
        });



        // This local shadows the Firestore field db, which is why the lines below use this.db.
        DatabaseHelper db = new DatabaseHelper(context);

        UserInformation memberInfo = db.getUserInfo();

        // Turns on Firestore's local cache, applied to the shared instance before
        // collectionReference is taken from it.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build();
        this.db.setFirestoreSettings(settings);
        collectionReference = this.db.collection("Community");
        // Runs 60 seconds with a 30-second tick that does nothing; only onFinish matters, turning
        // ads back on.
        adsTime = new CountDownTimer(1000 * 60, 1000 * 30) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                enableAds = true;
            }
        };


        communitySpinner = view.findViewById(R.id.community_spinner);

        ArrayList<String> sortList = new ArrayList<>();
        sortList.add(getResources().getString(R.string.Recently));
        sortList.add(getResources().getString(R.string.Likes));
        sortList.add(getResources().getString(R.string.Views));
        communitySpinner.setAdapter(new SpinnerAdapter(activity, sortList));

        communitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position and passes it to the adapter so its drop-down marks the
                // chosen row, then reloads with the new ordering.
                sortMode = parent.getSelectedItemPosition();
                ((SpinnerAdapter) communitySpinner.getAdapter()).setSelectedItem(sortMode);
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Analytics uses the stored user id when the local database has a user, otherwise the
        // device's Android ID.
        String androidId = memberInfo != null ? memberInfo.getUserId() : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (firebaseAnalytics != null) {

            Bundle eventData = new Bundle();
            eventData.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "open");
            eventData.putString("user", androidId);
            firebaseAnalytics.logEvent("Community", eventData);

        }


        // The start interstitial is shared through MainActivity. When it is loaded and enableAds
        // is true, it is shown, a new one is requested for next time and the 60-second timer
        // starts; until the timer ends, nothing is shown. If the ad is not loaded yet, a load is
        // only requested.
        if (MainActivity.mInterstitialAdStart != null && MainActivity.mInterstitialAdStart.isLoaded()) {
            if (enableAds) {
                adsTime.cancel();
                MainActivity.mInterstitialAdStart.show();
                enableAds = false;
                MainActivity.mInterstitialAdStart.loadAd(new AdRequest.Builder().build());
                adsTime.start();
            }
        } else if (MainActivity.mInterstitialAdStart != null) {
            MainActivity.mInterstitialAdStart.loadAd(new AdRequest.Builder().build());
        }


        mInterstitialAdEnd = new InterstitialAd(context);
        mInterstitialAdEnd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAdEnd.loadAd(new AdRequest.Builder().build());

        // Three columns; the span lookup below returns 3 for a full row, so it depends on this
        // count.
        recyclerView.setGridLayout(3);


        communityItems = new ArrayList<>();
        firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        reference = firebaseDatabase.child("CommunityFeatured");


        communityAdapter = new CommunityAdapter(context, communityItems, recyclerView);
        recyclerView.setAdapter(communityAdapter);

        // The cast relies on setGridLayout having installed a GridLayoutManager.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() { // rows other than items span the full width
            @Override
            public int getSpanSize(int position) {
                // Example: a Photo takes one of the three cells, so three photos fill a row, while
                // any other type takes all 3.
                return communityAdapter.getItemType(position) != CommunityItem.Type.Photo ? 3 : 1;
            }
        });


        // Shared by every query from updateList, so results for all sort modes and page sizes
        // arrive here.
        valueEventListener = new OnCompleteListener<QuerySnapshot>() {


            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // Cleared first because each query returns the first begin rows in full, not
                    // just the new page.
                    communityItems.clear();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        Log.d(TAG, document.getId() + " => " + document.getData());
                        CommunityItem communityItem=document.toObject(CommunityItem.class);
                        // The document id is not one of its fields, so it is set from the
                        // snapshot; the Photo type gives the item a single grid cell.
                        communityItem.setId(document.getId());
                        communityItem.setType(CommunityItem.Type.Photo);
                        communityItems.add(communityItem);


                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Sorts again on the client by the same field the query ordered by,
                            // largest first. Any other mode falls back to time.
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

                            // Ends the footer's loading state so another load-more can start.
                            isRequisting = false;
                            recyclerView.setPullLoadMoreCompleted();
                        }
                    });
                } else {
                    // On failure the list stays as it was and only the footer is reset.
                    Log.d(TAG, "Error getting documents: ", task.getException());
                    recyclerView.setPullLoadMoreCompleted();

                }
            }
        };
        updateList();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment returns to the foreground, with the current sort mode and
        // page size.
        updateList();


    }

    private void updateList() {
        // Each branch filters on Feature == 1 and Control == 1 and orders descending by one field,
        // and its result goes to valueEventListener. Any other sortMode issues no query.
        switch (sortMode) {
            case 0:
                collectionReference.whereEqualTo("Feature",1).whereEqualTo("Control",1).orderBy("Time", Query.Direction.DESCENDING).limit(begin).get().addOnCompleteListener(valueEventListener);
                break;
            case 1:
                collectionReference.whereEqualTo("Feature",1).whereEqualTo("Control",1).orderBy("Likes", Query.Direction.DESCENDING).limit(begin).get().addOnCompleteListener(valueEventListener);
                break;
            case 2:
                collectionReference.whereEqualTo("Feature",1).whereEqualTo("Control",1).orderBy("Views", Query.Direction.DESCENDING).limit(begin).get().addOnCompleteListener(valueEventListener);
                break;
            default:
                break;
        }
    }

    /**
     * Orders by Time, largest first: compare returns 1 when lhs is older, so for times 5 and 9 the
     * item with 9 comes first. Equal times keep their order, since Collections.sort is stable.
     */
    class CommunityTimeComparator implements Comparator<CommunityItem> {
        @Override
        public int compare(CommunityItem lhs, CommunityItem rhs) {
            if (lhs.getTime() < rhs.getTime()) {
                return 1;
            } else if (lhs.getTime() > rhs.getTime()) {
                return -1;
            }
            return 0;

        }
    }

    /**
     * The same descending pattern on likes: an item with 12 likes sorts before one with 3.
     */
    class CommunityLikesComparator implements Comparator<CommunityItem> {
        @Override
        public int compare(CommunityItem lhs, CommunityItem rhs) {
            if (lhs.getLikes() < rhs.getLikes()) {
                return 1;
            } else if (lhs.getLikes() > rhs.getLikes()) {
                return -1;
            }
            return 0;

        }
    }

    /**
     * The same descending pattern on views.
     */
    class CommunityViewsComparator implements Comparator<CommunityItem> {
        @Override
        public int compare(CommunityItem lhs, CommunityItem rhs) {
            if (lhs.getViews() < rhs.getViews()) {
                return 1;
            } else if (lhs.getViews() > rhs.getViews()) {
                return -1;
            }
            return 0;

        }
    }
}
