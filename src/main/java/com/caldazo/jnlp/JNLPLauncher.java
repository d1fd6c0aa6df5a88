package com.caldazo.jnlp;

import com.caldazo.jnlp.cache.Cache;
import com.caldazo.jnlp.login.LoginException;
import com.caldazo.jnlp.login.LoginHandler;
import com.caldazo.jnlp.starter.ApplicationStarter;
import com.caldazo.jnlp.starter.Descriptor;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParserFactory;

/**
 * The launcher's start: logs the user in, reads the JNLP descriptor and starts the application
 * once per machine.
 */
public final class JNLPLauncher {

private JNLPLauncher() { /* Disabled contructor */ }// JNLPLauncher

/**
 * @param args	a JNLP URL (http, https or file) or a local file path
 */
public static void main(final String[] args) {
	// Anything but exactly one argument prints the usage and exits with status 1.
	if (args.length != 1) {
		System.err.println("Usage: java -jar ctjnlp.jar <jnlp-url-or-file>");
		System.exit(1);
	}// if
	JNLPProgress.init();
	JNLPProgress.setStep("Login");
	JNLPProgress.setStatus("Authenticating");
	try {
		new LoginHandler().login();
	} catch (final LoginException e) {
		JNLPLogger.error(e);
		JNLPLogger.fatal("Failed to authenticate user.\nReason: " + e.getMessage());
	}// try

	JNLPProgress.setStep("Loading");
	JNLPProgress.setStatus("Reading " + args[0]);
	Descriptor descriptor = null;
	try {
		descriptor = read(args[0]);
	} catch (final Exception e) {
		JNLPLogger.error(e);
		JNLPLogger.fatal("Could not read the application descriptor " + args[0] + "\nReason: " + e);
	}// try

	// The lock is keyed on the default title, not the localized one, so it does not change with
	// the running locale.
	final String uid = descriptor.getInformation().getDefaultTitle();
	if (!JNLPLocker.lock(uid))
		JNLPLogger.fatal("The application " + uid + " is already running.");

	JNLPProgress.setStep(descriptor.getInformation().getTitle());
	JNLPProgress.setStatus("Updating the application");
	ApplicationStarter.start(descriptor);
	JNLPProgress.release();
}// main

private static Descriptor read(final String location) throws Exception {
	URL url;
	try {
		// A location with no protocol, such as "app.jnlp", throws here and is read as a file path,
		// becoming a file: URL.
		url = new URL(location);
	} catch (final MalformedURLException e) {
		url = new File(location).toURI().toURL();
	}// try

	final URLConnection connection = url.openConnection();
	// Only send authorization over secure connects, as CachedResource does
	if (JNLPAuth.isSecureURL(url))
		connection.setRequestProperty("Authorization", JNLPAuth.getAuthHeader());

	final JNLPContentHandler handler = new JNLPContentHandler(new Cache(JNLPConfig.getCacheDir()), url);
	final InputStream in = connection.getInputStream();
	try {
		// The handler builds the descriptor while it parses; the stream is closed even when
		// parsing fails.
		SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
	} finally {
		in.close();
	}// try
	return handler.getDescriptor();
}// read

}// JNLPLauncher
