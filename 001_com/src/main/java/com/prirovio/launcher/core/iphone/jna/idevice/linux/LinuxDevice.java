/*
 * Holds one connected device's native handle and its lockdown client. getDeviceInfo asks lockdown
 * for a value with null domain and key, converts the returned node to XML, parses that text into a
 * PList and frees both native results; releaseDevice frees the device handle and enterRecovery
 * sends the client into recovery.
 */
package com.prirovio.launcher.core.iphone.jna.idevice.linux;

import com.prirovio.launcher.core.iphone.jna.cf.LinPropertyList;
import com.prirovio.launcher.core.iphone.jna.idevice.IDevice;
import com.prirovio.launcher.core.iphone.jna.md.LinMDLibrary;
import com.prirovio.launcher.core.iphone.util.plist.JPlistBuilder;
import com.prirovio.launcher.core.iphone.util.plist.PList;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.nio.IntBuffer;
import java.util.logging.Logger;

public class LinuxDevice implements IDevice {

    private Logger log = Logger.getLogger("LinuxDeviceLibrary");

    private LinMDLibrary.idevice_int device;
    private LinMDLibrary.lockdownd_client_int client;

    public LinuxDevice(LinMDLibrary.idevice_int device, LinMDLibrary.lockdownd_client_int client) {
        this.device = device;
        this.client = client;
    }

    @Override
    public void releaseDevice() {
        LinMDLibrary.INSTANCE.idevice_free(device);
    }

    @Override
    public PList getDeviceInfo() {
        LinPropertyList.pplist_t pplist = new LinPropertyList.pplist_t();
        try {
            // A nonzero status is a failure and gives null; the finally block still frees whatever
            // pplist holds.
            if (LinMDLibrary.INSTANCE.lockdownd_get_value(client, null, null, pplist) != 0) {
                log.severe("ERROR: get value...");
                return null;
            }
            PointerByReference pxml = new PointerByReference();
            // The buffer receives the XML length, which goes unused because the text is read up to
            // its terminating zero.
            LinPropertyList.INSTANCE.plist_to_xml(pplist.getPList(), pxml, IntBuffer.allocate(1024768));
            String splist = pxml.getValue().getString(0);
            // The native XML is freed only after getString(0) has copied it into a Java String.
            Native.free(Pointer.nativeValue(pxml.getValue()));
            return splist == null ? null : JPlistBuilder.buildPList(splist);
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early return and the exception path, so the root
            // node is always released.
            LinPropertyList.INSTANCE.plist_free(pplist.getPList());
        }
    }

    @Override
    public boolean enterRecovery() {
        try {
            // The native status code is not checked, so true only means that no exception was
            // thrown.
            LinMDLibrary.INSTANCE.lockdownd_enter_recovery(client);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
