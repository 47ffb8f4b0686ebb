package com.prirovio.index.service;

/**
 * The queue service that {@link IndexServicePlugin} holds for its users.
 */
public interface ILinkedBlockingQueueService {
}
