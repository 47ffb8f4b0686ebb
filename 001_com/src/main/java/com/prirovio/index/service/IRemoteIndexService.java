package com.prirovio.index.service;

import java.rmi.Remote;

/**
 * RMI interface of the remote index service, looked up by {@link IndexServicePlugin}.
 */
public interface IRemoteIndexService extends Remote {
}
