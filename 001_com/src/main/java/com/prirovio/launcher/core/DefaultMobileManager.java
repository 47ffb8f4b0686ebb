/*
 * Tracks mobile device state and relays each change to registered listeners. Every callback
 * returns early when the device already has the target status, so repeated events are not
 * broadcast again; otherwise it sets the status and then notifies listeners. running and stoped
 * first call stopDebug, which closes Chrome only when the given device is the current one. The
 * current device and the custom package settings are static and shared by all callers.
 */
package com.prirovio.launcher.core;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.internal.Mobile;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultMobileManager implements IMobileListener {

	public static enum MobileStatus {
		CONNECTED, RUNNING, STOPED, DISCONNECTED,
	}

	private static DefaultMobileManager instance = null;

	private static Mobile currentMobile = null;
	private static boolean isCustom = false;
	private static File customPackageFile;

	/**
	 * Copy-on-write set: listeners can be added or removed while a notification loop runs without
	 * disturbing it, and adding the same listener twice keeps one entry.
	 */
	private Set<IMobileListener> listeners = new CopyOnWriteArraySet<>();

	private DefaultMobileManager() {

	}

	public static DefaultMobileManager getInstance() {
		if (instance == null) {
			instance = new DefaultMobileManager();
		}
		return instance;
	}

	@Override
	public void connected(Mobile mobile) {
		if (mobile.getStatus() == MobileStatus.CONNECTED) {
			return;
		}
		mobile.setStatus(MobileStatus.CONNECTED);

		for (IMobileListener listener : listeners) {
			listener.connected(mobile);
		}
	}

	@Override
	public void disConnected(Mobile mobile) {
		if (mobile.getStatus() == MobileStatus.DISCONNECTED) {
			return;
		}
		mobile.setStatus(MobileStatus.DISCONNECTED);

		for (IMobileListener listener : listeners) {
			listener.disConnected(mobile);
		}
	}

	@Override
	public void running(Project project, Mobile mobile) {
		if (mobile.getStatus() == MobileStatus.RUNNING) {
			return;
		}
		stopDebug(mobile);
		// Status and project are both set before any listener is called.
		mobile.setStatus(MobileStatus.RUNNING);
		mobile.setProject(project);
		for (IMobileListener listener : listeners) {
			listener.running(project, mobile);
		}
	}

	public void stopDebug(Mobile mobile) {
		if (mobile == null) {
			return;
		}
		if (getCurrentMobile() == null) {
			return;
		}
		if (getCurrentMobile() == mobile) {
			LauncherCore.closeChrome();
		}
	}

	@Override
	public void stoped(Project project, Mobile mobile) {
		if (mobile.getStatus() == MobileStatus.STOPED) {
			return;
		}
		stopDebug(mobile);
		mobile.setStatus(MobileStatus.STOPED);
		for (IMobileListener listener : listeners) {
			listener.stoped(project, mobile);
		}
		// Cleared only after the listeners ran, so they still see the project on the mobile.
		mobile.setProject(null);
	}

	public void addMobileListener(IMobileListener listener) {
		listeners.add(listener);
	}

	public void removeMobileListener(IMobileListener listener) {
		listeners.remove(listener);
	}

	public static Mobile getCurrentMobile() {
		return currentMobile;
	}

	public static void setCurrentMobile(Mobile mobile) {
		currentMobile = mobile;
	}

	public static boolean isCustom() {
		return isCustom;
	}

	public static void setCustom(boolean isCustom) {
		DefaultMobileManager.isCustom = isCustom;
	}

	public static File getCustomPackageFile() {
		return customPackageFile;
	}

	public static void setCustomPackageFile(String path) {
		customPackageFile = new File(path);
	}

}
