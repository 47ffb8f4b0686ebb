/*
 * Stores iPhone launch image strings, each empty until set, with a plain getter and setter per
 * field. The nine fields from retina35 to iphonexl have no @SerializedName, so Gson keys them by
 * field name; the four 896h fields carry portrait- or landscape- keys with @2x or @3x, which need
 * the annotation.
 */
package com.prirovio.core.mobile.model.ios;

import com.google.gson.annotations.SerializedName;

public class IPhoneSplashScreen {
    private String retina35 = "";
    private String retina40 = "";
    private String retina40l = "";
    private String retina47 = "";
    private String retina47l = "";
    private String retina55 = "";
    private String retina55l = "";
    private String iphonex = "";
    private String iphonexl = "";


    /**
     * Each 896h field follows one pattern, portrait896h2x to portrait-896h@2x: the Java name drops
     * the hyphen and @ that identifiers cannot hold.
     */
    @SerializedName("portrait-896h@2x")
    private String portrait896h2x = "";

    @SerializedName("landscape-896h@2x")
    private String landscape896h2x = "";

    @SerializedName("portrait-896h@3x")
    private String portrait896h3x = "";

    @SerializedName("landscape-896h@3x")
    private String landscape896h3x = "";



    /**
     * Accessors are not in field order: the retina47, retina40l, retina47l, retina55 and retina55l
     * pairs come before retina35 and retina40, so check the whole list before adding another pair.
     */
    public String getRetina47() {
        return retina47;
    }
    public void setRetina47(String retina47) {
        this.retina47 = retina47;
    }
    public String getRetina40l() {
        return retina40l;
    }
    public void setRetina40l(String retina40l) {
        this.retina40l = retina40l;
    }
    public String getRetina47l() {
        return retina47l;
    }
    public void setRetina47l(String retina47l) {
        this.retina47l = retina47l;
    }
    public String getRetina55() {
        return retina55;
    }
    public void setRetina55(String retina55) {
        this.retina55 = retina55;
    }
    public String getRetina55l() {
        return retina55l;
    }
    public void setRetina55l(String retina55l) {
        this.retina55l = retina55l;
    }
    public String getRetina35() {
        return retina35;
    }
    public void setRetina35(String retina35) {
        this.retina35 = retina35;
    }
    public String getRetina40() {
        return retina40;
    }
    public void setRetina40(String retina40) {
        this.retina40 = retina40;
    }


    public String getIphonex() {
        return iphonex;
    }

    public void setIphonex(String iphonex) {
        this.iphonex = iphonex;
    }

    public String getIphonexl() {
        return iphonexl;
    }

    public void setIphonexl(String iphonexl) {
        this.iphonexl = iphonexl;
    }

    public String getPortrait896h2x() {
        return portrait896h2x;
    }

    public void setPortrait896h2x(String portrait896h2x) {
        this.portrait896h2x = portrait896h2x;
    }

    public String getLandscape896h2x() {
        return landscape896h2x;
    }

    public void setLandscape896h2x(String landscape896h2x) {
        this.landscape896h2x = landscape896h2x;
    }

    public String getPortrait896h3x() {
        return portrait896h3x;
    }

    public void setPortrait896h3x(String portrait896h3x) {
        this.portrait896h3x = portrait896h3x;
    }

    public String getLandscape896h3x() {
        return landscape896h3x;
    }

    public void setLandscape896h3x(String landscape896h3x) {
        this.landscape896h3x = landscape896h3x;
    }
}
