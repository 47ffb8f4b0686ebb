/*
 * Holds one app's iOS build settings as a mutable bean: appid, mobileprovision, password and p12
 * strings (null until set), the device family, framework names and a nested PrivacyDescription.
 * Setters store values as given, and nothing here checks or combines them.
 */
package com.prirovio.core.mobile.model.ios;

import java.util.ArrayList;
import java.util.List;

public class AppleProfile {
    public static final String DEVICE_IPHONE = "iphone";
    public static final String DEVICE_IPAD = "ipad";
    /**
     * devices starts as DEVICE_UNIVERSAL, but setDevices stores any string without checking it
     * against these three constants.
     */
    public static final String DEVICE_UNIVERSAL = "universal";
    private String appid = null;
    private String mobileprovision = null;
    private String password = null;
    private String p12 = null;

    public List<String> getFrameworks() {
        return frameworks;
    }

    public void setFrameworks(List<String> frameworks) {
        this.frameworks = frameworks;
    }

    /**
     * Starts empty, and setFrameworks keeps the caller's list object itself, so edits made through
     * getFrameworks or to that list change this profile.
     */
    private List<String> frameworks = new ArrayList<>();
    private String devices = DEVICE_UNIVERSAL;

    public String getAppid() {
        return appid;
    }
    public void setAppid(String appid) {
        this.appid = appid;
    }
    public String getMobileprovision() {
        return mobileprovision;
    }
    public void setMobileprovision(String mobileprovision) {
        this.mobileprovision = mobileprovision;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getP12() {
        return p12;
    }
    public void setP12(String p12) {
        this.p12 = p12;
    }
    public String getDevices() {
        return devices;
    }
    public void setDevices(String devices) {
        this.devices = devices;
    }

    public PrivacyDescription getPrivacyDescription() {
        return privacyDescription;
    }

    public void setPrivacyDescription(PrivacyDescription privacyDescription) {
        this.privacyDescription = privacyDescription;
    }

    /**
     * Created eagerly, so getPrivacyDescription returns an object unless null is set explicitly.
     */
    private PrivacyDescription privacyDescription = new PrivacyDescription();

}
