package com.prirovio.launcher.core;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.internal.Mobile;

/**
 * An IMobileListener that ignores every event; subclasses override the ones they need.
 */
public class MobileEventAdapter implements IMobileListener {

	@Override
	public void connected(Mobile mobile) {
	}

	@Override
	public void disConnected(Mobile mobile) {
	}

	@Override
	public void running(Project project, Mobile mobile) {
	}

	@Override
	public void stoped(Project project, Mobile mobile) {
	}
}
