package com.prirovio.core.mobile.model.android;

/**
 * plus.distribute.splashscreen.android of the manifest. No key is read here; the manifest keeps them.
 */
public class AndroidSplashScreen {
}
