package com.prirovio.core.mobile.model;

/**
 * plus.distribute.icons of the manifest. No key is read here; the manifest keeps them.
 */
public class Icons {
}
