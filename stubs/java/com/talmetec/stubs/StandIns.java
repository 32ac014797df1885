/*
 * Starts the stand-ins on loopback for runs and tests on this machine: the Google Analytics API, the
 * Google sign-in, the licence server, PayPal, an SMTP server (GreenMail, printing each message it
 * receives) and the H2 server behind the Microsoft SQL Server driver stand-in. start() gives the settings
 * that point the program at them; main writes them as -D options to a file and runs until it is stopped.
 */
package com.talmetec.stubs;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.h2.tools.Server;

public class StandIns {

	public static GreenMail mail;

	// settings for the program, and the ports of the stand-ins that the job files name
	public static Properties start(File dataFile, File datastore, int smtpPort, int sqlServerPort) throws Exception {
		Properties settings = new Properties();
		settings.setProperty("analytics.rootUrl",
				"http://127.0.0.1:" + AnalyticsApiStandIn.start(dataFile).getAddress().getPort() + "/");
		GoogleSignInStandIn.store(datastore);
		settings.setProperty("datastore", datastore.getAbsolutePath());
		settings.setProperty("license.server.url",
				"http://127.0.0.1:" + LicenseServerStandIn.start().getAddress().getPort() + "/LicenseServer");
		settings.setProperty("paypal.endpoint", "http://127.0.0.1:" + PayPalStandIn.start().getAddress().getPort());

		mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		settings.setProperty("ema.email.smtp.server", "127.0.0.1");
		settings.setProperty("ema.email.smtp.port", String.valueOf(mail.getSmtp().getPort()));

		// With -ifNotExists, H2 creates an unknown database on first connect, whereas SQL Server
		// refuses a login to a database that does not exist.
		Server sqlServer = Server.createTcpServer("-tcpPort", String.valueOf(sqlServerPort), "-ifNotExists").start();
		settings.setProperty("sqlserver.port", String.valueOf(sqlServer.getPort()));
		return settings;
	}

	// StandIns <data file> <sign-in store> <smtp port> <sql server port> <options file>
	public static void main(String[] args) throws Exception {
		Properties settings = start(new File(args[0]), new File(args[1]), Integer.parseInt(args[2]),
				Integer.parseInt(args[3]));
		StringBuilder options = new StringBuilder();
		for (String name : settings.stringPropertyNames()) {
			options.append("-D").append(name).append("=").append(settings.getProperty(name)).append("\n");
		}
		Files.write(new File(args[4]).toPath(), options.toString().getBytes(StandardCharsets.UTF_8));
		System.out.println("Stand-ins started: SMTP on 127.0.0.1:" + args[2] + ", SQL Server on 127.0.0.1:" + args[3]);
		Set<String> printed = new HashSet<String>();
		while (true) {
			for (MimeMessage message : mail.getReceivedMessages()) {
				if (printed.add(message.getMessageID())) {
					System.out.println("SMTP stand-in received a message to "
							+ Arrays.toString(message.getRecipients(Message.RecipientType.TO)) + ", subject \""
							+ message.getSubject() + "\": " + message.getContent());
				}
			}
			Thread.sleep(500);
		}
	}
}
