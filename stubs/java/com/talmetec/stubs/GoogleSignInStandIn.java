/*
 * Stand-in for the Google sign-in: stores a credential for "user" in the sign-in store folder (the
 * setting datastore) with the client library's StoredCredential, so that the installed-app sign-in of
 * AnalyticsMain finds it and opens no browser.
 */
package com.talmetec.stubs;

import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.util.store.FileDataStoreFactory;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class GoogleSignInStandIn {

	public static void store(File datastore) throws IOException {
		StoredCredential credential = new StoredCredential();
		// Random tokens, not ones Google issued.
		credential.setAccessToken(UUID.randomUUID().toString());
		credential.setRefreshToken(UUID.randomUUID().toString());
		StoredCredential.getDefaultDataStore(new FileDataStoreFactory(datastore)).set("user", credential);
	}
}
