package com.fenrovex.designs1.Survey;

/**
 * One Survey row. The sa fields are the Arabic link and text, the se fields the English ones;
 * isclicked is 1 once the user opened it. A sid of 0 or less means "no survey".
 */
public class Survey {
    int sid, isclicked;
    String saUrl, saText, seUrl, seText;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getIsclicked() {
        return isclicked;
    }

    public void setIsclicked(int isclicked) {
        this.isclicked = isclicked;
    }

    public String getSaUrl() {
        return saUrl;
    }

    public void setSaUrl(String saUrl) {
        this.saUrl = saUrl;
    }

    public String getSaText() {
        return saText;
    }

    public void setSaText(String saText) {
        this.saText = saText;
    }

    public String getSeUrl() {
        return seUrl;
    }

    public void setSeUrl(String seUrl) {
        this.seUrl = seUrl;
    }

    public String getSeText() {
        return seText;
    }

    public void setSeText(String seText) {
        this.seText = seText;
    }
}
