/*
 * Unit checks of AnalyticsUtils helpers: segment code and name maps, month numbers, date and value
 * conversions, the listing of job files, and the four kinds of email. The mails are checked in the
 * GreenMail server that startStandIns started.
 */
package com.talmetec.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmetec.TestSupport;
import com.talmetec.app.TestApp;
import com.talmetec.stubs.StandIns;

import java.io.File;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnalyticsUtilsTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		TestSupport.startStandIns();
	}

	@Test
	public void segmentCodesAndNamesMapBothWays() {
		// The lower-case name "returning visitors" still maps to its code.
		assertEquals("gaid::-3", AnalyticsUtils.getSegmentCodebySegmentName("returning visitors"));
		assertEquals("gaid::-14", AnalyticsUtils.getSegmentCodebySegmentName("Mobile Traffic"));
		assertEquals("Visits with Transactions", AnalyticsUtils.getSegmentNamebySegmentCode("gaid::-10"));
		// An unknown name or code gives an empty string, while a null code gives null.
		assertEquals("", AnalyticsUtils.getSegmentCodebySegmentName("Unknown"));
		assertEquals("", AnalyticsUtils.getSegmentNamebySegmentCode("gaid::-99"));
		assertNull(AnalyticsUtils.getSegmentNamebySegmentCode(null));
	}

	@Test
	public void monthNumbersFollowTheNames() {
		assertEquals(1, AnalyticsUtils.getMonthNumberByMonthName("Jan"));
		assertEquals(8, AnalyticsUtils.getMonthNumberByMonthName("August"));
		assertEquals(12, AnalyticsUtils.getMonthNumberByMonthName("Dec"));
		// 0 marks a month name that is not mapped.
		assertEquals(0, AnalyticsUtils.getMonthNumberByMonthName("January"));
	}

	@Test
	public void datesAndValuesConvert() {
		// The date 30 days before today, in yyyy-MM-dd.
		assertEquals(LocalDate.now().minusDays(30).toString(), AnalyticsUtils.getDateExpression(30));
		assertEquals("2026-11-05", AnalyticsUtils.convertDate(AnalyticsUtils.convertStringtoDate("2026-11-05")));
		assertNull(AnalyticsUtils.convertDate(null));
		// Only "1" counts as true; "true" and null do not.
		assertTrue(AnalyticsUtils.booleanfromIntStr("1"));
		assertFalse(AnalyticsUtils.booleanfromIntStr("true"));
		assertFalse(AnalyticsUtils.booleanfromIntStr(null));
		// Nulls are dropped and the order is kept.
		assertArrayEquals(new String[] { "a", "b" }, AnalyticsUtils.clean(new String[] { null, "a", null, "b" }));
		// Asserts a Linux host, so this test passes only there.
		assertEquals(AnalyticsConstants.OS_LINUX, AnalyticsUtils.getSystemOS());
		// Sorts the names with a null placed last.
		assertArrayEquals(new String[] { "ga:browser", "ga:city", null }, TestApp.alphabeticalOrder(new String[] { "ga:city", null, "ga:browser" }));
		// From 2026-11-01 00:00 to 2026-11-02 06:30 is 30.5 hours, which gives "30" in whole
		// hours; the later time is passed first.
		assertEquals("30", AnalyticsUtils.getTimestampdifferencesinHour(Timestamp.valueOf("2026-11-02 06:30:00"),
				Timestamp.valueOf("2026-11-01 00:00:00")));
	}

	@Test
	public void configFilesListEachJobsOwnValues() throws Exception {
		// each file lacks a key that the other has
		Properties first = TestSupport.job("etl_first", "MySQL");
		first.remove("segmentName");
		Properties second = TestSupport.job("etl_second", "MySQL");
		second.remove("tablename");
		TestSupport.writeJob("etl_first.properties", first);
		TestSupport.writeJob("etl_second.properties", second);
		Map<String, List<String>> rows = new HashMap<String, List<String>>();
		try {
			// Each row holds segment name, web property, profile, database server, table name and
			// file name, in that order.
			for (String[] row : AnalyticsUtils.getAllConfigFiles()) {
				rows.put(row[5], Arrays.asList(row));
			}
		} finally {
			// Cleared in finally, before the asserts, so a failed listing leaves no job files
			// behind.
			TestSupport.deleteAll(new File("c:/etllog"));
		}
		// A key missing from a file gives null, never the other file's value.
		assertEquals(Arrays.asList(null, "talmetec.example", "All Web Site Data", "127.0.0.1", "etl_first", "etl_first.properties"),
				rows.get("etl_first.properties"));
		assertEquals(Arrays.asList("All Visits", "talmetec.example", "All Web Site Data", "127.0.0.1", null, "etl_second.properties"),
				rows.get("etl_second.properties"));
	}

	@Test
	public void emailsReachTheirRecipients() throws Exception {
		// Counts the mail already received so that only these sends are checked.
		int before = StandIns.mail.getReceivedMessages().length;
		AnalyticsUtils.sendTrailLicenseKeyEmail("trial@localhost", "KEY-1");
		AnalyticsUtils.sendPasswordEmail("password@localhost", "login", "KEY-2");
		AnalyticsUtils.sendRegistrationEmail("registered@localhost", "login", "secret");
		AnalyticsUtils.sendSchedulerNotification(new String[] { "ops@localhost", "dev@localhost" }, "etl", "etl", "127.0.0.1",
				TestSupport.settings.getProperty("ema.email.smtp.port"), "etl@localhost", "ETL done", "42", true);
		// GreenMail gives the messages by mailbox: key them by recipient
		Map<String, String> received = new HashMap<String, String>();
		// Four sends give five messages, because the scheduler notice goes to two recipients.
		MimeMessage[] messages = StandIns.mail.getReceivedMessages();
		for (MimeMessage message : messages) {
			// Keyed by the first To address, with the body trimmed.
			received.put(message.getRecipients(Message.RecipientType.TO)[0].toString(), message.getContent().toString().trim());
		}
		assertEquals(before + 5, messages.length);
		assertEquals("Your License Key for Google Analytics ETL is KEY-1", received.get("trial@localhost"));
		assertTrue(received.get("password@localhost").startsWith("Dear password@localhost, ETL License Key is::KEY-2"));
		assertTrue(received.get("registered@localhost").contains("Password is::secret"));
		assertTrue(received.get("ops@localhost").startsWith("Dear User, ETL Scheduler successfully completed"));
		// The count of updated records passed as "42" ends the notice.
		assertTrue(received.get("dev@localhost").endsWith("with updated records::42"));
	}
}
