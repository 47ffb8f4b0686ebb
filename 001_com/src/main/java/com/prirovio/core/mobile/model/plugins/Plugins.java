package com.prirovio.core.mobile.model.plugins;

/**
 * plus.distribute.plugins of the manifest. No key is read here; the manifest keeps them.
 */
public class Plugins {
}
