package io.dcloud.editor.common.resolver;

import java.io.File;
import java.net.URI;

/**
 * Resolves paths against a base URI; the result must exist when it is a file.
 */
public class URIResolver implements IPathResolver {
	private final URI baseURI;

	public URIResolver(URI base) {
		this.baseURI = base;
	}

	@Override
	public URI resolveURI(String path) {
		try {
			URI uri = path.indexOf(':') > 1 ? URI.create(path) : baseURI.resolve(path.replace('\\', '/').replace(" ", "%20"));
			if ("file".equals(uri.getScheme()) && !new File(uri).exists()) {
				return null;
			}
			return uri;
		} catch (Exception e) {
			return null;
		}
	}
}
