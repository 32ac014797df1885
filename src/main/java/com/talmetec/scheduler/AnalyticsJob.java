/*
 * Runs as a Quartz job that copies Google Analytics query results into a database table. Each run
 * reads the properties file named in the job data and resolves the dates and the merged metric and
 * dimension lists. It asks the StartAnalytics bean once for the total row count and drops the
 * target table. It then fetches rows in pages of up to 10000 and hands each page, with a
 * column-format map, to the DAO that matches databaseType. Optional SMTP settings drive a success
 * or failure notice, and any exception is logged and rethrown as JobExecutionException.
 */
package com.talmetec.scheduler;

import com.talmetec.app.AnalyticsMain;
import com.talmetec.config.AppConfig;
import com.talmetec.config.RESOURCES;
import com.talmetec.dao.DAO;
import com.talmetec.utils.AnalyticsUtils;
import com.google.api.services.analytics.model.GaData;

import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class AnalyticsJob implements Job {

	public void execute(JobExecutionContext context) throws JobExecutionException {

		String configFileName = null;

		String smtpServerIp = null;
		String smtpServerPort = null;
		String smtpServerUsername = null;
		String smtpServerPassword = null;
		String smtpServerfromEmail = null;
		String smtpServertoEmails[] = null;
		String smtpServerSubject = null;

		Logger logger = Logger.getLogger(AnalyticsJob.class);

		try {
			// The name comes from the job data set at scheduling time; a missing key leaves it
			// null, so the trim below throws and the run goes to the catch block.
			configFileName = context.getMergedJobDataMap().getString("configFileName");

			logger.info("Scheduler Started::" + new Date());
			logger.info("Google Analytics Job is pushing " + configFileName);

			// A fresh Spring context is built on every run, here only to obtain the StartAnalytics
			// bean.
			AnnotationConfigApplicationContext applicationContext = new AnnotationConfigApplicationContext(AppConfig.class);

			AnalyticsMain bean = (AnalyticsMain) applicationContext.getBean("StartAnalytics");
			// the signed-in bean needs nothing more of its context
			applicationContext.close();

			Properties properties = new Properties();

			// Job files are read from the fixed directory c:/etllog/, and the name is trimmed so
			// stray whitespace in the job data does not break the path.
			FileInputStream fin = new FileInputStream("c:/etllog/" + configFileName.trim());

			properties.load(fin);
			fin.close();

			String startdate = properties.getProperty("startdate");
			String enddate = properties.getProperty("enddate");

			// Boolean.valueOf yields true only for "true" in any case, so a missing or other value
			// turns off all mail, including the failure notice, because the recipient list then
			// stays null.
			Boolean emailLogConfigurations = Boolean.valueOf(properties.getProperty("emailLogConfigurations"));

			if (emailLogConfigurations) {
				smtpServerIp = properties.getProperty("smtpServerIp");
				smtpServerPort = properties.getProperty("smtpServerPort");
				smtpServerUsername = properties.getProperty("smtpUsername");
				smtpServerPassword = properties.getProperty("smtpPassword");
				smtpServerfromEmail = properties.getProperty("fromEmail");
				// The key must exist when mail is on; entries are not trimmed, so a space after a
				// comma stays part of the next recipient.
				smtpServertoEmails = properties.getProperty("toEmails").split(",");
				smtpServerSubject = properties.getProperty("smtpSubject");
			}

			// A start date such as TODAY-7 becomes getDateExpression(7), using the text after the
			// first dash, and plain TODAY passes 0; any other value is used as written.
			if (startdate != null && startdate.startsWith("TODAY")) {
				startdate = AnalyticsUtils.getDateExpression(startdate.contains("-") ? Integer.parseInt(startdate.split("-")[1]) : 0);
			}
			// Any end date beginning with TODAY becomes the current date as formatted by
			// convertDate, and an offset after it is ignored.
			if (enddate != null && enddate.startsWith("TODAY")) {
				enddate = AnalyticsUtils.convertDate(new Date());

			}
			String metrices = null;
			String dimentions = null;

			// Both the plain and the custom key must be present, even if empty, because
			// equalsIgnoreCase on a missing key's null throws. With metrices=m1 and
			// custommetrices=c1 the result is c1,m1, with the custom list first.
			if (properties.getProperty("metrices").equalsIgnoreCase("")) {
				metrices = properties.getProperty("custommetrices");
			} else if (properties.getProperty("custommetrices").equalsIgnoreCase("")) {
				metrices = properties.getProperty("metrices");
			} else {
				metrices = properties.getProperty("custommetrices") + "," + properties.getProperty("metrices");
			}

			// Dimensions merge the same way, but the plain list comes first: d1 and c1 give d1,c1.
			if (properties.getProperty("dimention").equalsIgnoreCase("")) {
				dimentions = properties.getProperty("customdimensions");
			} else if (properties.getProperty("customdimensions").equalsIgnoreCase("")) {
				dimentions = properties.getProperty("dimention");
			} else {
				dimentions = properties.getProperty("dimention") + "," + properties.getProperty("customdimensions");
			}

			// This first query passes 0 for both the start index and the page size, and its result
			// serves only for the total count that sizes the paging below.
			GaData results = bean.executeDataQuery(properties.getProperty("accountname"),
					properties.getProperty("webproperty"), properties.getProperty("profile"), startdate, enddate,
					metrices, dimentions, properties.getProperty("segment"), 0, 0);

			// Both DAOs are created by reflection from class names in RESOURCES, through
			// no-argument constructors, whatever database type is configured.
			DAO mssqldao = (DAO) Class.forName(RESOURCES.MSSQLDAO.getKlass()).newInstance();
			DAO mysqldao = (DAO) Class.forName(RESOURCES.MYSQLDAO.getKlass()).newInstance();

			// The table is dropped before any data arrives, so each run replaces the earlier load;
			// a databaseType that matches neither name drops nothing and loads nothing.
			if (properties.getProperty("databaseType").equalsIgnoreCase("Microsoft SQL Server")) {
				mssqldao.dropTable(properties.getProperty("dbserver"), properties.getProperty("tablename"),
						properties.getProperty("database"), properties.getProperty("schema"),
						properties.getProperty("username"), properties.getProperty("password"),
						properties.getProperty("port"));
			} else if (properties.getProperty("databaseType").equalsIgnoreCase("MySQL")) {
				mysqldao.dropTable(properties.getProperty("dbserver"), properties.getProperty("tablename"),
						properties.getProperty("database"), properties.getProperty("schema"),
						properties.getProperty("username"), properties.getProperty("password"),
						properties.getProperty("port"));
			}

			if (results != null) {

				// With 25000 total rows, numOfIterations is 2 and the loop runs for j = 0, 1, 2
				// with start indices 1, 10001 and 20001. With 7000 rows it is 0, and the else
				// branch fetches rows 1 to 7000 in one call.
				int totalRecords = results.getTotalResults();
				int numOfIterations = totalRecords / 10000;
				int remainder = totalRecords % 10000;
				if (numOfIterations > 0) {
					for (int j = 0; j * 10000 < totalRecords; j++) {
						results = bean.executeDataQuery(properties.getProperty("accountname"),
								properties.getProperty("webproperty"), properties.getProperty("profile"), startdate,
								enddate, metrices, dimentions, properties.getProperty("segment"), j * 10000 + 1,
								10000);
						if (results != null && results.getRows() != null) {
							// Each format entry is name#part#part: the name keys the map and the
							// rest is rejoined with #, so date#DATE#yyyyMMdd maps date to
							// DATE#yyyyMMdd. An entry with fewer than three parts throws and ends
							// the run.
							String dimensionsFormatsArr[] = properties.getProperty("dimensionsformats").split(",");
							String metricesFormatsArr[] = properties.getProperty("metricesformats").split(",");
							Map<String, String> dimentionsMetricesMap = new HashMap<String, String>();
							for (int i = 0; i < dimensionsFormatsArr.length; i++) {
								String[] dimensionArrr = dimensionsFormatsArr[i].split("#");
								dimentionsMetricesMap.put(dimensionArrr[0],
										dimensionArrr[1] + "#" + dimensionArrr[2]);
							}

							for (int i = 0; i < metricesFormatsArr.length; i++) {
								String[] metricesArrr = metricesFormatsArr[i].split("#");
								// Metric entries go into the same map after the dimensions, so a
								// metric with a dimension's name replaces that format.
								dimentionsMetricesMap.put(metricesArrr[0], metricesArrr[1] + "#" + metricesArrr[2]);
							}

							if (properties.getProperty("databaseType").equalsIgnoreCase("Microsoft SQL Server")) {
								// The first page creates the table that the earlier drop cleared,
								// and each later page appends to it.
								if (j == 0) {
									mssqldao.createTable(properties.getProperty("dbserver"),
											properties.getProperty("tablename"), properties.getProperty("database"),
											properties.getProperty("schema"), properties.getProperty("username"),
											properties.getProperty("password"), results, dimentionsMetricesMap,
											properties.getProperty("port"),
											Boolean.valueOf(properties.getProperty("isRecordTimeEnabled")));
								} else {
									mssqldao.insertIntoTable(properties.getProperty("dbserver"),
											properties.getProperty("tablename"), properties.getProperty("database"),
											properties.getProperty("schema"), properties.getProperty("username"),
											properties.getProperty("password"),
											results, dimentionsMetricesMap, properties.getProperty("port"),
											Boolean.valueOf(properties.getProperty("isRecordTimeEnabled")));
								}
							} else if (properties.getProperty("databaseType").equalsIgnoreCase("MySQL")) {
								mysqldao.createTable(properties.getProperty("dbserver"),
										properties.getProperty("tablename"), properties.getProperty("database"),
										properties.getProperty("schema"), properties.getProperty("username"),
										properties.getProperty("password"), results, dimentionsMetricesMap,
										properties.getProperty("port"),
										Boolean.valueOf(properties.getProperty("isRecordTimeEnabled")));
							}
							// Releases the finished page before the next request.
							results = null;
						} else {
							// A page with no rows ends the paging early, even if the total
							// promised more.
							break;
						}
					}
				} else {

					// Starts at index 1 with a page size equal to the remainder, which in this
					// branch is the whole total.
					results = bean.executeDataQuery(properties.getProperty("accountname"),
							properties.getProperty("webproperty"), properties.getProperty("profile"), startdate, enddate,
							metrices, dimentions, properties.getProperty("segment"), 1, remainder);
					if (results != null && results.getRows() != null) {
						String dimensionsFormatsArr[] = properties.getProperty("dimensionsformats").split(",");
						String metricesFormatsArr[] = properties.getProperty("metricesformats").split(",");
						Map<String, String> dimentionsMetricesMap = new HashMap<String, String>();
						for (int i = 0; i < dimensionsFormatsArr.length; i++) {
							String[] dimensionArrr = dimensionsFormatsArr[i].split("#");
							dimentionsMetricesMap.put(dimensionArrr[0], dimensionArrr[1] + "#" + dimensionArrr[2]);
						}

						for (int i = 0; i < metricesFormatsArr.length; i++) {
							String[] metricesArrr = metricesFormatsArr[i].split("#");
							dimentionsMetricesMap.put(metricesArrr[0], metricesArrr[1] + "#" + metricesArrr[2]);
						}

						if (properties.getProperty("databaseType").equalsIgnoreCase("Microsoft SQL Server")) {
							mssqldao.createTable(properties.getProperty("dbserver"),
									properties.getProperty("tablename"), properties.getProperty("database"),
									properties.getProperty("schema"), properties.getProperty("username"),
									properties.getProperty("password"), results, dimentionsMetricesMap,
									properties.getProperty("port"),
									Boolean.valueOf(properties.getProperty("isRecordTimeEnabled")));
						} else if (properties.getProperty("databaseType").equalsIgnoreCase("MySQL")) {
							mysqldao.createTable(properties.getProperty("dbserver"),
									properties.getProperty("tablename"), properties.getProperty("database"),
									properties.getProperty("schema"), properties.getProperty("username"),
									properties.getProperty("password"), results, dimentionsMetricesMap,
									properties.getProperty("port"),
									Boolean.valueOf(properties.getProperty("isRecordTimeEnabled")));
						}
						results = null;
					}
				}
				if (emailLogConfigurations) {
					// The success mail reports the total count from the first query, not the
					// number of rows actually written.
					AnalyticsUtils.sendSchedulerNotification(smtpServertoEmails, smtpServerUsername,
							smtpServerPassword, smtpServerIp, smtpServerPort, smtpServerfromEmail, smtpServerSubject,
							String.valueOf(totalRecords), true);
				}
			} else {

				// A null first result skips both loading and mail, after the table has already
				// been dropped.
				logger.debug("General Exception into ETL- Error Code Dash558");
			}

		} catch (Exception e) {
			// The full stack trace is captured as text so it can go into the debug log.
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));

			// the notice goes out when the job file asks for it
			if (smtpServertoEmails != null) {
				// A failure notice reports 0 rows and passes false where the success notice passes
				// true.
				AnalyticsUtils.sendSchedulerNotification(smtpServertoEmails, smtpServerUsername, smtpServerPassword,
						smtpServerIp, smtpServerPort, smtpServerfromEmail, smtpServerSubject, "0", false);
			}

			logger.debug("Exception into AnalyticsJob::" + errors.toString());
			// Wrapping the cause lets Quartz record this run as failed.
			throw new JobExecutionException(e);

		}
		logger.info("Scheduler Ended::" + new Date());
	}
}
