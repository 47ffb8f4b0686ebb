package com.prirovio.core.mobile.model.android;

import java.util.List;

/**
 * plus.distribute.google of the manifest: the Android permission entries, each an
 * uses-permission or uses-feature element. Null until set.
 */
public class GoogleProfile {
	private List<String> permissions = null;

	public List<String> getPermissions() {
		return permissions;
	}
}
