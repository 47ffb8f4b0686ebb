package com.prirovio.index.service;

import java.rmi.Remote;

/**
 * RMI interface of the local build service, looked up by {@link IndexServicePlugin}.
 */
public interface ILocalBuildService extends Remote {
}
