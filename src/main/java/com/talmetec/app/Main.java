/*
 * Program entry that loads the Spring configuration and takes the AnalyticsMain bean named
 * StartAnalytics. It uses the bean's database settings to call dropTable and then createTable on
 * the DAO that matches the bean's database type. Errors of any kind are logged at debug level and
 * printed, and main then returns normally.
 */
package com.talmetec.app;

import com.talmetec.config.AppConfig;
import com.talmetec.config.RESOURCES;
import com.talmetec.dao.DAO;
import com.google.api.services.analytics.model.GaData;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Main {

	public static Logger logger = Logger.getLogger(Main.class);

	public static void main(String[] args) {
		try {
			ApplicationContext context = new AnnotationConfigApplicationContext(
					AppConfig.class);
			AnalyticsMain bean = (AnalyticsMain) context
					.getBean("StartAnalytics");
			GaData results = null;
			// Both DAO classes are loaded by name from RESOURCES and created through their
			// no-argument constructors before the type is checked. A type matching neither name
			// does nothing.
			DAO mssqldao = (DAO) Class.forName(RESOURCES.MSSQLDAO.getKlass())
					.newInstance();
			DAO mysqldao = (DAO) Class.forName(RESOURCES.MYSQLDAO.getKlass())
					.newInstance();
			if (bean.getDatabaseType().equalsIgnoreCase("Microsoft SQL Server")) {
				mssqldao.dropTable(bean.dbserver, bean.tableName,
						bean.database, bean.schema, bean.user, bean.password,
						bean.port);
				// results is still null here, so createTable receives no report data.
				mssqldao.createTable(bean.dbserver, bean.tableName,
						bean.database, bean.schema, bean.user, bean.password,
						results, null, bean.port, true);
			} else if (bean.getDatabaseType().equalsIgnoreCase("MySQL")) {
				mysqldao.dropTable(bean.dbserver, bean.tableName,
						bean.database, bean.schema, bean.user, bean.password,
						bean.port);
				mysqldao.createTable(bean.dbserver, bean.tableName,
						bean.database, bean.schema, bean.user, bean.password,
						results, null, bean.port, true);
			}

		} catch (Exception ex) {
			logger.debug("Error in Main::" + ex);
			ex.printStackTrace();
		}
	}

}
