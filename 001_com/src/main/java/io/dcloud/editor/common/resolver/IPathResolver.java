package io.dcloud.editor.common.resolver;

import java.net.URI;

/**
 * Resolves a path written in a document.
 */
public interface IPathResolver {
	/** The URI the path points to, or null when it cannot be resolved. */
	URI resolveURI(String path);
}
