package io.dcloud.editor.common.index;

import io.dcloud.index.core.Index;

import java.util.Map;
import java.util.Set;

/**
 * Reads which pages reference a script.
 */
public interface IReferIndexQueryHelper {
	/** Script file URI to the project-relative paths of the pages referencing it. */
	Map<String, Set<String>> getJSReferences(Index index);
}
