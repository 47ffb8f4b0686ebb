package com.prirovio.launcher.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.prirovio.core.Platform;
import com.prirovio.launcher.core.android.Android11Launcher;
import com.prirovio.launcher.core.android.AndroidLauncher;
import com.prirovio.launcher.core.factory.LauncherFactory;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.iphone.IOS13HigherLauncher;
import com.prirovio.launcher.core.iphone.OS11HigherLauncher;

/**
 * The rules that the launcher jobs rest on: how the device registry keeps devices and how a
 * launcher is chosen for a device.
 */
public class LauncherCoreTest {

	static Mobile mobile(String uuid, Platform platform, String osVersion) {
		Mobile m = new Mobile(uuid, "");
		m.setUuid(uuid);
		m.setPlatform(platform);
		m.setOSVersion(osVersion);
		return m;
	}

	@Test
	public void registryKeepsTheFirstInstanceAndRemovesByPlatform() {
		Mobile first = mobile("serial-1", Platform.ANDROID, "10");
		LauncherCore.addMobile(first);
		// A fresh scan finds an equal device: the held one, with its status, stays.
		LauncherCore.addMobile(mobile("serial-1", Platform.ANDROID, "10"));
		assertSame(first, LauncherCore.getMobile(Platform.ANDROID, "serial-1"));
		// The list handed out is a copy: the server removes the current device from it.
		LauncherCore.getMachineList().remove(first);
		assertSame(first, LauncherCore.getMobile(Platform.ANDROID, "serial-1"));
		LauncherCore.removeMobile("serial-1", Platform.IPHONE);
		assertSame(first, LauncherCore.getMobile(Platform.ANDROID, "serial-1"));
		LauncherCore.removeMobile("serial-1", Platform.ANDROID);
		assertNull(LauncherCore.getMobile(Platform.ANDROID, "serial-1"));
	}

	@Test
	public void factoryChoosesByPlatformAndVersionAndBuildsANewLauncherEachTime() {
		Mobile android = mobile("a", Platform.ANDROID, "11");
		assertTrue(LauncherFactory.buildLauncher(android) instanceof Android11Launcher);
		assertNotSame(LauncherFactory.buildLauncher(android), LauncherFactory.buildLauncher(android));
		// Versions are read as the launchers read them: "8.1.0" is no number, so not 11 and up.
		assertEquals(AndroidLauncher.class, LauncherFactory.buildLauncher(mobile("b", Platform.ANDROID, "8.1.0")).getClass());
		assertTrue(LauncherFactory.buildLauncher(mobile("c", Platform.IPHONE, "13.4.1")) instanceof IOS13HigherLauncher);
		// Below iOS 13 only hosts with Apple's libraries (Mac, Windows) reach a phone another way.
		assertEquals(com.sun.jna.Platform.isMac() || com.sun.jna.Platform.isWindows() ? OS11HigherLauncher.class : IOS13HigherLauncher.class,
				LauncherFactory.buildLauncher(mobile("d", Platform.IPAD, "12.5")).getClass());
	}
}
