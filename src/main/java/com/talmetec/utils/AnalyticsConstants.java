/*
 * Shared string and integer constants: database type names with their default ports and schema,
 * platform codes, license-check result messages and payment request values.
 */
package com.talmetec.utils;

public class AnalyticsConstants {
	
	public static final String  MSSQLSVR ="Microsoft SQL Server";
	public static final String  MYSQL= "MySQL";
	public static final String  MSSQLSVRPORT = "1433";
	public static final String  MYSQLPORT = "3306";	
	public static final String  MSSQLSCHEMA = "dbo";
	
	//Operating Systems
	public static final int OS_WINDOWS = 1;
	/**
	 * These are the codes returned by AnalyticsUtils.getSystemOS, which returns 0 when no platform
	 * matches, so they must stay nonzero and distinct.
	 */
	public static final int OS_LINUX = 2;
	public static final int OS_MAC = 3;
	public static final int OS_SOLARIS = 4;
	
	public static final String INVALID_TRIAL_LICENSE_KEY = "Invalid Trail License Key";
	public static final String VALID_TRIAL_LICENSE_KEY = "Valid Trial License Key";
	public static final String INVALID_PURCHASE_LICENSE_KEY = "Invalid Purchase License Key";
	public static final String VALID_PURCHASE_LICENSE_KEY = "Valid Purchase License Key";
	
	//Paypal Api Values
	public static final String PAYPAL_CURRENCY = "USD";
	public static final String PAYPAL_PAYMENT_METHOD = "credit_card";
	public static final String PAYPAL_INTENT = "sale";
	public static final String PAYPAL_APPROVED_STATUS = "Approved";
}
