/*
 * Starts the desktop program and picks its license check. It reads this machine's MAC address and
 * the id of disk C: into static fields, opens the dashboard, and then asks the license manager
 * whether a license was bought for that machine pair. A bought license starts the paid-license
 * check and any other answer starts the trial check. Any exception during start-up is caught and
 * logged with its full stack trace, so main returns normally even when start-up fails.
 */
package com.talmetec.gui;

import com.talmetec.business.AnalyticsManagerImpl;
import com.talmetec.business.IAnalyticsManager;
import com.talmetec.threads.CheckPaidLicenseValidity;
import com.talmetec.threads.CheckTrialLicenseValidity;
import com.talmetec.utils.AnalyticsUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public class AnalyticsGUI {

	static Logger logger = Logger.getLogger(AnalyticsGUI.class);

	/**
	 * Set only by main and null until it runs; it is passed with diskId to the license manager.
	 */
	public static String macAddress;

	public static String diskId;

	public static void main(String[] args) {
		try {
			macAddress = AnalyticsUtils.getHostMACAddress();
			// Always reads drive C:, whatever the operating system.
			diskId = AnalyticsUtils.getDiskId("C:");
			AnalyticsDashBoard.main(args);
			IAnalyticsManager manager = new AnalyticsManagerImpl();
			// the check runs on the event queue after the dashboard has opened, and closes every window on a refusal
			if (manager.isLicensePurchased(macAddress, diskId)) {
				new CheckPaidLicenseValidity().execute();
			} else {
				new CheckTrialLicenseValidity().execute();
			}
		} catch (Exception e) {
			StringWriter stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			// Logged at debug level, so a start-up failure leaves no trace unless debug logging is
			// on.
			logger.debug("Exception into AnalyticsGUI::" + stack.toString());
		}
	}
}
