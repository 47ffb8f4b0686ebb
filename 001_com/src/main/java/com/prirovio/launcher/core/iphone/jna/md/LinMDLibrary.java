package com.prirovio.launcher.core.iphone.jna.md;

import com.prirovio.launcher.core.iphone.jna.LibraryFinder;
import com.prirovio.launcher.core.iphone.jna.cf.LinPropertyList;
import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.nio.IntBuffer;

/**
 * JNA mapping of the libimobiledevice C functions that the Linux device backend calls. Method
 * names must match the native symbols.
 */
public interface LinMDLibrary extends Library {

	/** The loaded library, or null when it is not installed. */
	LinMDLibrary INSTANCE = LibraryFinder.getLMDLibrary();

	void idevice_event_subscribe(idevice_event_cb_t callback, Pointer user_data);

	int idevice_get_device_list(PointerByReference devices, IntBuffer count);

	int idevice_new(pidevice_int device, String udid);

	void idevice_free(idevice_int device);

	int lockdownd_client_new_with_handshake(idevice_int device, plockdownd_client_int client, String label);

	int lockdownd_get_value(lockdownd_client_int client, String domain, String key, LinPropertyList.pplist_t value);

	void lockdownd_enter_recovery(lockdownd_client_int client);

	/** A native idevice_t handle. */
	public static class idevice_int extends PointerType {
		public idevice_int() {
		}

		public idevice_int(Pointer p) {
			super(p);
		}
	}

	/** A native lockdownd_client_t handle. */
	public static class lockdownd_client_int extends PointerType {
		public lockdownd_client_int() {
		}

		public lockdownd_client_int(Pointer p) {
			super(p);
		}
	}

	/** Out-parameter of idevice_new. */
	public static class pidevice_int extends PointerByReference {
		public idevice_int getDevice() {
			return new idevice_int(getValue());
		}
	}

	/** Out-parameter of lockdownd_client_new_with_handshake. */
	public static class plockdownd_client_int extends PointerByReference {
		public lockdownd_client_int getClient() {
			return new lockdownd_client_int(getValue());
		}
	}

	/** The event that idevice_event_subscribe hands to its callback: 1 added, 2 removed, 3 paired. */
	@Structure.FieldOrder({ "event", "uuid", "conn_type" })
	public static class idevice_event_t extends Structure {
		public int event;
		public String uuid;
		public int conn_type;
	}

	/** Device event callback. */
	public static interface idevice_event_cb_t extends Callback {
		void invoke(idevice_event_t event, Pointer user_data);
	}
}
