/*
 * Shows community designs in a RecyclerView as cards with a thumbnail, like and view counts, and
 * places an ad row after each ninth design. updateList copies the caller's items into the
 * adapter's own list, inserts the ad placeholders, refreshes the view and keeps the scroll
 * position. onBindViewHolder switches each recycled row between its ad container and its design
 * card. It also wires a menu that sends a report request through Volley, whose replies go to
 * ReportResponseListener and ReportErrorListener. Tapping a card opens CommunityItemActivity with
 * the whole item passed as an extra.
 */
package com.fenrovex.designs1.Community;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.AnalyticsApplication;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.UserInformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.ViewHolder> {
    public static final int spanCount = 15;
    /**
     * The adapter's own copy of the rows, with ad placeholders mixed in, so a RecyclerView
     * position indexes this list and not the list the caller passed.
     */
    ArrayList<CommunityItem> communityItems;
    Context context;
    /**
     * The constructor casts the context here, so any context that is not an AppCompatActivity
     * throws a ClassCastException.
     */
    AppCompatActivity activity;
    /**
     * One shared ad request, reused by ad rows and replaced after each use in onBindViewHolder.
     */
    AdRequest adRequest;
    private final String TAG = this.getClass().getSimpleName();
    PullLoadMoreRecyclerView recyclerView;
    LayoutInflater layoutInflater;
    /**
     * Layout manager state saved before a refresh and restored after it, so replacing the data
     * does not scroll the list back to the top.
     */
    private Parcelable recyclerViewState;
    private FirebaseAnalytics mFirebaseAnalytics;

    public CommunityAdapter(Context context, ArrayList<CommunityItem> communityItems, PullLoadMoreRecyclerView recyclerView) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The list must exist before updateList runs, because updateList clears it and then adds
        // to it.
        this.communityItems = new ArrayList<>();

        // This runs before the recyclerView field is assigned, so the first fill saves and
        // restores no scroll state.
        updateList(communityItems);
        this.context = context;
        this.activity = (AppCompatActivity) context;
        adRequest = new AdRequest.Builder().build();

        this.recyclerView = recyclerView;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Replaces all rows with the given items and adds an ad placeholder after each ninth one, so
     * callers must pass the full list each time, not just new items.
     */
    public void updateList(ArrayList<CommunityItem> communityItems) {

        if (recyclerView != null) {
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
        this.communityItems.clear();
        for (int i = 0; i < communityItems.size(); i++) {

            this.communityItems.add(communityItems.get(i));
            // an ad slot after every ninth item
            if ((i + 1) % 9 == 0 && i > 3) {
                this.communityItems.add(new CommunityItem(CommunityItem.Type.Ads));

            }

        }

        // Notifies before the restore so the layout manager reapplies the saved position to the
        // new data.
        notifyDataSetChanged();
        if (recyclerViewState != null && recyclerView != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

    }


    /**
     * Out-of-range positions and an empty list report the Ads type rather than throwing.
     */
    public int getItemType(int position) {
        if (communityItems.size() > 0 && communityItems.size() - 1 >= position)
            return communityItems.get(position).getType();
        else
            return CommunityItem.Type.Ads;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses one layout that holds both a design card and an ad container, and binding
        // shows one of them.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_list, parent, false);

        return new ViewHolder(view);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CommunityItem temp = communityItems.get(position);

        // Any type other than Ads is drawn as a design card.
        if (temp.getType() == CommunityItem.Type.Ads) {
            holder.item.setVisibility(View.GONE);
            holder.adsView.setVisibility(View.VISIBLE);
            if (adRequest != null) {
                // A recycled holder whose ad is still loading is left alone, so rebinding does not
                // restart the load.
                if (!holder.adView.isLoading()) {
                    holder.adView.loadAd(adRequest);
                    // A fresh request is built so the next ad row does not reuse the one just
                    // sent.
                    adRequest = new AdRequest.Builder().build();
                }

            } else {
                if (!holder.adView.isLoading()) {
                    holder.adView.loadAd(new AdRequest.Builder().build());
                }

            }
        } else {
            holder.item.setVisibility(View.VISIBLE);
            holder.adsView.setVisibility(View.GONE);
            // The holder may be recycled, so the old bitmap is cleared and the spinner shown until
            // Picasso finishes.
            holder.communityImage.setImageBitmap(null);
            holder.pg.setVisibility(View.VISIBLE);

            Picasso.get().load(temp.getThumbImage()).error(R.mipmap.ic_watermark).into(holder.communityImage, new Callback() {
                @Override
                public void onSuccess() {
                    // Both callbacks hide the spinner, so it disappears whether the image loads or
                    // fails.
                    holder.pg.setVisibility(View.GONE);

                }

                @Override
                public void onError(Exception e) {
                    Log.e("loadImage", e.getMessage() + " error");
                    holder.pg.setVisibility(View.GONE);

                }
            });

            // Concatenating with an empty string turns the long count into text for setText.
            holder.likes.setText("" + temp.getLikes());
            holder.views.setText("" + temp.getViews());
            holder.settings.setOnClickListener(
                    (view) -> {
                        PopupMenu popupMenu = new PopupMenu(context, holder.settings);
                        popupMenu.inflate(R.menu.community_report_menu);
                        popupMenu.setOnMenuItemClickListener(
                                (menuItem) -> {

                                    switch (menuItem.getItemId()) {
                                        case R.id.menu_cancel:

                                            break;
                                        case R.id.report:
                                            // Admin status comes from the email of the last
                                            // signed-in Google account being in this resource
                                            // array; with no signed-in account the user is not an
                                            // admin.
                                            ArrayList<String> admins = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.admins)));


                                            GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(context);
                                            boolean admin = lastAccount != null && admins.contains(lastAccount.getEmail());

                                            // The reporter id is the stored user id when user info
                                            // exists, and the device's ANDROID_ID otherwise.
                                            UserInformation userInformation = new DatabaseHelper(context).getUserInfo();
                                            String user;

                                            if (userInformation != null) {
                                                user = userInformation.getUserId();
                                            } else {
                                                user = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                                            }

                                            String report = "https://functions.example/addReports?user=" + user + "&image=" + temp.getId();
                                            String reportAdmin = "https://functions.example/addReportAdmins?user=" + user + "&image=" + temp.getId();
                                            // Admins go to the admin endpoint and everyone else to
                                            // the normal one, with the same query parameters.
                                            report = admin ? reportAdmin : report;
                                            StringRequest stringRequest = new StringRequest(Request.Method.GET, report,
                                                    new ReportResponseListener(CommunityAdapter.this),
                                                    new ReportErrorListener(CommunityAdapter.this));
                                            // Without a network the report is dropped and no
                                            // message is shown; otherwise the toast comes from the
                                            // listeners.
                                            if (MainActivity.isNetworkAvailable(context))
                                                AnalyticsApplication.getApiManager().addRequest(stringRequest, 16);

                                            break;
                                    }

                                    return false;
                                }

                        );
                        popupMenu.show();

                    }

            );

            holder.item.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {

                            Intent intent = new Intent(context, CommunityItemActivity.class);
                            // This works because CommunityItem is Serializable, and it passes the
                            // item captured when the row was bound.
                            intent.putExtra("item", temp);
                            CommunityAdapter.this.context.startActivity(intent);

                        }
                    }
            );
        }


    }

    @Override
    public int getItemCount() {

        return communityItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes whenever rows or ad slots shift.
        return position;
    }

    /**
     * Holds view lookups for one row, covering both the design card and the ad container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView likes, views;
        ImageView communityImage, settings;
        ProgressBar pg;
        LinearLayout accountInfo, item, adsView;
        AdView adView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            communityImage = itemView.findViewById(R.id.photo_item);
            settings = itemView.findViewById(R.id.settings);
            pg = itemView.findViewById(R.id.loading_progress);
            accountInfo = itemView.findViewById(R.id.account_info);
            item = itemView.findViewById(R.id.communityItem);
            adsView = itemView.findViewById(R.id.adsView);
            adView = itemView.findViewById(R.id.adView1);
            views = itemView.findViewById(R.id.Views);
            likes = itemView.findViewById(R.id.Likes);

        }


    }

}
