package com.caldazo.jnlp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
* JNLP launcher static configuration<br>
* Reads a properties file (inside the .jar file) to configurate the JNLP launcher<br>
* and includes full access path to the different used files.
*/
public final class JNLPConfig {
	private static Properties properties = new Properties();

	private static File homeDir;

	private static File cacheDir;

	static {
		// Load properties
		try {
			// Runs once at class load, so a read failure surfaces as an Error that leaves the
			// class unusable for the rest of the run.
			InputStream in = ClassLoader.getSystemResourceAsStream("resources/jnlp/ctjnlp.properties");
			properties.load(in);
			in.close();
		} catch (IOException e) {
			throw new java.lang.Error(e.getMessage());
		}

		// Default values
		String value = properties.getProperty("com.caldazo.jnlp.implementation");
		// Writes back the value it just read, so the properties are left unchanged; when the key
		// is absent, isGUIImplementation falls back to "client".
		if (value != null) {
			properties.setProperty("com.caldazo.jnlp.implementation", value);
		}
		// Dirs & files
		String system =
			System.getProperty(
				"com.caldazo.jnlp.home",
				System.getProperty("user.home")
					+ File.separator
					+ properties.getProperty("com.caldazo.jnlp.home"));
		homeDir = new File(system);

		// A blank or whitespace-only value falls back to a "cache" folder under the home
		// directory; any other value gets a "ctjnlp_cache" subfolder appended.
		system = System.getProperty("com.caldazo.jnlp.cache", "");
		system = system.trim();
		if (system.length() == 0) {
			cacheDir = new File(getHomeDir(), "cache");
		} else {
			File specCache = new File(system);
			cacheDir = new File(specCache, "ctjnlp_cache");
		}

	}

	/**
	*        Gets the jnlp descriptor file name
	*
	* @return   The entryFileName value
	*/
	public static String getEntryFileName() {
		return properties.getProperty("com.caldazo.jnlp.entry");
	}

	/**
	*        Gets the resourcePath value
	*
	* @return   The resourcePath value
	*/
	public static String getResourcePath() {
		return properties.getProperty("com.caldazo.jnlp.resources");
	}

	/**
	*        Gets the libraryPath value
	*
	* @return   The libraryPath value
	*/
	public static String getLibraryPath() {
		return properties.getProperty("com.caldazo.jnlp.libraries");
	}

	/**
	*        Gets the descriptorExtension value
	*
	* @return   The descriptorExtension value
	*/
	public static String getDescriptorExtension() {
		return properties.getProperty("com.caldazo.jnlp.descriptor.extension");
	}

	/**
	*        Gets the gUIImplementation value
	*
	* @return   The gUIImplementation value
	*/
	public static boolean isGUIImplementation() {
		// True only for "gui" in any letter case; an absent key counts as "client" and gives
		// false.
		return properties.getProperty("com.caldazo.jnlp.implementation", "client").compareToIgnoreCase("gui")
			== 0;
	}

	/**
	*        Gets the homeDir value
	*
	* @return   The homeDir value
	*/
	public static File getHomeDir() {
		return homeDir;
	}
	
	public static String getHomePath() {
		return homeDir.getAbsolutePath();
	}

	/**
	*        Gets the cacheDir value
	*
	* @return   The cacheDir value
	*/
	public static File getCacheDir() {
		return cacheDir;
	}

	/**
	*        Gets the userConfigFile value
	*
	* @return   The userConfigFile value
	*/
	public static File getUserConfigFile() {
		return new File(getHomeDir(), "user.cfg");
	}

	/**
	*        Gets the lockFile value
	*
	* @param    name       Resource local name
	* @return   The lockFile value
	*/
	public static File getLockFile(String name) {
		// The leading dot makes a hidden file on Unix-like systems, for example name "app" gives
		// ".app.lock" in the home directory.
		return new File(getHomeDir(), "." + name + ".lock");
	}

	/**
	*        Gets the MimeType value
	*
	* @return   The mime type this JNLP uses
	*/
	public static String getMimeType() {
		return properties.getProperty("com.caldazo.jnlp.mimetype");
	}
}
