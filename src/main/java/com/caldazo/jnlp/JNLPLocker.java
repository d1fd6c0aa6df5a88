/*
 * Takes an application lock per uid, through the native library when it loaded, or otherwise
 * through a Java FileLock on the file that JNLPConfig supplies for that uid. A file lock lasts
 * only while its stream is open, so a successful lock keeps the stream in the static lockSet for
 * as long as the process runs.
 */
package com.caldazo.jnlp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.HashSet;

final class JNLPLocker	extends JNLPNative
{
static HashSet lockSet = new HashSet();


private static native int lockInternal(final String uid);

/**
 * The method is synchronized, so threads in this process cannot race on the same lock file.
 */
static private synchronized boolean lockFile(final String uid)
{
	File file = JNLPConfig.getLockFile(uid);
	file.getParentFile().mkdirs(); 
	FileOutputStream stream = null;	
	try {
		stream = new FileOutputStream(file);
	} catch (IOException e1) {
		JNLPLogger.fatal("Application cannot be locked" +
				"\nInternal Code: " + e1.getMessage() + "\n" +
				"Error Code: 61");
	}// try
	
	try {
		// tryLock returns null when another process already holds the lock.
		FileLock lock = stream.getChannel().tryLock();
		if (lock == null) {
			try {
				stream.close();
			} catch (IOException e1) { /* Nothing to do */ }
			return false;
		}// if
	} catch (IOException e1) {
		JNLPLogger.fatal("Application cannot be locked" +
				"\nInternal Code: " + e1.getMessage() + "\n" +
				"Error Code: 62");
		try {
			stream.close();
		} catch (IOException e2) { /* Nothing to do */ }
		return false;
	}// try
	// Save file without closing
	lockSet.add(stream);
	return true;
	
}// lockFile

static boolean lock(final String uid)
{
	// Without the native library, locking by file is attempted twice before reporting failure.
	if (!JNLPNative.isNativeLibAvailable()) {
		boolean res = lockFile(uid);
		if (res == false)
			res = lockFile(uid);
		return res;
	}
	int res = lockInternal(uid);
	// A native result of 0 means locked, -1 means already held, and any other code ends in a fatal
	// error.
	switch (res)
	{
		case 0: { return true; }
		case -1: { return false; }
	}// switch
	JNLPLogger.fatal("Application cannot be locked" +
			"\nInternal Code: " + res + "\n" +
			"Error Code: 12");
	return false;
}// lock

}// JNLPLocker
