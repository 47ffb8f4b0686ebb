/*
 * Stores iPhone icon image strings at @2x and @3x scales for the app, spotlight, settings and
 * notification slots, each empty until set. Gson uses the @SerializedName keys, while the
 * accessors follow a retina naming: the 2x field pairs with a name ending retina or retina7, and
 * the 3x field with one ending retina8.
 */
package com.prirovio.core.mobile.model.ios;

import com.google.gson.annotations.SerializedName;

public class IPhoneIcon {

    @SerializedName("app@2x")
    private String app2x = "";

    @SerializedName("app@3x")
   private String app3x = "";

    @SerializedName("spotlight@2x")
     private String spotlight2x = "";

    @SerializedName("spotlight@3x")
    private String spotlight3x = "";

    @SerializedName("settings@2x")
    private String settings2x = "";

    @SerializedName("settings@3x")
    private String settings3x= "";

    @SerializedName("notification@2x")
    private String notification2x = "";

    @SerializedName("notification@3x")
    private String notification3x= "";



    /**
     * getRetina8 returns app3x, stored under the app@3x key, not a 2x value.
     */
    public String getRetina8() {
        return app3x;
    }

    public void setRetina8(String retina8) {
        this.app3x = retina8;
    }

    public String getSettings_retina8() {
        return settings3x;
    }

    public void setSettings_retina8(String settings_retina8) {
        this.settings3x = settings_retina8;
    }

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

    public String getSpotlight_retina8() {
        return spotlight3x;
    }

    public void setSpotlight_retina8(String spotlight_retina8) {
        this.spotlight3x = spotlight_retina8;
    }


    /**
     * The getter here is spelled Notifycation_retina and its setter Notification_retina; for the
     * 3x value the spellings swap, getNotification_retina8 with setNotifycation_retina8, so a
     * search by one spelling finds only half of each pair.
     */
    public String getNotifycation_retina() {
        return notification2x;
    }

    public void setNotification_retina(String notifycation_retina) {
        this.notification2x = notifycation_retina;
    }

    public String getNotification_retina8() {
        return notification3x;
    }

    public void setNotifycation_retina8(String notifycation_retina8) {
        this.notification3x = notifycation_retina8;
    }
}
