/*
 * Binds the sticker tag strip of the photo editor and routes taps on a tag. The constructor
 * prepends a synthetic Recent entry, recognized by its url being the literal "url". It also
 * registers the adapter with PaymentManagerActivity so a purchase redraws all rows. Each bind
 * picks the tag name by locale, shows a price badge for unpurchased paid tags, and loads the tag
 * image from a cached file, from the app assets or from the network, saving downloads to the tag's
 * path. A tap opens StickerPreview for a paid tag not yet bought and StickerItemFragment
 * otherwise, in recent mode for the Recent entry.
 */
package com.fenrovex.designs1.Stickers;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.Timestamp;
import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
import com.fenrovex.designs1.PhotoEditorSDK.PhotoEditorSDK;
import com.fenrovex.designs1.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StickerTagAdapter extends RecyclerView.Adapter<StickerTagAdapter.ViewHolder> implements
        PaymentManagerActivity.PurchaseUpdate {
    AppCompatActivity activity;
    Context context;
    ArrayList<StickerTag> stickerTagArrayList;
    /**
     * Set to the current time by onItemClicked on every tap.
     */
    public static long start;
    LayoutInflater layoutInflater;
    StickerTagAdapter stickerTagAdapter;
    StickersDatabaseAdapter stickersDatabaseAdapter;
    String TAG = "StickerTagAdapter";

    /**
     * The passed list is changed in place: the Recent entry is inserted at index 0, shifting every
     * real tag down one position. The context must be an AppCompatActivity, since it is cast for
     * fragment transactions.
     */
    public StickerTagAdapter(Context c, ArrayList<StickerTag> stickerTagArrayList) {

        this.stickerTagArrayList = stickerTagArrayList;
        // After a purchase, onPurchaseUpdate redraws every row so the price badges are checked
        // again.
        PaymentManagerActivity.setPurchaseUpdate(this);
        // Id 0 and url "url" mark the Recent entry; onBindViewHolder and onItemClicked test the
        // url, not the id.
        stickerTagArrayList.add(0, new StickerTag(c, 0, "Recent",
                "مؤخراً", "url", 0, 1,
                new Timestamp(new Date(1)), "url"));
        stickerTagAdapter = this;
        context = c;
        activity = (AppCompatActivity) c;
        layoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        stickersDatabaseAdapter = new StickersDatabaseAdapter(c);
    }

    /**
     * Swaps in the given list as is: no Recent entry is inserted and no change is notified here.
     */
    public void updateList(ArrayList<StickerTag> tags) {
        stickerTagArrayList = tags;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view object
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_tag_list, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout sticker_tag_relative;
        ImageView sticker_tag;
        TextView tg_name, price_textView;
        final ProgressBar st;
        RelativeLayout price;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tg_name = itemView.findViewById(R.id.sticker_tag_name);
            sticker_tag = itemView.findViewById(R.id.sticker_tag);
            st = (ProgressBar) itemView.findViewById(R.id.stHeaderProgress);
            price = itemView.findViewById(R.id.price);
            price_textView = itemView.findViewById(R.id.price_textView);
            sticker_tag_relative = itemView.findViewById(R.id.sticker_tag_relative);
        }
    }

    @Override
    public int getItemCount() {
        return stickerTagArrayList.size();
    }

    /**
     * Copies an asset to an absolute path in 1 KB chunks, creating missing parent folders first.
     * Failures are logged and not rethrown, so the caller checks afterwards whether the
     * destination exists.
     */
    private void copyFile(Context c, String filename, String destination) {
        AssetManager assetManager = c.getAssets();
        InputStream input = null;
        OutputStream output = null;
        try {
            input = assetManager.open(filename);
            File f = new File(destination);
            if (!f.getParentFile().exists())
                f.getParentFile().mkdirs();
            output = new FileOutputStream(destination);

            byte[] buffer = new byte[1024];
            int read = input.read(buffer);
            while (read != -1) {
                output.write(buffer, 0, read);
                read = input.read(buffer);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                Crashlytics.logException(ignored);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final StickerTag temp = stickerTagArrayList.get(position);
        // Clears the picture left by a recycled row so an earlier tag's image does not show while
        // the new one loads.
        holder.sticker_tag.setImageBitmap(null);
        if (stickerTagArrayList.size() > 0) {
            if (Locale.getDefault().getLanguage().equals("ar"))
                holder.tg_name.setText(temp.getAr_name());
            else
                holder.tg_name.setText(temp.getEn_name());
            // The badge shows for a paid tag whose SKU is not purchased, or for any tag with a
            // non-empty unpurchased SKU. For example, paid 1 with a bought SKU hides it, and paid
            // 0 with an unbought SKU shows it.
            if(temp.getPaid() > 0 && !stickersDatabaseAdapter.check_purchase(temp.getSku_id())) {
                holder.price.setVisibility(View.VISIBLE);
            }
            else if(temp.getSku_id() != null &&
                    !temp.getSku_id().isEmpty() && !stickersDatabaseAdapter.check_purchase(temp.getSku_id())) {
                holder.price.setVisibility(View.VISIBLE);
            }
            else {
                holder.price.setVisibility(View.GONE);
            }

            // The st progress bar is shown up front and hidden by each image branch once the image
            // is available; a failed download leaves it visible.
            holder.st.setVisibility(View.VISIBLE);
            if (temp.getUrl().equals("url")) {
                holder.sticker_tag.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_resent));
                if (holder.st != null)
                    holder.st.setVisibility(View.GONE);
            } else if (new File(temp.getPath()).exists()) {

                // Cached image: loaded from disk and scaled to the height convertDiptoPix(200)
                // returns; a width of 0 lets Picasso keep the aspect ratio.
                Picasso.get().load(new File(temp.getPath())).placeholder(R.drawable.loade).
                        resize(0, PhotoEditorActivity.convertDiptoPix(200, context))
                        .into(holder.sticker_tag);
                if (holder.st != null)
                    holder.st.setVisibility(View.GONE);
            } else if (temp.getId() < 0) {
                if (holder.st != null)
                    holder.st.setVisibility(View.GONE);
                copyFile(context, temp.getUrl(), temp.getPath());
                if (new File(temp.getPath()).exists())
                    Picasso.get().load(new File(temp.getPath()))
                            .placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.sticker_tag);
            } else {
                // Remote image: downloaded by url. On success the shown drawable is written to the
                // tag path as a PNG, so later binds take the cached-file branch.
                Picasso.get().load(temp.getUrl()).placeholder(R.drawable.loade).
                        into(holder.sticker_tag, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (holder.st != null)
                                    holder.st.setVisibility(View.GONE);
                                File file = new File(temp.getPath());
                                try {
                                    // Grandparent and parent folders are created before the file.
                                    // Any I/O failure is only logged; the image still shows, but
                                    // no cache file is left.
                                    if (!file.getParentFile().getParentFile().exists()) {
                                        file.getParentFile().getParentFile().mkdirs();
                                    }
                                    if (!file.getParentFile().exists()) {
                                        file.getParentFile().mkdirs();
                                    }
                                    file.createNewFile();
                                    FileOutputStream ostream = new FileOutputStream(file);
                                    PhotoEditorSDK.drawableToBitmap
                                            (holder.sticker_tag.getDrawable()).compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                    ostream.flush();
                                    ostream.close();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    Log.e("Exception", e.getMessage());
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                if (holder.st != null)
                                    holder.st.setVisibility(View.VISIBLE);
                            }
                        });

            }
        }
        // The listener captures the tag bound at this position, and rebinding a recycled row
        // replaces it.
        holder.sticker_tag_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StickerTagAdapter.this.onItemClicked(
                        temp);
            }
        });
    }

    /**
     * The Recent entry opens StickerItemFragment in recent mode and logs an analytics event. A
     * paid tag whose SKU is not purchased opens StickerPreview. Every other tag opens
     * StickerItemFragment in normal mode and sets ActiveFragment to 4.
     */
    public void onItemClicked(StickerTag id) {
        start = System.currentTimeMillis();
        if (id.getUrl().equals("url")) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            Fragment fragment = new StickerItemFragment();
            Bundle args = new Bundle();
            args.putInt("Tag", id.getId());
            args.putBoolean("Resent", true);
            fragment.setArguments(args);
            // Added over the bottom_tools container and put on the back stack so
            // StickerItemFragment.onBackPressed can pop it. commitAllowingStateLoss avoids an
            // exception if the activity state was already saved.
            transaction.add(R.id.bottom_tools, fragment, "StickerItemFragment");
            transaction.addToBackStack("StickerItem");
            transaction.commitAllowingStateLoss();
            // The event is logged only when the editor's analytics instance exists.
            if(PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                Bundle b = new Bundle();
                b.putString("item_category", "Recent");
                PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Sticker", b);
            }
        } else
        if(id.getPaid() > 0 && !stickersDatabaseAdapter.check_purchase(id.getSku_id())) {
            Intent intent = new Intent(context,StickerPreview.class);
            // StickerPreview reads this "Tag" extra as its tag id.
            intent.putExtra("Tag",id.getId());
            context.startActivity(intent);
        }
        else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            Fragment fragment = new StickerItemFragment();
            Bundle args = new Bundle();
            args.putInt("Tag", id.getId());
            args.putBoolean("Resent", false);
            fragment.setArguments(args);
            transaction.add(R.id.bottom_tools, fragment, "StickerItemFragment");
            transaction.addToBackStack("StickerItem");
            transaction.commitAllowingStateLoss();
            PhotoEditorActivity.ActiveFragment = 4;
        }
    }

    @Override
    public void onPurchaseUpdate() {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
