package com.prirovio.launcher.core;

import com.prirovio.core.Platform;
import com.prirovio.launcher.core.internal.Mobile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of the devices and simulators found so far, shared by all launchers.
 */
public class LauncherCore {

	/** Port of the Android emulator that "adb connect 127.0.0.1:port" reaches. */
	public static String ANDROID_SIM_PORT = "5555";

	private static final CopyOnWriteArrayList<Mobile> mobiles = new CopyOnWriteArrayList<Mobile>();
	private static final CopyOnWriteArrayList<Mobile> simulators = new CopyOnWriteArrayList<Mobile>();

	public static void setAndroidSimPort(int port) {
		ANDROID_SIM_PORT = String.valueOf(port);
	}

	/** The live list of devices (not simulators). */
	public static List<Mobile> getMobileList() {
		return mobiles;
	}

	/** Adds a device unless an equal one is held. */
	public static void addMobile(Mobile mobile) {
		mobiles.addIfAbsent(mobile);
	}

	/** Removes the devices of the platform whose uuid or name is given. */
	public static void removeMobile(String name, Platform platform) {
		for (Mobile m : mobiles) {
			if (m.getPlatform() == platform && (name.equals(m.getUuid()) || name.equals(m.getName()))) {
				mobiles.remove(m);
			}
		}
	}

	public static List<Mobile> getSimulatorList() {
		return simulators;
	}

	public static void addSimulator(Mobile mobile) {
		simulators.addIfAbsent(mobile);
	}

	/** A new list of all devices and simulators. */
	public static List<Mobile> getMachineList() {
		List<Mobile> all = new ArrayList<Mobile>(mobiles);
		all.addAll(simulators);
		return all;
	}

	public static List<Mobile> getMachineList(Platform platform) {
		return getMachineList(platform, null);
	}

	/** The mobiles of a platform, with the given status if it is not null. */
	public static List<Mobile> getMachineList(Platform platform, DefaultMobileManager.MobileStatus mobileStatus) {
		List<Mobile> list = new ArrayList<Mobile>();
		for (Mobile m : getMachineList()) {
			if (m.getPlatform() == platform && (mobileStatus == null || m.getStatus() == mobileStatus)) {
				list.add(m);
			}
		}
		return list;
	}

	public static Mobile getMobile(Platform platform, String uuid) {
		for (Mobile m : getMachineList(platform)) {
			if (m.getUuid() != null && m.getUuid().equals(uuid)) {
				return m;
			}
		}
		return null;
	}

	/** Nothing in the server opens a Chrome devtools window, so there is none to close. */
	public static void closeChrome() {
	}
}
