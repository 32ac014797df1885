/*
 * Runs an hourly check of the purchased license for as long as the worker runs. The background
 * thread only schedules checks and sleeps. Each check runs on the Swing event thread and reads the
 * machine address and disk id that AnalyticsGUI holds in static fields. When the license has
 * expired, the check disposes of every open window and shows a centered expiration window.
 */
package com.talmetec.threads;

import com.talmetec.business.AnalyticsManagerImpl;
import com.talmetec.business.IAnalyticsManager;
import com.talmetec.gui.AnalyticsExpirationUI;
import com.talmetec.gui.AnalyticsGUI;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class CheckPaidLicenseValidity extends SwingWorker<Object, Object>{
	Logger logger = Logger.getLogger(CheckPaidLicenseValidity.class);	

	@Override
	protected Object doInBackground() throws Exception {
		// The loop has no exit, so doInBackground never returns normally and the worker never
		// reaches done.
		while(true){
			EventQueue.invokeLater(new Runnable(){
				public void run() {
					try{
						IAnalyticsManager manager= new AnalyticsManagerImpl();		
						// A true result means expired; false, or any exception (which is only
						// logged), leaves the windows untouched until the next hour.
						boolean isLicenseExpired = manager.checkPurchaseLicenseValidity(AnalyticsGUI.macAddress,AnalyticsGUI.diskId);
						if(isLicenseExpired){
							Window win[] = Window.getWindows();
							for(int i =0; i < win.length; i++){
								win[i].dispose();
							}
							AnalyticsExpirationUI anaExpirationUI=new AnalyticsExpirationUI();
							anaExpirationUI.setTitle("Google Analytics ETL Expired");
							//Display the window centered on screen.
							Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
							// Centers the window on screen: a 1920x1080 screen and a 400x300
							// window give a location of (760, 390).
							anaExpirationUI.setLocation((dim.width-anaExpirationUI.getWidth())/2, (dim.height-anaExpirationUI.getHeight())/2);
							anaExpirationUI.setVisible(true);
							anaExpirationUI.setResizable(false);
							// Ends only this posted task; the outer loop keeps posting a new check
							// every hour.
							return;
						}
					}catch(Exception e){
						logger.debug("Error in CheckPurchaseLicenseValidity::"+e);
					}	
				}
			});

			try {
				// 60*60*1000 ms is one hour; an interrupt only ends this wait early, and the loop
				// carries on.
				Thread.sleep(60*60*1000); 
			} catch (InterruptedException e) {
				logger.debug("Error in CheckTrialLicenseValidity::"+e);
				e.printStackTrace();
			}
		}
	}
}
