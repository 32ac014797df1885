/*
 * Lets the caller query and change licences on a remote licence server, and buy a licence through
 * a PayPal card payment. Each licence method sends a GET to the server's base URL plus the method
 * name, with productName, email and licenseKey query parameters, through callLicenseServer and
 * getResponse. It then reads the trimmed reply body as a boolean, a string or a property map.
 * getResponse turns a non-200 answer or any exception into null, and callers map that null:
 * parseBoolean gives false, isExpired gives true, and the validate methods give an INVALID
 * constant. purchaseLicense tells the licence server only after PayPal reports the payment
 * approved.
 */
package com.talmetec.business;

import com.paypal.api.payments.Amount;
import com.paypal.api.payments.CreditCard;
import com.paypal.api.payments.FundingInstrument;
import com.paypal.api.payments.Payer;
import com.paypal.api.payments.Payment;
import com.paypal.api.payments.Transaction;
import com.talmetec.dto.CreditCardDTO;
import com.talmetec.payments.GenerateAccessToken;
import com.talmetec.utils.AnalyticsConstants;
import com.talmetec.utils.AnalyticsUtils;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class AnalyticsManagerImpl implements IAnalyticsManager
{
	Logger logger = Logger.getLogger(AnalyticsManagerImpl.class);

	@Override
	public boolean isRegisteredOnLicenseServer(String productName, String email) {
		// parseBoolean is true only for "true" in any letter case, so an unreachable server or a
		// null reply reads as not registered.
		return Boolean.parseBoolean(callLicenseServer("isRegisteredOnLicenseServer", productName, email, null));
	}

	@Override
	public boolean isLicenseExpired(String productName, String email) {
		// A failed call counts as expired, because isExpired maps a null reply to true.
		return isExpired(callLicenseServer("isLicenseExpired", productName, email, null));
	}

	@Override
	public boolean isLicensePurchased(String productName, String email) {
		return Boolean.parseBoolean(callLicenseServer("isLicensePurchased", productName, email, null));
	}

	@Override
	public boolean isPurchaseLicenseActivated(String productName, String email) {
		return Boolean.parseBoolean(callLicenseServer("isPurchaseLicenseActivated", productName, email, null));
	}

	@Override
	public boolean isPurchaseLicenseExpired(String productName, String email) {
		return isExpired(callLicenseServer("isPurchaseLicenseExpired", productName, email, null));
	}

	@Override
	public boolean registerTrialLicense(String productName, String email) throws Exception {
		return Boolean.parseBoolean(callLicenseServer("registerTrialLicense", productName, email, null));
	}

	@Override
	public String validateTrialLicenseKey(String url) throws Exception {
		// The caller must pass the full request URL, because this method does not build it through
		// callLicenseServer.
		String reply = getResponse(url);
		return reply != null ? reply : AnalyticsConstants.INVALID_TRIAL_LICENSE_KEY;
	}

	@Override
	public String validatePurchaseLicenseKey(String licenseKey) throws Exception {
		// Only the key is sent, so productName and email go out as empty parameters.
		String reply = callLicenseServer("validatePurchaseLicenseKey", null, null, licenseKey);
		return reply != null ? reply : AnalyticsConstants.INVALID_PURCHASE_LICENSE_KEY;
	}

	@Override
	public boolean activateTrialLicenseKey(String licenseKey) throws Exception {
		return Boolean.parseBoolean(callLicenseServer("activateTrialLicenseKey", null, null, licenseKey));
	}

	@Override
	public boolean activatePurchaseLicenseKey(String productName, String email, String licenseKey) throws Exception {
		return Boolean.parseBoolean(callLicenseServer("activatePurchaseLicenseKey", productName, email, licenseKey));
	}

	@Override
	public boolean checkTrialLicenseValidity(String productName, String email) throws Exception {
		return isExpired(callLicenseServer("checkTrialLicenseValidity", productName, email, null));
	}

	@Override
	public boolean checkPurchaseLicenseValidity(String productName, String email) throws Exception {
		return isExpired(callLicenseServer("checkPurchaseLicenseValidity", productName, email, null));
	}

	@Override
	public String purchaseLicense(String productName, CreditCardDTO creditCardInfo) throws Exception {
		// Each card field is copied unchanged; the DTO's amount is used separately below as the
		// transaction total.
		CreditCard creditCard = new CreditCard();
		creditCard.setNumber(creditCardInfo.getNumber());
		creditCard.setType(creditCardInfo.getType());
		creditCard.setExpireMonth(creditCardInfo.getExpireMonth());
		creditCard.setExpireYear(creditCardInfo.getExpireYear());
		creditCard.setCvv2(creditCardInfo.getCvv2());
		creditCard.setFirstName(creditCardInfo.getFirstName());
		creditCard.setLastName(creditCardInfo.getLastName());

		FundingInstrument fundingInstrument = new FundingInstrument();
		fundingInstrument.setCreditCard(creditCard);
		Payer payer = new Payer();
		payer.setPaymentMethod(AnalyticsConstants.PAYPAL_PAYMENT_METHOD);
		payer.setFundingInstruments(Collections.singletonList(fundingInstrument));

		Amount amount = new Amount();
		amount.setCurrency(AnalyticsConstants.PAYPAL_CURRENCY);
		amount.setTotal(creditCardInfo.getAmount());
		Transaction transaction = new Transaction();
		transaction.setAmount(amount);
		transaction.setDescription(productName);

		Payment payment = new Payment();
		payment.setIntent(AnalyticsConstants.PAYPAL_INTENT);
		payment.setPayer(payer);
		payment.setTransactions(Collections.singletonList(transaction));

		// The payment is created with a fresh access token, and exceptions from PayPal reach the
		// caller, because only getResponse swallows failures.
		Payment createdPayment = payment.create(GenerateAccessToken.getAccessToken());
		// A null state also fails this test, because equalsIgnoreCase(null) is false, so the
		// method returns null.
		if (!AnalyticsConstants.PAYPAL_APPROVED_STATUS.equalsIgnoreCase(createdPayment.getState())) {
			logger.debug("Payment not approved::" + createdPayment.getState());
			return null;
		}
		// The PayPal payment id goes in the licenseKey parameter. A null here means the licence
		// server failed, which the caller cannot tell apart from a payment that was not approved.
		return callLicenseServer("purchaseLicense", productName, null, createdPayment.getId());
	}

	@Override
	public Map<String, String> getLicenseProducts() {
		Map<String, String> products = new HashMap<String, String>();
		// The reply is read as properties text, so "a=1\nb=2" gives {a=1, b=2}, and a null reply
		// gives an empty map.
		String reply = callLicenseServer("getLicenseProducts", null, null, null);
		if (reply != null) {
			Properties properties = new Properties();
			try {
				properties.load(new StringReader(reply));
			} catch (Exception e) {
				// If loading stops partway, the entries parsed before the error are still copied
				// below.
				logger.debug("Error in AnalyticsManagerImpl::" + e);
			}
			for (String name : properties.stringPropertyNames()) {
				products.put(name, properties.getProperty(name));
			}
		}
		return products;
	}

	private boolean isExpired(String reply) {
		// Only null or "true" in any case count as expired; "false" and "yes" both give false.
		return reply == null || Boolean.parseBoolean(reply);
	}

	private String callLicenseServer(String methodName, String productName, String email, String licenseKey) {
		return getResponse(new StringBuilder().append(AnalyticsUtils.messageResources.license_server_url).append("/")
				.append(methodName).append("?productName=").append(encode(productName)).append("&email=")
				.append(encode(email)).append("&licenseKey=").append(encode(licenseKey)).toString());
	}

	private String encode(String value) {
		// A null value becomes an empty parameter rather than the text "null"; URLEncoder turns a
		// space into + and @ into %40.
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	// the body of a 200 answer, or null for any other answer or none
	private String getResponse(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// The default timeouts of 0 mean waiting without limit; with 10 s each, a stalled
			// server fails into the catch and yields null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				logger.debug("License Server answered " + connection.getResponseCode() + " to " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// The reply is decoded as UTF-8 and trimmed, so "true\n" becomes "true" before
				// parseBoolean sees it.
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			StringWriter stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			// The full stack trace goes to the debug log, and the caller only sees null.
			logger.debug("Exception into AnalyticsManagerImpl::" + stack.toString());
			return null;
		} finally {
			// The connection is released on every path, including both early returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
