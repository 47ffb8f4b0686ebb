/*
 * Groups app icon image strings: a prerendered value, an appstore value and nested iPhone and iPad
 * icon sets created up front, so their getters return objects until a setter replaces them.
 */
package com.prirovio.core.mobile.model.ios;

import com.google.gson.annotations.SerializedName;

public class IOSIcon {

    private String prerendered = "";
    private IPhoneIcon iphone = new IPhoneIcon();


    @SerializedName("appstore")
    private String appstore = "";
    /**
     * getAuto and setAuto read and write the appstore field; Gson maps fields rather than
     * accessors, so the JSON key is appstore and never auto.
     */
    public String getAuto() {
        return appstore;
    }

    public void setAuto(String auto) {
        this.appstore = auto;
    }

    private IPadIcon ipad = new IPadIcon();
    public String getPrerendered() {
        return prerendered;
    }
    public void setPrerendered(String prerendered) {
        this.prerendered = prerendered;
    }
    public IPhoneIcon getIphone() {
        return iphone;
    }
    public void setIphone(IPhoneIcon iphone) {
        this.iphone = iphone;
    }
    public IPadIcon getIpad() {
        return ipad;
    }
    public void setIpad(IPadIcon ipad) {
        this.ipad = ipad;
    }
}
