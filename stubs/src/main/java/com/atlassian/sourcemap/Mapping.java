// Stand-in for the source-map library's Mapping (not served here): one decoded mapping segment.
package com.atlassian.sourcemap;

/**
 * Where a generated position comes from.
 */
public interface Mapping {

	public String getSourceFileName();

	/** Zero-based line in the source. */
	public int getSourceLine();
}
