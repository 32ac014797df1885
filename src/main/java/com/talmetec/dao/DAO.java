/*
 * Contract for the database writers: every call receives server, port, database, schema and
 * credentials, and the create and insert methods also take a Google Analytics result set, a map
 * from field names to column types, and a flag that adds an insert timestamp column.
 */
package com.talmetec.dao;

import com.google.api.services.analytics.model.GaData;

import java.util.Map;

public interface DAO {
	public void dropTable(
			String dbserver, 
			String tableName, 
			String database, 
			String schema, 
			String username, 
			String password, 
			String port) throws Exception;

	public void createTable(
			String dbserver, 
			String tableName, 
			String database, 
			String schema, 
			String username, 
			String password,
			GaData results,
			Map<String,String> dimentionsMetricesMap, 
			String port,
			boolean isRecordTimeEnable) throws Exception;

	public void insertIntoTable(
			String dbserver, 
			String tableName, 
			String database, 
			String schema, 
			String username, 
			String password,
			GaData results,
			Map<String,String> dimentionsMetricesMap, 
			String port,
			boolean isRecordTimeEnable) throws Exception;

}
