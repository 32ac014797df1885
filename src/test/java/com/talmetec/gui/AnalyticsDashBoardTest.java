/*
 * Drives the dashboard and job form on the event thread with real clicks. It covers saving and
 * editing jobs, runs into MySQL and SQL Server, a run larger than one page, a run with no hits,
 * deletion, cancel, and a refused license at start-up. After each test every window is disposed
 * and c:/etllog is cleared, so every test starts from no windows and no job files.
 */
package com.talmetec.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmetec.TestSupport;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class AnalyticsDashBoardTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		TestSupport.startStandIns();
	}

	@After
	public void closeWindows() throws Exception {
		EventQueue.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		TestSupport.deleteAll(new File("c:/etllog"));
	}

	private AnalyticsDashBoard openDashBoard(String selectedFile) throws Exception {
		// A one-element array carries the dashboard out of the lambda, which cannot assign a local
		// variable.
		AnalyticsDashBoard[] dashBoard = new AnalyticsDashBoard[1];
		EventQueue.invokeAndWait(() -> {
			dashBoard[0] = new AnalyticsDashBoard();
			dashBoard[0].setVisible(true);
			JTable table = TestSupport.find(dashBoard[0], JTable.class, null);
			for (int row = 0; row < table.getRowCount(); row++) {
				// Column 5 holds the job file name. A null selectedFile matches no row, and if
				// several rows match, the last one stays selected.
				if (table.getValueAt(row, 5).equals(selectedFile)) {
					table.setRowSelectionInterval(row, row);
				}
			}
		});
		return dashBoard[0];
	}

	private static List<Object> fileNames(AnalyticsDashBoard dashBoard) {
		JTable table = TestSupport.find(dashBoard, JTable.class, null);
		List<Object> names = new ArrayList<Object>();
		for (int row = 0; row < table.getRowCount(); row++) {
			names.add(table.getValueAt(row, 5));
		}
		return names;
	}

	private static void click(Window window, String button) throws Exception {
		// invokeAndWait returns only after the click handler ends, so this is meant for buttons
		// that open no modal dialog.
		EventQueue.invokeAndWait(TestSupport.find(window, JButton.class, button)::doClick);
	}

	@Test
	public void createNewSavesEveryKeyAndEditShowsThem() throws Exception {
		Properties job = TestSupport.job("etl_form", "MySQL");
		job.setProperty("customdimensions", "");
		click(openDashBoard(null), "Create New");
		AnalyticsConfigUI form = TestSupport.window(AnalyticsConfigUI.class);
		EventQueue.invokeAndWait(() -> {
			// Form fields are named after the job keys, and fileName is named separately.
			TestSupport.find(form, JTextField.class, "fileName").setText("etl_form");
			for (String key : job.stringPropertyNames()) {
				TestSupport.find(form, JTextField.class, key).setText(job.getProperty(key));
			}
		});
		click(form, "Save");

		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream("c:/etllog/etl_form.properties")) {
			saved.load(in);
		}
		// The saved file must hold every key of the job and no other.
		assertEquals(job, saved);
		List<AnalyticsDashBoard> shown = new ArrayList<AnalyticsDashBoard>();
		for (Window window : Window.getWindows()) {
			if (window instanceof AnalyticsDashBoard && window.isShowing()) {
				shown.add((AnalyticsDashBoard) window);
			}
		}
		// After saving, exactly one dashboard is showing and it lists only the new file.
		assertEquals(1, shown.size());
		assertEquals(Arrays.asList("etl_form.properties"), fileNames(shown.get(0)));
		assertFalse(form.isDisplayable());

		EventQueue.invokeAndWait(() -> TestSupport.find(shown.get(0), JTable.class, null).setRowSelectionInterval(0, 0));
		click(shown.get(0), "Edit");
		AnalyticsConfigUI edit = TestSupport.window(AnalyticsConfigUI.class);
		// The edit form shows the file name with its .properties extension.
		assertEquals("etl_form.properties", TestSupport.find(edit, JTextField.class, "fileName").getText());
		for (String key : job.stringPropertyNames()) {
			assertEquals(key, job.getProperty(key), TestSupport.find(edit, JTextField.class, key).getText());
		}
	}

	@Test
	public void runWritesTheRowsToMySqlAndSqlServer() throws Exception {
		for (String databaseType : new String[] { "MySQL", "Microsoft SQL Server" }) {
			Properties job = TestSupport.job("etl_run", databaseType);
			TestSupport.writeJob("etl_run.properties", job);
			// a second run drops the table of the first
			for (int run = 0; run < 2; run++) {
				AnalyticsDashBoard dashBoard = openDashBoard("etl_run.properties");
				assertEquals("ETL Job Executes Sucessfully Please check database!",
						TestSupport.clickForMessage(TestSupport.find(dashBoard, JButton.class, "Run")));
			}
			// Revenue uses the Decimal#10.2 format, so 72 reads back as "72.00".
			assertEquals(databaseType, Arrays.asList(Arrays.asList("Chrome", "43", "72.00"), Arrays.asList("Edge", "46", "84.00"),
					Arrays.asList("Firefox", "44", "76.00"), Arrays.asList("Safari", "47", "78.00")),
					TestSupport.rows(job, "select browser, sessions, transactionRevenue from etl_run order by browser"));
			// All four rows carry an insertDate because isRecordTimeEnabled is true.
			assertEquals(4, TestSupport.rows(job, "select insertDate from etl_run where insertDate is not null").size());
		}
	}

	@Test
	public void runOfMoreThanOnePageWritesEveryRowOnce() throws Exception {
		Properties job = TestSupport.pagedJob("MySQL");
		try (AutoCloseable analytics = TestSupport.pagedAnalytics()) {
			// invokeLater keeps this thread free if the click opens a modal dialog.
			EventQueue.invokeLater(TestSupport.find(openDashBoard("etl_paged.properties"), JButton.class, "Run")::doClick);
			// runs after the click, or within the dialog that it opens: the paging branch opens none when all goes well
			EventQueue.invokeAndWait(() -> { });
			assertNull(TestSupport.window(JDialog.class));
		}
		// Checked after the handle is closed and the Analytics URL restored; the rows are already
		// written by then.
		TestSupport.assertPaged(job);
	}

	@Test
	public void runOfNoHitsSaysSo() throws Exception {
		Properties job = TestSupport.job("etl_none", "MySQL");
		job.setProperty("startdate", "2025-01-01");
		job.setProperty("enddate", "2025-01-31");
		TestSupport.writeJob("etl_none.properties", job);
		AnalyticsDashBoard dashBoard = openDashBoard("etl_none.properties");
		assertEquals("No Records Found on Querying Criteria!",
				TestSupport.clickForMessage(TestSupport.find(dashBoard, JButton.class, "Run")));
	}

	@Test
	public void deleteRemovesTheListedJob() throws Exception {
		TestSupport.writeJob("etl_keep.properties", TestSupport.job("etl_keep", "MySQL"));
		TestSupport.writeJob("etl_gone.properties", TestSupport.job("etl_gone", "MySQL"));
		AnalyticsDashBoard dashBoard = openDashBoard("etl_gone.properties");
		assertEquals("ETL Job deleted Sucessfully!", TestSupport.clickForMessage(TestSupport.find(dashBoard, JButton.class, "Delete")));
		assertFalse(new File("c:/etllog/etl_gone.properties").exists());
		assertEquals(Arrays.asList("etl_keep.properties"), fileNames(dashBoard));
	}

	@Test
	public void cancelHidesTheDashBoard() throws Exception {
		AnalyticsDashBoard dashBoard = openDashBoard(null);
		click(dashBoard, "Cancel");
		// Cancel hides the dashboard; dispose happens only in closeWindows.
		assertFalse(dashBoard.isVisible());
	}

	@Test
	public void licensedStartRefusedEndsOnTheExpiredWindowAlone() throws Exception {
		// main catches its own exceptions, so the test judges start-up only by the windows that
		// result.
		AnalyticsGUI.main(new String[0]);
		assertNotNull(AnalyticsGUI.macAddress);
		assertNotNull(AnalyticsGUI.diskId);
		// Polls every 100 ms for up to 30 seconds, because the check runs after main returns.
		long end = System.currentTimeMillis() + 30000;
		while (TestSupport.window(AnalyticsExpirationUI.class) == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		AnalyticsExpirationUI expired = TestSupport.window(AnalyticsExpirationUI.class);
		assertEquals("Google Analytics ETL Expired", expired.getTitle());
		for (Window window : Window.getWindows()) {
			// Every window other than the expiry window must be hidden.
			assertTrue(window == expired || !window.isShowing());
		}
		assertNull(TestSupport.window(AnalyticsDashBoard.class));
	}
}
