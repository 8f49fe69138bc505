package com.fenrovex.designs1.Text;

import android.content.Context;

import com.google.firebase.Timestamp;
import com.fenrovex.designs1.AnalyticsApplication;

/**
 * One font file of a font tag. Firestore fills it through the no-arg constructor and the setters;
 * the local .ttf path comes from its tag and url. A negative tag marks a bundled font whose url is
 * an asset path.
 */
public class FontItem {

    int id;
    int tag;
    String url;
    String path;
    int action;
    Timestamp date;
    String md5;
    double size;
    Context context;

    public FontItem() {
    }

    public FontItem(Context context) {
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
     * Also sets path to the files dir's parent + "/font_item/" + tag + "/" + the last url segment.
     * tag must be set before url, and url must not be null.
     */
    public void setUrl(String url) {
        this.url = url;
        String[] list = url.split("/");
        String PackagePath = AnalyticsApplication.getStaticContext().getFilesDir().getParentFile().getPath() + "/" + "font_item/";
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

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }
}
