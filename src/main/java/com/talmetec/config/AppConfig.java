/*
 * Spring configuration that imports an XML context and exposes one bean, StartAnalytics, which
 * builds an AnalyticsMain and initializes it with the datastore property before handing it to the
 * container.
 */
package com.talmetec.config;

import com.talmetec.app.AnalyticsMain;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@Configuration
@ImportResource("classpath:/com/talmetec/resource/config.xml")
public class AppConfig{
	Logger logger=Logger.getLogger(AppConfig.class);
	/**
	 * Resolved from the datastore placeholder and passed as it is to initialize.
	 */
	@Value("${datastore}")
	private String datastore;
	
	@Bean(name="StartAnalytics")
	public AnalyticsMain startAnalytics() throws Exception{
		AnalyticsMain main=null;
		try{
			main=new AnalyticsMain();
			main.initialize(datastore);
		}catch(Exception ex){
			// On failure the trace goes to standard error and to the debug log, then the exception
			// is rethrown so bean creation fails.
			ex.printStackTrace();
			StringWriter stack=new StringWriter();
			ex.printStackTrace(new PrintWriter(stack));
			logger.debug(new StringBuilder().append("Exception into AppConfig::").append(stack.toString()).toString());
			throw ex;
		}
		return main;
	}
}
