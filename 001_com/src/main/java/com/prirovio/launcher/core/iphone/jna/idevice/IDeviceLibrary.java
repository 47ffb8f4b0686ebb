/*
 * Contract for a platform device backend: a caller registers a handler that is told about
 * connecting and disconnecting devices, obtains an AFCConnection from a device through the service
 * and connection methods, and then passes that connection to the file, install and transfer
 * operations. Progress of installs, uninstalls and transfers is reported through IScheduleHandler,
 * and the file operations report failure with OperateException.
 */
package com.prirovio.launcher.core.iphone.jna.idevice;

import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.iphone.jna.idevice.win.AFCConnection;

import java.util.Set;

public interface IDeviceLibrary {

    /**
     * The callback registered here receives the backend's connect and disconnect notifications.
     */
    void addNotificationHandler(IDeviceNotificationHandler callback);

    void addLookupApplicationsNotificationHandler(
            IDevice device,
            ILookupApplicationsNotificationHandler callback);

    /**
     * Starts the named service on the device and returns a connection to it, which later AFC
     * operations take as their first argument.
     */
    AFCConnection addStartServiceHandler(IDevice device, String serviceName);

    AFCConnection addOpenAFCConnectionHandler(AFCConnection afc_service);

    void addAFCFileRefWriteHandler(
            AFCConnection afc_connection,
            String libraryPath,
            String localPath,
            Apps app) throws OperateException;

    /**
     * Writes content from filePath to targetPath on the device, given the set of references and
     * the app they belong to.
     */
    void addWirteRefreshFile(
            AFCConnection afc_connection,
            String targetPath,
            String filePath,
            Set<String> refrences,
            Apps app) throws OperateException;

    void addAMDeviceInstallApplicationHandler(
            AFCConnection afcConnection,
            String path,
            IScheduleHandler iScheduleHandler) throws OperateException;

    public void addAMDeviceUnInstallApplicationHandler(
            AFCConnection afcConnection,
            String path,
            IScheduleHandler iScheduleHandler) throws OperateException;

    void handleDisconnect(IDevice device);

    /**
     * needCheck lets the caller ask for extra checking while the connection is handled.
     */
    void handleConnect(IDevice device, boolean needCheck) throws OperateException;

    void addAMDeviceTransferApplicationHandler(
            AFCConnection afc_connection,
            String appid,
            IScheduleHandler iScheduleHandler) throws OperateException;

    /**
     * Like addStartServiceHandler, but starts the named house-arrest service and returns its
     * connection.
     */
    AFCConnection addStartHouseArrestServiceHandler(IDevice device, String serviceName);

    void addAFCFileWriteHandler(AFCConnection afc_connection,
                                    String appid,
                                    String resourcePath,
                                    String targetPath,
                                    Set<String> refrences,
                                    Apps app) throws OperateException;

    void sendRestartCmd(AFCConnection connection, Apps app);

    void addAFCRemovePathHandler(
            AFCConnection afc_connection,
            String filePath,
            String appid,
            Set<String> refrences,
            Apps app) throws OperateException;

    /**
     * Reads the file at path over the connection and hands what it reads to handler as lines or
     * bytes.
     */
    public void addAFCFileReadHandler(AFCConnection afc_connection, String path, IApplicationLogHandler handler) throws OperateException;
}
