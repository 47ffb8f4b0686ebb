package com.prirovio.core.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

	private FileUtil() {
	}

	/**
	 * Turns a "file:" URI (file:/a/b, file:///a/b, %-escaped) into a plain file-system path, so
	 * that {@code new File(...)} works on the result. Anything else (a plain path, null) is
	 * returned unchanged.
	 */
	public static String ajust(String uri) {
		if (uri == null || !uri.regionMatches(true, 0, "file:", 0, 5)) {
			return uri;
		}
		try {
			return new File(URI.create(uri)).getPath();
		} catch (IllegalArgumentException e) {
			// not a well-formed hierarchical URI (e.g. unescaped spaces, a host part): strip the
			// scheme and the extra slashes by hand
			String path = uri.substring(5);
			while (path.startsWith("//")) {
				path = path.substring(1);
			}
			// a Windows drive letter follows the slash: "/C:/x" -> "C:/x"
			if (path.length() > 2 && path.charAt(0) == '/' && path.charAt(2) == ':') {
				path = path.substring(1);
			}
			try {
				return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8.name());
			} catch (Exception e1) {
				return path;
			}
		}
	}

	/**
	 * Deletes the file, or the folder with everything in it. Symbolic links are deleted, not
	 * followed. Returns true if nothing is left at that path.
	 */
	public static boolean deleteRecursively(File file) {
		if (file == null) {
			return true;
		}
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		return file.delete() || !file.exists();
	}

	/**
	 * Copies one file over the target, creating the target's folders first. Returns false (and
	 * prints the reason to stderr) if the copy failed.
	 */
	public static boolean copyFile(File sourceFile, File targetFile) {
		try {
			File parent = targetFile.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			Files.copy(sourceFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			System.err.println("FileUtil.copyFile " + sourceFile + " -> " + targetFile + ": " + e);
			return false;
		}
	}
}
