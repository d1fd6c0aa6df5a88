package com.caldazo.jnlp.jaas;

import com.caldazo.jnlp.JNLPLogger;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * <p>
 * Login module that delegates every call to the LDAP login module loaded
 * through the class loader given to <code>setModuleClassLoader</code>.
 * When no such module could be loaded, the login steps return false.
 */

public final class JNLPLoginModule implements LoginModule
{
	//private fields
	private final static String LOGIN_MODULE = "com.caldazo.jaas.ldap.LdapLoginModule";
	/**
	 * Stays null when no loader was set before construction or when loading failed; every method
	 * below then does nothing or returns false.
	 */
	private LoginModule module = null;
	private static ClassLoader loader = null;

    /**
     * Set the authentication module ClassLoader. Only the first loader set
     * is kept.
     *
	 * @param newLoader ClassLoader
     */
	 public static synchronized void 
	 setModuleClassLoader(ClassLoader newLoader)
	 {
        // Only the first non-null loader is kept. A null argument leaves the slot open for a later
        // call.
        if (loader == null)
            loader = newLoader;
	 }
	
	// Constructors  
	public JNLPLoginModule()
	{

		// The loader is read once here, so instances built before setModuleClassLoader never get a
		// delegate.
		if (loader != null)
		{
			try
			{
				Class clazz = loader.loadClass(LOGIN_MODULE);
				if (clazz != null)
					module = (LoginModule)clazz.newInstance();
			}
			catch (Exception e)
			{
				// Load and instantiation failures are only logged. The object is still created,
				// just without a delegate.
				JNLPLogger.error(e);
			}
		}
	}
  
	public void initialize(Subject subject, CallbackHandler callbackHandler,
						Map sharedState, Map options)
	{
		if (module != null)
			module.initialize(subject,callbackHandler,sharedState,options);
	}

    /**
     *
     * @exception LoginException if the login fails
	 *
     * @return true if the user login succeeded.
     */
	public boolean login() throws LoginException
	{
		// Returning false without a delegate tells the JAAS LoginContext to ignore this module.
		if (module == null)
			return false;
		return module.login();
	}

    /**
     * 
     * @exception LoginException if the commit fails
	 *  
     * @return true if the login succeeded, false otherwise.
     */
	public boolean commit() throws LoginException
	{
		if (module == null)
			return false;
		return module.commit();
	}

    /**
     * 
     * @exception LoginException if the abort fails
	 *  
	 * @return true if the abort succeeded, false otherwise.
     */
	public boolean abort() throws LoginException
	{
		if (module == null)
			return false;
		return module.abort();
	}

    /**
     * 
     * @exception LoginException if the logout fails
     * @return true if the logout succeeded, false otherwise.
     */
	public boolean logout() throws LoginException
	{
		if (module == null)
			return false;
		return module.logout();
	}

    /**
     *
	 *
     * @return the string representation
     */
	public String toString()
	{
		if (module != null) 
			return module.toString();
		else
			return super.toString();
	}
}
