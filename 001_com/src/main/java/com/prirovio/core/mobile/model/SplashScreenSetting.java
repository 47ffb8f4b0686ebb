package com.prirovio.core.mobile.model;

/**
 * plus.splashscreen of the manifest. No key is read here; the manifest keeps them.
 */
public class SplashScreenSetting {
}
