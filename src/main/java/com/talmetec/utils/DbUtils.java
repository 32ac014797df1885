/*
 * Opens JDBC connections using the driver class, URL and credentials from the Spring-managed
 * settings bean, which is fetched once when the class loads.
 */
package com.talmetec.utils;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Logger;

public class DbUtils
{
	static Logger logger = Logger.getLogger(DbUtils.class);

	public static DbUtils objDBUtils = null;
	/**
	 * Looked up once at class load, so a failure here becomes an ExceptionInInitializerError on
	 * first use of DbUtils.
	 */
	public static MessageResources messageResources = ((MessageResources) AppServletContextListener.getSpringBeanFactory().getBean("messageResources"));

	public static Connection getDBConnection()
	{
		Connection connection = null;
		
		
		try
		{
			String classMysqldriver = messageResources.db_driver_class_name;
			Class.forName(classMysqldriver);
			String s = messageResources.db_database_url;
			if (connection == null)
			{
				connection = DriverManager.getConnection(s, messageResources.db_user, messageResources.db_password);
			}
		}
		catch (Exception e)
		{
			logger.debug("Error in " + DbUtils.class.getSimpleName() + "::" + e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// Every call opens a new connection, which the caller must close.
		return connection;
	}
}
