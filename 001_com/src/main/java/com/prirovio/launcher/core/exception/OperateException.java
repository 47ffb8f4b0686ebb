package com.prirovio.launcher.core.exception;

/**
 * A failed device operation; needStop tells whether the run must stop.
 */
public class OperateException extends Exception {

	private static final long serialVersionUID = 1L;

	private boolean needStop;

	public OperateException(String message) {
		super(message);
	}

	public OperateException(String message, boolean needStop) {
		super(message);
		this.needStop = needStop;
	}

	/** The third flag is accepted as the callers give it and not kept. */
	public OperateException(String message, boolean needStop, boolean flag) {
		this(message, needStop);
	}

	public boolean isNeedStop() {
		return needStop;
	}
}
