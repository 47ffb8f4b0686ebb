package com.prirovio.launcher.core.iphone.jna.md;

import com.sun.jna.Library;
import com.sun.jna.PointerType;

/**
 * JNA handle of Apple's MobileDevice library (Windows and macOS), loaded by LibraryFinder.
 */
public interface MDLibrary extends Library {

	/** A native AFC file reference. */
	public static class afc_file_ref extends PointerType {
	}
}
