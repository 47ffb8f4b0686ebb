/*
 * Launches a mobile project on a device in run or debug mode, reports progress to a separate
 * console process, and pushes changed files to the device while the session lasts. The static
 * launch methods create or read a launch configuration, choose a device and start the console JVM.
 * They then call debugDevice or runDevice, which connect, install or resync the app and restart it
 * through an ILauncher built for the device's platform. Each instance registers itself as a
 * console, mobile and builder listener, and those callbacks share targetMobile, targetApp,
 * mobileLauncher and isRunning. consoleStoped clears isRunning and unregisters the listeners.
 */
package com.prirovio.launcher.core;

import com.aptana.core.CorePlugin;
import com.prirovio.console.core.ConsoleActivator;
import com.prirovio.console.core.ConsoleThreadStartup;
import com.prirovio.console.core.IConsoleListener;
import com.prirovio.console.core.MessageQueue;
import com.prirovio.core.exception.ConvertProjectException;
import com.prirovio.core.project.MKeyProject;
import com.prirovio.core.utils.ProjectUtils;
import com.prirovio.core.utils.URIUtils;
import com.prirovio.language.Project;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.factory.LauncherFactory;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.projects.core.IResourceChangeListener;
import com.prirovio.projects.ui.builder.MKeyBuilder;
import com.prirovio.remotesource.RemoteSouorceActivator;
import com.prirovio.ui.widget.MobileNotFoundDialog;
import io.dcloud.core.logging.IdeLog;

import java.io.File;
import java.io.FileFilter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.ResourceManager;

/**
 * 移动设备启动器
 * 
 */
@SuppressWarnings("unchecked")
public class MKeyDeviceLauncher extends MobileEventAdapter implements
		IResourceChangeListener, IMobileListener, IPrintlnable,
		IConsoleListener {

	/**
	 * Compared with the mode string in launch to choose between debugDevice and runDevice.
	 */
	public static final String DEBUG_MODE = "debug";
	public static final String RUN_MODE = "run";
	/**
	 * Id of the launch configuration type that launch(IProject, String) instantiates.
	 */
	public static final String LAUNCHER_TYPE = "com.prirovio.launcher.ui.mkeyApplication";

	/**
	 * Device of this session, set by debugDevice, runDevice and the selection dialog in
	 * handleMobileList. connected compares it by identity; disConnected and stoped compare it by
	 * uuid.
	 */
	private Mobile targetMobile = null;
	/**
	 * App built by mobileLauncher.getTestApp. installApplication and addDebugScript overwrite its
	 * resource path, and resourceChanged reads its project without a null check.
	 */
	private Apps targetApp = null;
	private ILauncher mobileLauncher = null;
	/**
	 * Set true at launch and false by consoleStoped. When false, isCanceled turns it into a
	 * monitor cancellation and resourceChanged stops scheduling pushes.
	 */
	private boolean isRunning = false;
	/**
	 * When true, pushSingleResource prints the sync message but pushes nothing.
	 */
	private boolean isDebug = false;
	/**
	 * Launch configuration attributes; getRemoteDebugIPAddress reads only the "IPAddress" key.
	 */
	private Map runEnv = null;

	/**
	 * @param project
	 * @param mode
	 */
	public static void launch(IProject project, String mode) {
		// Creates a configuration named after the project with the project as its mapped resource,
		// saves it and starts it in the given mode through the debug UI. A CoreException is only
		// printed.
		ILaunchManager launchManager = DebugPlugin.getDefault()
				.getLaunchManager();
		try {
			ILaunchConfigurationType launchType = launchManager
					.getLaunchConfigurationType(LAUNCHER_TYPE);
			// A null container keeps the configuration in local workspace metadata rather than in
			// a file inside a project.
			ILaunchConfigurationWorkingCopy workingCopy = launchType
					.newInstance(null, project.getName());
			workingCopy.setMappedResources(new IResource[] { project });
			ILaunchConfiguration launchConfiguration = workingCopy.doSave();
			DebugUITools.launch(launchConfiguration, mode);
		} catch (CoreException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param configuration
	 * @param mode
	 * @param launch
	 * @param monitor
	 */
	public static void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) {
		try {
			// The project comes from the first mapped resource, or from the current project when
			// none is mapped. With no project at all, nothing is launched.
			IResource[] resources = configuration.getWorkingCopy()
					.getMappedResources();
			IProject project = null;
			if (resources != null && resources.length > 0) {
				project = resources[0].getProject();
			} else {
				project = ProjectUtils.getCurrentProject();
			}
			if(project != null) {
				MKeyDeviceLauncher mkeyDeviceLauncher = new MKeyDeviceLauncher();
				mkeyDeviceLauncher.setRunning(true);
				// Keeps the attributes so getRemoteDebugIPAddress can read a configured IP address
				// later.
				mkeyDeviceLauncher.setRunEnv(configuration.getAttributes());
				// Registered before the console process starts, so consoleStarted and
				// consoleStoped reach this instance.
				ConsoleActivator.getDefault().addConsoleListener(mkeyDeviceLauncher);
				Mobile mobile = DefaultMobileManager.getCurrentMobile();
				// A run with no current device takes it as debug mode does; none found leaves it null
				// for runDevice's own check.
				if (mobile == null && !DEBUG_MODE.equals(mode)) {
					mobile = mkeyDeviceLauncher.handleMobileList();
				}
				// A device named Pixel gives " Mobile[Pixel] Console". In debug mode with no
				// current device the brackets stay empty, because debugDevice only picks its
				// device later.
				String title = MessageFormat.format(" Mobile[{0}] Console", mobile == null ? "" : mobile.getName()); //$NON-NLS-1$
				startConsoleProcess(launch, mkeyDeviceLauncher, title);
				// Attributes are copied before delete(), so they stay usable after the
				// configuration is removed from the launch manager.
				Map attributes = configuration.getAttributes();
				configuration.delete();
				if(DEBUG_MODE.equals(mode)) {
					mkeyDeviceLauncher.debugDevice(attributes, project, monitor);
				} else {
					mkeyDeviceLauncher.runDevice(attributes, mobile, project, monitor);
				}
				// Only a device known at this point is reported as running. A device picked inside
				// debugDevice is not reported here.
				if (mobile != null) {
					DefaultMobileManager.getInstance().running(new Project(project.getLocationURI()), mobile);
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	public void setRunning(boolean running) {
		this.isRunning = running;
	}

	protected static void startConsoleProcess(ILaunch launch,
			MKeyDeviceLauncher deviceLauncher, String title) {
		try {
			Runtime runtime = Runtime.getRuntime();
			String consoleTitle = title;
			String classPath = ConsoleActivator.MAIN_LAUNCHER_PATH;
			IdeLog.logInfo(CorePlugin.getDefault(), classPath);
			// The id is this instance's hash code stored in a static field, so each launch
			// overwrites it. The same string keys the remote script and server in addDebugScript
			// and startNestedServer.
			ConsoleThreadStartup.id = deviceLauncher.hashCode() + "";
			// Starts a separate JVM that runs the console, passing it the port and the console id as its
			// arguments. It is registered with the launch so it shows up under that launch. If this
			// fails, the error is printed and the launch continues without a console.
			DebugPlugin.newProcess(launch, runtime.exec(new String[] {
							"java", "-Dfile.encoding=utf-8", "-cp", classPath, "com.prirovio.console.core.ConsoleLauncher", ConsoleThreadStartup.randomPort + "", ConsoleThreadStartup.id }), consoleTitle); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the resource folder with the remote source plugin under this instance's hash code
	 * and the chosen IP address. Names starting with a dot, such as ".project", are skipped.
	 * targetApp is then pointed at the returned file so the following package push uses it. On any
	 * exception the resource path stays as it was.
	 */
	protected void addDebugScript(File resourcePath) {
		try {
			File tmp = RemoteSouorceActivator.getDefault().addRemoteScript(
					hashCode() + "", resourcePath, getRemoteDebugIPAddress(),
					new FileFilter() {
						@Override
						public boolean accept(File file) {
							return !file.getName().startsWith(".");
						}
					});
			targetApp.setResourcePath(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the remote source server for the app's project under the same hash-code key as
	 * addDebugScript.
	 */
	protected void startNestedServer() {
		try {
			RemoteSouorceActivator.getDefault().startServerAndShowView(
					hashCode() + "", targetApp.getProject());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在DEBUG模式下启动设备
	 * 
	 * @param attributes
	 * @param project
	 * @param monitor
	 */
	public void debugDevice(Map attributes, IProject project,
			IProgressMonitor monitor) {
		// Debug mode suppresses single-file pushes in pushSingleResource.
		isDebug = true;
		// The device list is queried again here, whatever launch found. One device is taken
		// directly, several open the selection dialog.
		Mobile selectedMobile = handleMobileList();
		if (selectedMobile == null) {
			IdeLog.logInfo(CorePlugin.getDefault(),
					Messages.MKeyDeviceLauncher_Not_Selected_Phone);
			// With no device, the exit text is sent so the already started console process closes.
			closeConsole();
			return;
		}
		targetMobile = selectedMobile;
		mobileLauncher = LauncherFactory.buildLauncher(selectedMobile
				.getPlatform());
		// Only launchers that implement IProgressMonitorAware receive the monitor.
		if (mobileLauncher instanceof IProgressMonitorAware) {
			IProgressMonitorAware monitorAware = (IProgressMonitorAware) mobileLauncher;
			monitorAware.setProgressMonitor(monitor);
		}

		mobileLauncher.addLauncherListener(this);
		DefaultMobileManager.getInstance().addMobileListener(this);
		// getTestApp is called before the project is checked as a mobile project, so targetApp
		// exists even when the method returns early below.
		targetApp = mobileLauncher.getTestApp(new Project(project.getLocationURI()));
		targetApp.setAppName(project.getName());

		MKeyProject mkeyProject = null;
		try {
			mkeyProject = ProjectUtils.convertToMKey(project);
		} catch (Exception e) {
			IdeLog.logError(CorePlugin.getDefault(), e);
		}
		if (mkeyProject == null) {
			closeConsole();
			return;
		}

		targetApp.setResourcePath(mkeyProject.getSourceRoot().makeAbsolute().toFile());

		IdeLog.logInfo(CorePlugin.getDefault(),
				Messages.MKeyDeviceLauncher_Selected_Phone + selectedMobile);

		try {
			// The task is sized at 100, but the steps below report only 10 and 15 before done().
			monitor
					.beginTask(Messages.MKeyDeviceLauncher_Connection, 100);
			printlnToConsole(Messages.MKeyDeviceLauncher_Connection_1);
			// Every step is followed by isCanceled, so a closed console (isRunning false) stops
			// the sequence at the next check.
			if (isCanceled(monitor)) {
				return;
			}
			this.setupConnection(mobileLauncher, selectedMobile);
			if (isCanceled(monitor)) {
				return;
			}
			monitor.worked(10);

			monitor
					.setTaskName(Messages.MKeyDeviceLauncher_Installing_App);
			printlnToConsole(Messages.MKeyDeviceLauncher_Installing_App);
			if (isCanceled(monitor)) {
				return;
			}
			// installApplication, given true, resets the resource path to the source root and
			// calls addDebugScript again.
			this.addDebugScript(targetApp.getResourcePath());
			this.installApplication(mobileLauncher, selectedMobile, true, project);
			if (isCanceled(monitor)) {
				return;
			}
			monitor
					.setTaskName(Messages.MKeyDeviceLauncher_Starting_App);
			printlnToConsole(Messages.MKeyDeviceLauncher_Starting_App);
			// The server is started before the app restarts.
			startNestedServer();
			this.restartApp(mobileLauncher);
			if (isCanceled(monitor)) {
				return;
			}
			monitor.worked(15);
			// File-change pushes are only registered after the whole sequence has succeeded
			// without cancellation.
			MKeyBuilder.addResourceChangeListener(this);
			monitor.done();
		} catch (OperateException e) {
			// An OperateException from any step goes to the console as an error, and the remaining
			// steps are skipped.
			printlnToConsole(e.getMessage(), e);
		}
	}

	/**
	 * 在非DEBUG模式下启动移动设备
	 * 
	 * @param attributes
	 * @param mobile
	 * @param project
	 * @param monitor
	 */
	public void runDevice(Map attributes, Mobile mobile, IProject project,
			IProgressMonitor monitor) {
		// Unlike debugDevice, this uses the device passed in and opens no selection dialog. The
		// mobile-project check happens inside installApplication.
		isDebug = false;
		Mobile selectedMobile = mobile;
		if (selectedMobile == null) {
			IdeLog.logInfo(CorePlugin.getDefault(),
					Messages.MKeyDeviceLauncher_Not_Selected_Phone);
			closeConsole();
			return;
		}
		targetMobile = selectedMobile;
		mobileLauncher = LauncherFactory.buildLauncher(selectedMobile
				.getPlatform());
		if (mobileLauncher instanceof IProgressMonitorAware) {
			IProgressMonitorAware monitorAware = (IProgressMonitorAware) mobileLauncher;
			monitorAware.setProgressMonitor(monitor);
		}

		mobileLauncher.addLauncherListener(this);
		DefaultMobileManager.getInstance().addMobileListener(this);
		targetApp = mobileLauncher.getTestApp(new Project(project.getLocationURI()));
		targetApp.setAppName(project.getName());

		IdeLog.logInfo(CorePlugin.getDefault(),
				Messages.MKeyDeviceLauncher_Selected_Phone + selectedMobile);

		try {
			monitor
					.beginTask(Messages.MKeyDeviceLauncher_Connection, 100);
			printlnToConsole(Messages.MKeyDeviceLauncher_Connection_1);
			if (isCanceled(monitor)) {
				return;
			}
			this.setupConnection(mobileLauncher, selectedMobile);
			if (isCanceled(monitor)) {
				return;
			}
			monitor.worked(10);

			monitor
					.setTaskName(Messages.MKeyDeviceLauncher_Installing_App);
			printlnToConsole(Messages.MKeyDeviceLauncher_Installing_App);
			if (isCanceled(monitor)) {
				return;
			}
			this.installApplication(mobileLauncher, selectedMobile, false, project);
			if (isCanceled(monitor)) {
				return;
			}
			this.restartApp(mobileLauncher);
			if (isCanceled(monitor)) {
				return;
			}
			monitor.worked(15);
			MKeyBuilder.addResourceChangeListener(this);
			monitor.done();
		} catch (OperateException e) {
			printlnToConsole(e.getMessage(), e);
		}
	}

	/**
	 * A cleared isRunning forces the monitor into the canceled state. A canceled monitor is marked
	 * done and true is returned, so callers simply return.
	 */
	protected boolean isCanceled(IProgressMonitor monitor) {
		if (!isRunning) {
			monitor.setCanceled(true);
		}
		if (monitor.isCanceled()) {
			monitor.done();
			return true;
		}
		return false;
	}

	/**
	 * Stopping first makes the start load the freshly pushed package instead of leaving an old
	 * instance running.
	 */
	private void restartApp(ILauncher launcher) throws OperateException {
		launcher.stopApplication(targetApp);
		launcher.startApplication(targetApp);
	}

	/**
	 * 设置连接
	 * 
	 * @param launcher
	 * @param selectedMobile
	 * @throws OperateException
	 */
	private void setupConnection(ILauncher launcher, Mobile selectedMobile)
			throws OperateException {
		launcher.connect(selectedMobile);
	}

	private void installApplication(ILauncher launcher, Mobile selectedMobile,
			boolean isDebug, IProject project) throws OperateException {
		MKeyProject mkeyProject = null;
		try {
			mkeyProject = ProjectUtils.convertToMKey(project);
		} catch (ConvertProjectException e) {
			e.printStackTrace();
		}
		// A project that is not a mobile project ends the install with an error. The caller
		// prints it to the console and does not go on to restart the app.
		if(mkeyProject == null) {
			String errorMessage = "当前运行的项目不是移动应用项目，无法继续运行。";
			throw new OperateException(errorMessage, true);
		}
		// The resource path is reset to the project's source root on every install, replacing any
		// path set earlier.
		targetApp.setResourcePath(mkeyProject.getSourceRoot().makeAbsolute().toFile());
		if (isDebug) {
			addDebugScript(targetApp.getResourcePath());
		}
		// An existing app has its package deleted and pushed again. A new app is installed first
		// and then pushed. Both paths end with pushPackage.
		if (launcher.isAppExists(targetApp)) {
			printlnToConsole(Messages.MKeyDeviceLauncher_AppExist_Synchronizing_Resource);
			launcher.deletePackage(targetApp);
			launcher.pushPackage(targetApp);
		} else {
			launcher.installApplication(targetApp);
			printlnToConsole(Messages.MKeyDeviceLauncher_AppInstalled_Synchronizing_Resource);
			launcher.pushPackage(targetApp);
		}
	}

	private String getRemoteDebugIPAddress() {
		String result = "127.0.0.1"; //$NON-NLS-1$
		if (runEnv != null && runEnv.get("IPAddress") != null) {
			result = runEnv.get("IPAddress").toString();
		}
		if ("127.0.0.1".equals(result)) {
			Enumeration<NetworkInterface> netInterfaces = null;
			try {
				netInterfaces = NetworkInterface.getNetworkInterfaces();
				while (netInterfaces.hasMoreElements()) {
					NetworkInterface ni = netInterfaces.nextElement();
					Enumeration<InetAddress> ips = ni.getInetAddresses();
					while (ips.hasMoreElements()) {
						InetAddress address = ips.nextElement();
						if (address.getHostAddress().indexOf(".") > 0
								&& !"127.0.0.1".equals(address.getHostAddress())) {
							return address.getHostAddress();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 单个文件的PUSH操作
	 * 
	 * @param resource
	 */
	private void pushSingleResource(IResource resource) {
		// Runs on a background job from resourceChanged. Every failure is printed, and nothing is
		// thrown.
		if (resource == null) {
			return;
		}
		IProject project = resource.getProject();
		MKeyProject mkeyProject = null;
		try {
			mkeyProject = ProjectUtils.convertToMKey(project);
		} catch (ConvertProjectException e1) {
			e1.printStackTrace();
		}
		if (mkeyProject != null) {
			String srcRootPath = mkeyProject.getSourceRoot().makeAbsolute()
					.toFile().getAbsolutePath();
			if (mobileLauncher != null) {
				try {
					String resourcePath = resource.getLocation()
							.makeAbsolute().toFile().getAbsolutePath();
					// Only files whose absolute path begins with the source root path are synced.
					// Anything else is ignored silently.
					if (resourcePath.startsWith(srcRootPath)) {
						String relativePath = URIUtils.relativeLocation(
								resourcePath, srcRootPath);
						relativePath = relativePath.replace("\\", "/");
						printlnToConsole(Messages.MKeyDeviceLauncher_Synchronizing +
								relativePath + Messages.MKeyDeviceLauncher_File);
						// In debug mode the message is printed but no push happens.
						if (!isDebug) {
							mobileLauncher.pushResource(targetApp,
									resourcePath, resourcePath, relativePath);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void printlnToConsole(String message) {
		System.out.println(message);
		if (ConsoleActivator.getDefault() != null) {
			MessageQueue queue = ConsoleActivator.getDefault()
					.getMessageQueue(this);
			if (queue != null) {
				queue.putMessage(message);
			}
		}
	}

	@Override
	public void printlnToConsole(String message, OperateException e) {
		if (ConsoleActivator.getDefault() != null) {
			MessageQueue queue = ConsoleActivator.getDefault()
					.getMessageQueue(this);
			if (queue != null) {
				queue.putMessage("CONSOLE_ERROR:" + message);
			}
		}
	}

	/**
	 * With no device, the not-found dialog is shown and the current targetMobile, possibly null,
	 * is returned. A single device is returned directly without being stored in targetMobile. With
	 * several devices, syncExec blocks until the dialog closes; OK stores the choice in
	 * targetMobile, and cancel leaves the earlier value.
	 */
	protected Mobile handleMobileList() {
		final List<Mobile> mobileList = LauncherCore
				.getMachineList();
		if (mobileList != null && !mobileList.isEmpty()) {
			if (mobileList.size() == 1) {
				return mobileList.get(0);
			} else {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// Both label providers show the device's icon from this plugin and the
						// default text of the element.
						MobileSelectDialog selectDialog = new MobileSelectDialog(
								Display.getDefault().getActiveShell(),
								new LabelProvider() {
									@Override
									public Image getImage(Object element) {
										Mobile m = (Mobile) element;
										return ResourceManager.getPluginImage(LauncherCoreActivator.PLUGIN_ID, m.getIcon());
									}

									@Override
									public String getText(Object element) {
										return super.getText(element);
									}
								}, new LabelProvider() {
									@Override
									public Image getImage(Object element) {
										Mobile m = (Mobile) element;
										return ResourceManager
												.getPluginImage(LauncherCoreActivator.PLUGIN_ID, m.getIcon());
									}

									@Override
									public String getText(Object element) {
										return super.getText(element);
									}
								});
						selectDialog.setElements(mobileList.toArray());
						selectDialog.setTitle(Messages.MKeyDeviceLauncher_Select_Phone);
						int select = selectDialog.open();
						if (select == Dialog.OK) {
							Object mobile = selectDialog.getSelectMobile();
							targetMobile = (Mobile) mobile;
						}
					}

				});
			}
		} else {
			showMessage(Messages.MKeyDeviceLauncher_No_Phone, SWT.ICON_WARNING);
		}
		return targetMobile;
	}

	/**
	 * Opens a MobileNotFoundDialog on the UI thread and blocks the caller until the dialog closes.
	 */
	private void showMessage(final String message, final int style) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				MobileNotFoundDialog dialog = new MobileNotFoundDialog(Display
						.getDefault().getActiveShell());
				dialog.open();
			}

		});
	}

	@Override
	public void resourceChanged(final IResource resource, boolean isFullBuild) {
		// Full builds are skipped; only incremental changes to files of the launched project are
		// pushed.
		if (isFullBuild) {
			return;
		}
		if (!resource.getProject().getName().equals(targetApp.getProject().getName())) {
			return;
		}
		if (isRunning && resource != null && resource instanceof IFile) {
			// Each changed file gets its own system job (setUser false, no progress dialog), so
			// the builder thread does not wait for the device.
			Job job = new Job(Messages.MKeyDeviceLauncher_Synchronization + resource.getName() + "...") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					pushSingleResource(resource);
					return Status.OK_STATUS;
				}

			};
			job.setUser(false);
			job.schedule();
		}
	}

	@Override
	public void connected(Mobile mobile) {
		// Identity comparison, and the result is only logged.
		if (mobile == targetMobile) {
			IdeLog.logInfo(CorePlugin.getDefault(), "mobile " + mobile.getName() + Messages.MKeyDeviceLauncher_Conected); //$NON-NLS-1$
		}
	}

	@Override
	public void disConnected(Mobile mobile) {
		// A match by identity or by uuid stops mobile events for this session and closes the
		// console. The uuid check dereferences targetMobile.
		if (mobile == targetMobile || targetMobile.getUuid().equals(mobile.getUuid())) {
			DefaultMobileManager.getInstance().removeMobileListener(this);
			IdeLog.logInfo(CorePlugin.getDefault(), mobile.getName() + Messages.MKeyDeviceLauncher_Conected_Existed);
			closeConsole();
		}
	}

	public void closeConsole() {
		// The fixed exit text travels through the same queue as normal output and is also printed
		// to stdout.
		printlnToConsole("EXIT PROCESS FROM JAVA"); //$NON-NLS-1$
	}

	@Override
	public void stoped(Project project, Mobile mobile) {
		// Closes the console only when both the project name and the device uuid match this
		// session.
		if (project != null && mobile != null
				&& project.getName().equals(targetApp.getProject().getName())
				&& mobile.getUuid().equals(targetMobile.getUuid())) {
			closeConsole();
		}
	}

	@Override
	public void consoleStarted() {
		IdeLog.logInfo(CorePlugin.getDefault(), Messages.MKeyDeviceLauncher_Console_Start);
	}

	@Override
	public void consoleStoped() {
		// Tears the session down. Clearing isRunning makes pending isCanceled checks cancel and
		// stops further pushes from resourceChanged.
		IdeLog.logInfo(CorePlugin.getDefault(), Messages.MKeyDeviceLauncher_Console_Stop);
		setRunning(false);
		if (ConsoleActivator.getDefault() != null) {
			ConsoleActivator.getDefault().removeConsoleListener(this);
		}
		MKeyBuilder.removeResourceChangeListener(this);
		DefaultMobileManager.getInstance().removeMobileListener(this);
		// The device manager is told of the stop only when device setup got far enough to create
		// targetApp.
		if (targetApp != null) {
			DefaultMobileManager.getInstance().stoped(targetApp.getProject(),
					targetMobile);
		}
	}

	public void setRunEnv(Map runEnv) {
		this.runEnv = runEnv;
	}
}
