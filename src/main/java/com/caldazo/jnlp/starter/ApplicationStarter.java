/*
 * Starts a described application on a new thread named ctjnlp-app. The thread runs in a daemon
 * StarterThreadGroup titled with the descriptor's default title, and a null descriptor does
 * nothing. The ApplicationContext is built on the caller's thread, which starts its keep-alive
 * timer first.
 */
package com.caldazo.jnlp.starter;

import com.caldazo.jnlp.JNLPLogger;

public final class ApplicationStarter
{
	private ApplicationStarter()
	{
	}

	public static synchronized void start(final Descriptor des)
	{
		if (des == null)
		{
			return;
		}

		// create application context
		ApplicationContext appContext = new ApplicationContext(des);
		JNLPLogger.trace("Thread Group " + des.getInformation().getDefaultTitle());
		ThreadGroup appGroup = new StarterThreadGroup(des.getInformation().getDefaultTitle());
		// A daemon thread group is destroyed automatically once its last thread ends.
		appGroup.setDaemon(true);
		Thread appThread = new Thread(appGroup, appContext, "ctjnlp-app");
		appThread.start();
	}

}
