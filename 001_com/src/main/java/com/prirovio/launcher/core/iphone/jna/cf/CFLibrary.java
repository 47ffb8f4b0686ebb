package com.prirovio.launcher.core.iphone.jna.cf;

import com.sun.jna.Library;

/**
 * JNA handle of Apple's CoreFoundation library (Windows and macOS), loaded by LibraryFinder
 * before MobileDevice.
 */
public interface CFLibrary extends Library {
}
