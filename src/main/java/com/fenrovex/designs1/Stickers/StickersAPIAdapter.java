/*
 * Attaches a horizontal list of one tag's sticker items to a given RecyclerView. The constructor
 * creates a database adapter and stores the context in a static field shared by all instances, so
 * the most recently constructed instance's context is the one kept.
 */
package com.fenrovex.designs1.Stickers;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StickersAPIAdapter  {

    private final String TAG = "StickerAPIAdapter";
    private long end ;
    StickersDatabaseAdapter stickersDatabaseAdapter ;
    public static Context context ;
    String URL = "http://app.example/API/";

    public StickersAPIAdapter(Context ctx) {
        stickersDatabaseAdapter = new StickersDatabaseAdapter(ctx);
        context = ctx ;
    }

    /**
     * Each call builds a new adapter for the given items and tagId and resets the layout manager,
     * replacing whatever the view showed before.
     */
    public void updateStickerItemView(Context ctx, ArrayList<StickerItem> stickerItems, RecyclerView recyclerView, int tagId){
        StickerItemAdapter stickerItemAdapter = new StickerItemAdapter(ctx,  stickerItems, tagId);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(stickerItemAdapter);
    }
}
