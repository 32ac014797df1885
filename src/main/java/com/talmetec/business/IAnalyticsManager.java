/*
 * Declares the license operations the business layer offers, mostly keyed by product name and
 * email: status checks for trial and purchased licenses, registering a trial, validating and
 * activating trial and purchase keys, buying a license with card details, and listing license
 * products as a string-to-string map. Status checks and activation return booleans, while key
 * validation and purchase return strings; trial key validation takes a url argument rather than a
 * key.
 */
package com.talmetec.business;

import com.talmetec.dto.CreditCardDTO;

import java.util.Map;

public interface IAnalyticsManager
{

	public boolean isRegisteredOnLicenseServer(String productName,String email);

	public boolean isLicenseExpired(String productName,String email);

	public boolean isLicensePurchased(String productName,String email);
	
	public boolean isPurchaseLicenseActivated(String productName,String email);
	
	public boolean isPurchaseLicenseExpired(String productName,String email);
	
	public boolean registerTrialLicense(String productName,String email) throws Exception;

	public String validateTrialLicenseKey(String url) throws Exception;
	
	public String validatePurchaseLicenseKey(String licenseKey) throws Exception;

	public boolean activateTrialLicenseKey(String licenseKey) throws Exception;
	
	public boolean activatePurchaseLicenseKey(String productName,String email,String licenseKey) throws Exception;
	
	public boolean checkTrialLicenseValidity(String productName,String email) throws Exception;
	
	public boolean checkPurchaseLicenseValidity(String productName,String email) throws Exception;
	
	public String purchaseLicense(String productName,CreditCardDTO creditCardInfo) throws Exception;
	
	public Map<String, String> getLicenseProducts();
	
}
