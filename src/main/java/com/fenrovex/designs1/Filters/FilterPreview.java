/*
 * Previews a filter tag before purchase. The tag id comes from the intent extras and is used to
 * look up the tag in the local database for its title and to load the tag's preview items into the
 * RecyclerView through FiltersAPIAdapter. The buy button opens PaymentManagerActivity when a
 * network connection exists, and the close button finishes the activity.
 */
package com.fenrovex.designs1.Filters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.Activities.MainActivity;
import com.fenrovex.designs1.Billing.PaymentManagerActivity;
import com.fenrovex.designs1.R;

import java.util.Locale;

public class FilterPreview extends AppCompatActivity {

    /**
     * Set to the newest instance in onCreate, so it refers to whichever preview was created last.
     */
    public static FilterPreview filterPreview;
    private final String TAG = "StickerPreview";
    RecyclerView recyclerView;
    LinearLayout buy;
    int id;
    private FilterTag filterTag;
    private FiltersAPIAdapter filterAPIAdapter;
    private FilterDatabaseAdapter filterDatabaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_preview);
        final Intent intent = getIntent();
        filterPreview = this;
        // The intent must carry extras; a missing "Tag" key yields id 0.
        id = intent.getExtras().getInt("Tag", 0);
        recyclerView = findViewById(R.id.recycler_preview);
        buy = findViewById(R.id.buy);
        filterDatabaseAdapter = new FilterDatabaseAdapter(this);
        // The tag must exist in the database, because its names are read right below.
        filterTag = filterDatabaseAdapter.get_tag_by_id(id);
        TextView textView = findViewById(R.id.preview_text);
        // Only an Arabic device language selects the Arabic name; every other language shows the
        // English name.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            textView.setText(filterTag.getAr_name());
        } else {
            textView.setText(filterTag.getEn_name());
        }

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1;
                MainActivity mainActivity = new MainActivity();
                // Payment is opened only with a network connection, passing type 5 and this tag
                // id.
                if (mainActivity.isNetworkAvailable(FilterPreview.this)) {
                    intent1 = new Intent(FilterPreview.this, PaymentManagerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 5);
                    bundle.putInt("id", id);
                    // Bundle Data
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                    finish();

                } else {
                    // Alert For Internet
                    Toast.makeText(FilterPreview.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
                // This call runs in both branches, so the preview closes after the click even when
                // offline and only the toast is shown.
                finish();
            }
        });

        View close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        filterAPIAdapter = new FiltersAPIAdapter(this);
        // Item changes are not expected to alter the RecyclerView's size, which lets it skip
        // relayout on content updates.
        recyclerView.setHasFixedSize(true);
        if (filterAPIAdapter != null) {
            filterAPIAdapter.get_filter_by_tag_preview(recyclerView, id);
        }
    }
}
