package com.fenrovex.designs1.Frames;

import android.content.Context;

import com.google.firebase.Timestamp;
import com.fenrovex.designs1.AnalyticsApplication;

/**
 * One frame image of a tag. Firestore fills it through the no-arg constructor and the setters;
 * the local file and thumbnail paths come from its tag and urls. A negative tag marks a bundled
 * item whose urls are asset paths.
 */
public class FrameItem {

    int id;
    int tag;
    String url;
    String thumb_url;
    String path;
    String thumb_path;
    int action;
    Timestamp date;
    String md5;
    double size;
    Context context;

    public FrameItem() {
    }

    public FrameItem(Context context) {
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
     * Also sets path to the files dir's parent + "/frame_item/" + tag + "/" + the last url
     * segment. tag must be set before url, and url must not be null.
     */
    public void setUrl(String url) {
        this.url = url;
        String[] list = url.split("/");
        String PackagePath = AnalyticsApplication.getStaticContext().getFilesDir().getParentFile().getPath() + "/" + "frame_item/";
        setPath(PackagePath + tag + "/" + list[list.length - 1]);
    }

    public String getThumb_url() {
        return thumb_url;
    }

    /**
     * Also sets thumb_path, like setUrl but under "/frame_thumb/", so a thumbnail never
     * overwrites its item file.
     */
    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
        String[] list = thumb_url.split("/");
        String PackagePath = AnalyticsApplication.getStaticContext().getFilesDir().getParentFile().getPath() + "/" + "frame_thumb/";
        setThumb_path(PackagePath + tag + "/" + list[list.length - 1]);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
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
