/*
 * Stand-in for the gateway connector (com.gateway.connector), which no registry serves: a small
 * working replacement on plain sockets, written for this project.
 */
package com.gateway.connector.utils;

import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A queue worked off by one thread, in the order of add.
 */
public abstract class AsyncBase<T> {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<T>();
	private final Thread worker = new Thread(this::work, getClass().getSimpleName());

	public AsyncBase() {
		worker.setDaemon(true);
		worker.start();
	}

	public void add(T item) {
		queue.add(item);
	}

	protected abstract void process(T item);

	private void work() {
		try {
			while (true) {
				T item = queue.take();
				try {
					process(item);
				} catch (Exception e) {
					logger.error("process", e);
				}
			}
		} catch (InterruptedException e) {
			// disposed
		}
	}

	public void dispose() {
		worker.interrupt();
	}
}
