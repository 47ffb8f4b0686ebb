/*
 * Exports a service object over RMI and binds it as "index" and "build" in registries on ports
 * 56789 and 45678. The test then checks that the plugin's getters return what is bound and keep
 * returning the same local service until restartLocalService. It also checks that after a
 * NotBoundException the next call looks the service up again. Both registries and all exported
 * objects listen on the loopback address only.
 */
package com.prirovio.index.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

/**
 * The activator's look-ups of the index and build services in RMI registries on 127.0.0.1.
 */
public class IndexServicePluginTest {

	/**
	 * One object implements both local interfaces, so a single stub can be bound under both names;
	 * the remote pair works the same way.
	 */
	static class LocalServices implements ILocalIndexService, ILocalBuildService {
	}

	static class RemoteServices implements IRemoteIndexService, IRemoteBuildService {
	}

	/**
	 * Binds each server socket to the loopback address only; a backlog of 0 gives the default.
	 */
	static final RMIServerSocketFactory LOOPBACK = new RMIServerSocketFactory() {
		@Override
		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		}
	};

	static Remote export(Remote service) throws Exception {
		// Port 0 picks any free port, and the null client factory leaves client sockets at the
		// default.
		return UnicastRemoteObject.exportObject(service, 0, null, LOOPBACK);
	}

	@Test
	public void lookUpsReturnTheBoundServicesAndRetryAfterAFailure() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		IndexServicePlugin plugin = new IndexServicePlugin();
		// start sets the instance that getDefault returns.
		plugin.start(null);
		assertSame(plugin, IndexServicePlugin.getDefault());
		Registry local = LocateRegistry.createRegistry(56789, null, LOOPBACK);
		Registry remote = LocateRegistry.createRegistry(45678, null, LOOPBACK);
		try {
			Remote localStub = export(new LocalServices());
			local.rebind("index", localStub);
			local.rebind("build", localStub);
			ILocalIndexService index = plugin.getLocalIndexService(null);
			assertNotNull(plugin.getLocalBuildService(null));
			assertSame(index, plugin.getLocalIndexService(null));
			plugin.restartLocalService();
			assertNotSame(index, plugin.getLocalIndexService(null));
			try {
				plugin.getRemoteIndexService(null);
				fail("nothing is bound yet");
			} catch (NotBoundException e) {
				// the next call looks up again
			}
			Remote remoteStub = export(new RemoteServices());
			remote.rebind("index", remoteStub);
			remote.rebind("build", remoteStub);
			assertNotNull(plugin.getRemoteIndexService(null));
			assertNotNull(plugin.getRemoteBuildService(null));
		} finally {
			// A forced unexport closes the registries even while calls are in progress, which
			// frees both fixed ports.
			UnicastRemoteObject.unexportObject(local, true);
			UnicastRemoteObject.unexportObject(remote, true);
		}
	}
}
