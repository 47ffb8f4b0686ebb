/*
 * Groups launch-screen settings: an iPhone image set, an iPad image set and a storyboard string.
 */
package com.prirovio.core.mobile.model.ios;

public class IOSSplashScreen {

    /**
     * All three start null, unlike the eagerly built icon sets, so callers must check each
     * getter's result before use.
     */
    private IPhoneSplashScreen iphone = null;
    private IPadSplashScreen ipad = null;
    private String storyboard = null;
    public IPhoneSplashScreen getIphone() {
        return iphone;
    }
    public void setIphone(IPhoneSplashScreen iphone) {
        this.iphone = iphone;
    }
    public IPadSplashScreen getIpad() {
        return ipad;
    }
    public void setIpad(IPadSplashScreen ipad) {
        this.ipad = ipad;
    }
    public String getStoryboard() {
        return storyboard;
    }
    public void setStoryboard(String storyboard) {
        this.storyboard = storyboard;
    }
}
