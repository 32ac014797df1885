/*
 * Holds database, SMTP mail, analytics and license settings as public strings that Spring fills
 * from property placeholders when it creates the bean; DbUtils reads the database fields directly.
 */
package com.talmetec.utils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The bean name must match the getBean lookup in DbUtils.
 */
@Service("messageResources")
public class MessageResources
{
	@Value("${database.driverClassName}")
	public String db_driver_class_name;

	@Value("${database.url}")
	public String db_database_url;

	@Value("${database.user}")
	public String db_user;

	@Value("${database.password}")
	public String db_password;
	
	
	
	
	@Value("${ema.email.smtp.server}")
	public String		email_smtp_server;
	
	/**
	 * Kept as text, so any code using it as a port number must parse it.
	 */
	@Value("${ema.email.smtp.port}")
	public  String		email_smtp_server_port;
	
	@Value("${ema.email.smtp.username}")
	public  String		email_smtp_username;
	
	@Value("${ema.email.smtp.password}")
	public  String		email_smtp_password;
	
	@Value("${ema.email.email.content}")
	public  String		email_smtp_content;
	
	@Value("${ema.email.email.subject}")
	public  String		email_smtp_subject;
	
	@Value("${ema.email.smtp.emailFrom}")
	public  String		email_smtp_emailFrom;

	@Value("${analytics.rootUrl}")
	public String analytics_root_url;

	@Value("${license.server.url}")
	public String license_server_url;
}
