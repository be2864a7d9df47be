/*
 * Holds constants shared by the activities: the preferences file name, the stage and production
 * addresses of the portal pages, and the marker that ends a session. It also provides url(), which
 * can point any of those addresses at another server.
 */
package com.veltetix.portalemobile.main;

public class Globals {
	public static final boolean debugLog = false;
	
	/**
	 * Every activity opens its SharedPreferences under this name, so the login flags and username
	 * written by one activity are read by the others.
	 */
	public static final String appPreferncesName = "MoneyDroPSettings";

	public static final String ltmLoginURLStage = "https://mawp-dev.portal.example/awp-mobile-gateway/rest/account/signIn";
	public static final String ltmLoginURLProd = "https://mawp.portal.example/awp-mobile-gateway/rest/account/signIn";

	public static final String ltmDettaglioVESEURLStage = "https://mawp-dev.portal.example/mobile/vese_dettaglio.html";
	public static final String ltmDettaglioVESEURLProd = "https://mawp.portal.example/vese_dettaglio.html";

	public static final String ltmDettaglioAWPURLStage = "https://mawp-dev.portal.example/mobile/awp_dettaglio.html";
	public static final String ltmDettaglioAWPURLProd = "https://mawp.portal.example/awp_dettaglio.html";

	/**
	 * LTMPortaleMobileActivity checks every resource URL the WebView loads for this substring.
	 */
	public static final String ltmRedirectURLToExit = "homepage.html?error";

	// -Dportalemobile.baseURL=https://127.0.0.1:8443 sends the addresses above to that server instead
	public static String url(String address) {
		String base = System.getProperty("portalemobile.baseURL", "");
		// Only the leading scheme and host, with any port, are replaced; the path is kept, so a
		// detail page keeps its page name under the new base.
		return base.isEmpty() ? address : address.replaceFirst("^https://[^/]+", base);
	}
	
}
