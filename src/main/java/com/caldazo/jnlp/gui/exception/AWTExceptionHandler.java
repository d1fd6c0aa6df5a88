package com.caldazo.jnlp.gui.exception;

import java.awt.Component;

/** 
 * This class is plugged into the core Java UI toolkit to handle all uncaught 
 * exceptions thrown by Swing or AWT. It's registered with a jvm property and
 * as the default uncaught exception handler.
 */
public final class AWTExceptionHandler {
    
    private final static String AWT_HANDLER_PROPERTY="sun.awt.exception.handler";

    public void handle(Throwable t) {
        // The trace goes to stderr first, so it is kept even if the dialog cannot be shown.
        t.printStackTrace(System.err);
        ExceptionPane.showExceptionDialog(null, Thread.currentThread(), t);
    }

    public static void register(Component parent) {
        
        // Get default handle parameter
        String handle = System.getProperty("com.caldazo.exception.handler", "true");
        
        // Registration happens unless the property is set to something other than "true" in any
        // case; the parent argument is not used.
        if ( handle.compareToIgnoreCase("true") == 0 ) {
            System.setProperty(AWT_HANDLER_PROPERTY, AWTExceptionHandler.class.getName());
            // Java 7 and later ignore that property, so the uncaught exceptions are handed on here
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable t) {
                    new AWTExceptionHandler().handle(t);
                }
            });
        }
    }
    
}
