/*
 * Stores iPad launch image strings by orientation and size, each empty until set. portrait7 and
 * landscape7 have no @SerializedName, so Gson keys them by field name; the others carry hyphenated
 * keys that Java identifiers cannot spell. Every field has a matching plain getter and setter.
 */
package com.prirovio.core.mobile.model.ios;

import com.google.gson.annotations.SerializedName;

public class IPadSplashScreen {

    private String portrait7 = "";
    /**
     * The key portrait-retina7 differs from the field name only by a hyphen in place of the
     * underscore; renaming the field leaves the JSON unchanged, but editing this annotation
     * changes the key that stored data must use.
     */
    @SerializedName("portrait-retina7")
    private String portrait_retina7 = "";

    @SerializedName("landscape-retina7")
    private String landscape_retina7 = "";

    private String landscape7 = "";

    /**
     * The 1112h, 1194h and 1366h pairs follow one pattern: field portrait1112h2x maps to
     * portrait-1112h@2x, dropping the hyphen and @ and writing 2x, and a new size would repeat
     * this in field, key and both accessors.
     */
    @SerializedName("portrait-1112h@2x")
    private String portrait1112h2x = "";

    @SerializedName("landscape-1112h@2x")
    private String landscape1112h2x = "";

    @SerializedName("portrait-1194h@2x")
    private String portrait1194h2x = "";

    @SerializedName("landscape-1194h@2x")
    private String landscape1194h2x = "";

    @SerializedName("portrait-1366h@2x")
    private String portrait1366h2x = "";

    @SerializedName("landscape-1366h@2x")
    private String landscape1366h2x = "";

    /**
     * The accessors keep the field names, including the underscore in Portrait_retina7 and
     * Landscape_retina7.
     */
    public String getPortrait7() {
        return portrait7;
    }
    public void setPortrait7(String portrait7) {
        this.portrait7 = portrait7;
    }
    public String getPortrait_retina7() {
        return portrait_retina7;
    }
    public void setPortrait_retina7(String portrait_retina7) {
        this.portrait_retina7 = portrait_retina7;
    }
    public String getLandscape7() {
        return landscape7;
    }
    public void setLandscape7(String landscape7) {
        this.landscape7 = landscape7;
    }
    public String getLandscape_retina7() {
        return landscape_retina7;
    }
    public void setLandscape_retina7(String landscape_retina7) {
        this.landscape_retina7 = landscape_retina7;
    }

    public String getPortrait1112h2x() {
        return portrait1112h2x;
    }

    public void setPortrait1112h2x(String portrait1112h2x) {
        this.portrait1112h2x = portrait1112h2x;
    }

    public String getLandscape1112h2x() {
        return landscape1112h2x;
    }

    public void setLandscape1112h2x(String landscape1112h2x) {
        this.landscape1112h2x = landscape1112h2x;
    }

    public String getPortrait1194h2x() {
        return portrait1194h2x;
    }

    public void setPortrait1194h2x(String portrait1194h2x) {
        this.portrait1194h2x = portrait1194h2x;
    }

    public String getLandscape1194h2x() {
        return landscape1194h2x;
    }

    public void setLandscape1194h2x(String landscape1194h2x) {
        this.landscape1194h2x = landscape1194h2x;
    }

    public String getPortrait1366h2x() {
        return portrait1366h2x;
    }

    public void setPortrait1366h2x(String portrait1366h2x) {
        this.portrait1366h2x = portrait1366h2x;
    }

    public String getLandscape1366h2x() {
        return landscape1366h2x;
    }

    public void setLandscape1366h2x(String landscape1366h2x) {
        this.landscape1366h2x = landscape1366h2x;
    }
}
