/*
 * Static helpers used across the program: platform detection, date parsing and formatting, and
 * SMTP mail for license keys, passwords, registrations and scheduler results. They also read
 * machine identifiers by running system commands, take the difference between timestamps, map
 * segment names to codes and back, and read saved configuration property files. The only shared
 * state is the OS name and the message resources bean, both read once at class load. The license,
 * password and registration mail methods take their SMTP settings from message resources, while
 * sendSchedulerNotification takes them as arguments.
 */
package com.talmetec.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class AnalyticsUtils {

	static Logger logger=Logger.getLogger(AnalyticsUtils.class);		
	/**
	 * Lowercased once so that the substring tests in getSystemOS are case-insensitive.
	 */
	private static String OS = System.getProperty("os.name").toLowerCase();
	/**
	 * This lookup runs during class initialization, so if it fails, the first use of any method in
	 * this class fails too.
	 */
	public static MessageResources messageResources = (MessageResources)AppServletContextListener.getSpringBeanFactory().getBean("messageResources") ;		
	
	/**
	 * Tests are checked in order, and the first match wins: "windows 10" gives OS_WINDOWS, "mac os
	 * x" gives OS_MAC, "linux" matches "nux" and gives OS_LINUX, "sunos" gives OS_SOLARIS, and
	 * anything else returns 0.
	 */
	public static int getSystemOS(){
		int osType = 0;		
		if (OS.indexOf("win") >= 0) {		
			osType = AnalyticsConstants.OS_WINDOWS;
		} else if (OS.indexOf("mac") >= 0) {
			osType = AnalyticsConstants.OS_MAC;			
		} else if (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0
				|| OS.indexOf("aix") >= 0) {
			osType = AnalyticsConstants.OS_LINUX;	
		} else if (OS.indexOf("sunos") >= 0) {
			osType = AnalyticsConstants.OS_SOLARIS;	
		}
		return osType;
	}

	public static int randInt() {
		// The seed is nanoTime modulo 100000, which lies between -99999 and 99999, so at most
		// 199999 distinct sequences can start here; the result is in the range 0 to 999999999.
		Random random = new Random(System.nanoTime() % 100000L);
		int randomInt = random.nextInt(1000000000);
		return randomInt;
	}

	/**
	 * Returns the current local time as text such as "yyyy-MM-dd HH:mm:ss", built from a new
	 * formatter on each call.
	 */
	public static String getMySQLCurrentDate(){
		Date dt = new Date();		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(dt);
	}

	/**
	 * Parses only a leading "yyyy-MM-dd"; on a ParseException it prints the stack trace and
	 * returns null rather than throwing.
	 */
	public static Date convertStringtoDate(String strDate){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;

		try {
			date = formatter.parse(strDate);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		return date;
	}
	/**
	 * A null date gives null; otherwise the result is formatted as "yyyy-MM-dd".
	 */
	public static String convertDate(Date date){
		SimpleDateFormat sdf=null;
		if (date!=null){
		 sdf = new SimpleDateFormat("yyyy-MM-dd");
		}
		return sdf != null ? sdf.format(date) : null;
	}
	/**
	 * Only "1" gives true; null, "0", "true" and " 1" all give false.
	 */
	public static boolean booleanfromIntStr(String input){
		boolean val=false;
		if(input!=null){
			if(input.equalsIgnoreCase("1"))
				val=true;
			else
				val=false;
		}
		return val;
	}
	/**
	 * Round-trips the text through the same pattern, so lenient parsing normalizes it: "2024-01-32
	 * 00:00:00" comes back as "2024-02-01 00:00:00". Text that cannot be parsed throws
	 * ParseException.
	 */
	public static String formatMySQLDate(String date) throws ParseException{		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parsedDate = sdf.parse(date);
		return sdf.format(parsedDate);
	}
		
	/**
	 * Subtracts the given number of days from today's local date: days=1 gives yesterday, days=0
	 * gives today, and a negative value gives a future date.
	 */
	public static  String getDateExpression(int days){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");	  
		Calendar c = Calendar.getInstance();    
		c.add(Calendar.DATE, -days);
		String pastDate=dateFormat.format(c.getTime());
		System.out.println("To print tommorrows date  "+pastDate); 
		return pastDate;

	}
	
	
	/**
	 * Sends the configured body text followed by licenseString to the given address. The method
	 * either returns "success" or throws a RuntimeException that wraps the MessagingException.
	 */
	public static String  sendTrailLicenseKeyEmail(String assignedEmailId,String licenseString){
		String status="success";

		//get values from App properties for send Emails Alerts
		final String username = messageResources.email_smtp_username.trim();
		final String password = messageResources.email_smtp_password.trim();

		Properties props = new Properties();
		props.put("mail.smtp.auth","true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.host", messageResources.email_smtp_server.trim());
		props.put("mail.smtp.port", messageResources.email_smtp_server_port.trim());

		// The authenticator supplies the trimmed SMTP username and password whenever the session
		// needs to log in over STARTTLS.
		Session session = Session.getInstance(props,
				new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});

		try {

			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress(messageResources.email_smtp_emailFrom.trim() ));
			message.setSubject(messageResources.email_smtp_subject);
			message.setText(messageResources.email_smtp_content+licenseString);
			// InternetAddress.parse accepts a comma-separated list, so one string can name several
			// recipients.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(assignedEmailId));
			Transport.send(message);

			System.out.println("Done");
			Logger.getLogger(AnalyticsUtils.class).debug("Email sent Successfully on EmailId"+assignedEmailId);
			
		} catch (MessagingException e) {
			status="failure";
			throw new RuntimeException(e);
		}
		return status;

	}
	

	/**
	 * Mails loginpassword to assignedEmailIds, using the configured sender and subject. Like the
	 * other mail methods, it returns "success" or throws a wrapped RuntimeException.
	 */
	public static String  sendPasswordEmail(String assignedEmailIds,String loginId,String loginpassword){
		String status="success";
		//get values from App properties for send Emails Alerts
		MessageResources messageResources = (MessageResources)AppServletContextListener.getSpringBeanFactory().getBean("messageResources") ;		
		final String username = messageResources.email_smtp_username.trim();
		final String password = messageResources.email_smtp_password.trim();

		Properties props = new Properties();
		props.put("mail.smtp.auth","true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.host", messageResources.email_smtp_server.trim());
		props.put("mail.smtp.port", messageResources.email_smtp_server_port.trim());

		Session session = Session.getInstance(props,
				new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});
		
		try {

			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress(messageResources.email_smtp_emailFrom.trim() ));
			message.setSubject(messageResources.email_smtp_subject);
			message.setText("Dear "+assignedEmailIds+", ETL License Key is::"+loginpassword+" we request you please keep on changing the password into 30 days");
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(assignedEmailIds));
			Transport.send(message);

			System.out.println("Done");

		} catch (MessagingException e) {
			status="failure";
			throw new RuntimeException(e);
		}
		return status;

	}	
	
	
	/**
	 * Sends the registration text with the login id and password to assignedEmailIds; if sending
	 * fails, a RuntimeException wrapping the MessagingException is thrown.
	 */
	public static String  sendRegistrationEmail(String assignedEmailIds,String loginId,String loginpassword){
		String status="success";
		//get values from App properties for send Emails Alerts
		MessageResources messageResources = (MessageResources)AppServletContextListener.getSpringBeanFactory().getBean("messageResources") ;		
		final String username = messageResources.email_smtp_username.trim();
		final String password = messageResources.email_smtp_password.trim();

		Properties props = new Properties();
		props.put("mail.smtp.auth","true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.host", messageResources.email_smtp_server.trim());
		props.put("mail.smtp.port", messageResources.email_smtp_server_port.trim());

		Session session = Session.getInstance(props,
				new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});

		try {

			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress(messageResources.email_smtp_emailFrom.trim() ));
			message.setSubject(messageResources.email_smtp_subject);
			message.setText("Dear "+loginId+", Your have Registered Successfully on etlportal.example.Your Login Id::"+loginId+" and  Password is::"+loginpassword+"  we request you please keep on changing the password into 30 days");
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(assignedEmailIds));
			Transport.send(message);

			System.out.println("Done");

		} catch (MessagingException e) {
			status="failure";
			throw new RuntimeException(e);
		}
		return status;

	}

	/**
	 * The SMTP settings come from the arguments. Host and port are trimmed, but username, password
	 * and sender are used exactly as given. schedulerStatus chooses between the success text,
	 * which includes records, and the failure text.
	 */
	public static String sendSchedulerNotification(String[] assignedEmailIds,String smtpUserName ,String smtpPassword,String smtpServerIp , String smtpPort , String fromEmail ,String subject, String records, boolean schedulerStatus){
		String status="success";

		final String username = smtpUserName;
		final String password = smtpPassword;

		Properties props = new Properties();
		props.put("mail.smtp.auth","true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.host", smtpServerIp.trim());
		props.put("mail.smtp.port", smtpPort.trim());

		Session session = Session.getInstance(props,
				new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});

		try {

			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress(fromEmail ));
			message.setSubject(subject);
			if(schedulerStatus){				
				message.setText("Dear User, ETL Scheduler successfully completed on ::"+new Date()+" with updated records::"+records);
			}else{
				message.setText("Dear User, ETL Scheduler failed ::"+new Date());
			}
			// Reuses one message, resets its recipients and sends it once for each array entry. An
			// empty array sends nothing and returns "success", and a failure on one entry stops
			// delivery to the entries that follow.
			for(int i=0;i<assignedEmailIds.length;i++){
				message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(assignedEmailIds[i]));
				Transport.send(message);				
				System.out.println("Done");
			}

		} catch (MessagingException e) {
			status="failure";
			throw new RuntimeException(e);
		}
		return status;

	}
	
	/**
	 * Runs the Windows getmac command with CSV output and no header, takes the first field of the
	 * first line, and turns its quotes into spaces before trimming. At least one line of output is
	 * required.
	 */
	public static String getHostMACAddress() throws Exception {
        Process p = Runtime.getRuntime().exec("getmac /fo csv /nh");
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line = in.readLine();      
        String[] result = line.split(",");
        System.out.println(result[0].replace('"',' ').trim());
        return result[0].replace('"',' ').trim();
    }
	/**
	 * Writes a temporary VBScript that echoes the serial number of the named drive, runs it with
	 * cscript, and returns all output lines joined without separators and trimmed.
	 */
	public static String getDiskId(String drive)
	    {
	        String result = "";
	        try
	        {
	            File file = File.createTempFile("realhowto",".vbs");
	            file.deleteOnExit();
	            FileWriter fw = new FileWriter(file);
	 
	            // VBScript that prints the serial number of the given drive
	            String vbs = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n"
	                    +"Set colDrives = objFSO.Drives\n"
	                    +"Set objDrive = colDrives.item(\"" + drive + "\")\n"
	                    +"Wscript.Echo objDrive.SerialNumber";
	            fw.write(vbs);
	            fw.close();
	             Process p = null;
	             
	             // The script file is deleted only when the JVM exits.
	             p = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());        
	            BufferedReader input =
	                    new BufferedReader(new InputStreamReader(p.getInputStream()));
	            String line;
	            while ((line = input.readLine()) != null)
	            {
	                result += line;
	            }
	            input.close();
	        }catch ( Exception e){
	            // Any exception is printed, and whatever output was collected so far is returned,
	            // which may be an empty string.
	            e.printStackTrace();
	        }
	        return result.trim();
	    }

	/**
	 * Returns the absolute difference in whole hours, as a string, rounded down: from 10:00:00.5
	 * to 12:30:00.0 the difference is 2.4999 hours, which gives "2".
	 */
	public static String getTimestampdifferencesinHour(Timestamp activationTimeStamp,Timestamp currentTimeStamp ){

		// Whole-second milliseconds times 1000000 give nanoseconds, and adding getNanos restores
		// the fraction of a second; the product stays within the range of long for times up to
		// about the year 2262.
		long firstTime = (AnalyticsUtils.getTimeNoMillis(activationTimeStamp)*1000000)+activationTimeStamp.getNanos();
	    long secondTime = (AnalyticsUtils.getTimeNoMillis(currentTimeStamp)*1000000)+currentTimeStamp.getNanos();
	    long diff = Math.abs(secondTime - firstTime);
	    // nanoseconds to whole hours
	    return String.valueOf(diff/3600000000000L);	
	}
	/**
	 * getTime already includes the milliseconds that getNanos also carries, so subtracting
	 * getNanos()/1000000 keeps those milliseconds from being counted twice. For example, 1000500
	 * ms with 500000000 nanos gives 1000000.
	 */
	private static long getTimeNoMillis(Timestamp t){
	    return t.getTime()-(t.getNanos()/1000000);
	}
	
	/**
	 * The match is exact and case-sensitive, and it mixes short and full names: "Mar" or "sep"
	 * returns 0, while "March" returns 3.
	 */
	public static int getMonthNumberByMonthName(String monthName){
		int monthInt = 0;
		
		if(monthName.equals("Jan")){
			monthInt = 1;
		}else if(monthName.equals("Feb")){
			monthInt = 2;
		}else if(monthName.equals("March")){
			monthInt = 3;
		}else if(monthName.equals("April")){
			monthInt = 4;
		}else if(monthName.equals("May")){
			monthInt = 5;
		}else if(monthName.equals("June")){
			monthInt = 6;
		}else if(monthName.equals("July")){
			monthInt = 7;
		}else if(monthName.equals("August")){
			monthInt = 8;
		}else if(monthName.equals("Sep")){
			monthInt = 9;
		}else if(monthName.equals("Oct")){
			monthInt = 10;
		}else if(monthName.equals("Nov")){
			monthInt = 11;
		}else if(monthName.equals("Dec")){
			monthInt = 12;
		}
		
		return monthInt;
		
	}
	/**
	 * The match ignores case; null returns null, and any unlisted name returns an empty string.
	 * For example, "direct traffic" gives "gaid::-7".
	 */
	public static String getSegmentCodebySegmentName(String segmentName){
		String segmentCode=null;
		if(segmentName!=null){
			if(segmentName.equalsIgnoreCase("All Visits")){
				segmentCode="gaid::-1";
			}else if(segmentName.equalsIgnoreCase("New Visitors")){
				segmentCode="gaid::-2";
			}else if(segmentName.equalsIgnoreCase("Returning Visitors")){
				segmentCode="gaid::-3";
			}else if(segmentName.equalsIgnoreCase("Paid Search Traffic")){
				segmentCode="gaid::-4";
			}else if(segmentName.equalsIgnoreCase("Non-Paid Search Traffic")){
				segmentCode="gaid::-5";
			}else if(segmentName.equalsIgnoreCase("Search Traffic")){
				segmentCode="gaid::-6";
			}else if(segmentName.equalsIgnoreCase("Direct Traffic")){
				segmentCode="gaid::-7";
			}else if(segmentName.equalsIgnoreCase("Referral Traffic")){
				segmentCode="gaid::-8";
			}else if(segmentName.equalsIgnoreCase("Visits with Conversions")){
				segmentCode="gaid::-9";
			}else if(segmentName.equalsIgnoreCase("Visits with Transactions")){
				segmentCode="gaid::-10";
			}else if(segmentName.equalsIgnoreCase("Mobile and Tablet Traffic")){
				segmentCode="gaid::-11";
			}else if(segmentName.equalsIgnoreCase("Non-bounce Visits")){
				segmentCode="gaid::-12";
			}else if(segmentName.equalsIgnoreCase("Tablet Traffic")){
				segmentCode="gaid::-13";
			}else if(segmentName.equalsIgnoreCase("Mobile Traffic")){
				segmentCode="gaid::-14";
			}else{
				segmentCode="";
			}
		}
		return segmentCode;
	}
	/**
	 * Inverse of getSegmentCodebySegmentName, using the same table and the same rules for null and
	 * unknown input: "GAID::-12" gives "Non-bounce Visits".
	 */
	public static String getSegmentNamebySegmentCode(String segmentCode){
		String segmentName=null;
		if(segmentCode!=null){
			if(segmentCode.equalsIgnoreCase("gaid::-1")){
				segmentName="All Visits";
			}else if(segmentCode.equalsIgnoreCase("gaid::-2")){
				segmentName="New Visitors";
			}else if(segmentCode.equalsIgnoreCase("gaid::-3")){
				segmentName="Returning Visitors";
			}else if(segmentCode.equalsIgnoreCase("gaid::-4")){
				segmentName="Paid Search Traffic";
			}else if(segmentCode.equalsIgnoreCase("gaid::-5")){
				segmentName="Non-Paid Search Traffic";
			}else if(segmentCode.equalsIgnoreCase("gaid::-6")){
				segmentName="Search Traffic";
			}else if(segmentCode.equalsIgnoreCase("gaid::-7")){
				segmentName="Direct Traffic";
			}else if(segmentCode.equalsIgnoreCase("gaid::-8")){
				segmentName="Referral Traffic";
			}else if(segmentCode.equalsIgnoreCase("gaid::-9")){
				segmentName="Visits with Conversions";
			}else if(segmentCode.equalsIgnoreCase("gaid::-10")){
				segmentName="Visits with Transactions";
			}else if(segmentCode.equalsIgnoreCase("gaid::-11")){
				segmentName="Mobile and Tablet Traffic";
			}else if(segmentCode.equalsIgnoreCase("gaid::-12")){
				segmentName="Non-bounce Visits";
			}else if(segmentCode.equalsIgnoreCase("gaid::-13")){
				segmentName="Tablet Traffic";
			}else if(segmentCode.equalsIgnoreCase("gaid::-14")){
				segmentName="Mobile Traffic";
			}else{
				segmentName="";
			}
		}
		return segmentName;
	}
	/**
	 * Reads every .properties file in c:/etllog/ into one row each. The columns are segmentName,
	 * webproperty, profile, dbserver and tablename, followed by the file name, and a missing key
	 * leaves null in its column.
	 */
	public static String[][] getAllConfigFiles() throws Exception{

		Properties prop = new Properties();
		InputStream input = null;
		String[][] valArr=null;
		try
		{
			File[] propertiesFiles = new File("c:/etllog/").listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".properties");
				}
			});
			// listFiles returns null if the directory is absent, so both that case and an empty
			// directory make the method return null.
			if(propertiesFiles!=null && propertiesFiles.length > 0){
				valArr=new String[propertiesFiles.length][6];
				for(int i=0;i<propertiesFiles.length;i++){
					prop = new Properties();
					// If a load throws, the stream is left open and the exception is logged and
					// rethrown.
					input = new FileInputStream(propertiesFiles[i] );
					prop.load(input);
					input.close();
					valArr[i][0]=prop.getProperty("segmentName");
					valArr[i][1]=prop.getProperty("webproperty");
					valArr[i][2]=prop.getProperty("profile");
					valArr[i][3]=prop.getProperty("dbserver");
					valArr[i][4]=prop.getProperty("tablename");
					valArr[i][5]=propertiesFiles[i].getName();
				}
				return valArr;
			}
		}catch(Exception e){
			logger.debug("Error in AnalyticsUtils::"+e);
			e.printStackTrace();
			throw e;
		}
		return valArr;
	
	}
	/**
	 * Copies the array into a list, removes every null and returns a new, shorter array: {"a",
	 * null, "b"} gives {"a", "b"}.
	 */
	public static String[] clean(final String[] v) {
	    List<String> list = new ArrayList<String>(Arrays.asList(v));
	    list.removeAll(Collections.singleton(null));
	    return list.toArray(new String[list.size()]);
	}

}
