/*
 * Passes report descriptions to native code when ctjnlp loaded and silently drops them otherwise.
 */
package com.caldazo.jnlp;

public final class JNLPReporter	extends JNLPNative {


//
// Native report methods
//
private static native void reportInternal(final String description);
	
public static boolean isReporterAvailable(){
	
	return	JNLPNative.isNativeLibAvailable();
}// isReporterAvailable

public static void report(final String description){
	if (isReporterAvailable()){
		reportInternal(description);
	}// if
}// report
	
}// JNLPReporter
