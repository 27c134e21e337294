package com.syvanix.hunterxhuntersongs.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for an entry of other_apps.json; SerializedName maps the snake_case JSON keys.
 */
public class OtherApp {


    String title;
    @SerializedName("app_id")
    String appId;
    @SerializedName("url_background")
    String urlBackgorund;
    String description;
    @SerializedName("url_icon")
    String urlIcon;


    /**
     * Missing JSON keys leave the boolean fields false.
     */
    @SerializedName("use_in_banner")
    boolean userInBanner;

    public boolean isUserInBanner() {
        return userInBanner;
    }

    public void setUserInBanner(boolean userInBanner) {
        this.userInBanner = userInBanner;
    }

    public boolean isUserInInterstitial() {
        return userInInterstitial;
    }

    public void setUserInInterstitial(boolean userInInterstitial) {
        this.userInInterstitial = userInInterstitial;
    }

    /**
     * The JSON key is spelled "interstitiel", so the annotation must keep that spelling to match.
     */
    @SerializedName("use_in_interstitiel")
    boolean userInInterstitial;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }

    public String getUrlBackgorund() {
        return urlBackgorund;
    }

    public void setUrlBackgorund(String urlBackgorund) {
        this.urlBackgorund = urlBackgorund;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
