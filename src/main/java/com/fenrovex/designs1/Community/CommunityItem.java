/*
 * A Serializable record for one community row: a design with its account, image links, counts,
 * report details and service flags, or an ad placeholder, told apart by type. It is passed whole
 * through an Intent extra, so every field must stay serializable or putExtra will fail. The
 * no-argument constructor leaves the type as Ads, so a design row needs setType or the int
 * constructor.
 */
package com.fenrovex.designs1.Community;

import java.io.Serializable;

public class CommunityItem implements Serializable {
    //Design Report
    private String AccountName, AccountEmail, AccountURl, ThumbImage,DownloadUrl;
    private long Likes, Views;
    private String id;

    public String getDeviceOS() {
        return DeviceOS;
    }

    public void setDeviceOS(String deviceOS) {
        DeviceOS = deviceOS;
    }

    public String getVersionString() {
        return VersionString;
    }

    public void setVersionString(String versionString) {
        VersionString = versionString;
    }

    public int getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(int versionCode) {
        VersionCode = versionCode;
    }

    private String DeviceOS, VersionString;
    private int VersionCode;
    private String Token;

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public int getReport() {
        return Report;
    }

    public void setReport(int report) {
        Report = report;
    }

    /**
     * Report count or code, starting at zero for new items.
     */
    private int Report = 0;
    //--Report

    //Info
    private long Time;
    //--Info

    //Service Flags
    private int Notify = 0, Control = 0, Feature = 0;
    //--Service Flags


    public boolean selected = false;
    /**
     * New items default to Ads, so the adapter treats a row as an ad until its type is set.
     */
    private int type = Type.Ads;

    public CommunityItem() {

    }

    /**
     * Used by the adapter with Type.Ads to build ad placeholder rows.
     */
    public CommunityItem(int type) {
        this.type = type;
    }

    public int getNotify() {
        return Notify;
    }

    public void setNotify(int notify) {
        Notify = notify;
    }

    public int getControl() {
        return Control;
    }

    public void setControl(int control) {
        Control = control;
    }

    public int getFeature() {
        return Feature;
    }

    public void setFeature(int feature) {
        Feature = feature;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLikes() {
        return Likes;
    }

    public void setLikes(long likes) {
        Likes = likes;
    }

    public long getViews() {
        return Views;
    }

    public void setViews(long views) {
        Views = views;
    }

    public String getAccountEmail() {
        return AccountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        AccountEmail = accountEmail;
    }


    public String getAccountURl() {
        return AccountURl;
    }

    public void setAccountURl(String accountURl) {
        AccountURl = accountURl;
    }

    public String getThumbImage() {
        return ThumbImage;
    }

    public void setThumbImage(String thumbImage) {
        ThumbImage = thumbImage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }

    /**
     * Integer row types; the adapter checks only for Ads and draws Photo, MainIcon or any other
     * value as a design card.
     */
    public interface Type {
        public int Photo = 0, Ads = 1, MainIcon = 2;

    }
}
