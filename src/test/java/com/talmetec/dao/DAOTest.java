/*
 * Exercises the MySQL and SQL Server DAOs directly. Each creates a table in a schema that is not
 * the connection's own and appends a page of rows to it, and each is read back over JDBC. It also
 * checks that DbUtils can open a valid connection from the database settings.
 */
package com.talmetec.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmetec.TestSupport;
import com.talmetec.utils.DbUtils;
import com.google.api.services.analytics.model.GaData;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class DAOTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		TestSupport.startStandIns();
	}

	/**
	 * Column headers must match the keys of the formats map, which give each column its type and
	 * size as "type#size".
	 */
	private static GaData page(List<List<String>> rows) {
		GaData page = new GaData();
		page.setColumnHeaders(Arrays.asList(new GaData.ColumnHeaders().setName("ga:browser"),
				new GaData.ColumnHeaders().setName("ga:sessions")));
		page.setRows(rows);
		return page;
	}

	@Test
	public void insertIntoTableAppendsAPage() throws Exception {
		Map<String, String> formats = new HashMap<String, String>();
		formats.put("ga:browser", "varchar#50");
		formats.put("ga:sessions", "Integer#10");
		// daos and databaseTypes are parallel arrays matched by index.
		DAO[] daos = { new MySqlDAO(), new MSServerDAO() };
		String[] databaseTypes = { "MySQL", "Microsoft SQL Server" };
		for (int i = 0; i < daos.length; i++) {
			// in a schema that is not the connection's own
			Properties job = TestSupport.job("etl_pages", databaseTypes[i]);
			job.setProperty("schema", "etl_other");
			// rows runs the DDL and returns an empty list because it gives no result set.
			TestSupport.rows(job, "create schema if not exists etl_other");
			// Arguments in the DAOs' order: server, table, database, schema, user, password, port.
			String[] at = { job.getProperty("dbserver"), "etl_pages", "test", job.getProperty("schema"), "root", "",
					job.getProperty("port") };
			// Dropping first makes reruns start from an empty table.
			daos[i].dropTable(at[0], at[1], at[2], at[3], at[4], at[5], at[6]);
			daos[i].createTable(at[0], at[1], at[2], at[3], at[4], at[5],
					page(Arrays.asList(Arrays.asList("Chrome", "3"))), formats, at[6], false);
			daos[i].insertIntoTable(at[0], at[1], at[2], at[3], at[4], at[5],
					page(Arrays.asList(Arrays.asList("Edge", "4"), Arrays.asList("O'Brien", "5"))), formats, at[6], false);
			// Three rows show that the insert appended to the row written by createTable: Chrome,
			// Edge, O'Brien in browser order.
			assertEquals(databaseTypes[i], Arrays.asList(Arrays.asList("Chrome", "3"), Arrays.asList("Edge", "4"),
					Arrays.asList("O'Brien", "5")), TestSupport.rows(job, "select browser, sessions from etl_other.etl_pages order by browser"));
		}
	}

	@Test
	public void dbUtilsConnectsWithTheDatabaseSettings() throws Exception {
		try (Connection connection = DbUtils.getDBConnection()) {
			// isValid waits up to 5 seconds for the database to answer.
			assertTrue(connection.isValid(5));
		}
	}
}
