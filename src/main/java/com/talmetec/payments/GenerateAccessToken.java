/*
 * Loads the SDK settings from libs/sdk_config.properties under the working directory, reads the
 * client ID and secret through ConfigManager, and exchanges them for an OAuth access token, which
 * it returns.
 */
package com.talmetec.payments;

import com.paypal.api.payments.Payment;
import com.paypal.core.ConfigManager;
import com.paypal.core.rest.OAuthTokenCredential;
import com.paypal.core.rest.PayPalRESTException;

import java.io.File;

public class GenerateAccessToken {
	    public static String getAccessToken() throws PayPalRESTException {
	        File file = new File(".");    
	        String currentWorkingPath = file.getAbsolutePath();  
	        // The absolute path of "." ends in a dot, so dropping the last character leaves the
	        // directory with its trailing separator: /srv/app/. becomes /srv/app/.
	        String homePath = currentWorkingPath.substring(0, currentWorkingPath.length() - 1);
	        
	        Payment.initConfig(new File(homePath + "libs/sdk_config.properties"));
	        String clientID = ConfigManager.getInstance().getValue("clientID");
	        String clientSecret = ConfigManager.getInstance().getValue("clientSecret");

	        String accessToken = new OAuthTokenCredential(clientID, clientSecret).getAccessToken();
	        return accessToken;
	    }
}
