/*
 * Connects to the Analytics reporting and management APIs through an OAuth installed-app login and
 * runs report queries. initialize must run first. It builds the HTTP transport and the file-backed
 * token store, authorizes, creates the shared static Analytics client and records the first view
 * id it finds. The static lookup helpers then list accounts, web properties, views and segments
 * through that shared client and turn names into ids. executeDataQuery resolves a view from
 * account, property and view names before fetching report rows, and printGaData writes a result
 * table to standard output. The public fields hold the database settings that Main reads.
 */
package com.talmetec.app;

import com.talmetec.utils.AnalyticsUtils;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.analytics.Analytics;
import com.google.api.services.analytics.model.Account;
import com.google.api.services.analytics.model.Accounts;
import com.google.api.services.analytics.model.GaData;
import com.google.api.services.analytics.model.Profile;
import com.google.api.services.analytics.model.Profiles;
import com.google.api.services.analytics.model.Segment;
import com.google.api.services.analytics.model.Segments;
import com.google.api.services.analytics.model.Webproperties;
import com.google.api.services.analytics.model.Webproperty;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AnalyticsMain {
	/**
	 * Shared by every instance and static helper. initialize sets it, and it is needed both by
	 * authorize when it builds the OAuth flow and by the client builder.
	 */
	private static HttpTransport transport;

	/**
	 * File-backed store where the OAuth flow keeps tokens, so a later run using the same directory
	 * can reuse the stored credential instead of asking for consent again.
	 */
	private static FileDataStoreFactory dataStoreFactory;

	/**
	 * The single client used by every API call here. It stays null until initialize or
	 * getAllSegments builds it, and the static helpers other than getAllSegments assume it is
	 * already set.
	 */
	private static Analytics analytics;

	/**
	 * The first view id of the first account's first web property, found during initialize;
	 * executeDataQuery resolves its own id and does not read this field.
	 */
	private String profileId;

	public static String metrices;

	public static String dimentions;

	private String startDt;

	private String endDt;

	public String tableName;

	public String database;

	public String user;

	public String password;

	public String schema;

	public String dbserver;

	public String databaseType;

	public String segment;

	public String port;

	/**
	 * The access token from the most recent authorization, copied after authorize returns; it is
	 * null before that.
	 */
	public static String accessToken = null;

	public static Logger logger = Logger.getLogger(AnalyticsMain.class);

	public AnalyticsMain() {

	}

	/**
	 * Order matters: transport and dataStoreFactory must be set before initializeAnalytics,
	 * because authorize reads both static fields. Each call replaces the client shared by all
	 * instances, and datastore is the directory path given to FileDataStoreFactory.
	 */
	public void initialize(String datastore) throws Exception {
		transport = GoogleNetHttpTransport.newTrustedTransport();
		dataStoreFactory = new FileDataStoreFactory(new File(datastore));
		analytics = initializeAnalytics();
		if (analytics != null) {
			System.out.println("Successfully created analytics profile");
		}
		logger.debug("Successfully created analytics profile");
		// This costs three management list requests: accounts, web properties and views.
		profileId = getFirstProfileById(analytics);

	}

	/**
	 * Authorizes, keeps the access token, then builds the client with the root URL taken from
	 * AnalyticsUtils message resources. Any failure is logged with its full stack trace at debug
	 * level and rethrown unchanged.
	 */
	private static Analytics initializeAnalytics() throws Exception {
		try {
			Credential credential = authorize();
			accessToken = credential.getAccessToken();

			logger.debug("Google Analytics Access Token received");
			return new Analytics.Builder(transport,
					JacksonFactory.getDefaultInstance(), credential)
					.setRootUrl(AnalyticsUtils.messageResources.analytics_root_url)
					.setApplicationName("games").build();
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			logger.debug("Exception into AnalyticsMain::"
					+ sw.toString());
			throw ex;
		}
	}

	/**
	 * Loads client_secret.json as a class resource, so the name resolves relative to this class's
	 * package on the classpath. Ends the JVM with status 1 when the id or secret still holds
	 * placeholder text starting with Enter. The flow asks only for the read-only analytics scope
	 * and stores tokens under the user id "user". When no stored credential exists,
	 * LocalServerReceiver starts a local HTTP listener to receive the authorization code from the
	 * browser consent step.
	 */
	@SuppressWarnings("deprecation")
	private static Credential authorize() throws Exception {
		try {
			GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(
					JacksonFactory.getDefaultInstance(), new InputStreamReader(
							AnalyticsMain.class
									.getResourceAsStream("client_secret.json")));
			if (clientSecrets.getDetails().getClientId().startsWith("Enter")
					|| clientSecrets.getDetails().getClientSecret()
							.startsWith("Enter ")) {

				System.out
						.println("Enter Client ID and Secret from https://code.google.com/apis/console/?api=analytics "
								+ "into analytics-cmdline-sample/src/main/resources/client_secrets.json");
				logger.debug("Enter Client ID and Secret from https://code.google.com/apis/console/?api=analytics "
						+ "into analytics-cmdline-sample/src/main/resources/client_secrets.json");
				System.exit(1);
			}


			GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(
					transport,
					JacksonFactory.getDefaultInstance(),
					clientSecrets,
					Collections
							.singleton("https://www.googleapis.com/auth/analytics.readonly"))
					.setDataStoreFactory(dataStoreFactory).build();

			return new AuthorizationCodeInstalledApp(flow,
					new LocalServerReceiver()).authorize("user");
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			logger.debug("Exception into AnalyticsMain::"
					+ sw.toString());
			throw ex;
		}
	}

	/**
	 * Each of these three helpers sends one management list request through the shared client and
	 * returns the response as is, so analytics must already be initialized.
	 */
	public static Accounts getAnalyticsAccounts() throws Exception {
		Accounts accounts = analytics.management().accounts().list().execute();
		return accounts;
	}

	public static Webproperties getWebPropertiesbyAccount(String accountId)
			throws Exception {
		Webproperties webProperties = analytics.management().webproperties()
				.list(accountId).execute();
		return webProperties;
	}


	public static Profiles getProfilesbyWebProperties(String accountId,
			String webpropertyId) throws Exception {
		Profiles profiles = analytics.management().profiles()
				.list(accountId, webpropertyId).execute();
		return profiles;
	}

	/**
	 * Matches names ignoring case and keeps scanning after a hit, so the last match wins. With
	 * accounts named Shop and SHOP and the query shop, the id of SHOP is returned. A null or empty
	 * name, an empty list or no match all give null.
	 */
	public static String getAccountIdbyAccountName(Accounts accounts,
			String accountName) {
		String accId = null;
		if (accounts != null && accounts.size() > 0 && accountName != null
				&& !accountName.equalsIgnoreCase("")) {
			for (Account account : accounts.getItems()) {

				if (account.getName().equalsIgnoreCase(accountName)) {
					accId = account.getId();
				}
			}
		} else {
			return accId;
		}
		return accId;
	}

	/**
	 * Builds a map from segment id to segment name, creating the client first if it is still null.
	 * Returns null, not an empty map, when the API returns no segments, and a later duplicate id
	 * overwrites the earlier name.
	 */
	public static Map<String, String> getAllSegments() throws Exception {
		Map<String, String> segmentMap = null;
		Segments segments = null;
		if (analytics != null) {
			segments = analytics.management().segments().list().execute();
		} else {
			analytics = initializeAnalytics();
			segments = analytics.management().segments().list().execute();
		}
		if (segments != null && segments.getItems() != null
				&& segments.getItems().size() > 0) {
			segmentMap = new HashMap<String, String>();
			for (int i = 0; i < segments.getItems().size(); i++) {
				segmentMap.put(segments.getItems().get(i).getId(), segments
						.getItems().get(i).getName());
			}
			return segmentMap;
		}
		return segmentMap;
	}

	/**
	 * Reverse lookup by exact, case-sensitive segment name; each call fetches the whole segment
	 * list again. If several segments share the name, which id comes back depends on HashMap
	 * iteration order.
	 */
	public static String getSegmentCodebySelectedSegment(
			String segmentName) throws Exception {
		Map<String, String> segmentMap = getAllSegments();
		String key = null;
		Iterator<Map.Entry<String, String>> iter = segmentMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			if (entry.getValue().equals(segmentName)) {
				key = entry.getKey();
			}
		}

		return key;
	}

	/**
	 * Scans for the entry whose key equals the code, which gives the same result as a map get;
	 * like the name lookup, it refetches all segments on every call.
	 */
	public static String getSegmentNamebySelectedCode(
			String segmentCode) throws Exception {
		Map<String, String> segmentMap = getAllSegments();
		String value = null;
		Iterator<Map.Entry<String, String>> iter = segmentMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			if (entry.getKey().equals(segmentCode)) {
				value = entry.getValue();
			}
		}

		return value;
	}

	/**
	 * Applies the rule of getAccountIdbyAccountName to web properties: a case-insensitive name
	 * match where the last match wins, and null for null or empty input or no match.
	 */
	public static String getWebPropertyIdbyWebPropertyName(
			Webproperties propWebproperties, String webPropertyName) {
		String webPropertyId = null;
		if (propWebproperties != null && propWebproperties.size() > 0
				&& webPropertyName != null && !webPropertyName.equalsIgnoreCase("")) {
			for (Webproperty webproperty : propWebproperties.getItems()) {

				if (webproperty.getName().equalsIgnoreCase(webPropertyName)) {
					webPropertyId = webproperty.getId();
				}
			}
		} else {
			return webPropertyId;
		}
		return webPropertyId;
	}

	/**
	 * Walks the account, web property and view lists and takes the first entry of each, so the
	 * result depends on the order the API returns them. Returns null when any level is empty.
	 */
	private static String getFirstProfileById(Analytics analytics)
			throws IOException {
		String profileId = null;

		Accounts accounts = analytics.management().accounts().list().execute();
		if (accounts.getItems().isEmpty()) {
			logger.info("No accounts found");
		} else {
			String firstAccountId = accounts.getItems().get(0).getId();
			Webproperties webproperties = analytics.management()
					.webproperties().list(firstAccountId).execute();

			if (webproperties.getItems().isEmpty()) {
				logger.info("No Webproperties found");
			} else {
				String firstWebpropertyId = webproperties.getItems().get(0)
						.getId();

				Profiles profiles = analytics.management().profiles()
						.list(firstAccountId, firstWebpropertyId).execute();

				if (profiles != null && profiles.getItems() != null
						&& profiles.getItems().isEmpty()) {
					logger.info("No views (profiles) found");
				} else {
					if (profiles.getItems() != null) {
						profileId = profiles.getItems().get(0).getId();
					}
				}
			}
		}
		return profileId;
	}

	/**
	 * Unlike the lookup helpers, this matches account, web property and view names exactly and
	 * case-sensitively and stops at the first match. Returns null when there are no accounts, no
	 * web properties or an empty view list. Errors are logged at debug level and rethrown.
	 */
	private static String getFirstProfileId(Analytics analytics,
			String accountName, String webProperty, String profileName)
			throws Exception {
		String profileId = null;
		try {
			Accounts accounts = analytics.management().accounts().list()
					.execute();

			if (!accounts.getItems().isEmpty()) {

				// Stays the empty string when no account has the requested name, and that value is
				// then passed to the web property list request.
				String accountId = "";
				for (Account account : accounts.getItems()) {
					if (accountName.equals(account.getName())) {
						accountId = account.getId();
						break;
					}
				}
				Webproperties webproperties = analytics.management()
						.webproperties().list(accountId).execute();

				if (webproperties.getItems().isEmpty()) {
					logger.info("No Webproperties found");
				} else {
					String webPropertyId = null;
					for (Webproperty webProp : webproperties.getItems()) {
						if (webProperty.equals(webProp.getName())) {
							webPropertyId = webProp.getId();
							break;
						}
					}
					Profiles profiles = analytics.management().profiles()
							.list(accountId, webPropertyId).execute();
					if (profiles.getItems() != null
							&& profiles.getItems().isEmpty()) {
						logger.info("No profiles found");
					}

					else {
						if (profiles.getItems() != null) {
							// empty string when no profile has the requested name
							profileId = "";
							for (Profile profile : profiles.getItems()) {
								if (profileName.equals(profile.getName())) {
									profileId = profile.getId();
									break;
								}
							}
						}
					}
				}
			} else {
				System.err.println("No accounts found");
				logger.debug("No accounts found");
			}

		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			logger.debug("Exception into AnalyticsMain::"
					+ sw.toString());
			throw ex;
		}
		return profileId;
	}

	/**
	 * Resolves the view id from names on every call, which costs three management requests before
	 * the report query itself. The view id gets the ga: prefix and the segment the gaid:: prefix.
	 * Failures are rethrown as a plain Exception whose message is the full stack trace text, so
	 * callers do not see the original exception type.
	 */
	public GaData executeDataQuery(String accountName, String webProperty,
			String profile, String startDate, String endDate, String metrices,
			String dimentions, String segment, int startIndex, int endIndex)
			throws Exception {

		try {

			String profileId = getFirstProfileId(analytics, accountName,
					webProperty, profile);

			// Both zero means no paging parameters are sent. Otherwise endIndex is sent as max
			// results, a row count rather than a last index: startIndex 1001 with endIndex 1000
			// fetches rows 1001 to 2000.
			if (startIndex == 0 && endIndex == 0) {
				return analytics.data().ga()
						.get("ga:" + profileId, startDate, endDate, metrices)
						.setDimensions(dimentions)
						.setSegment("gaid::" + segment).execute();
			} else {
				return analytics.data().ga()
						.get("ga:" + profileId, startDate, endDate, metrices)
						.setDimensions(dimentions)
						.setSegment("gaid::" + segment).setStartIndex(startIndex)
						.setMaxResults(endIndex).execute();
			}

		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			logger.debug("Exception into AnalyticsMain::"
					+ sw.toString());
			throw new Exception(sw.toString());
		}

	}

	/**
	 * Prints the view name, then each header and cell right-aligned in a 30-character field;
	 * longer values are not cut, so columns can shift. When the rows are null or empty, a single
	 * no-results line is printed instead of headers.
	 */
	public void printGaData(GaData results) {
		System.out.println("printing results for profile: "
				+ results.getProfileInfo().getProfileName());

		if (results.getRows() == null || results.getRows().isEmpty()) {
			System.out.println("No results Found.");

		} else {
			for (GaData.ColumnHeaders header : results.getColumnHeaders()) {
				System.out.printf("%30s", header.getName());
			}
			System.out.println();

			for (List<String> row : results.getRows()) {
				for (String column : row) {
					System.out.printf("%30s", column);
				}
				System.out.println();
			}

			System.out.println();
		}

	}

	/**
	 * Main compares this value, ignoring case, with Microsoft SQL Server and MySQL to choose the
	 * DAO.
	 */
	public String getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

}
