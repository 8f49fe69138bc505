/*
 * Builds the navigation drawer's entries from app resources and renders each one as a row.
 * Clicking a row opens the matching screen and logs a "Navigation" analytics event. The
 * constructor fills the list once, in a fixed order, and appends the share entry only when the
 * remote config value "enable_share" reads true. getView binds a row and attaches a listener that
 * picks its action by comparing the entry's title with the localized strings. The share entry
 * builds a short dynamic link asynchronously and opens the system share sheet once the link
 * arrives.
 */
package com.fenrovex.designs1.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.fenrovex.designs1.Activities.ContactUs;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
import com.fenrovex.designs1.Community.CommunityControl;
import com.fenrovex.designs1.DatabaseHelper;
import com.fenrovex.designs1.FileManagment.FileManagement;
import com.fenrovex.designs1.R;
import com.fenrovex.designs1.Tutorials.VideoTutorialsActivity;
import com.fenrovex.designs1.UserInformation;

import java.util.ArrayList;

/**
 * Navigation drawer Adapter.
 *
 * Responsible for the behavior of items in the navigation drawer.
 * Inner class representing the Navigation item.
 */

public class NavigationAdapter extends BaseAdapter {
    Context context;
    /**
     * Entries in display order; getItem and getView index this list directly by position, so it
     * holds five entries, or six when sharing is enabled.
     */
    ArrayList<navItem> navItemArrayList;
    /**
     * Set in the constructor; every click branch checks it for null before logging.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public NavigationAdapter(final Context context) {
        this.context = context;
        // RemoteConfig data:
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // No fetch happens here, so the getBoolean call below reads only values already activated,
        // or the library default of false when none exist.
        remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build());


        // The drawer order is account, buy, file management, tutorials, contact us, then share if
        // enabled. Each entry carries an icon, a title and a subtitle line.
        navItemArrayList = new ArrayList<>();
        navItemArrayList.add(new navItem(context.getResources().getDrawable(R.mipmap.ic_account_gallery_red), context.getResources().getString(R.string.account), context.getResources().getString(R.string.pref_description_account)));
        navItemArrayList.add(new navItem(context.getResources().getDrawable(R.drawable.money_red), context.getResources().getString(R.string.buy), context.getResources().getString(R.string.pref_description_buy)));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        navItemArrayList.add(new navItem(context.getResources().getDrawable(R.drawable.ic_report_red), context.getResources().getString(R.string.FileManagement), context.getResources().getString(R.string.pref_description_file_management)));
        navItemArrayList.add(new navItem(context.getResources().getDrawable(R.drawable.ic_tutorials), context.getResources().getString(R.string.tutorial), context.getResources().getString(R.string.pref_tutorial)));
        navItemArrayList.add(new navItem(context.getResources().getDrawable(R.drawable.ic_contact_us), context.getResources().getString(R.string.contact_us), context.getResources().getString(R.string.pref_contact_us)));

        // Add sharing item if enabled from remote config
        if (remoteConfig.getBoolean("enable_share"))
            navItemArrayList.add(new navItem(context.getResources().getDrawable(R.drawable.ic_share_nav), context.getResources().getString(R.string.share), context.getResources().getString(R.string.pref_share)));
    }

    @Override
    public int getCount() {
        return navItemArrayList.size();
    }

    @Override
    public Object getItem(int position) {

        return navItemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated only when the list passes null.
        // Child views are looked up on every bind because no holder is cached.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_nav_list_item, parent, false);

        ImageView nav_icon = (ImageView) convertView.findViewById(R.id.nav_icon);
        TextView nav_name = (TextView) convertView.findViewById(R.id.nav_name);
        TextView nav_pref = (TextView) convertView.findViewById(R.id.nav_pref);

        // Final so the listener created below acts on this position's entry.
        final navItem temp = navItemArrayList.get(position);

        nav_icon.setImageDrawable(temp.getIcon());
        nav_name.setText(temp.getName());
        nav_pref.setText(temp.getPref());

        // Each bind replaces the listener, so a recycled row always acts for the entry it
        // currently shows rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by comparing the shown title with the same string resources
                // the constructor used. The titles must therefore stay distinct; if two resources
                // had equal text, the first matching branch would win. For example, tapping
                // position 1 shows the buy title, so it matches here and opens the payment screen.
                if (temp.getName().equals(context.getResources().getString(R.string.buy))){
                    context.startActivity(new Intent(context, PaymentManagerActivity.class));
                    if (mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        // The analytics item name is a fixed English label, so events group the
                        // same way in every locale.
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Buy");
                        mFirebaseAnalytics.logEvent("Navigation", bundle);
                    }
                }

                else if(temp.getName().equals(context.getResources().getString(R.string.account))) {
                    context.startActivity(new Intent(context, CommunityControl.class));
                    if (mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Account");
                        mFirebaseAnalytics.logEvent("Navigation", bundle);
                    }
                }

                else if (temp.getName().equals(context.getResources().getString(R.string.FileManagement))){
                    context.startActivity(new Intent(context, FileManagement.class));
                    if (mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "File Management");
                        mFirebaseAnalytics.logEvent("Navigation", bundle);
                    }
                }

                else if (temp.getName().equals(context.getResources().getString(R.string.tutorial))){
                    context.startActivity(new Intent(context, VideoTutorialsActivity.class));
                    if (mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tutorials");
                        mFirebaseAnalytics.logEvent("Navigation", bundle);
                    }
                }
                else if (temp.getName().equals(context.getResources().getString(R.string.contact_us))){
                    context.startActivity(new Intent(context, ContactUs.class));
                    if (mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Contact Us");
                        mFirebaseAnalytics.logEvent("Navigation", bundle);
                    }
                }
                else if (temp.getName().equals(context.getResources().getString(R.string.share))){
                    // The share event is logged before the link is requested, so it is recorded
                    // even when link creation later fails.
                    if (mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Share");
                        mFirebaseAnalytics.logEvent("Navigation", bundle);
                    }
                    // The logged-in user's id is preferred as the sender; when getUserInfo returns
                    // null, the device's ANDROID_ID is used instead.
                    UserInformation userInformation = new DatabaseHelper(context).getUserInfo();
                    String senderId = userInformation != null ? userInformation.getUserId() : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // The sender id is carried as the invitedby query parameter of the deep link
                    // that the short link wraps.
                    String path = "https://invite.example/?invitedby=" + senderId;
                    // The short link is built asynchronously and only a success listener is
                    // attached, so on failure the user sees nothing.
                    FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(path))
                            .setDynamicLinkDomain("links.example")
                            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.fenrovex.designs1")
                                    .setMinimumVersion(73)
                                    .build())
                            .buildShortDynamicLink().addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                        @Override
                        public void onSuccess(ShortDynamicLink shortDynamicLink) {
                            // A fixed text prefix, not taken from resources, precedes the short
                            // link in the shared message.
                            String link = "حمل تصاميم عبر هذا الرابط: " + shortDynamicLink.getShortLink().toString();
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT,link);
                            shareIntent.setType("text/plain");
                            // The share is started only when some activity handles plain-text
                            // ACTION_SEND; otherwise nothing happens. The toast appears as the
                            // share target opens, not after the message is actually sent.
                            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(shareIntent);
                                Toast.makeText(context, context.getResources().getString(R.string.linkSent), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
        return convertView;
    }

    /**
    Inner class to hold each nav item's details.
    * */
    class navItem{
        private Drawable icon;
        private String name, pref;

        public navItem(Drawable icon, String name, String pref) {
            this.icon = icon;
            this.name = name;
            this.pref = pref;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPref() {
            return pref;
        }

        public void setPref(String pref) {
            this.pref = pref;
        }
    }
}
