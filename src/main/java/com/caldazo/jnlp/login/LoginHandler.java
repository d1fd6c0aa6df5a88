/*
 * Runs the login step either silently from system properties or through the Swing dialogs, and
 * ends the process on a failed check or a refused notice.
 */
package com.caldazo.jnlp.login;

public final class LoginHandler implements Runnable
{

    public void run ()
    {
    	// Both com.caldazo.security.principal and com.caldazo.security.credentials must be
    	// non-empty to skip the dialogs; a failed check logs a fatal message and exits with -1.
    	if (   System.getProperty ("com.caldazo.security.principal", "").length () != 0
            && System.getProperty ("com.caldazo.security.credentials", "").length () != 0)
        {
            try
            {
                com.caldazo.jnlp.login.LoginCheck.check (System.getProperty ("com.caldazo.security.principal", ""),
                        System.getProperty ("com.caldazo.security.credentials", "").toCharArray (), new com.caldazo.jnlp.login.PasswordValidity());
            }
            catch (com.caldazo.jnlp.login.LoginException e)
            {
            	com.caldazo.jnlp.JNLPLogger.fatal("Failed to authenticate user. \n\tPlease ensure user name as password is correct or contact your administrator");
                System.exit (-1);
            }
        }
        else
        {
            // When LoginCheck supplies a usage notice it must be accepted first; declining exits
            // with 0, and a dialog login that does not complete exits with -1.
            String message = com.caldazo.jnlp.login.LoginCheck.getUsageMessage ();
            if (message != null)
            {
                final com.caldazo.jnlp.login.UsageDialog usageDialog = new com.caldazo.jnlp.login.UsageDialog("Notice", "Usage Notice", message);
                if (!usageDialog.accept())
                {
                    System.exit (0);
                }
            }
            if (!LoginDialog.login ())
            {
                System.exit (-1);
            }
        }
    }
    /**
     * Acts only in the GUI implementation; invokeAndWait runs run() on the event dispatch thread
     * and blocks the caller, so this must not be called from that thread, where invokeAndWait
     * throws an Error. Interruption or an exception inside run() is wrapped in LoginException.
     */
    public void login () throws com.caldazo.jnlp.login.LoginException
    {
        if (com.caldazo.jnlp.JNLPConfig.isGUIImplementation ())
        {
            try
            {
                javax.swing.SwingUtilities.invokeAndWait (this);
            }
            catch (Exception e)
            {
                throw new com.caldazo.jnlp.login.LoginException (e);
            }
        }
    }
}
