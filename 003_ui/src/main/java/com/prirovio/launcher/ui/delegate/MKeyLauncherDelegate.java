/*
 * Launch delegate that logs the name of the first mapped resource's project, then hands the
 * configuration, mode, launch and monitor to MKeyDeviceLauncher.launch.
 */
package com.prirovio.launcher.ui.delegate;

import io.dcloud.core.logging.IdeLog;
import com.prirovio.launcher.core.MKeyDeviceLauncher;
import com.prirovio.launcher.ui.LauncherActivator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class MKeyLauncherDelegate implements ILaunchConfigurationDelegate {

    public MKeyLauncherDelegate() {
    }

    public void launch(ILaunchConfiguration configuration, String mode,
            ILaunch launch, IProgressMonitor monitor) throws CoreException {
        // Any error while building the log message is printed and swallowed, so the launch below
        // still runs.
        try {
            if (configuration.getMappedResources() != null
                    && configuration.getMappedResources().length > 0) {
                String message = "运行HBuilder项目:"
                        + configuration.getMappedResources()[0].getProject()
                                .getName();
                IdeLog.logInfo(LauncherActivator.getDefault(), message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether or not there was a mapped resource to log.
        MKeyDeviceLauncher.launch(configuration, mode, launch, monitor);
    }
}
