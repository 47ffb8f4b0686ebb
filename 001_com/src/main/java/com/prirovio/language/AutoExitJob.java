package com.prirovio.language;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.transport.TSocket;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class AutoExitJob extends Job {

	private TServer fServer;
	private boolean force = false;
	/**
	 * With this at 0, tryCount starts at 0, the retry branch never runs, and the first failure
	 * goes straight to stopServer.
	 */
	private static final int MAX_TRY_COUNT = 0;
	private int tryCount = MAX_TRY_COUNT;

	public AutoExitJob(TServer server) {
		super("auto exit");
		fServer = server;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		TSocket transport = null;
		try {
			transport = new TSocket("127.0.0.1", LanguageServer.hostPort);
			// A 2000 ms timeout bounds each ping, so an unresponsive peer ends in a TException
			// rather than a hang.
			transport.setTimeout(2000);
			TProtocol protocol = new TBinaryProtocol(transport);
			com.prirovio.thrift.LanguageServer.Client client = new com.prirovio.thrift.LanguageServer.Client(protocol);
			transport.open();
			while (true) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Cancellation is checked after each sleep and before the ping; leaving here
				// closes the transport without stopping the server.
				if (monitor.isCanceled()) {
					break;
				}
				client.ping();
			}
		} catch (TException x) {
			x.printStackTrace();
			System.err.println(x.getMessage());

			if (tryCount > 0) {
				tryCount--;
				this.schedule();
				System.err.println(Messages.Language_Tip_ConnectTime1 + (MAX_TRY_COUNT - tryCount)
						+ Messages.Language_Tip_ConnectTime2);
			} else if (!monitor.isCanceled()) {
				this.stopServer();
			}
		} finally {
			if (transport != null) {
				try {
					transport.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return Status.OK_STATUS;
	}

	public void stopServer() {
		fServer.stop();
	}
}
