/*
 * Holds the single response to one request and hands it to waiting threads and to callbacks. The
 * reader thread calls set, which stores the response, wakes every thread blocked in get, then runs
 * the handlers queued by onfinished. Handlers added after set run at once. Because set and
 * onfinished both hold the object's lock, a handler is either queued before set runs or called
 * directly afterwards, never lost in between.
 */
package com.prirovio.language.rpc;

import io.dcloud.core.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;

public class ResponseMessageFuture {

	public interface IFinishedHandler {
		public void finished(ResponseMessage responseMessage);
	}

	private static final int NO_TIMEOUT = -1;
	private ResponseMessage fResponse = null;
	private List<IFinishedHandler> fFinishedHandlers;

	public ResponseMessage get() {
		return get(NO_TIMEOUT);
	}

	/**
	 * A negative timeout waits without limit, otherwise at most timeout milliseconds; the result
	 * is null if time runs out or the thread is interrupted before set.
	 */
	public ResponseMessage get(long timeout) {
		if (this.fResponse == null) {
			synchronized (this) {
				try {
					// re-check under the lock so a response set meanwhile is not missed
					if (this.fResponse == null) {
						if (timeout < 0) {
							wait();
						} else {
							wait(timeout);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return this.fResponse;
	}

	public synchronized void set(ResponseMessage responseMessage) {
		this.fResponse = responseMessage;
		notifyAll();
		if (CollectionsUtil.isNotEmpty(fFinishedHandlers)) {
			for (IFinishedHandler handler : fFinishedHandlers) {
				handler.finished(this.fResponse);
			}
		}
	}

	/**
	 * A handler added after set() is called at once with the stored response.
	 */
	public synchronized void onfinished(IFinishedHandler handler) {
		if (this.fResponse != null) {
			handler.finished(this.fResponse);
			return;
		}
		if (this.fFinishedHandlers == null) {
			this.fFinishedHandlers = new ArrayList<IFinishedHandler>();
		}
		this.fFinishedHandlers.add(handler);
	}

}
