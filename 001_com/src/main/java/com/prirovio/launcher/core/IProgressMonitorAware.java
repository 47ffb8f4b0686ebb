package com.prirovio.launcher.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A launcher that reports its work to a progress monitor.
 */
public interface IProgressMonitorAware {

	public void setProgressMonitor(IProgressMonitor monitor);
}
