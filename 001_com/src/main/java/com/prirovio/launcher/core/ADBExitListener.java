/*
 * When an Android launcher has been created, exit stops its jobs, kills the ADB server and ends
 * remote debugging; otherwise it does nothing.
 */
package com.prirovio.launcher.core;

import com.prirovio.launcher.core.listener.DeviceStartupListener;
import com.prirovio.launcher.tools.LauncherTools;

public class ADBExitListener {

    public static void exit(){
        if (DeviceStartupListener.getAndroidLauncher() != null) {
            DeviceStartupListener.getAndroidLauncher().stopJobs();
            DeviceStartupListener.getAndroidLauncher().killADBServer(true);
            LauncherTools.killRemoteDebug();
        }
    }

}
