/*
 * Describes one phone, tablet or simulator that the launchers find and that LauncherCore lists.
 * Identity rests on platform and uuid alone, so LauncherCore's addIfAbsent keeps the first object
 * seen for a device and drops a later one, even when its name or version differs.
 */
package com.prirovio.launcher.core.internal;

import com.prirovio.core.Platform;
import com.prirovio.language.Project;
import com.prirovio.launcher.core.DefaultMobileManager;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A phone, tablet or simulator; sent to the host as JSON. Two mobiles are equal when platform and
 * uuid match.
 */
public class Mobile {

	private String name;
	private String icon;
	private String uuid;
	private Platform platform;
	private String model;
	private String version;
	private String OSVersion;
	private String brand;
	/**
	 * Starts as /sdcard and keeps that value until setSdcardDir replaces it.
	 */
	private String sdcardDir = "/sdcard";
	private DefaultMobileManager.MobileStatus status;
	private boolean needBindingKey;
	private boolean cached;
	/**
	 * A copy-on-write set, so iterating the pids while another thread adds one or calls clearPid
	 * never throws ConcurrentModificationException; a pid added twice is held once.
	 */
	private Set<String> pids = new CopyOnWriteArraySet<String>();
	/** The project that runs on it; kept out of the JSON. */
	private transient Project project;

	public Mobile(String name, String icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Platform getPlatform() {
		return platform;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOSVersion() {
		return OSVersion;
	}

	public void setOSVersion(String oSVersion) {
		// Kept as text. LauncherFactory parses it as a float, so "8.1" counts as 8.1 but "8.1.0"
		// counts as 0.
		OSVersion = oSVersion;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSdcardDir() {
		return sdcardDir;
	}

	public void setSdcardDir(String sdcardDir) {
		this.sdcardDir = sdcardDir;
	}

	public DefaultMobileManager.MobileStatus getStatus() {
		return status;
	}

	public void setStatus(DefaultMobileManager.MobileStatus status) {
		this.status = status;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public void setNeedBindingKey(boolean needBindingKey) {
		this.needBindingKey = needBindingKey;
	}

	/** Whether the app keeps its pages in the RAM cache (ramcachemode). */
	public boolean isCached() {
		return cached;
	}

	public void clearPid() {
		pids.clear();
	}

	public void addPid(String pid) {
		pids.add(pid);
	}

	public Set<String> getPids() {
		return pids;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Mobile)) {
			return false;
		}
		Mobile other = (Mobile) obj;
		// Objects.equals lets two mobiles that both lack a uuid match when their platforms agree;
		// every other field, status and pids included, plays no part.
		return platform == other.platform && Objects.equals(uuid, other.uuid);
	}

	@Override
	public int hashCode() {
		return Objects.hash(platform, uuid);
	}
}
