/*
 * Checks that the license manager refuses every license call when the server refuses or cannot be
 * reached. It also checks that PayPal gives an access token and that an unpaid purchase gives no
 * license key.
 */
package com.talmetec.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmetec.TestSupport;
import com.talmetec.dto.CreditCardDTO;
import com.talmetec.payments.GenerateAccessToken;
import com.talmetec.utils.AnalyticsConstants;
import com.talmetec.utils.AnalyticsUtils;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnalyticsManagerImplTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		TestSupport.startStandIns();
	}

	@Test
	public void refusingOrUnreachableLicenseServerRefusesEveryCall() throws Exception {
		String standIn = AnalyticsUtils.messageResources.license_server_url;
		for (String url : new String[] { standIn, "http://127.0.0.1:1/LicenseServer" }) {
			AnalyticsUtils.messageResources.license_server_url = url;
			try {
				IAnalyticsManager manager = new AnalyticsManagerImpl();
				assertFalse(manager.isRegisteredOnLicenseServer("etl", "a@b.c"));
				assertFalse(manager.isLicensePurchased("etl", "a@b.c"));
				assertFalse(manager.isPurchaseLicenseActivated("etl", "a@b.c"));
				assertFalse(manager.registerTrialLicense("etl", "a@b.c"));
				assertFalse(manager.activateTrialLicenseKey("KEY"));
				assertFalse(manager.activatePurchaseLicenseKey("etl", "a@b.c", "KEY"));
				// On failure, every expiry and validity check answers true and every register,
				// activate or purchase check answers false.
				assertTrue(manager.isLicenseExpired("etl", "a@b.c"));
				assertTrue(manager.isPurchaseLicenseExpired("etl", "a@b.c"));
				assertTrue(manager.checkTrialLicenseValidity("etl", "a@b.c"));
				assertTrue(manager.checkPurchaseLicenseValidity("etl", "a@b.c"));
				assertEquals(AnalyticsConstants.INVALID_TRIAL_LICENSE_KEY, manager.validateTrialLicenseKey(url + "/validate"));
				assertEquals(AnalyticsConstants.INVALID_PURCHASE_LICENSE_KEY, manager.validatePurchaseLicenseKey("KEY"));
				assertTrue(manager.getLicenseProducts().isEmpty());
			} finally {
				AnalyticsUtils.messageResources.license_server_url = standIn;
			}
		}
	}

	@Test
	public void payPalGivesAnAccessToken() throws Exception {
		// Uses the PayPal settings that startStandIns wrote to libs/ and the class path.
		assertTrue(GenerateAccessToken.getAccessToken().startsWith("Bearer "));
	}

	@Test
	public void unpaidPurchaseGivesNoKey() throws Exception {
		CreditCardDTO card = new CreditCardDTO();
		card.setNumber("4417119669820331");
		card.setType("visa");
		card.setExpireMonth(11);
		card.setExpireYear(2030);
		card.setCvv2("874");
		card.setFirstName("Joe");
		card.setLastName("Shopper");
		card.setAmount("99.00");
		// purchaseLicense gives null when the payment is not completed.
		assertNull(new AnalyticsManagerImpl().purchaseLicense("Google Analytics ETL", card));
	}
}
