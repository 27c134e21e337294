/*
 * Gson model of one entry in the other-apps JSON; fields without SerializedName use their own
 * names as keys, and the two booleans flag the entry's use in banner and interstitial placements.
 */
package com.syvanix.hunterxhuntersongs.models;

import com.google.gson.annotations.SerializedName;

public class OtherApp {


    String title;
    @SerializedName("app_id")
    String appId;
    @SerializedName("url_background")
    String urlBackground;
    String description;
    @SerializedName("url_icon")
    String urlIcon;


    /**
     * A missing key leaves the flag false, Java's default.
     */
    @SerializedName("use_in_banner")
    boolean useInBanner;

    public boolean isUseInBanner() {
        return useInBanner;
    }

    public void setUseInBanner(boolean useInBanner) {
        this.useInBanner = useInBanner;
    }

    public boolean isUseInInterstitial() {
        return useInInterstitial;
    }

    public void setUseInInterstitial(boolean useInInterstitial) {
        this.useInInterstitial = useInInterstitial;
    }

    /**
     * The JSON key is spelled use_in_interstitiel, and the annotation must match it exactly or the
     * flag stays false.
     */
    @SerializedName("use_in_interstitiel")
    boolean useInInterstitial;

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

    public String getUrlBackground() {
        return urlBackground;
    }

    public void setUrlBackground(String urlBackground) {
        this.urlBackground = urlBackground;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
