/*
 * Shows the signed-in Google account's name and a three-column grid of the Community documents
 * whose AccountEmail matches that account's email. onCreate attaches the adapter to the shared
 * communityItems list before querying; the asynchronous Firestore callback then refills that list,
 * passes it to the adapter and shows or hides the empty view. Without a signed-in account it shows
 * a sign-in prompt and sends no query.
 */
package com.fenrovex.designs1.Community;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

/*
    The drawer's Account screen: the signed-in user's designs in the community, as
    CommunityItemActivity lists "more from this account".
 */
public class CommunityControl extends AppCompatActivity {
    /**
     * Given to the adapter at construction and again through updateList, and cleared and refilled
     * by the Firestore callback.
     */
    ArrayList<CommunityItem> communityItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_control);
        TextView accountName = findViewById(R.id.account_name);
        RecyclerView recyclerView = findViewById(R.id.account_recycler);
        AccountAdapter adapter = new AccountAdapter(this, communityItems);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            accountName.setText(R.string.sign_in_first);
            return;
        }
        accountName.setText(account.getDisplayName());
        FirebaseFirestore.getInstance().collection("Community").whereEqualTo("AccountEmail", account.getEmail())
                .get().addOnCompleteListener(task -> {
                    // On a failed query the grid stays empty and the empty view keeps its layout
                    // state.
                    if (!task.isSuccessful())
                        return;
                    // Cleared first, so the list holds only this query's results.
                    communityItems.clear();
                    for (DocumentSnapshot document : task.getResult()) {
                        CommunityItem item = document.toObject(CommunityItem.class);
                        // The id comes from the snapshot, because toObject fills fields only from
                        // the document's data.
                        item.setId(document.getId());
                        communityItems.add(item);
                    }
                    adapter.updateList(communityItems);
                    adapter.notifyDataSetChanged();
                    // The empty view shows only when the query matched no designs.
                    findViewById(R.id.account_empty).setVisibility(communityItems.isEmpty() ? View.VISIBLE : View.GONE);
                });
    }
}
