/*
 * Thread group whose handling of uncaught exceptions is switched by the system property
 * com.caldazo.exception.handler, read once per instance when it is constructed; when enabled, an
 * uncaught throwable is printed to standard error and, in the GUI implementation, also shown in a
 * dialog.
 */
package com.caldazo.jnlp.starter;

import com.caldazo.jnlp.JNLPConfig;
import com.caldazo.jnlp.gui.exception.ExceptionPane;

public final class StarterThreadGroup extends ThreadGroup {
    
    private final boolean handleException;

    public StarterThreadGroup (String name) {
        super(name);

        final String prop = System.getProperty("com.caldazo.exception.handler", "true");
        if(prop.compareToIgnoreCase("true") == 0){
            handleException = true;
        }
        else{
            handleException = false;
        }
    }

    public StarterThreadGroup (ThreadGroup parent, String name) {
        super(parent, name);

        final String prop = System.getProperty("com.caldazo.exception.handler", "true");
        if(prop.compareToIgnoreCase("true") == 0){
            handleException = true;
        }
        else{
            handleException = false;
        }
    }

    /**
     * The default ThreadGroup handling is never called, so with the property set to anything but
     * true, in any letter case, nothing is reported at all.
     */
    @Override
    public void uncaughtException (Thread t, Throwable e) {
        if(handleException){
            e.printStackTrace(System.err);
            if (JNLPConfig.isGUIImplementation())
                ExceptionPane.showExceptionDialog(null, t, e);
        }
    }
}
