/*
 * Schedules jobs with the program's Quartz scheduler and waits for their notice mails. Each job
 * writes its own table and mails its own subject, and a one-off job pages through more than one
 * page of results into SQL Server. After each test the default scheduler is shut down, waiting for
 * running jobs, and c:/etllog is cleared.
 */
package com.talmetec.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmetec.TestSupport;
import com.talmetec.stubs.StandIns;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;

public class SchedulerUtilsTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		TestSupport.startStandIns();
	}

	@After
	public void stopScheduler() throws Exception {
		new StdSchedulerFactory().getScheduler().shutdown(true);
		TestSupport.deleteAll(new File("c:/etllog"));
	}

	@Test
	public void eachScheduledJobWritesItsOwnTableAndMailsItsNotice() throws Exception {
		for (String table : new String[] { "etl_first", "etl_second" }) {
			TestSupport.writeJob(table + ".properties", TestSupport.job(table, "MySQL"));
			// Each job is keyed by its table name in group ETL with trigger tableTrigger. The cron
			// 0/2 fires every 2 seconds, so the job can run more than once before shutdown.
			SchedulerUtils.scheduleJob(table, "ETL", table + "Trigger", "0/2 * * * * ?", table + ".properties");
		}
		waitForNotices(Arrays.asList("ETL etl_first", "ETL etl_second"));
		for (String table : new String[] { "etl_first", "etl_second" }) {
			// Expects the data's four rows in each table.
			assertEquals(Arrays.asList(Arrays.asList("4")), TestSupport.rows(TestSupport.job(table, "MySQL"), "select count(*) from " + table));
		}
	}

	@Test
	public void aScheduledJobOfMoreThanOnePageWritesEveryRowOnceWithItsInsertDate() throws Exception {
		Properties job = TestSupport.pagedJob("Microsoft SQL Server");
		try (AutoCloseable analytics = TestSupport.pagedAnalytics()) {
			// fires once, three seconds from now
			String once = LocalDateTime.now().plusSeconds(3).format(DateTimeFormatter.ofPattern("s m H d M '?' yyyy"));
			SchedulerUtils.scheduleJob("etl_paged", "ETL", "etl_pagedTrigger", once, "etl_paged.properties");
			waitForNotices(Arrays.asList("ETL etl_paged"));
		}
		TestSupport.assertPaged(job);
	}

	// waits for the notices of these subjects, then for the scheduler's jobs to end
	private static void waitForNotices(List<String> expected) throws Exception {
		Set<String> subjects = new HashSet<String>();
		// Checks the received mail every 500 ms for up to 120 seconds.
		long end = System.currentTimeMillis() + 120000;
		while (!subjects.containsAll(expected) && System.currentTimeMillis() < end) {
			Thread.sleep(500);
			for (MimeMessage message : StandIns.mail.getReceivedMessages()) {
				subjects.add(message.getSubject());
			}
		}
		// Shutdown comes before the assertion, so the scheduler stops even on timeout, and it
		// waits for running jobs so their table writes are complete.
		new StdSchedulerFactory().getScheduler().shutdown(true);
		assertTrue(subjects.containsAll(expected));
	}
}
