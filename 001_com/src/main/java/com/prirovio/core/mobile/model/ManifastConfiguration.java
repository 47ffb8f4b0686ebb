package com.prirovio.core.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * A project's manifest.json as read by Gson. Keys not modelled here stay in the file only.
 */
public class ManifastConfiguration {
	private String id = null;
	@SerializedName("name")
	private String appName = null;
	private String launch_path = null;
	private Permissions permissions = null;
	private Plus plus = null;

	public String getId() {
		return id;
	}

	public String getAppName() {
		return appName;
	}

	public String getLaunch_path() {
		return launch_path;
	}

	public Permissions getPermissions() {
		return permissions;
	}

	public Plus getPlus() {
		return plus;
	}

	public void setPlus(Plus plus) {
		this.plus = plus;
	}

	/**
	 * The manifest's permissions: the modules the app uses.
	 */
	public static class Permissions {
		@SerializedName("Push")
		private Object push = null;

		public Object getPush() {
			return push;
		}
	}
}
