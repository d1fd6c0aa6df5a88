/*
 * Built from a Descriptor, it reads the client-session settings from LoginCheck. When management
 * is enabled, it starts a daemon timer that sends keep-alives for the id held by
 * SessionRegistryIdentifier, first at once and then every keepAliveInterval ms. run executes on
 * the application thread. It adds a shutdown hook that unregisters the session, copies the
 * descriptor's properties into system properties, sets the application class loader and
 * reflectively calls the main class's static main. If a keep-alive reply says the registry no
 * longer knows the session, the timer task shows the forced-logout dialog, calls the application's
 * static shutdownApplication, unregisters and exits the JVM.
 */
package com.caldazo.jnlp.starter;

import com.caldazo.jnlp.JNLPLogger;
import com.caldazo.jnlp.cache.CacheEntry;
import com.caldazo.jnlp.jaas.JNLPLoginModule;
import com.caldazo.jnlp.login.LoginCheck;
import com.caldazo.jnlp.login.registry.ForcedLogoutDialog;
import com.caldazo.jnlp.login.registry.SessionRegistryIdentifier;
import com.caldazo.jnlp.login.registry.SessionRegistryProvider;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs an application described by a Descriptor and, when client session
 * management is enabled, keeps its client session alive in the Session Registry.
 */

final class ApplicationContext implements Runnable
{
	final Descriptor descriptor;
	private final  CacheEntry appEntry;
	boolean isClientSessionMgmtEnabled = true;
	Timer timer = null;
	/**
	 * Read once in the constructor from SessionRegistryIdentifier, so that id must be set before
	 * this context is built; it stays -1 when management is off.
	 */
	private long clientSessionId = -1;	
	/**
	 * Milliseconds, used as the fixed-rate period of the keep-alive timer.
	 */
	private long keepAliveInterval = 5000;// default keep alive interval 	
	/**
	 * Construct the application context from the descriptor
	 */
	ApplicationContext(Descriptor descr)
	{			
		this.descriptor = descr;
		appEntry = descriptor.getCacheEntry();
		isClientSessionMgmtEnabled = LoginCheck.isClientSessionMgmtEnabled();
		if ( isClientSessionMgmtEnabled ) {
			try {				
				keepAliveInterval = LoginCheck.getKeepAliveinterval();
			} catch (NumberFormatException e ) {
				// use default value set above....
				JNLPLogger.error("Failed to read value of com.caldazo.security.auth.keepalive.interval");
			}
			// A zero reading is replaced by the 5000 ms default, because Timer requires a positive
			// period; a NumberFormatException above also leaves 5000 in place.
			if ( keepAliveInterval == 0 ) {
				keepAliveInterval = 5000;
			}	
			clientSessionId = SessionRegistryIdentifier.getClientSessionId();			
			// A daemon timer does not keep the JVM alive. The zero delay sends the first
			// keep-alive at once on the timer thread, possibly before run has started.
			timer = new Timer(true);
			timer.scheduleAtFixedRate( new KeepAliveMessageTask(), 0/* delay time*/, keepAliveInterval );		
		}			
	}

	/**
	 * run the application
	 */
	public void run()
	{
		if (descriptor == null)
		{
			return;
		}

		if ( isClientSessionMgmtEnabled ) {
			// Registered only when management is enabled, which is also the only case where timer
			// is non-null, so the hook's timer.cancel has a timer to act on.
			Runtime.getRuntime().addShutdownHook( new Thread() 
			{
				public void run()
				{
					SessionRegistryProvider.unregisterUser( clientSessionId );
					timer.cancel();
				}
				
			});
		}		

		// Descriptor properties become system properties before the class loader is set and main
		// is invoked, so the application can read them through System.getProperty; a null property
		// set is skipped.
		if (descriptor.getResources().getProperties() != null)
		{
			Properties props = descriptor.getResources().getProperties();
			Enumeration enm = props.propertyNames();

			while(enm.hasMoreElements())
			{
				String name = (String) enm.nextElement();
				System.setProperty(name, props.getProperty(name));
			}
		}

		// Set application ClassLoader as current context ClassLoader
		appEntry.setClassLoader();

		if (descriptor instanceof ApplicationDescriptor)
		{
			ApplicationDescriptor appDesc = (ApplicationDescriptor) descriptor;
			String clazz = appDesc.getMainClass();

			if (clazz == null)
			{
				JNLPLogger.fatal("Failing to execute application\nNo main class defined.\n");
				return;
			}

			try
			{
				// launching
				JNLPLoginModule.setModuleClassLoader(Thread.currentThread().getContextClassLoader());
				Class c = Thread.currentThread().getContextClassLoader().loadClass(clazz);
				// getDeclaredMethod finds main only if the main class itself declares it. The null
				// receiver in invoke works because main is static.
				Method mainMethod = c.getDeclaredMethod("main", String[].class);
				// The empty String[] is wrapped in an Object[] so that invoke passes it as main's
				// single argument instead of spreading it.
				Object[] parms = new Object[] { new String[0] };
				mainMethod.invoke(null, parms);
				JNLPLogger.trace("Main function returned");
			}
			catch (Exception e)
			{
				// Reflection failures, including an exception thrown by main and wrapped by
				// invoke, end here with code 08; Errors reach the Throwable branch with code 09.
				JNLPLogger.error(e);
				JNLPLogger.fatal("Failing to execute application\nPlease refer to logs.\nError Code: 08");
			}
			catch (Throwable t)
			{
				JNLPLogger.error(t);
				JNLPLogger.fatal("Failing to execute application\nPlease refer to logs.\nError Code: 09");
			}
			
		}
	}
	
	/**
	 * Runs on the keep-alive timer thread, so it repeats run's setup of properties and context
	 * class loader for this thread before it reflects into the application.
	 */
	private void shutdownApplication()
	{
		JNLPLogger.trace("Entering shutdownApplication....");
		// Blocks this timer thread for the dialog's 20 seconds, so no keep-alive is sent in the
		// meantime.
		ForcedLogoutDialog.showForceLogMessage();
		JNLPLogger.trace("Returned from Force Logout dialog......");
		if (descriptor == null)
		{
			return;
		}

		if (descriptor.getResources().getProperties() != null)
		{
			Properties props = descriptor.getResources().getProperties();
			Enumeration enm = props.propertyNames();

			while(enm.hasMoreElements())
			{
				String name = (String) enm.nextElement();
				System.setProperty(name, props.getProperty(name));
			}
		}

		// Set application ClassLoader as current context ClassLoader
		appEntry.setClassLoader();

		if (descriptor instanceof ApplicationDescriptor)
		{
			ApplicationDescriptor appDesc = (ApplicationDescriptor) descriptor;
			String clazz = appDesc.getMainClass();

			if (clazz == null)
			{
				JNLPLogger.fatal("Failing to execute application\nNo main class defined.\n");
				return;
			}

			try
			{
				JNLPLoginModule.setModuleClassLoader(Thread.currentThread().getContextClassLoader());
				Class c = Thread.currentThread().getContextClassLoader().loadClass(clazz);
				// Requires a static no-argument shutdownApplication declared on the main class. If
				// it is missing, the 08 branch logs the error and the finally block still exits.
				Method shutdownAppMethod = c.getDeclaredMethod("shutdownApplication");
				Object[] parms = new Object[0];
				shutdownAppMethod.invoke(null, parms);
				JNLPLogger.trace("Shutdown application function returned");
				SessionRegistryProvider.unregisterUser( clientSessionId );
			}
			catch (Exception e)
			{
				JNLPLogger.error(e);
				JNLPLogger.fatal("Failing to execute application\nPlease refer to logs.\nError Code: 08");
			}
			catch (Throwable t)
			{
				JNLPLogger.error(t);
				JNLPLogger.fatal("Failing to execute application\nPlease refer to logs.\nError Code: 09");
			}
			finally
			{
				// Runs whether or not the application's method succeeded. System.exit also
				// triggers the shutdown hook from run, which sends unregisterUser a second time.
				// The earlier returns, when there is no descriptor or no main class, skip this
				// exit.
				timer.cancel();
				//exit application
				System.exit(0);
			}
			
		}
		
	}	

    private class KeepAliveMessageTask extends TimerTask
    {
    	public void run()
    	{
    		try {
    			// sendKeepAliveMessage throws when no response arrives; the catch keeps that
    			// exception from escaping the task, since an uncaught exception would end the
    			// Timer thread and stop all later keep-alives.
    			boolean keptAlive = SessionRegistryProvider.sendKeepAliveMessage( clientSessionId );
    			if ( keptAlive == false )
    			{
    				//exit application
                	shutdownApplication();
    			} 
    		} catch ( Exception e) {
    			// keep-alive failures are ignored
    		}
    		
    	}    
    }
    


}
