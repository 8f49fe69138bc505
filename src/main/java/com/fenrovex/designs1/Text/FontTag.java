/*
 * Plain data holder for a font category: id, name, language, price, SKU, preview and download
 * urls, local path, size and date. setUrl also derives the local path from the app's data
 * directory, the tag id and the last url segment, so id must already be set when it runs. The full
 * constructors call setId before setUrl. The constructor that takes an explicit path sets it after
 * setUrl, so the explicit path replaces the derived one.
 */
package com.fenrovex.designs1.Text;

import android.content.Context;

import com.google.firebase.Timestamp;
import com.fenrovex.designs1.AnalyticsApplication;

public class FontTag {

    int id;
    int action;
    String name;
    String url;
    String preview_url;
    String sku_id;
    String path;
    /**
     * Stored as a double price.
     */
    double paid;
    int lang;
    Context context;
    Timestamp date;
    double size;

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Derives the path as the parent of getFilesDir(), then "font_tag/", the id, and the url's
     * last segment. For example, with id 7 and a url ending in "/fonts/a.zip", the path is
     * <parent>/font_tag/7/a.zip. A null url throws from split. A trailing slash is ignored because
     * split drops trailing empty strings.
     */
    public void setUrl(String url) {
        this.url = url;
        String[] list = url.split("/");
        String PackagePath = AnalyticsApplication.getStaticContext().getFilesDir().getParentFile().getPath() + "/" + "font_tag/";
        String path = PackagePath + id + "/" + list[list.length - 1];

        setPath(path);
    }

    /**
     * Leaves every field at its Java default, including a null path until setUrl or setPath runs.
     */
    public FontTag() {

    }

    public FontTag(Context con) {
        this.context = con;
    }

    public FontTag(Context con, int id, String name, int lang, String url, double paid, int action, Timestamp date) {
        this.context = con;
        setId(id);
        setName(name);
        setLang(lang);
        setUrl(url);
        setPaid(paid);
        setAction(action);
        setDate(date);
    }

    /**
     * Same as the previous constructor, except that the explicit path set after setUrl overrides
     * the derived one.
     */
    public FontTag(Context con, int id, String name, int lang, String url, double paid, int action, Timestamp date, String path) {
        this.context = con;
        setId(id);
        setName(name);
        setLang(lang);
        setUrl(url);
        setPaid(paid);
        setPath(path);
        setAction(action);
        setDate(date);
    }


}
