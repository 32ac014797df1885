package com.talmetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.talmetec.TestSupport;
import com.talmetec.config.AppConfig;
import com.google.api.services.analytics.model.GaData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class AnalyticsMainTest {

	static AnalyticsMain bean;

	@BeforeClass
	public static void signIn() throws Exception {
		TestSupport.startStandIns();
		// The context signs in while it is built, so a failure here fails the whole class.
		bean = (AnalyticsMain) new AnnotationConfigApplicationContext(AppConfig.class).getBean("StartAnalytics");
	}

	private GaData query(String profile, String endDate, int startIndex, int maxResults) throws Exception {
		// Account, web property, start date, metrics, dimension and segment -1 are fixed, so tests
		// vary only the profile, end date and paging.
		return bean.executeDataQuery("Talmetec", "talmetec.example", profile, "2026-11-01", endDate,
				"ga:sessions,ga:pageviews", "ga:browser", "-1", startIndex, maxResults);
	}

	@Test
	public void dataQueryGivesTheRowsAPageAtATime() throws Exception {
		// Start index and page size of 0 give every row; each row is browser, sessions, pageviews.
		GaData all = query("All Web Site Data", "2026-11-02", 0, 0);
		assertEquals(Integer.valueOf(3), all.getTotalResults());
		assertEquals(Arrays.asList(Arrays.asList("Chrome", "1", "4"), Arrays.asList("Edge", "6", "15"),
				Arrays.asList("Safari", "5", "20")), all.getRows());

		// Start index 2 with one result gives the second row, Edge, so the index counts from 1.
		GaData second = query("All Web Site Data", "2026-11-02", 2, 1);
		assertEquals(Arrays.asList(Arrays.asList("Edge", "6", "15")), second.getRows());
		// The total stays 3 whatever page is asked.
		assertEquals(Integer.valueOf(3), second.getTotalResults());
	}

	@Test
	public void dataQueryOfNoHitsHasNoRows() throws Exception {
		// An end date before the start date matches no hits, and the rows are then null rather
		// than an empty list.
		GaData none = query("All Web Site Data", "2026-10-31", 0, 0);
		assertNull(none.getRows());
		assertEquals(Integer.valueOf(0), none.getTotalResults());
	}

	@Test
	public void dataQueryOfAnUnknownProfileFails() {
		assertThrows(Exception.class, () -> query("No Such View", "2026-11-02", 0, 0));
	}

	@Test
	public void dataQueryOfAnUnknownAccountOrWebPropertyFailsInItsLookUp() {
		// Each pair has exactly one bad name, first the account and then the web property.
		for (String[] names : new String[][] { { "No Such Account", "talmetec.example" }, { "Talmetec", "no.such.example" } }) {
			Exception failure = assertThrows(Exception.class, () -> bean.executeDataQuery(names[0], names[1],
					"All Web Site Data", "2026-11-01", "2026-11-02", "ga:sessions", "ga:browser", "-1", 0, 0));
			// the failure is the look-up's: no data is asked of a view that was never found
			assertFalse(names[0], failure.getMessage().contains("Analytics$Data$Ga"));
		}
	}

	@Test
	public void signInFromABrokenStoreFailsWithItsCause() throws Exception {
		File store = Files.createTempDirectory("datastore").toFile();
		// A StoredCredential file holding plain text makes the datastore unreadable.
		Files.write(new File(store, "StoredCredential").toPath(), "not a credential".getBytes(StandardCharsets.UTF_8));
		System.setProperty("datastore", store.getPath());
		try {
			BeanCreationException failure = assertThrows(BeanCreationException.class,
					() -> new AnnotationConfigApplicationContext(AppConfig.class));
			// The cause is the store's IOException, not a wrapped Spring error.
			assertTrue(failure.getMostSpecificCause() instanceof IOException);
		} finally {
			// Restores the working datastore so that later contexts can sign in.
			System.setProperty("datastore", TestSupport.settings.getProperty("datastore"));
			TestSupport.deleteAll(store);
		}
	}

	@Test
	public void lookUpsFindIdsByName() throws Exception {
		assertEquals("10000002", AnalyticsMain.getAccountIdbyAccountName(AnalyticsMain.getAnalyticsAccounts(), "Talmetec Labs"));
		// An unknown account name gives null rather than an exception.
		assertNull(AnalyticsMain.getAccountIdbyAccountName(AnalyticsMain.getAnalyticsAccounts(), "Nobody"));
		assertEquals("UA-10000002-1", AnalyticsMain.getWebPropertyIdbyWebPropertyName(
				AnalyticsMain.getWebPropertiesbyAccount("10000002"), "labs.talmetec.example"));
		List<?> profiles = AnalyticsMain.getProfilesbyWebProperties("10000001", "UA-10000001-1").getItems();
		assertEquals(1, profiles.size());
		// Segment codes here come without the gaid:: prefix that AnalyticsUtils adds.
		assertEquals("-2", AnalyticsMain.getSegmentCodebySelectedSegment("New Visitors"));
		assertEquals("Mobile Traffic", AnalyticsMain.getSegmentNamebySelectedCode("-14"));
	}
}
