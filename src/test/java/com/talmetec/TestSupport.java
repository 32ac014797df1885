package com.talmetec;

import static org.junit.Assert.assertEquals;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.sun.net.httpserver.HttpServer;
import com.talmetec.stubs.AnalyticsApiStandIn;
import com.talmetec.stubs.StandIns;
import com.talmetec.utils.AnalyticsUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

// Starts the stand-ins once for all tests, in the tests' working folder (target/test-run), and points the settings at them.
public class TestSupport {

	/**
	 * Null until startStandIns succeeds; tests read ports and the datastore path from it after
	 * start-up.
	 */
	public static Properties settings;

	/**
	 * Synchronized together with the null check, so several test classes calling this start the
	 * services only once.
	 */
	public static synchronized void startStandIns() throws Exception {
		if (settings != null) {
			return;
		}
		// Clears c: and everything under it, including job files left in c:/etllog by earlier
		// runs.
		deleteAll(new File("c:"));
		// Reads the Analytics data from stubs/analytics-data.json under the basedir property and
		// uses a fresh temporary folder as the credential datastore.
		settings = StandIns.start(new File(System.getProperty("basedir"), "stubs/analytics-data.json"),
				Files.createTempDirectory("datastore").toFile(), 0, 0);
		// Copies every setting into system properties, so program code that reads system
		// properties sees the services' ports and paths.
		for (String name : settings.stringPropertyNames()) {
			System.setProperty(name, settings.getProperty(name));
		}
		// PayPal's settings, read from libs/ in the working folder and from the class path
		byte[] payPal = ("service.EndPoint=" + settings.getProperty("paypal.endpoint") + "\nclientID=etl\nclientSecret=secret\n")
				.getBytes(StandardCharsets.UTF_8);
		new File("libs").mkdirs();
		Files.write(new File("libs/sdk_config.properties").toPath(), payPal);
		// Turns the class path root resource into a File, which works only while test classes sit
		// in a folder rather than a jar.
		Files.write(new File(TestSupport.class.getResource("/").toURI()).toPath().resolve("sdk_config.properties"), payPal);
	}

	// a job on the stand-ins' data: sessions and pageviews by browser for November 2026
	public static Properties job(String tableName, String databaseType) {
		// The values array alternates key and value, so it must keep an even length; the loop
		// below steps by two.
		Properties job = new Properties();
		String[] values = { "accountname", "Talmetec", "webproperty", "talmetec.example", "profile", "All Web Site Data",
				"segment", "-1", "segmentName", "All Visits", "startdate", "2026-11-01", "enddate", "2026-11-30",
				"metrices", "ga:sessions", "custommetrices", "ga:transactionRevenue", "dimention", "ga:browser",
				"customdimensions", "", "metricesformats", "ga:sessions#Integer#10,ga:transactionRevenue#Decimal#10.2",
				"dimensionsformats", "ga:browser#varchar#50", "databaseType", databaseType, "dbserver", "127.0.0.1",
				"database", "test", "username", "root", "password", "", "tablename", tableName,
				"isRecordTimeEnabled", "true", "emailLogConfigurations", "true", "smtpServerIp", "127.0.0.1",
				"smtpServerPort", settings.getProperty("ema.email.smtp.port"), "smtpUsername", "etl", "smtpPassword", "etl",
				"fromEmail", "etl@localhost", "toEmails", "ops@localhost", "smtpSubject", "ETL " + tableName };
		for (int i = 0; i < values.length; i += 2) {
			job.setProperty(values[i], values[i + 1]);
		}
		boolean mysql = databaseType.equals("MySQL");
		// MySQL is always reached on port 3306, while the SQL Server port comes from the started
		// services; the schema is test for MySQL and dbo for SQL Server.
		job.setProperty("port", mysql ? "3306" : settings.getProperty("sqlserver.port"));
		job.setProperty("schema", mysql ? "test" : "dbo");
		return job;
	}

	// the job etl_paged, sessions by browser, written to its file
	public static Properties pagedJob(String databaseType) throws Exception {
		Properties job = job("etl_paged", databaseType);
		// Dropping the custom metric leaves sessions as the only measure, so the formats list is
		// cut to match.
		job.setProperty("custommetrices", "");
		job.setProperty("metricesformats", "ga:sessions#Integer#10");
		writeJob("etl_paged.properties", job);
		return job;
	}

	// points the program at an Analytics stand-in of 10,050 hits of one day, each of its own browser (B00001 on) with
	// 1 to 7 sessions, 40,200 in all: more than one page of results; close() points it back
	public static AutoCloseable pagedAnalytics() throws Exception {
		JsonFactory json = JacksonFactory.getDefaultInstance();
		AnalyticsApiStandIn.Data data;
		try (InputStream in = new FileInputStream(new File(System.getProperty("basedir"), "stubs/analytics-data.json"))) {
			data = json.fromInputStream(in, AnalyticsApiStandIn.Data.class);
		}
		// Replaces only the hits and keeps the data file's other contents.
		data.hits = new ArrayList<Map<String, String>>();
		// Sessions run 2,3,4,5,6,7,1 for i = 1 to 7, which sums to 28 per cycle. 1435 full cycles
		// give 40,180, and the last five (i = 10046 to 10050) give 2+3+4+5+6 = 20, which makes
		// 40,200. The five-digit browser names sort in the same order as i.
		for (int i = 1; i <= 10050; i++) {
			data.hits.add(Map.of("profile", "90000001", "ga:date", "20261115", "ga:browser", String.format("B%05d", i),
					"ga:sessions", String.valueOf(i % 7 + 1)));
		}
		File dataFile = File.createTempFile("analytics-data", ".json");
		Files.write(dataFile.toPath(), json.toByteArray(data));
		HttpServer server = AnalyticsApiStandIn.start(dataFile);
		dataFile.delete();
		// Changes a shared static URL used by every later Analytics call, so callers must close
		// the returned handle.
		AnalyticsUtils.messageResources.analytics_root_url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return () -> {
			server.stop(0);
			// Restores the URL from the settings rather than from a saved copy.
			AnalyticsUtils.messageResources.analytics_root_url = settings.getProperty("analytics.rootUrl");
		};
	}

	// every row of the paged stand-in once, the first and the last included, each with its insertDate
	public static void assertPaged(Properties job) throws Exception {
		// The distinct count catches duplicate rows, min and max confirm that the first and last
		// hits arrived, and count(insertDate) counts only non-null dates.
		assertEquals(Arrays.asList("10050", "10050", "B00001", "B10050", "40200", "10050"), rows(job,
				"select count(*), count(distinct browser), min(browser), max(browser), sum(sessions), count(insertDate) from etl_paged").get(0));
	}

	public static void writeJob(String fileName, Properties job) throws Exception {
		// Creates c:/etllog if needed; each job is stored there under the given file name.
		new File("c:/etllog").mkdirs();
		try (OutputStream out = new FileOutputStream("c:/etllog/" + fileName)) {
			job.store(out, null);
		}
	}

	public static List<List<String>> rows(Properties job, String sql) throws Exception {
		String url = job.getProperty("databaseType").equals("MySQL") ? "jdbc:mysql://127.0.0.1:3306/test"
				: "jdbc:sqlserver://127.0.0.1:" + job.getProperty("port") + ";DatabaseName=test";
		List<List<String>> rows = new ArrayList<List<String>>();
		try (Connection con = DriverManager.getConnection(url, "root", ""); Statement statement = con.createStatement()) {
			// a statement that gives no result set gives no rows
			ResultSet rs = statement.execute(sql) ? statement.getResultSet() : null;
			while (rs != null && rs.next()) {
				List<String> row = new ArrayList<String>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// Columns are 1-based and every value is read as a string, so numbers compare
					// as text, for example "72.00".
					row.add(rs.getString(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Depth-first search in component order that returns the first match or null. A null name
	 * matches the first component of the type, and a name matches either the component name or a
	 * button's text, so "Run" finds the button labelled Run.
	 */
	public static <T extends Component> T find(Container root, Class<T> type, String name) {
		for (Component component : root.getComponents()) {
			if (type.isInstance(component) && (name == null || name.equals(component.getName())
					|| (component instanceof AbstractButton && name.equals(((AbstractButton) component).getText())))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first showing window of the type in Window.getWindows order, or null; hidden or
	 * disposed windows are skipped.
	 */
	public static <T extends Window> T window(Class<T> type) {
		for (Window window : Window.getWindows()) {
			if (type.isInstance(window) && window.isShowing()) {
				return type.cast(window);
			}
		}
		return null;
	}

	// clicks the button and gives the message of the dialog that it opens, closing the dialog and waiting for the click to end
	public static String clickForMessage(AbstractButton button) throws Exception {
		// invokeLater lets the click block in its modal dialog without blocking this thread, which
		// then polls every 100 ms for up to 60 seconds.
		EventQueue.invokeLater(button::doClick);
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			JDialog dialog = window(JDialog.class);
			if (dialog != null) {
				String message = String.valueOf(find(dialog, JOptionPane.class, null).getMessage());
				// Disposing the dialog on the event thread ends its modal loop, so the click
				// handler can go on.
				EventQueue.invokeAndWait(dialog::dispose);
				// This no-op runs only after the event thread has finished the click handler, so
				// the click is complete on return.
				EventQueue.invokeAndWait(() -> { });
				return message;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog after " + button.getText());
	}

	/**
	 * Children are deleted first because a folder must be empty to be deleted. A missing path
	 * gives null from listFiles, and delete then just returns false.
	 */
	public static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}
}
