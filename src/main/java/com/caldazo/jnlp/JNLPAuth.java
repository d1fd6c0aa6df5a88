package com.caldazo.jnlp;

import com.caldazo.support.Base64;

import java.net.URL;

/**
* Utilitary methods for the HTTP authentication 
*/
public final class JNLPAuth {
	public static final String AUTH_PRINCIPAL = "com.caldazo.security.principal";
	public static final String AUTH_CREDENTIALS = "com.caldazo.security.credentials";
	public static final String AUTH_SERVER = "com.caldazo.security.auth.server";
	public static final String AUTH_PATTERN = "com.caldazo.security.auth.pattern";
	public static final String AUTH_CONF = "com.caldazo.security.auth.conf";

	/**
	*        Tells whether the connection to the given URL is treated as secure.
	*        A URL is treated as secure when SOCKS5 tunneling is used or when it uses HTTPS.
	*
	* @param appURL
	* @return   true if the connection is treated as secure
	*/
	public static boolean isSecureURL(URL appURL) {
		// Setting the socksProxyHost system property makes every URL count as secure, including a
		// null URL.
		if (System.getProperty("socksProxyHost") != null) { // For SOCKS5 tunneling, secure connection is always used
			return true;
		}
		return appURL != null && "https".equalsIgnoreCase(appURL.getProtocol());
	}

	/**
	*        Gets the encoded user-password for Basic Authentication.<br>
	*
	* @return   "Basic B64EncodeData"
	*/
	public static String getAuthHeader() {
		String login = System.getProperty(JNLPAuth.AUTH_PRINCIPAL, "");
		String password = System.getProperty(JNLPAuth.AUTH_CREDENTIALS, "");
		// Missing properties become empty strings, so with neither set the value encoded is just
		// ":"; the false flag is passed straight to the Base64 helper.
		String encoded = Base64.encodeString(login + ":" + password, false);
		return "Basic " + encoded;
	}
}
