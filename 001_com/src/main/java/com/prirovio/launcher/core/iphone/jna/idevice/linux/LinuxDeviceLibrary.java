/*
 * Linux backend that tracks device arrival and removal and leaves every other IDeviceLibrary
 * operation empty, returning null or nothing. addNotificationHandler stores the handler and
 * subscribes this object as the native event callback. On an added event invoke checks that the
 * uuid is in the current device list and runs doHandshake, which opens the device and a lockdown
 * client, reads the device info and reports a connection. The devices map links each uuid to that
 * info so a later removal can hand it back.
 */
package com.prirovio.launcher.core.iphone.jna.idevice.linux;

import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.iphone.jna.idevice.IApplicationLogHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.IDevice;
import com.prirovio.launcher.core.iphone.jna.idevice.IDeviceLibrary;
import com.prirovio.launcher.core.iphone.jna.idevice.IDeviceNotificationHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.ILookupApplicationsNotificationHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.IScheduleHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.win.AFCConnection;
import com.prirovio.launcher.core.iphone.jna.md.LinMDLibrary;
import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.prirovio.launcher.core.iphone.util.plist.PList;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class LinuxDeviceLibrary implements IDeviceLibrary, LinMDLibrary.idevice_event_cb_t {

    private Logger log = Logger.getLogger("LinuxDeviceLibrary");

    /**
     * Keyed by device uuid; doHandshake adds entries and invoke removes them, and the value is
     * null when the info read failed.
     */
    protected Map<String, PList> devices = new HashMap<>();
    /**
     * invoke dereferences this on every event, so it must be set before the subscription starts.
     */
    private IDeviceNotificationHandler handler;

    public LinuxDeviceLibrary() {

    }

    @Override
    public void addNotificationHandler(IDeviceNotificationHandler callback) {
        handler = callback;
        // The handler is stored before subscribing so the first event already finds it; the user
        // data is NULL, and invoke ignores it.
        LinMDLibrary.INSTANCE.idevice_event_subscribe(this, Pointer.NULL);
    }

    @Override
    public void addLookupApplicationsNotificationHandler(IDevice device, ILookupApplicationsNotificationHandler callback) {
        // Application lookup is not supported here; the callback is never called.
        return;
    }

    @Override
    public AFCConnection addStartServiceHandler(IDevice device, String serviceName) {
        return null;
    }

    @Override
    public AFCConnection addOpenAFCConnectionHandler(AFCConnection afc_service) {
        return null;
    }

    @Override
    public void invoke(LinMDLibrary.idevice_event_t event, Pointer user_data) {
        int msg = event.event;
        String uuid = event.uuid;
        // 1: device added, 2: removed; 3 (paired) changes nothing
        if (msg == 1) {
            PointerByReference pdev = new PointerByReference();
            IntBuffer plen = IntBuffer.allocate(1);
            // If the device list can't be read the event is dropped and no handshake happens.
            if (LinMDLibrary.INSTANCE.idevice_get_device_list(pdev, plen) != 0) {
                return;
            }
            Pointer list = pdev.getValue();
            // getStringArray reads pointers up to the NULL terminator and copies each string, so
            // the native memory can be freed afterwards.
            String[] uuids = list.getStringArray(0);
            for (int i = 0; i < uuids.length; i++) {
                // Each string is freed at offset i times the pointer size, and then the array
                // itself.
                Native.free(Pointer.nativeValue(list.getPointer((long) i * Native.POINTER_SIZE)));
            }
            Native.free(Pointer.nativeValue(list));
            // Handshakes only when the event's uuid is listed, compared without case; a uuid
            // listed twice would be handshaken twice.
            for (String puuid : uuids) {
                if (puuid.equalsIgnoreCase(uuid)) {
                    doHandshake(uuid);
                }
            }
        } else if (msg == 2) {
            // For an unknown uuid remove returns null, and the handler then gets null info; the
            // device argument is always null here.
            PList deviceInfo = devices.remove(uuid);
            handler.onDeviceDisconnected(null, deviceInfo);
        }
    }

    /**
     * Opens the device, performs the lockdown handshake, reads the info and notifies the handler;
     * any failure logs and returns without notifying.
     */
    private void doHandshake(String uuid) {
        LinMDLibrary.pidevice_int pidevice = new LinMDLibrary.pidevice_int();
        LinMDLibrary.plockdownd_client_int pclient = new LinMDLibrary.plockdownd_client_int();
        if (LinMDLibrary.INSTANCE.idevice_new(pidevice, uuid) != 0) {
            log.severe("ERROR: new idevice...");
            return;
        }
        LinMDLibrary.idevice_int idevice = pidevice.getDevice();
        if (LinMDLibrary.INSTANCE.lockdownd_client_new_with_handshake(idevice, pclient, "HBuilder")
                != 0) {
            log.severe("ERROR: lockdownd handshake...");
            return;
        }
        LinMDLibrary.lockdownd_client_int client = pclient.getClient();

        // The LinuxDevice receives both native handles and frees the device handle in
        // releaseDevice.
        LinuxDevice ld = new LinuxDevice(idevice, client);
        PList deviceInfo = ld.getDeviceInfo();

        devices.put(uuid, deviceInfo);

        // The info is stored before the handler is called, so a removal reported during the
        // callback still finds it.
        handler.onDeviceConnected(ld, deviceInfo);
    }

    /**
     * Not part of IDeviceLibrary; always returns null.
     */
    public MDLibrary.afc_file_ref addAFCFileRefOpenHandler(AFCConnection afc_conn) {
        return null;
    }

    @Override
    public void addAMDeviceInstallApplicationHandler(AFCConnection afcConnection, String path, IScheduleHandler iScheduleHandler) throws OperateException {

    }

    @Override
    public void handleDisconnect(IDevice device) {

    }

    @Override
    public void handleConnect(IDevice device, boolean needCheck) {

    }

    @Override
    public void addAMDeviceTransferApplicationHandler(AFCConnection afcConnection, String path, IScheduleHandler iScheduleHandler) throws OperateException {

    }

    @Override
    public void addAFCRemovePathHandler(AFCConnection afc_service, String filePath, String appid, Set<String> refrences, Apps app) throws OperateException {

    }

    @Override
    public void sendRestartCmd(AFCConnection connection, Apps app) {

    }

    @Override
    public AFCConnection addStartHouseArrestServiceHandler(IDevice device, String serviceName) {
        return null;
    }

    @Override
    public void addAFCFileRefWriteHandler(AFCConnection afc_connection, String libraryPath, String localPath, Apps app) {

    }

    @Override
    public void addAFCFileWriteHandler(AFCConnection connection, String appid, String resourcePath, String targetPath, Set<String> refrences, Apps app) throws OperateException {

    }

    @Override
    public void addAMDeviceUnInstallApplicationHandler(AFCConnection afcConnection, String path, IScheduleHandler iScheduleHandler) throws OperateException {

    }

    @Override
    public void addAFCFileReadHandler(AFCConnection afc_connection, String path, IApplicationLogHandler handler) throws OperateException {

    }

    @Override
    public void addWirteRefreshFile(AFCConnection afc_connection, String targetPath, String filePath, Set<String> refrences, Apps app) throws OperateException {

    }
}
