/*
 * Loads the ctjnlp native library once, when the class is initialised, and records whether loading
 * succeeded so that subclasses can check before calling native methods.
 */
package com.caldazo.jnlp;

class JNLPNative {
	
	private static boolean nativeLibAvailable = false;

	static {
		try	{
			System.loadLibrary("ctjnlp");			
			nativeLibAvailable = true;			
		}
		catch (UnsatisfiedLinkError e){
			nativeLibAvailable = false;
		}
	}
	
	static boolean isNativeLibAvailable(){
		return nativeLibAvailable;
	}
	
	
}
