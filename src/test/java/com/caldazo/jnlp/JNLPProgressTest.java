/*
 * Starts the progress UI with the memory monitor enabled, then waits in turn for the splash frame,
 * the monitor dialog and, after an exception thrown on the event thread, the error report dialog.
 */
package com.caldazo.jnlp;

import com.caldazo.jnlp.gui.BootFrame;
import com.caldazo.jnlp.gui.monitor.MemoryMonitor;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The launcher's progress: splash, memory monitor and the error report of uncaught exceptions.
 */
public class JNLPProgressTest {

    /**
     * Polls the open windows every 100 ms for about ten seconds and returns the first showing one
     * of the type. A title match casts to Dialog, so a title is only given together with a dialog
     * type.
     */
    private static Window showing(Class type, String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                if (type.isInstance(windows[j]) && windows[j].isShowing()
                        && (title == null || title.equals(((Dialog) windows[j]).getTitle()))) {
                    return windows[j];
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + (title != null ? title : type.getName()) + " showing");
    }

    @Test
    public void splashMemoryMonitorAndErrorReportShow() throws Exception {
        // Set before init so the monitor is enabled when init runs.
        System.setProperty(MemoryMonitor.MEMORY_MONITOR_PROPERTY, "1");
        JNLPProgress.init();
        showing(BootFrame.class, null);
        showing(Dialog.class, "Memory Monitor");

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                throw new IllegalStateException("uncaught on the event thread");
            }
        });
        // closing the report halts the process, so it stays open
        showing(Dialog.class, "Error Report");
    }
}
