/*
 * Schedules a TestExecutorService that prints 5 after a five-second start delay, then again with
 * five seconds between runs, on the shared executor.
 */
package com.talmetec.app;

import java.util.concurrent.TimeUnit;

public class TestExecuterServiceClient {

	public static void main(String[] args) {

		TestExecutorService.SERVICE.scheduleWithFixedDelay(new TestExecutorService(5), 5, 5, TimeUnit.SECONDS);
		
	}

}
