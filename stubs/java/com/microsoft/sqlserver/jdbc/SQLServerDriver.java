/*
 * Stand-in for the Microsoft SQL Server JDBC driver, on the stand-ins' class path only (it shadows the
 * real driver there): hands jdbc:sqlserver://host:port;DatabaseName=db on to the H2 TCP server that
 * StandIns starts on that host and port, in H2's MSSQLServer mode with the default schema dbo.
 */
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {

	private static final String PREFIX = "jdbc:sqlserver://";

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] parts = url.substring(PREFIX.length()).split(";");
		String database = "master";
		for (int i = 1; i < parts.length; i++) {
			String[] nameValue = parts[i].split("=", 2);
			if (nameValue[0].equalsIgnoreCase("DatabaseName") || nameValue[0].equalsIgnoreCase("database")) {
				database = nameValue[1];
			}
		}
		return DriverManager.getConnection("jdbc:h2:tcp://" + parts[0] + "/mem:" + database
				+ ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo", info);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 12;
	}

	@Override
	public int getMinorVersion() {
		return 8;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
