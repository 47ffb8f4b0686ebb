package com.prirovio.launcher.ui;

import com.prirovio.launcher.core.LauncherCore;
import com.prirovio.launcher.core.LauncherCoreActivator;
import com.prirovio.launcher.ui.delegate.MKeyEmulatorShortCut;
import com.prirovio.launcher.ui.delegate.MKeyLauncherDelegate;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the host workbench, which is not rebuilt: it does the host's part for the launch
 * plug-in (the bundles' context, activators, the debug plug-in's launch manager, workspace project
 * and its build spec, launch). main launches a project through the shortcut, shows the debug tab
 * group's tab in a window, applies it to the saved configuration and runs
 * MKeyLauncherDelegate.launch with it.
 */
public class HostExample {

	public static final String DEVICE = "emulator-5554";
	public static File device;
	/** The launch configuration that the launch manager saved last. */
	public static ILaunchConfiguration saved;

	/**
	 * Starts the plug-ins with the install folder as the framework's install area and data as the
	 * bundles' data folder, and the debug plug-in; the stand-in adb keeps its device under
	 * $ADB_STANDIN_HOME, else beside it.
	 */
	public static void startHost(final File install, final File data) throws Exception {
		String home = System.getenv("ADB_STANDIN_HOME");
		device = home != null ? new File(home) : new File(install, "plugins/launcher/tools/adbs/device");
		BundleContext context = (BundleContext) fake(BundleContext.class, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				switch (method.getName()) {
				case "getProperty":
					return "osgi.install.area".equals(args[0]) ? install.getAbsoluteFile().toURI().toURL().toString() : null;
				case "getDataFile":
					return new File(data, (String) args[0]);
				default:
					return null;
				}
			}
		});
		startDebugPlugin();
		new LauncherCoreActivator().start(context);
		new LauncherActivator().start(context);
		for (int i = 0; i < 100 && LauncherCore.getMachineList().isEmpty(); i++) {
			Thread.sleep(100);
		}
	}

	/** The debug plug-in, with a launch manager whose configurations are kept in saved. */
	public static void startDebugPlugin() {
		final ILaunchManager manager = (ILaunchManager) fake(ILaunchManager.class, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("getLaunches")) {
					return new ILaunch[0];
				}
				return method.getName().equals("getLaunchConfigurationType") ? fake(ILaunchConfigurationType.class, new InvocationHandler() {
					@Override
					public Object invoke(Object type, Method method, Object[] args) {
						return method.getName().equals("newInstance") ? configuration(new HashMap<String, Object>()) : null;
					}
				}) : null;
			}
		});
		new DebugPlugin() {
			@Override
			public synchronized ILaunchManager getLaunchManager() {
				return manager;
			}
		};
	}

	/** A mobile app project (manifest and page) in a new folder under root. */
	public static IProject project(File root) throws Exception {
		File project = new File(root, "app");
		FileUtils.writeStringToFile(new File(project, "manifest.json"), "{\"id\":\"__UNI__TEST\",\"name\":\"app\"}", "UTF-8");
		FileUtils.writeStringToFile(new File(project, "index.html"), "<html><head></head><body>1</body></html>", "UTF-8");
		return (IProject) resource(project, null);
	}

	/** The workspace project at the folder (project null), with its build spec, or a file of the project. */
	public static IResource resource(final File file, final IProject project) {
		final ICommand[][] spec = { new ICommand[0] };
		return (IResource) fake(project == null ? IProject.class : IFile.class, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				switch (method.getName()) {
				case "getDescription":
					return description(spec[0].clone());
				case "setDescription":
					spec[0] = ((IProjectDescription) args[0]).getBuildSpec();
					return null;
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

	/** A project description holding the build spec; its new commands hold a builder name. */
	private static IProjectDescription description(final ICommand[] buildSpec) {
		final ICommand[][] spec = { buildSpec };
		return (IProjectDescription) fake(IProjectDescription.class, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				switch (method.getName()) {
				case "getBuildSpec":
					return spec[0];
				case "setBuildSpec":
					spec[0] = (ICommand[]) args[0];
					return null;
				case "newCommand":
					final String[] name = { null };
					return fake(ICommand.class, new InvocationHandler() {
						@Override
						public Object invoke(Object command, Method method, Object[] args) {
							return method.getName().equals("setBuilderName") ? name[0] = (String) args[0] : name[0];
						}
					});
				default:
					return null;
				}
			}
		});
	}

	/** A launch configuration holding the attributes, mapped to the resources; doSave keeps it in saved. */
	public static ILaunchConfigurationWorkingCopy configuration(final Map<String, Object> attributes, final IResource... mapped) {
		final IResource[][] resources = { mapped };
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
				case "setMappedResources":
					return resources[0] = (IResource[]) args[0];
				case "getMappedResources":
					return resources[0];
				case "doSave":
					return saved = (ILaunchConfiguration) proxy;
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
	public static ILaunch launch(final ILaunchConfiguration configuration, final String mode) {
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

	/**
	 * Runs the example; the argument is the install folder (default ../install). The workbench
	 * launches the selected project through the shortcut in run mode, with no device set; the
	 * saved configuration is then run through its delegate, as the workbench's debug UI would.
	 */
	public static void main(String[] args) throws Exception {
		File root = Files.createTempDirectory("host-example").toFile();
		startHost(new File(args.length > 0 ? args[0] : "../install"), new File(root, "data"));
		IProject project = project(root);
		Display display = new Display();
		try {
			new MKeyEmulatorShortCut().launch(new StructuredSelection(project), "run");
		} catch (RuntimeException e) {
			System.out.println("the debug UI's launch needs the Eclipse workbench: " + e);
		}
		ILaunchConfigurationWorkingCopy configuration = (ILaunchConfigurationWorkingCopy) saved;
		System.out.println("saved configuration: " + configuration.getMappedResources()[0].getName());
		Shell shell = new Shell(display);
		shell.setText("MKey launch");
		shell.setLayout(new FillLayout());
		MKeyApplicationTabGroup group = new MKeyApplicationTabGroup();
		group.createTabs(null, "debug");
		ILaunchConfigurationTab tab = group.getTabs()[0];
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
		System.out.println("build spec: " + project.getDescription().getBuildSpec()[0].getBuilderName());
		Thread.sleep(2000);
		System.out.println("console: " + launch.getProcesses()[0].getStreamsProxy().getOutputStreamMonitor().getContents());
		System.out.println("console errors: " + launch.getProcesses()[0].getStreamsProxy().getErrorStreamMonitor().getContents());
		display.dispose();
		System.exit(0);
	}
}
