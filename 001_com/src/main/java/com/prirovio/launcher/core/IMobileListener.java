package com.prirovio.launcher.core;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.internal.Mobile;

/**
 * Hears of devices that connect, disconnect, run a project and stop.
 */
public interface IMobileListener {

	public void connected(Mobile mobile);

	public void disConnected(Mobile mobile);

	public void running(Project project, Mobile mobile);

	public void stoped(Project project, Mobile mobile);
}
