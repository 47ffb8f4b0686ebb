package org.eclipse.wb.swt;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Image helper of the window-builder kind that UI code uses: images of plug-ins, loaded once.
 */
public class ResourceManager {

	private static final Map<String, Image> images = new HashMap<String, Image>();

	/** The image at path in the plug-in symbolicName, or null if it cannot be had. */
	public static Image getPluginImage(String symbolicName, String path) {
		String key = symbolicName + '/' + path;
		Image image = images.get(key);
		if (image == null) {
			try {
				URL url = FileLocator.find(Platform.getBundle(symbolicName), new Path(path), null);
				try (InputStream in = url.openStream()) {
					image = new Image(Display.getCurrent(), in);
				}
				images.put(key, image);
			} catch (Throwable e) {
				return null;
			}
		}
		return image;
	}
}
