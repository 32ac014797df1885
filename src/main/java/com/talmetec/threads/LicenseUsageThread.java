/*
 * Posts a task with an empty run body to the Swing event queue once per second, forever; the
 * worker thread does nothing else.
 */
package com.talmetec.threads;

import java.awt.EventQueue;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class LicenseUsageThread  extends SwingWorker<Object, Object>{
	Logger logger = Logger.getLogger(LicenseUsageThread.class);	

	@Override
	protected Object doInBackground() throws Exception {
		while(true){
			EventQueue.invokeLater(new Runnable(){
				public void run() {
				}
			});
			try {
				// An interrupt cuts the one-second wait short but does not leave the loop.
				Thread.sleep(1*1000);
			} catch (InterruptedException e) {
				logger.debug("Error in LicenseUsageThread::"+e);
				e.printStackTrace();
			}
		}
	}
}
