/*
 * Locates Apple's MobileDevice and CoreFoundation native libraries and binds them through JNA, or
 * on Linux the imobiledevice and plist libraries, keeping the bindings in static fields. The
 * static initializer runs loadPath once. On Windows, loadPath finds the MobileDevice DLL from a
 * bundled driver or the registry, prepends the Apple directories to the search paths, and then
 * calls getMDLibrary and getCFLibrary. Each Apple loader first System.loads the file found by a
 * find method and only then binds the JNA interface, caching the result. getMDLibrary and
 * getCFLibrary overwrite the shared IS_INITED and LOADED flags on each success or failure, and
 * NEEDLOAD set to false switches loadPath to the Linux libraries.
 */
package com.prirovio.launcher.core.iphone.jna;

import com.prirovio.core.utils.Environment;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.launcher.core.iphone.jna.cf.CFLibrary;
import com.prirovio.launcher.core.iphone.jna.cf.LinPropertyList;
import com.prirovio.launcher.core.iphone.jna.md.LinMDLibrary;
import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.util.logging.Logger;

public abstract class LibraryFinder {
	/**
	 * Set by the most recent getMDLibrary or getCFLibrary attempt, so it reflects the last load
	 * tried, not both libraries.
	 */
	public static boolean LOADED = false;
	
	private static boolean IS_INITED = false;
	/**
	 * True selects the Apple libraries in loadPath; getMDLibrary clears it before a retry, after
	 * which loadPath takes the Linux branch.
	 */
	private static boolean NEEDLOAD = true;

	private static Logger log = Logger.getLogger("LibraryFinder");

	private static MDLibrary MD_INSTANCE = null;

	private static CFLibrary CF_INSTANCE = null;

	private static LinMDLibrary LMD_INSTANCE = null;

	private static LinPropertyList LPL_INSTANCE = null;

	/**
	 * Filled by findCoreLibrary only when it locates the CoreFoundation file; otherwise it keeps
	 * its previous value.
	 */
	public static String CORE_LIBRARY_PATH = "";
	public static String CORE_LIBRARY_DIR = "";
	/**
	 * Set by every findMobileLibrary call, including to an empty string on Linux.
	 */
	public static String MOBILE_DEVICE_LIBRARY_PATH = "";

	static {
		IS_INITED = loadPath();
		// Runs after the libraries have been loaded. From here on JNA turns native memory faults
		// into Java errors on Windows; elsewhere its signal handlers would displace the JVM's.
		Native.setProtected(Platform.isWindows());
	}
	
	/**
	 * Returns whether both libraries of the chosen set were bound; a missing MobileDevice DLL or
	 * any Windows lookup error returns false before anything is loaded.
	 */
	private static boolean loadPath(){
		// On Windows, put the Apple support and MobileDevice directories on the library search path first
		if(Platform.isWindows()){
			try {
				String path = getPathByITunesVersionAndSystemVersion();
				String dir = getDir();
				// InstallDir of Apple Application Support, the same value findCoreLibrary appends
				// CoreFoundation.dll to.
				dir = Advapi32Util.registryGetStringValue(
						WinReg.HKEY_LOCAL_MACHINE, dir, "InstallDir");
				File file = new File(path);
				if(!file.exists()){
					return false;
				}
				String ppp = System.getenv("Path");
				// Prepending puts the Apple directories ahead of any existing entries.
				ppp = dir + ";" + file.getParent() + ";" + ppp;
				Environment.setEnv("Path", ppp);
				System.setProperty("LD_LIBRARY_PATH", dir + ";" + file.getParent()
						+ ";" + System.getProperty("LD_LIBRARY_PATH"));
				System.setProperty("java.library.path", dir + ";" + file.getParent()
						+ ";" + System.getProperty("java.library.path"));
				String sqlite3 = dir+"/sqlite3.dll";
				File f = new File(sqlite3);
				if(f.exists()){
					// Loaded ahead of the Apple libraries, and only when present in the support
					// directory.
					System.load(dir+"/sqlite3.dll");
				}
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}
		if (NEEDLOAD) {
			MD_INSTANCE = getMDLibrary(true);
			CF_INSTANCE = getCFLibrary();
			return MD_INSTANCE != null && CF_INSTANCE != null;
		} else {
			LMD_INSTANCE = getLMDLibrary();
			LPL_INSTANCE = getLPLLib();
			return LMD_INSTANCE != null && LPL_INSTANCE != null;
		}
	}
	
	private static String getPath(){
		String path = "";
		// JVM bitness chooses the key; a 64-bit JVM reads the Wow6432Node view.
		if (Platform.is64Bit()) {
			path = PATH_WIN64;
		} else{
			path = PATH_WIN32;
		}
		return path;
	}
	
	private static String getDir(){
		String dir = "";
		if (Platform.is64Bit()) {
			dir = DIR_WIN64;
		} else{
			dir = DIR_WIN32;
		}
		return dir;
	}
	
	/**
	 * Registry key paths under HKEY_LOCAL_MACHINE; the Mac entries are filesystem paths used as
	 * they are.
	 */
	private static final String PATH_WIN32 = "SOFTWARE\\Apple Inc.\\Apple Mobile Device Support\\Shared";
	private static final String PATH_WIN64 = "SOFTWARE\\Wow6432Node\\Apple Inc.\\Apple Mobile Device Support\\Shared";
	private static final String DIR_WIN32 = "SOFTWARE\\Apple Inc.\\Apple Application Support";
	private static final String DIR_WIN64 = "SOFTWARE\\Wow6432Node\\Apple Inc.\\Apple Application Support";
	private static final String PATH_MAC = "/System/Library/PrivateFrameworks/MobileDevice.framework/MobileDevice";
	private static final String DIR_MAC = "/System/Library/Frameworks/CoreFoundation.framework/CoreFoundation";

	public final static String PLUGIN_ID = "com.prirovio.launcher.resource.win32.x86_64";

	public final static String FEATURE_ID = "com.prirovio.launcher.resource.feature";

	/**
	 * isInit is true only from loadPath. Other callers on an uninitialized finder force a retry
	 * with NEEDLOAD cleared, which binds the Linux libraries and, if it succeeds, returns
	 * MD_INSTANCE as it stands, possibly null.
	 */
	public static synchronized MDLibrary getMDLibrary(boolean isInit) {
		if(!IS_INITED && !isInit){
			NEEDLOAD = false;
			IS_INITED = loadPath();
		}
		if (IS_INITED && !NEEDLOAD) {
			return MD_INSTANCE;
		}
		if (MD_INSTANCE != null) {
			return MD_INSTANCE;
		}
		// CoreFoundation is loaded before MobileDevice is attempted.
		if(CF_INSTANCE == null){
			getCFLibrary();
		}
		if (foundMobileLibrary()) {
			LOADED = true;
			IS_INITED = true;
			// The one-argument JNA form maps the interface onto the current process, so symbols
			// resolve only because loadSystemPath already System.loaded the DLL.
			MD_INSTANCE = Native.loadLibrary(MDLibrary.class);
		} else {
			// Failure clears both shared flags even if CoreFoundation was loaded.
			IS_INITED = false;
			LOADED = false;
			log.severe("Could not find the MobileDevice Library!");
			return null;
		}
		return MD_INSTANCE;
	}

	public static synchronized CFLibrary getCFLibrary() {
		if (CF_INSTANCE != null) {
			return CF_INSTANCE;
		}

		if (foundCoreLibrary()) {
			LOADED = true;
			IS_INITED = true;
			CF_INSTANCE = Native.loadLibrary(CFLibrary.class);
		} else {
			LOADED = false;
			IS_INITED = false;
			log.severe("Could not find the CoreFoundation Library!");
			return null;
		}
		return CF_INSTANCE;
	}

	public static synchronized LinMDLibrary getLMDLibrary() {
		if (!Platform.isLinux()) {
			return null;
		}

		if (LMD_INSTANCE != null) {
			return LMD_INSTANCE;
		}

		if (foundLinMDLibrary()) {
			// Loaded by short name, so JNA searches its library path for it; the result is not
			// stored here, and loadPath keeps it.
			return Native.loadLibrary(
					findLinMDLibrary(), LinMDLibrary.class);
		} else {
			log.severe("Could not find the imobiledevice Library!");
			return null;
		}
	}

	public static synchronized LinPropertyList getLPLLib() {
		if (!Platform.isLinux()) {
			return null;
		}

		if (LPL_INSTANCE != null) {
			return LPL_INSTANCE;
		}

		if (foundLinPropertyList()) {
			return Native.loadLibrary(
					findLinPropertyList(), LinPropertyList.class);
		} else {
			log.severe("Could not find the plist Library!");
			return null;
		}
	}

	public static boolean foundMobileLibrary() {
		String path = findMobileLibrary();
		boolean b =  loadSystemPath(path);
		return b;
	}
	
	/**
	 * Returns true only when path is non-blank, the file exists and System.load succeeds; load
	 * errors are printed and turned into false.
	 */
	private static boolean loadSystemPath(String path){
		boolean b = StringUtil.isNotBlank(path);
		if(b){
			File file = new File(path);
			b = file.exists();
			if(b){
				try{
					System.out.println("path1======"+path);
					if(Platform.isWindows()){
						// Collapses doubled backslashes, then doubles every backslash and turns
						// slashes into double backslashes, so C:\Apple\x/y.dll becomes
						// C:\\Apple\\x\\y.dll.
						path = path.replace("\\\\", "\\");
						path = path.replace("\\", "\\\\");
						path = path.replace("/", "\\\\");
					}else {
						// Elsewhere doubled backslashes collapse and the rest become slashes, so
						// C:\\a\b becomes C:/a/b.
						path = path.replace("\\\\", "\\");
						path = path.replace("\\", "/");
					}
					System.out.println("path2======"+path);
					System.load(path);
				}catch(Throwable e){
					e.printStackTrace();
					b = false;
				}
			}else {
				System.out.println(path+" is not exits!");
			}
		}
		return b;
	}

	private static boolean foundCoreLibrary() {
		String path = findCoreLibrary();
		boolean b =  loadSystemPath(path);
		return b;
	}

	private static boolean foundLinMDLibrary() {
		return StringUtil.isNotBlank(findLinMDLibrary());
	}

	private static boolean foundLinPropertyList() {
		return StringUtil.isNotBlank(findLinPropertyList());
	}

	/**
	 * Linux gets an empty path, so foundMobileLibrary reports false there.
	 */
	private static String findMobileLibrary() {
		String path = "";
		if (Platform.isWindows()) {
			path = getWindowsLibrary();
		} else if (Platform.isMac()) {
			path = getMacLibrary();
		} else if (Platform.isLinux()) {

		}
		MOBILE_DEVICE_LIBRARY_PATH = path;
		return path;
	}

	private static String getMacLibrary() {
		return PATH_MAC;
	}

	private static String getWindowsLibrary() {
		try{
			return getPathByITunesVersionAndSystemVersion();
		}catch(Throwable e){
			e.printStackTrace();
		}
		return null;
	}

	public static String getPathByITunesVersionAndSystemVersion() {
		// Prefer the bundled driver, otherwise fall back to the path registered by iTunes
		String path = "";
		try {
			path = getPluginDllPath();
			// Registry fallback when no bundled driver qualifies: the iTunesMobileDeviceDLL value
			// under the Shared key.
			if (StringUtil.isBlank(path) || !new File(path).exists()) {
				path = getPath();
				path = Advapi32Util.registryGetStringValue(
						WinReg.HKEY_LOCAL_MACHINE, path, "iTunesMobileDeviceDLL");
			}
		} catch (Throwable e) {
			// A Win32Exception, such as an absent key, retries the bundled driver, which yields an
			// empty string if it still doesn't qualify.
			if (e instanceof Win32Exception) {
				path = getPluginDllPath();
			} else {
				e.printStackTrace();
			}
		}
		return path;
	}
	
	

	public static String getPluginDllPath() {
		String path = "";
		// Development mode skips the Windows, iTunes and plugin checks, but the driver file must
		// still exist.
		if ((isWindows64Bit() && isITunesInstalled() && isPluginInstalled()) || org.eclipse.core.runtime.Platform.inDevelopmentMode()) {
			try {
				File driver = getDriver();
				if (driver.exists()) {
					path = driver.getAbsolutePath();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return path;
	}

	private static File getDriver(){
		// Fixed location relative to the installation directory.
		File installDir = new File(LanguageServer.installDir);
		File driver = new File(installDir, "plugins/launcher/driver/iTunesMobileDevice.dll");
		return driver;
	}

	private static boolean isInitedWindowsBit = false;
	private static boolean isWindows64Bit = false;

	/**
	 * The result is cached only once computed on Windows; elsewhere it returns false and rechecks
	 * on each call.
	 */
	public static boolean isWindows64Bit() {
		if (!isInitedWindowsBit) {
			if (PlatformUtil.isWindows()) {
				String arch = System.getenv("PROCESSOR_ARCHITECTURE");
				String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
				// A 32-bit process on 64-bit Windows sees x86 in PROCESSOR_ARCHITECTURE but AMD64
				// in PROCESSOR_ARCHITEW6432, so either value ending in 64 counts.
				if ((StringUtil.isNotBlank(arch) && arch.endsWith("64"))
						|| (StringUtil.isNotBlank(wow64Arch) && wow64Arch.endsWith("64"))) {
					isWindows64Bit = true;
				} else {
					isWindows64Bit = false;
				}
				isInitedWindowsBit = true;
			}
		}
		return isWindows64Bit;
	}

	public static boolean isPluginInstalled() {
		File driver = getDriver();
		if(driver.exists()){
			return true;
		}
		return false;
	}

	private static boolean isITunesInstalled() {
		// Presence of the CoreFoundation DLL is what counts as an iTunes install; this call also
		// updates CORE_LIBRARY_PATH and CORE_LIBRARY_DIR.
		String path = findCoreLibrary();
		return StringUtil.isNotBlank(path);
	}

	public static boolean checkPluginInstalled() {
		// True when the bundled driver is still needed: 64-bit Windows with the Apple libraries
		// present but no driver file.
		return isWindows64Bit() && isITunesInstalled() && !LibraryFinder.isPluginInstalled();
	}

	private static String findCoreLibrary() {
		try{
			String path = "";
			if (Platform.isWindows()) {
				path = getDir();
				try {
					path = Advapi32Util.registryGetStringValue(
							WinReg.HKEY_LOCAL_MACHINE, path, "InstallDir");
					// No separator is added, so InstallDir must already end with one.
					path = path + "CoreFoundation.dll";
					File f = new File(path);
					if(!f.exists()){
						// A missing file returns empty without touching the CORE fields.
						return "";
					}
					CORE_LIBRARY_PATH = path;
					CORE_LIBRARY_DIR = f.getParent();
				}catch(Throwable e){
					e.printStackTrace();
					path = "";
				}
			}
			else {
				if (Platform.isMac()) {
					// The Mac path is returned without checking that it exists; loadSystemPath
					// performs that check.
					path = DIR_MAC;
					CORE_LIBRARY_PATH = path;
					CORE_LIBRARY_DIR = new File(path).getParent();
				}
			}
			return path;
		}catch(Throwable e){
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Short library names: on Linux the result is never blank, so foundLinMDLibrary only tests the
	 * platform.
	 */
	private static String findLinMDLibrary() {
		if (Platform.isLinux()) {
			return "imobiledevice";
		}
		return "";
	}

	private static String findLinPropertyList() {
		if (Platform.isLinux()) {
			return "plist";
		}
		return "";
	}
}
