/*
 * Holds one video tutorial's names, link, date and thumbnail locations, and works out where its
 * thumbnail goes on disk. setThumb_url is the one setter with side effects: it rebuilds thumb_path
 * from the current id and the URL's last path segment. The id therefore has to be set before it,
 * and any later setThumb_path call overrides the derived path. The Context supplies the app data
 * directory for that path.
 */
package com.fenrovex.designs1.Tutorials;

import android.content.Context;

import java.io.File;

public class TutorialItem {
    int id, action;
    String ar_name, en_name, url, date, thumb_url, thumb_path;
    /**
     * Read by setThumb_url, so it must be non-null before that setter runs.
     */
    Context context;

    public TutorialItem(Context context) {
        this.context = context;
    }

    public TutorialItem(Context context, int id, String ar_name, String en_name, String date, String thumb_url, String thumb_path, String url) {
        this.context = context;
        // setId runs before setThumb_url so the derived thumbnail path uses this id.
        this.setId(id);
        this.setAr_name(ar_name);
        this.setEn_name(en_name);
        this.setDate(date);
        this.setThumb_url(thumb_url);
        this.setUrl(url);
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
        // Example: id 7 and a URL ending in /a/pic.jpg give the app data directory plus
        // /Tutorials/thumb/7/pic.jpg. A null URL throws NullPointerException here.
        String[] s = thumb_url.split("/");
        // getFilesDir().getParentFile() is the app's private data directory, one level above
        // files.
        this.setThumb_path(context.getFilesDir().getParentFile().getPath() +
                "/Tutorials/thumb" + File.separator + this.id + File.separator + s[s.length - 1]);
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
