/*
 * Fills a RecyclerView with a home list built from one shared row layout. The list mixes six fixed
 * shortcut tiles, community entries and banner ad rows. updateList flattens the caller's items
 * into communityItems, inserts ad markers and a trailing community tile, then refreshes the view
 * while keeping its scroll position. onBindViewHolder shows or hides parts of each row by item
 * type and sets a click handler. Shortcut tiles report an activityType code through the static
 * OpenMainOptions listener, and other non-ad entries open CommunityItemActivity.
 */
package com.fenrovex.designs1.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Camera;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrovex.designs1.Backgrounds.BackgroundActivity;
import com.fenrovex.designs1.Community.CommunityItem;
import com.fenrovex.designs1.Community.CommunityItemActivity;
import com.fenrovex.designs1.Community.CommunityTabView;
import com.fenrovex.designs1.GalleryUtils;
import com.fenrovex.designs1.PreviousDesigns.PreviousDesignsActivity;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainActivityAdapter extends RecyclerView.Adapter<MainActivityAdapter.ViewHolder> {
    private final String TAG = "MainActivityAdapter";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Layout-manager state saved just before the list is rebuilt and restored right after, so a
     * refresh does not jump the scroll position; it stays null until updateList runs with a
     * RecyclerView set.
     */
    private Parcelable recyclerViewState;
    /**
     * Static, so one listener is shared by every adapter instance; while it is null, taps on
     * shortcut tiles do nothing.
     */
    public static OpenMainOptions openMainOptions;
    Context context;
    AppCompatActivity activity;
    /**
     * The flattened list that adapter positions index into, with ad markers and the trailing tile
     * included.
     */
    ArrayList<CommunityItemMain> communityItems;
    RecyclerView recyclerView;
    boolean hadItems = true;
    AdRequest adRequest;
    /**
     * Number of list entries between ad rows; shortcut tiles count toward it too.
     */
    public final static int adInterval = 20;
    LayoutInflater layoutInflater;

    /**
     * The context is cast to AppCompatActivity, so any other kind of Context throws
     * ClassCastException. updateList runs before recyclerView is assigned, so the first build
     * saves and restores no scroll state.
     */
    public MainActivityAdapter(Context context, ArrayList<CommunityItemMain> items, RecyclerView recyclerView) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        communityItems = new ArrayList<>();
        this.context = context;
        activity = (AppCompatActivity) context;
        updateList(items);
        adRequest = new AdRequest.Builder().build();
        this.recyclerView = recyclerView;
        layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Rebuilds communityItems from items, which is modified in place because the six shortcut
     * tiles are inserted at its front. Ads are counted over the combined list. Example: 30
     * incoming items give 36 entries, then an ad after the 20th, then the trailing community tile,
     * for 38 rows. An empty list gives 6 rows with no ad and no trailing tile.
     */
    public void updateList(ArrayList<CommunityItemMain> items) {
        if (recyclerView != null) {
            this.recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
        // `hadItems` ends up true when the incoming list had items before the shortcuts were added,
        // and that is what triggers the trailing community entry below.
        this.hadItems = items.size() != 0;
        communityItems.clear();
        // Each shortcut carries a marker object, and the click handler compares only its runtime
        // class to choose an activityType code.
        items.add(0, new CommunityItemMain(CommunityItem.Type.MainIcon, R.drawable.ic_camera_image, context.getResources().getString(R.string.choose_from_camera), new Camera()));
        items.add(1, new CommunityItemMain(CommunityItem.Type.MainIcon, R.drawable.ic_gallery, context.getResources().getString(R.string.choose_from_gallery), new GalleryUtils()));
        items.add(2, new CommunityItemMain(CommunityItem.Type.MainIcon, R.drawable.ic_background_image, context.getResources().getString(R.string.choose_background), new BackgroundActivity()));
        items.add(3, new CommunityItemMain(CommunityItem.Type.MainIcon, R.drawable.previous_designs, context.getResources().getString(R.string.previousDesigns), new PreviousDesignsActivity()));
        items.add(4, new CommunityItemMain(CommunityItem.Type.MainIcon, R.drawable.old_app_icons, context.getResources().getString(R.string.old_app), new OutOfMemoryError()));
        items.add(5, new CommunityItemMain(CommunityItem.Type.MainIcon, R.mipmap.ic_account_gallery, context.getResources().getString(R.string.community), new CommunityTabView()));
        int current = 0;
        for (int i = 0; i < items.size(); i++) {
            communityItems.add(items.get(i));
            // current is the number of entries copied so far, not counting ads, so an ad follows
            // entries 20, 40 and so on.
            current = i + 1;
            // insert an ad item after every adInterval entries
            if (current % adInterval == 0) {
                communityItems.add(new CommunityItemMain(CommunityItem.Type.Ads));
            }
        }
        if (hadItems) {
            communityItems.add(new CommunityItemMain(CommunityItem.Type.MainIcon, R.mipmap.ic_account_gallery, context.getResources().getString(R.string.community), new CommunityTabView()));
        }
        // Data is refreshed before the saved state is restored, so the restore applies to the new
        // rows.
        notifyDataSetChanged();
        if (recyclerViewState != null && recyclerView != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    /**
     * Returns the type stored on the entry. This is not the getItemViewType override, so the
     * adapter reports a single view type and every row is inflated from the same layout.
     */
    public int getItemType(int position) {
        // Depending on the position, return the appropriate view type.
        return communityItems.get(position).getType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout holds both the ad container and the item container; binding decides which of
        // them is visible.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_list_main, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ViewHolder holderFinal = holder;
        CommunityItemMain temp = communityItems.get(position);
        // Holders are recycled, so views a previous binding showed are hidden and the old image
        // cleared before this entry's type decides what appears.
        holderFinal.community_item_type.setVisibility(View.GONE);
        holderFinal.community_item_type_background.setVisibility(View.GONE);
        holderFinal.mainImage.setVisibility(View.GONE);
        holderFinal.communityImage.setImageDrawable(null);
        if (temp.getType() == CommunityItem.Type.Ads) {
            holderFinal.mainImage.setVisibility(View.GONE);
            holderFinal.communityImage.setVisibility(View.GONE);
            holderFinal.item.setVisibility(View.GONE);
            holderFinal.adsView.setVisibility(View.VISIBLE);
            // The prepared request is used for one load and then replaced with a fresh one. The
            // isLoading check skips rows whose ad is still being fetched.
            if (adRequest != null) {
                if (!holderFinal.adView.isLoading()) {
                    holderFinal.adView.loadAd(adRequest);
                    adRequest = new AdRequest.Builder().build();
                }
            } else {
                if (!holderFinal.adView.isLoading()) {
                    holderFinal.adView.loadAd(new AdRequest.Builder().build());
                }
            }
        } else {
            if (temp.getType() == CommunityItem.Type.Photo) {
                holderFinal.item.setVisibility(View.VISIBLE);
                holderFinal.adsView.setVisibility(View.GONE);
                holderFinal.mainImage.setVisibility(View.GONE);
                holderFinal.communityImage.setVisibility(View.VISIBLE);
                holderFinal.pg.setVisibility(View.VISIBLE);
                // The progress bar stays visible until Picasso reports success or failure. On
                // failure the watermark image replaces the thumbnail.
                Picasso.get().load(temp.getThumbImage()).into(holderFinal.communityImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        holderFinal.pg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e("loadImage", e.getMessage() + " error");
                        holderFinal.pg.setVisibility(View.GONE);
                        if (temp.getType() == CommunityItem.Type.Photo) {
                            holderFinal.communityImage.setImageResource(R.mipmap.ic_watermark);
                            holderFinal.communityImage.invalidate();
                        }
                    }
                });
            } else if (temp.getType() == CommunityItem.Type.MainIcon) {
                holderFinal.item.setVisibility(View.VISIBLE);
                holderFinal.adsView.setVisibility(View.GONE);
                holderFinal.community_item_type_background.setVisibility(View.VISIBLE);
                holderFinal.pg.setVisibility(View.GONE);
                holderFinal.mainImage.setVisibility(View.VISIBLE);
                holderFinal.communityImage.setVisibility(View.GONE);
                holderFinal.community_item_type.setVisibility(View.VISIBLE);
                // For shortcut tiles, getId() supplies the label and getResource() the drawable
                // given in updateList.
                holderFinal.community_item_type.setText(temp.getId());
                holderFinal.mainImage.setImageResource(temp.getResource());
                holderFinal.mainImage.invalidate();
            }
        }


        // A new listener replaces the old one on each bind and captures this entry. Ad rows get it
        // too, but their item container is hidden and the handler ignores the Ads type.
        holderFinal.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (temp.getType() == CommunityItem.Type.MainIcon) {
                    //camera
                    if (temp.getClassObject().getClass() == Camera.class) {
                        if (openMainOptions != null) {
                            openMainOptions.openActivity(activityType.Camera);
                        }
                    }
                    //gallery
                    else if (temp.getClassObject().getClass() == GalleryUtils.class) {
                        if (openMainOptions != null) {
                            openMainOptions.openActivity(activityType.Gallery);
                        }
                    }
                    //old activity
                    else if (temp.getClassObject().getClass() == OutOfMemoryError.class) {
                        if (openMainOptions != null) {
                            openMainOptions.openActivity(activityType.OldActivity);
                        }
                    }
                    //background
                    else if (temp.getClassObject().getClass() == BackgroundActivity.class) {
                        if (openMainOptions != null) {
                            openMainOptions.openActivity(activityType.BackgroundActivity);
                        }
                    }
                    //previous
                    else if (temp.getClassObject().getClass() == PreviousDesignsActivity.class) {
                        if (openMainOptions != null) {
                            openMainOptions.openActivity(activityType.PreviousActivity);
                        }
                    }
                    //community
                    else if (temp.getClassObject().getClass() == CommunityTabView.class) {
                        if (openMainOptions != null) {
                            openMainOptions.openActivity(activityType.CommunityActivity);
                        }
                    }
                } else if (temp.getType() != CommunityItem.Type.Ads) {
                    // Any remaining non-ad type, such as Photo, opens the detail screen with the
                    // entry passed as the extra "item".
                    Intent i = new Intent(context, CommunityItemActivity.class);
                    i.putExtra("item", temp);
                    context.startActivity(i);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return communityItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever entries shift.
        return position;
    }


    /**
     * Codes passed to OpenMainOptions.openActivity. The numbers do not follow the order of the
     * tiles, so the receiver must switch on these constants rather than on list position.
     */
    public static interface activityType {
        int Camera = 0;
        int Gallery = 1;
        int OldActivity = 5;
        int BackgroundActivity = 2;
        int PreviousActivity = 4;
        int CommunityActivity = 3;
    }

    /**
     * Implemented by the host to open the screen that matches an activityType code.
     */
    public interface OpenMainOptions {
        void openActivity(int theActivity);
    }


    /**
     * Holds the views of community_list_main, looked up once per holder so that binding does not
     * search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView communityImage, mainImage;
        ProgressBar pg;
        LinearLayout item;
        AdView adView;
        LinearLayout adsView, community_item_type_background;
        TextView community_item_type;

        public ViewHolder(View itemView) {
            super(itemView);
            communityImage = (ImageView) itemView.findViewById(R.id.communityImage);
            mainImage = (ImageView) itemView.findViewById(R.id.mainImage);
            pg = (ProgressBar) itemView.findViewById(R.id.progressBar);
            item = (LinearLayout) itemView.findViewById(R.id.communityItem);
            adsView = (LinearLayout) itemView.findViewById(R.id.adsView);
            adView = (AdView) itemView.findViewById(R.id.adView);
            community_item_type_background = itemView.findViewById(R.id.community_item_type_background);
            community_item_type = itemView.findViewById(R.id.community_item_type);
        }
    }

}
