package com.prirovio.index.service;

import java.rmi.Remote;

/**
 * RMI interface of the local index service, looked up by {@link IndexServicePlugin}.
 */
public interface ILocalIndexService extends Remote {
}
