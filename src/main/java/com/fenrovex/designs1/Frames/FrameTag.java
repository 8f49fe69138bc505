package com.fenrovex.designs1.Frames;

import android.content.Context;

import com.google.firebase.Timestamp;
import com.fenrovex.designs1.AnalyticsApplication;

/**
 * Frame tag record. Firestore fills it through the no-arg constructor and the setters; its
 * local thumbnail path comes from its id and url.
 */
public class FrameTag {

    int id;
    String ar_name;
    String en_name;
    String url;
    String path;
    double paid;
    int action;
    Timestamp date;
    String sku_id;
    double size;
    Context context;

    public FrameTag() {
    }

    public FrameTag(Context context) {
        this.context = context;
    }

    public FrameTag(Context context, int id, String ar_name, String en_name, String url, double paid, int action, Timestamp date) {
        this.context = context;
        // setId must come before setUrl, or the path would use the old id.
        setId(id);
        setAr_name(ar_name);
        setEn_name(en_name);
        setUrl(url);
        setPaid(paid);
        setAction(action);
        setDate(date);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAr_name() {
        return ar_name;
    }

    public void setAr_name(String ar_name) {
        this.ar_name = ar_name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Also sets path, as FontTag.setUrl does: the files dir's parent + "/frame_tag/" + id + "/"
     * + the last url segment. id must be set before url, and url must not be null.
     */
    public void setUrl(String url) {
        this.url = url;
        String[] list = url.split("/");
        String PackagePath = AnalyticsApplication.getStaticContext().getFilesDir().getParentFile().getPath() + "/" + "frame_tag/";
        setPath(PackagePath + id + "/" + list[list.length - 1]);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public double getPaid() {
        return paid;
    }

    public void setPaid(double paid) {
        this.paid = paid;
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

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }
}
