// Stand-in for the source-map library's SourceMap (not served here).
package com.atlassian.sourcemap;

/**
 * A decoded source map.
 */
public interface SourceMap {

	/** The mapping at a zero-based generated line and column, or null. */
	public Mapping getMapping(int lineNumber, int column);
}
