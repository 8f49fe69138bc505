/*
 * Hosts two tabs, all and featured, and swaps a fresh AllFragment or FeaturedFragment into the
 * container whenever a tab is selected. It also listens through LocalBroadcastManager for
 * "EVENT_SNACKBAR" broadcasts and shows each one's "Snapbar_message" extra as a long snackbar on
 * the tab bar. The receiver is registered at the end of onCreate and unregistered in onDestroy, so
 * messages are shown only while the activity exists.
 */
package com.fenrovex.designs1.Community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenrovex.designs1.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

/*
    The community screen: a tab of all approved designs and a tab of the featured ones.
    It also shows the upload service's "EVENT_SNACKBAR" messages.
 */
public class CommunityTabView extends AppCompatActivity {
    /**
     * A field, so the same instance can be registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver snackbarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("Snapbar_message");
            // Broadcasts without the message extra are ignored.
            if (message != null)
                Snackbar.make(findViewById(R.id.community_tabs), message, Snackbar.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_tab_view);
        TabLayout tabs = findViewById(R.id.community_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.all));
        tabs.addTab(tabs.newTab().setText(R.string.featured));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting keeps the fragment already shown.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first added tab is selected before the listener is attached, so the listener never
        // fires for it; this fills the container explicitly.
        showTab(0);
        LocalBroadcastManager.getInstance(this).registerReceiver(snackbarReceiver, new IntentFilter("EVENT_SNACKBAR"));
    }

    private void showTab(int position) {
        // Any position other than 0 gives the featured tab.
        Fragment fragment = position == 0 ? new AllFragment() : new FeaturedFragment();
        // Not added to the back stack, so back leaves the screen instead of stepping through tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.community_container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(snackbarReceiver);
        super.onDestroy();
    }
}
