/*
 * Saves the JS index cache and reschedules itself to run again after getSaveTimeGap, including
 * after a failed save, because the reschedule sits in finally. A run that starts already cancelled
 * returns at once without rescheduling, which ends the cycle.
 */
package com.prirovio.language;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.editor.js.contentassist.index.JSIndexCacher;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class AutoSaveJob extends Job {

	public AutoSaveJob() {
		super("index auto save");
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		try {
			JSIndexCacher.getInstance().saveALL();
		} catch (Exception e) {
			IdeLog.logError(null, e);
		} finally {
			this.schedule(getSaveTimeGap());
		}
		return Status.OK_STATUS;
	}

	public static int getSaveTimeGap() {
		// 1000 ms × 60 × 10 = 600000 ms, ten minutes between saves.
		return 1000 * 60 * 10;
	}
}
