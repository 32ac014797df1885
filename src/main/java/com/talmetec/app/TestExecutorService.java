/*
 * Runnable that prints its delay value, with a shared single-thread scheduler. Its own main only
 * shuts that scheduler down, which also cancels periodic tasks already scheduled on it.
 */
package com.talmetec.app;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class TestExecutorService implements Runnable {

	public static ScheduledExecutorService SERVICE = Executors
			.newSingleThreadScheduledExecutor();
	private long delay;

	public TestExecutorService(long delay) {
		this.delay = delay;
	}

	@Override
	public void run() {
		System.out.println(delay);
	}

	public static void main(String[] args) {
		
		SERVICE.shutdown();
	}

}
