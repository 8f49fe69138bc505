package com.fenrovex.designs1.Stickers;

import android.content.Context;

import com.google.firebase.Timestamp;
import com.fenrovex.designs1.AnalyticsApplication;

/**
 * One sticker image of a tag. Firestore fills it through the no-arg constructor and the
 * setters; the local file path comes from its tag and url.
 */
public class StickerItem {

    int id;
    int tag;
    String url;
    String path;
    int action;
    Timestamp date;
    Context context;

    public StickerItem() {
    }

    public StickerItem(Context context) {
        this.context = context;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Also sets path to the files dir's parent + "/sticker_item/" + tag + "/" + the last url
     * segment. tag must be set before url, and url must not be null.
     */
    public void setUrl(String url) {
        this.url = url;
        String[] list = url.split("/");
        String PackagePath = AnalyticsApplication.getStaticContext().getFilesDir().getParentFile().getPath() + "/" + "sticker_item/";
        setPath(PackagePath + tag + "/" + list[list.length - 1]);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Timestamp getDate() {
        return date;
    }

    public void setDate(Timestamp date) {
        this.date = date;
    }
}
