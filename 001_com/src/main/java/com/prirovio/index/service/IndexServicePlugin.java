package com.prirovio.index.service;

import java.rmi.Naming;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class IndexServicePlugin implements BundleActivator {

	ILocalIndexService localService;
	ILocalBuildService localBuildService;
	IRemoteIndexService remoteService;
	IRemoteBuildService remoteBuildService;
	ILinkedBlockingQueueService linkedBlockingQueueService;
	/**
	 * Set in start and cleared in stop, so getContext returns null outside the bundle's active
	 * period.
	 */
	private static BundleContext context;
	private static IndexServicePlugin plugin;

	static BundleContext getContext() {
		return context;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		IndexServicePlugin.context = bundleContext;
		// plugin is not cleared in stop, so getDefault keeps returning the last started instance.
		plugin = this;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		IndexServicePlugin.context = null;
	}

	public static IndexServicePlugin getDefault() {
		return plugin;
	}

	/**
	 * A non-null bundle makes its class loader the current thread's context loader before the
	 * lookup. RMI can then resolve stub classes through that bundle. The loader stays set after
	 * this method returns.
	 */
	public ILocalIndexService getLocalIndexService(BundleActivator bundle) throws Exception {
		if (bundle != null) {
			Thread.currentThread().setContextClassLoader(bundle.getClass().getClassLoader());
		}
		if (this.localService == null) {
			// A failed lookup throws out of this method and leaves the field null, so the next
			// call tries again.
			this.localService = (ILocalIndexService) Naming.lookup("rmi://127.0.0.1:56789/index");
		}
		return this.localService;
	}

	public ILocalBuildService getLocalBuildService(BundleActivator bundle) throws Exception {
		if (bundle != null) {
			Thread.currentThread().setContextClassLoader(bundle.getClass().getClassLoader());
		}
		if (this.localBuildService == null) {
			this.localBuildService = (ILocalBuildService) Naming.lookup("rmi://127.0.0.1:56789/build");
		}
		return this.localBuildService;
	}

	public IRemoteIndexService getRemoteIndexService(BundleActivator bundle) throws Exception {
		if (bundle != null) {
			Thread.currentThread().setContextClassLoader(bundle.getClass().getClassLoader());
		}
		if (this.remoteService == null) {
			this.remoteService = (IRemoteIndexService) Naming.lookup("rmi://127.0.0.1:45678/index");
		}
		return this.remoteService;
	}

	public IRemoteBuildService getRemoteBuildService(BundleActivator bundle) throws Exception {
		if (bundle != null) {
			Thread.currentThread().setContextClassLoader(bundle.getClass().getClassLoader());
		}
		if (this.remoteBuildService == null) {
			this.remoteBuildService = (IRemoteBuildService) Naming.lookup("rmi://127.0.0.1:45678/build");
		}
		return this.remoteBuildService;
	}

	public ILinkedBlockingQueueService getLinkedBlockingQueueService() {
		return linkedBlockingQueueService;
	}

	public void setLinkedBlockingQueueService(ILinkedBlockingQueueService linkedBlockingQueueService) {
		this.linkedBlockingQueueService = linkedBlockingQueueService;
	}

	/**
	 * Clears both local stubs together; the next getLocalIndexService or getLocalBuildService call
	 * looks its service up again.
	 */
	public void restartLocalService() {
		localBuildService = null;
		localService = null;

	}

	public void restartRemoteService() {
		remoteService = null;
		remoteBuildService = null;
	}
}
