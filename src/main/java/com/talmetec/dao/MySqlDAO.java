/*
 * Writes Google Analytics results to MySQL over JDBC, opening a new connection on each call.
 * createTable creates the table only if it is missing and then inserts every result row, and
 * insertIntoTable delegates to it, so both append to whatever table exists. dropTable removes the
 * table if present and rethrows any error. The field-to-type map supplies the column types and
 * also decides per cell whether a value is bound as text or as a BigDecimal.
 */
package com.talmetec.dao;

import com.google.api.services.analytics.model.GaData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class MySqlDAO implements DAO {
	Logger logger = Logger.getLogger(MySqlDAO.class);
	@Override
	public void dropTable(
			String dbserver, 
			String tableName, 
			String database, 
			String schema, 
			String username,
			String password, 
			String port) throws Exception {
		Connection con = null;
		Statement sta = null;
		try{
			Class.forName("com.mysql.jdbc.Driver");
			String url = new StringBuilder().
					append("jdbc:mysql://").
					append(dbserver).
					append(":").
					append(port).
					append("/").
					append(database).
					toString();
			con = DriverManager.getConnection(url,username,password);
			sta = con.createStatement();

			// IF EXISTS turns dropping a missing table into a no-op; unlike the SQL Server writer,
			// any error here is logged and rethrown.
			String sql =new StringBuilder().append("drop table if exists ").append(schema).append(".").append(tableName).toString();
			sta.executeUpdate(sql);
		}catch(SQLException sqlex){
			StringWriter stack=new StringWriter();
			sqlex.printStackTrace(new PrintWriter(stack));
			logger.debug(new StringBuilder().append("Exception into MySqlDAO::").append(stack.toString()).toString());
			throw sqlex;
		}catch(Exception ex){
			StringWriter stack=new StringWriter();
			ex.printStackTrace(new PrintWriter(stack));
			logger.debug(new StringBuilder().append("Exception into MySqlDAO::").append(stack.toString()).toString());
			throw ex;
		}finally{
			if(sta != null){
				sta.close();
			}
			if(con != null){
				con.close();
			}
		}
	}

	@Override
	public void createTable(
			String dbserver, 
			String tablename, 
			String database, 
			String schema, 
			String username,
			String password,
			GaData results, 
			Map<String,String> dimentions, 
			String port,
			boolean isRecordTimeEnable) throws Exception {
		Connection con = null;
		Statement sta=null;
		PreparedStatement insertStmt=null;
		StringBuffer sql=null;
		String insertStr = null;
		try {
			Class.forName("com.mysql.jdbc.Driver");
			String url = new StringBuilder().
					append("jdbc:mysql://").
					append(dbserver).
					append(":").
					append(port).
					append("/").
					append(database).
					toString();
			con = DriverManager.getConnection(url, username, password);
			sta = con.createStatement();
			if(isRecordTimeEnable){
				// IF NOT EXISTS keeps an existing table and its columns; with record time on the
				// table starts with insertDate, set by Now() on each insert.
				sql = new StringBuffer(new StringBuilder().append("create table IF NOT EXISTS ").append(schema).append(".").append(tablename).append(" ( insertDate DATETIME,").toString());
			}else{
				sql = new StringBuffer(new StringBuilder().append("create table IF NOT EXISTS ").append(schema).append(".").append(tablename).append(" (").toString());
			}
			StringBuffer insert = new StringBuffer(new StringBuilder().append("insert into ").append(schema).append(".").append(tablename).append(" values (").toString());

			int counter=0;
			Iterator<Map.Entry<String, String>> entries = dimentions.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, String> entry = entries.next();

				// map values are written as type#size
				String key=entry.getKey();
				String value=entry.getValue();

				if(key != null && !key.equalsIgnoreCase("") && value != null && !value.equalsIgnoreCase("")){
					// Only Decimal is special-cased, turning 10.2 into Decimal(10,2); every other
					// type, integers included, gets a size, so int#11 becomes int(11) and a value
					// without '#' makes index 1 throw ArrayIndexOutOfBoundsException.
					if(entry.getValue().split("#")[0].equalsIgnoreCase("Decimal")){
						sql.append(new StringBuilder().append(entry.getKey().replace("ga:", "")).append(" ").append(entry.getValue().split("#")[0]).append("(").append(entry.getValue().split("#")[1].replace('.', ',')).append(")").append(",").toString());
					}else{
						sql.append(new StringBuilder().append(entry.getKey().replace("ga:", "")).append(" ").append(entry.getValue().split("#")[0]).append("(").append(entry.getValue().split("#")[1]).append(")").append(",").toString());
					}
					insert.append("?,");
					counter++;
				}
			}
			// Replaces the comma after the last column with the closing parenthesis.
			sql.replace(sql.length()-1, sql.length(), ")");
			insert.replace(insert.length()-1, insert.length(), ")");
			sta.execute(sql.toString());
			// Rows are inserted even when the table already existed, so calling twice with the
			// same data writes each row twice.
			if(results.getRows() != null && results.getRows().size() > 0){
				for(int j=0;j<results.getRows().size();j++){
					insertStmt = null;
					if(isRecordTimeEnable){
						insertStr = new StringBuilder().append("INSERT INTO ").append(schema).append(".").append(tablename).append(" ( insertDate ,").toString();
					}else{
						insertStr = new StringBuilder().append("INSERT INTO ").append(schema).append(".").append(tablename).append(" (").toString();
					}
					// Columns come from the result headers with ga: removed while the placeholder
					// count comes from counter, and the two must match for the INSERT to be valid.
					for(int k=0;k<results.getColumnHeaders().size();k++){
						insertStr = new StringBuilder().append(insertStr).append(results.getColumnHeaders().get(k).getName().replace("ga:", "")).append(",").toString();
					}
					if(isRecordTimeEnable){
						insertStr = new StringBuilder().append(insertStr.substring(0, insertStr.length()-1)).append(") VALUES ( Now() , ").toString();
					}else{
						insertStr = new StringBuilder().append(insertStr.substring(0, insertStr.length()-1)).append(") VALUES (").toString();
					}
					for(int i=0;i<counter;i++){
						insertStr=new StringBuilder().append(insertStr).append("?").append(",").toString();
					}
					insertStr=new StringBuilder().append(insertStr.substring(0, insertStr.length()-1)).append(")").toString();
					System.out.println(insertStr);
					// Each row prepares, runs and closes its own statement.
					insertStmt = con.prepareStatement(insertStr);
					// the row's values are bound: text as it is, numbers as numbers, a missing value as NULL
					for(int i=0;i<counter;i++){
						String cell=results.getRows().get(j).get(i);
						// The type lookup matches the header name against map keys ignoring case,
						// so the keys must carry the same ga: prefix as the headers.
						if(cell == null || getVarcharColumnType(dimentions,results.getColumnHeaders().get(i).getName())){
							insertStmt.setString(i+1, cell);
						}else{
							insertStmt.setBigDecimal(i+1, new BigDecimal(cell));
						}
					}
					insertStmt.executeUpdate();
					insertStmt.close();
				}
			}
			System.out.println(new StringBuilder().append("Inserted ").append(counter).append(" rows").toString());
		} catch (Exception ex) {
			// Only the last built INSERT text is logged, not the stack trace; it is null when the
			// failure comes before the first row, such as while creating the table. The exception
			// is then rethrown.
			StringWriter stack=new StringWriter();
			ex.printStackTrace(new PrintWriter(stack));
			logger.debug(new StringBuilder().append("Exception into MySqlDAO Query::").append(insertStr).toString());
			throw ex;
		} finally {
			if(sta != null){
				sta.close();
			}
			if(con != null){
				con.close();
			}
		}
	}
	/**
	 * The first key equal to columnName, ignoring case, decides: true only for varchar or char,
	 * and no match means the cell is bound as a number.
	 */
	private boolean getVarcharColumnType(Map<String,String> dimentions,String columnName){
		Iterator<Map.Entry<String, String>> entries = dimentions.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			String key=entry.getKey();
			String value=entry.getValue();
			if(columnName.equalsIgnoreCase(key)){
				if(value.split("#")[0].equalsIgnoreCase("varchar") || value.split("#")[0].equalsIgnoreCase("char")){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}

	@Override
	public void insertIntoTable(
			String dbserver, 
			String tableName, 
			String database, 
			String schema, 
			String username,
			String password, 
			GaData results, 
			Map<String, String> dimentionsMetricesMap, 
			String port,
			boolean isRecordTimeEnable) throws Exception {
		// createTable keeps an existing table and appends the rows
		createTable(dbserver, tableName, database, schema, username, password, results, dimentionsMetricesMap, port, isRecordTimeEnable);
	}

}
