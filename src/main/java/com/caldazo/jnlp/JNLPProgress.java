package com.caldazo.jnlp;

import com.caldazo.jnlp.gui.BootFrame;
import com.caldazo.jnlp.gui.exception.AWTExceptionHandler;
import com.caldazo.jnlp.gui.monitor.MemoryMonitor;

/**
 * This class provides an interface degrade to display the progress
 * when application it's running
 * 
 */
public final class JNLPProgress {

private static BootFrame splashScreen = null;

private JNLPProgress() { /* Disabled contructor */ }// JNLPProgress

/**
 * This method is used in order
 * to initialize progress domain:
 * 			- Exceptions
 * 			- Memory
 * 			- SplashScreen
 */
public synchronized static void init() {
	// This runs only once and only with a GUI; otherwise every later progress call does nothing.
	if (splashScreen == null && JNLPConfig.isGUIImplementation()) {
		AWTExceptionHandler.register(null);
		MemoryMonitor.showMemoryDialog(null);
		splashScreen = new BootFrame();		
	}// if
}// init()

/**
 * This method is used in order to
 * visualize a step description
 * based on the parameter indicated.
 * 
 * @param step
 */
public synchronized static void setStep(final String step) {
	if (splashScreen != null) splashScreen.setTitle(step);
}// setStep

/**
 * This method is used in order to
 * visualize a status given by the parameter
 * indicated.
 * @param status
 */
public synchronized static void setStatus(final String status) {
	if (splashScreen != null) splashScreen.setStatus(status);
}// setStatus

/**
 * This method ends the progress service.
 * All progress is shutted down and splashScreen dialog removed.
 *
 */
public synchronized static void release() {
	// After release, init may create a new splash screen.
	if (splashScreen != null) {
		splashScreen.release();
		splashScreen = null;
	}// if
}// release

}// JNLPProgress
