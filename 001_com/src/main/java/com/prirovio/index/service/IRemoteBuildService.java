package com.prirovio.index.service;

import java.rmi.Remote;

/**
 * RMI interface of the remote build service, looked up by {@link IndexServicePlugin}.
 */
public interface IRemoteBuildService extends Remote {
}
