/*
 * Stores iPad icon image strings, one per icon slot. @SerializedName gives Gson JSON keys such as
 * app@2x, which contain @ and so cannot be Java field names; the accessors use yet another naming,
 * so the key, field and accessor for one slot rarely match.
 */
package com.prirovio.core.mobile.model.ios;

import com.google.gson.annotations.SerializedName;

public class IPadIcon {

    /**
     * Empty-string defaults survive deserialization when a key is absent, because Gson builds the
     * object through this class's implicit no-arg constructor before filling fields.
     */
    @SerializedName("app")
    private String app = "";

    @SerializedName("app@2x")
    private String app2x = "";

    @SerializedName("proapp@2x")
    private String proapp = "";

    @SerializedName("spotlight")
    private String spotlight = "";

    @SerializedName("spotlight@2x")
    private String spotlight2x = "";

    @SerializedName("settings")
    private String settings = "";

    @SerializedName("settings@2x")
    private String settings2x = "";

    @SerializedName("notification")
    private String notification = "";

    @SerializedName("notification@2x")
    private String notification2x = "";



    /**
     * Accessor-to-key map: Settings_retina is settings@2x, Settings_normal is settings, Normal7 is
     * app, Retina7 is app@2x, Spotlight_normal7 is spotlight and Spotlight_retina7 is
     * spotlight@2x.
     */
    public String getSettings_retina() {
        return settings2x;
    }

    public void setSettings_retina(String settings_retina) {
        this.settings2x = settings_retina;
    }


    public String getRetina7() {
        return app2x;
    }

    public void setRetina7(String retina7) {
        this.app2x = retina7;
    }

    public String getSpotlight_retina7() {
        return spotlight2x;
    }

    public void setSpotlight_retina7(String spotlight_retina7) {
        this.spotlight2x = spotlight_retina7;
    }

    public String getSettings_normal() {
        return settings;
    }

    public void setSettings_normal(String settings_normal) {
        this.settings = settings_normal;
    }

    public String getNormal7() {
        return app;
    }

    public void setNormal7(String normal7) {
        this.app = normal7;
    }

    public String getSpotlight_normal7() {
        return spotlight;
    }

    public void setSpotlight_normal7(String spotlight_normal7) {
        this.spotlight = spotlight_normal7;
    }


    public String getProapp() {
        return proapp;
    }

    public void setProapp(String proapp) {
        this.proapp = proapp;
    }

    /**
     * Notifycation reads and writes notification, and Notification_retina reads and writes
     * notification@2x; the proapp@2x key has accessors named only Proapp.
     */
    public String getNotifycation() {
        return notification;
    }

    public void setNotifycation(String notifycation) {
        this.notification = notifycation;
    }

    public String getNotification_retina() {
        return notification2x;
    }

    public void setNotification_retina(String notifycation_retina) {
        this.notification2x = notifycation_retina;
    }
}
