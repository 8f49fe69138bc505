/*
 * Previews one frame tag before purchase. It shows the tag's Arabic or English name depending on
 * the device language, lists the tag's items through FrameApiAdapter, and opens
 * PaymentManagerActivity from the buy button when a network is available. The list is drawn once
 * from stored items and drawn again after newer items from Firestore have been stored. A static
 * field points to the running instance while that instance exists.
 */
package com.fenrovex.designs1.Frames;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
import com.fenrovex.designs1.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Locale;

public class FramePreview extends AppCompatActivity {
    /**
     * Points to the current instance; onDestroy clears it only while it still refers to this one,
     * so a newer instance keeps its reference.
     */
    public static FramePreview framePreview;
    LinearLayout buy;
    RecyclerView recyclerView;
    int id;
    private final String TAG = "StickerPreview";
    private FrameApiAdapter frameAPIAdapter;
    private FrameTag frameTag;
    private FrameDatabaseAdapter frameDatabaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_preview);
        Intent intent = getIntent();
        framePreview = this;
        Bundle b = intent.getExtras();
        // The tag id comes from the "Tag" extra and is 0 when that key is absent.
        id = b.getInt("Tag", 0);
        recyclerView = findViewById(R.id.recycler_preview);
        buy = findViewById(R.id.buy);
        frameDatabaseAdapter = new FrameDatabaseAdapter(this);
        frameTag = frameDatabaseAdapter.get_tag_by_id(id);
        TextView textView = findViewById(R.id.preview_text);
        // The Arabic name is used when the default locale's language is "ar", and the English name
        // otherwise.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            textView.setText(frameTag.getAr_name());
        } else {
            textView.setText(frameTag.getEn_name());
        }
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainActivity();
                if (MainActivity.isNetworkAvailable(FramePreview.this)) {
                    Intent intent = new Intent(FramePreview.this, PaymentManagerActivity.class);
                    Bundle bundle = new Bundle();
                    // The payment screen receives type 4 and this tag's id in its extras.
                    bundle.putInt("type", 4);
                    bundle.putInt("id", FramePreview.this.id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(FramePreview.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
                // The preview closes after a tap on buy, whether or not a network was available.
                finish();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        frameAPIAdapter = new FrameApiAdapter(this);
        recyclerView.setHasFixedSize(true);
        if (frameAPIAdapter != null) {
            // The first draw uses only what is already stored for this tag.
            frameAPIAdapter.get_frame_by_tag_preview(recyclerView, id);
        }
        // Stored items are shown first; items newer than those are then fetched, stored, and the
        // list is drawn again from the database, as StickerPreview does.
        FirebaseFirestore.getInstance().collection("Frames/" + id + "/items")
                .whereGreaterThan("date", frameDatabaseAdapter.get_max_item_date_by_tag(id)).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                // A failed fetch inserts nothing, but onPostExecute still redraws
                                // from the database.
                                if (task.isSuccessful()) {
                                    ArrayList<FrameItem> models = new ArrayList<>();
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        models.add(document.toObject(FrameItem.class));
                                    }
                                    // Unlike the fragments' refreshes, this insert runs even when
                                    // the fetched list is empty.
                                    frameDatabaseAdapter.insert_items(models);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                frameAPIAdapter.get_frame_by_tag_preview(recyclerView, id);
                            }
                        }.execute();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only if no newer preview has replaced it.
        if (framePreview == this)
            framePreview = null;
    }

}
