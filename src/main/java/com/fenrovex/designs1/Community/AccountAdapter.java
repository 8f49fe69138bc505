/*
 * Shows a list of community posts as cells with a thumbnail, a like count and a view count. The
 * constructor copies the given items into the adapter's own list through updateList, and
 * getItemCount and onBindViewHolder read only that copy. Each bind first asks Picasso for the
 * thumbnail from its offline cache and, if that fails, requests it again over the network with a
 * watermark image for failure. A progress bar in the cell stays visible until one of these
 * attempts ends. Tapping a cell opens CommunityItemActivity with the tapped item attached to the
 * intent.
 */
package com.fenrovex.designs1.Community;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {
 private  final String TAG="AccountAdapter";
    /**
     * The adapter's own copy of the items, filled only by updateList, so later changes to the
     * caller's list do not show until updateList is called again.
     */
    ArrayList<CommunityItem> communityItems;
    Context context;
    AppCompatActivity activity;
    LayoutInflater layoutInflater;
    int pad=0;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * The context must be an AppCompatActivity, because the cast below throws ClassCastException
     * for any other Context.
     */
    public AccountAdapter(Context context, ArrayList<CommunityItem> list) {
        mFirebaseAnalytics=FirebaseAnalytics.getInstance(context);
        communityItems = new ArrayList<>();
        updateList(list);
        this.context = context;
        pad = PhotoEditorActivity.convertDiptoPix(10, context);

        this.activity = (AppCompatActivity) context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Clears the list and copies the given items one by one. It does not notify the RecyclerView,
     * and a null list fails at list.size().
     */
    public void updateList(ArrayList<CommunityItem> list)
    {
        communityItems.clear();
        for (int i =0;i<list.size();i++)

        {
            communityItems.add(list.get(i));
        }
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_list_account, parent, false);

        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CommunityItem communityItem = communityItems.get(position);

        // Holders are recycled, so the bitmap is cleared to stop the previous item's thumbnail
        // from showing while the new one loads.
        holder.communityImage.setImageBitmap(null);

            holder.pg.setVisibility(View.VISIBLE);


        // Try the offline cache first, then fall back to the network
        Picasso.get().load(communityItem.getThumbImage()).networkPolicy(NetworkPolicy.OFFLINE).into(holder.communityImage, new Callback() {
            @Override
            public void onSuccess() {
                holder.pg.setVisibility(View.GONE);


            }

            // The cached copy is missing, so the same URL is requested with the default network
            // policy. ic_watermark is shown if that request also fails.
            @Override
            public void onError(Exception e) {


                Picasso.get().load(communityItem.getThumbImage()).error(R.mipmap.ic_watermark).into(holder.communityImage, new Callback() {
                    @Override
                    public void onSuccess() {

                        holder.pg.setVisibility(View.GONE);
                    }

                    // Both outcomes hide the spinner, so it cannot stay visible after a failed
                    // load.
                    @Override
                    public void onError(Exception e) {
                        Log.v("Picasso", "Could not fetch image");
                        holder.pg.setVisibility(View.GONE);

                    }
                });

            }
        });

        // Appending an empty string turns each count into text for the TextView.
        holder.likes.setText(communityItem.getLikes() + "");
        holder.views.setText(communityItem.getViews() + "");
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(context, CommunityItemActivity.class);
                // If CommunityItemActivity is already in the task, the activities above it are
                // cleared and that instance receives the intent.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // putExtra only compiles with an object here if CommunityItem is Serializable or
                // Parcelable.
                myIntent.putExtra("item", communityItem);
                context.startActivity(myIntent);
            }
        });


}


    @Override
    public int getItemCount() {
        return communityItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public static final int spanCount = 8;


    //------------------ViewHolder-----------------//
    public class ViewHolder extends RecyclerView.ViewHolder {
         ImageView communityImage;
        LinearLayout communityItem, communityDetails, communityAwaiting;
        ProgressBar pg;
        TextView likes, views;
        LinearLayout accountInfo, item;

        public ViewHolder(View itemView) {
            super(itemView);
            communityImage = itemView.findViewById(R.id.imageView2);
            communityItem = itemView.findViewById(R.id.communityItem);
            communityDetails = itemView.findViewById(R.id.community_details);
            communityAwaiting = itemView.findViewById(R.id.community_Awaiting);
            pg = itemView.findViewById(R.id.progressBar2);
            accountInfo = itemView.findViewById(R.id.account_info);
            item = itemView.findViewById(R.id.communityItem);
            views = itemView.findViewById(R.id.views);
            likes = itemView.findViewById(R.id.like);

        }
    }









}
