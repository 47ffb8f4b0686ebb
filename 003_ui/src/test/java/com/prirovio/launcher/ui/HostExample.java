package com.prirovio.launcher.ui;

import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.launcher.core.CTranslate;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.LauncherCore;
import com.prirovio.launcher.core.LauncherCoreActivator;
import com.prirovio.launcher.core.android.AndroidLauncher;
import com.prirovio.launcher.ui.delegate.MKeyLauncherDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the host workbench, which is not rebuilt: it does the host's part for the launch
 * plug-in (install folder with the stand-in adb device, activators, current device, workspace
 * project, launch configuration and launch). main shows the debug tab group's tab in a window,
 * applies it to a configuration and runs MKeyLauncherDelegate.launch with it.
 */
public class HostExample {

	public static final String DEVICE = "emulator-5554";
	public static File device;

	/** Sets up the install folder and device under root, starts the plug-ins; returns the project. */
	public static IProject startHost(File root, File installSource) throws Exception {
		File install = new File(root, "install");
		FileUtils.copyDirectory(new File(installSource, "plugins"), new File(install, "plugins"));
		CTranslate.m_TranslateFilePath = new File(install, "plugins/ls/i18n.ts.json").getPath();
		File launcher = new File(install, "plugins/launcher");
		File adb = new File(launcher, "tools/adbs/adb");
		FileUtils.copyFile(new File(installSource, "../stubs/adb/adb"), adb);
		adb.setExecutable(true);
		device = new File(adb.getParentFile(), "device");
		FileUtils.writeStringToFile(new File(device, "devices.txt"), DEVICE + " device\n", "UTF-8");
		LanguageServer.appDataDir = new File(root, "data").getPath();
		System.setProperty("user.appdata", LanguageServer.appDataDir);
		String baseId = new AndroidLauncher().getTestApp(new Project(root.getPath())).getId();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(launcher, "base/android_base.apk")))) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"" + baseId + "\" android:versionName=\"1.0.0\"/>").getBytes(StandardCharsets.UTF_8));
		}
		File project = new File(root, "app");
		FileUtils.writeStringToFile(new File(project, "manifest.json"), "{\"id\":\"__UNI__TEST\",\"name\":\"app\"}", "UTF-8");
		FileUtils.writeStringToFile(new File(project, "index.html"), "<html><head></head><body>1</body></html>", "UTF-8");
		LanguageServer.installDir = install.getPath();
		new LauncherCoreActivator().start(null);
		new LauncherActivator().start(null);
		for (int i = 0; i < 100 && LauncherCore.getMachineList().isEmpty(); i++) {
			Thread.sleep(100);
		}
		DefaultMobileManager.setCurrentMobile(LauncherCore.getMachineList().get(0));
		return (IProject) resource(project, null);
	}

	/** The workspace project at the folder (project null), or a file of the project. */
	public static IResource resource(final File file, final IProject project) {
		return (IResource) fake(project == null ? IProject.class : IFile.class, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				switch (method.getName()) {
				case "getName":
					return file.getName();
				case "getLocation":
					return new Path(file.getAbsolutePath());
				case "getLocationURI":
					return file.toURI();
				case "getProject":
					return project == null ? proxy : project;
				default:
					return null;
				}
			}
		});
	}

	/** A launch configuration holding the attributes, mapped to the resources. */
	public static ILaunchConfigurationWorkingCopy configuration(final Map<String, Object> attributes, final IResource... mapped) {
		return (ILaunchConfigurationWorkingCopy) fake(ILaunchConfigurationWorkingCopy.class, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				switch (method.getName()) {
				case "getAttributes":
					return attributes;
				case "getAttribute":
					return attributes.containsKey(args[0]) ? attributes.get(args[0]) : args[1];
				case "setAttribute":
					return attributes.put((String) args[0], args[1]);
				case "getMappedResources":
					return mapped;
				case "getWorkingCopy":
					return proxy;
				case "getName":
					return "example";
				default:
					return null;
				}
			}
		});
	}

	/** A launch of the configuration that keeps the processes added to it. */
	public static ILaunch launch(final ILaunchConfigurationWorkingCopy configuration, final String mode) {
		final List<IProcess> processes = new ArrayList<IProcess>();
		return (ILaunch) fake(ILaunch.class, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				switch (method.getName()) {
				case "addProcess":
					return processes.add((IProcess) args[0]);
				case "getProcesses":
					return processes.toArray(new IProcess[0]);
				case "getLaunchConfiguration":
					return configuration;
				case "getLaunchMode":
					return mode;
				default:
					return null;
				}
			}
		});
	}

	private static Object fake(Class<?> type, final InvocationHandler answers) {
		return Proxy.newProxyInstance(HostExample.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("equals")) {
					return proxy == args[0];
				} else if (method.getName().equals("hashCode")) {
					return System.identityHashCode(proxy);
				}
				Object result = answers.invoke(proxy, method, args);
				Class<?> type = method.getReturnType();
				return result == null && type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : result;
			}
		});
	}

	/** Runs the example; the argument is the repository's install folder (default ../install). */
	public static void main(String[] args) throws Exception {
		IProject project = startHost(Files.createTempDirectory("host-example").toFile(), new File(args.length > 0 ? args[0] : "../install"));
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("MKey launch");
		shell.setLayout(new FillLayout());
		MKeyApplicationTabGroup group = new MKeyApplicationTabGroup();
		group.createTabs(null, "debug");
		ILaunchConfigurationTab tab = group.getTabs()[0];
		ILaunchConfigurationWorkingCopy configuration = configuration(new HashMap<String, Object>(), project);
		tab.setDefaults(configuration);
		tab.createControl(shell);
		tab.initializeFrom(configuration);
		shell.setSize(460, 140);
		shell.open();
		for (int i = 0; i < 20; i++) {
			while (display.readAndDispatch()) {
			}
			Thread.sleep(50);
		}
		tab.performApply(configuration);
		System.out.println("configuration: " + configuration.getAttributes());
		ILaunch launch = launch(configuration, "run");
		new MKeyLauncherDelegate().launch(configuration, "run", launch, new NullProgressMonitor());
		System.out.println("device packages: " + FileUtils.readFileToString(new File(device, DEVICE + "/packages"), "UTF-8"));
		System.out.println("device running: " + FileUtils.readFileToString(new File(device, DEVICE + "/running"), "UTF-8"));
		Thread.sleep(2000);
		System.out.println("console: " + launch.getProcesses()[0].getStreamsProxy().getOutputStreamMonitor().getContents());
		display.dispose();
		System.exit(0);
	}
}
