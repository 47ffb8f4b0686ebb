/*
 * Converts between file-system style paths and URI references. encodePath and decodePath prepare
 * strings for java.net.URI and read them back, resolveURI resolves a reference against a base
 * path, and the other helpers build relative or project-relative paths by slicing strings.
 */
package com.prirovio.core.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;

public class URIUtils {
	public static String resolveURI(String baseURI, String refUri) {
		try {
			// A path that URI rejects, such as one containing a space, throws here and the method
			// returns null. Example: base /web/pages/a.html with ../img/b.png gives
			// /web/img/b.png.
			URI base = new URI(encodePath(baseURI));
			URI result = base.resolve(new URI(encodePath(refUri)));
			if (result == null) {
				return null;
			}
			return decodePath(result.toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String relativeURI(String parentPath, String absolutePath) {
		/* 分散为数组 */
		String dilimiter = "/";// 数据分隔符,
		String[] parentPaths = parentPath.split(dilimiter);
		String[] editorPaths = absolutePath.split(dilimiter);

		int start = 0;
		for (int i = 0; i < parentPaths.length; i++) {
			if (editorPaths.length - 1 >= i && parentPaths[i].equals(editorPaths[i])) {
				start++;
			} else {
				break;
			}
		}

		StringBuffer ends = new StringBuffer();

		// Starting at start + 1 treats the parent's last segment as a file name. Example: parent
		// a/b/c.html and a/d/e.png share one segment, giving one ../ followed by d/e.png.
		for (int i = start + 1; i < parentPaths.length; i++) {
			ends.append("../");
		}

		for (int i = start; i < editorPaths.length; i++) {
			ends.append(editorPaths[i]).append(i < editorPaths.length - 1 ? "/" : "");
		}

		return ends.toString().replace("//", "/");
	}

	public static String resolveURIInProject(IFile baseFile, String refUri) {
		String basePath = baseFile.getLocation().makeAbsolute().toFile().getPath().replace("\\", "/");

		basePath = encodePath(basePath);
		refUri = resolveURI(basePath, refUri);

		if (refUri == null) {
			return "";
		}

		String projectLocation = baseFile.getProject().getLocation().toOSString();
		projectLocation = projectLocation.replace("\\", "/");
		if (!projectLocation.endsWith("/")) {
			projectLocation += "/";
		}
		// Quoting makes the location match literally, and only its first occurrence is removed,
		// which leaves a project-relative path.
		refUri = refUri.replaceFirst(Pattern.quote(projectLocation), "");
		return refUri;
	}

	public static String relativeLocation(String absolutePath, String containerPath) {
		// absolutePath must begin with containerPath; a shorter absolutePath throws
		// StringIndexOutOfBoundsException.
		return absolutePath.substring(containerPath.length());
	}

	public static String decodePath(String path) {
		if (StringUtil.isEmpty(path)) {
			return "";
		}

		try {
			// Plus signs are escaped first so that URLDecoder keeps them as '+' instead of turning
			// them into spaces.
			return URLDecoder.decode(path.replace("+", "%2B"), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String encodePath(String path) {
		if (StringUtil.isEmpty(path)) {
			return "";
		}
		String proto = path.startsWith("/") ? "file:" : "file:/";
		try {
			// URL.getPath leaves out any query or fragment, so text after '?' or '#' is lost.
			String s = new URL(proto + path).getPath();
			// The file:/ prefix leaves a leading slash on the URL path, which is dropped here
			// unless the given path was itself absolute.
			if (s.startsWith("/") && !path.startsWith("/")) {
				// 去掉开头的 "/"
				s = s.substring(1);
			}
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
