/*
 * Callback invoked with one file during a project walk, returning a boolean and allowed to throw
 * CoreException.
 */
package com.prirovio.language;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

public interface IProjectVisitor {
	public boolean visit(File proxy)throws CoreException;
}
