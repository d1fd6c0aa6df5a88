/*
 * Reports a fatal error to the user and then ends the process. showExceptionDialog queues a
 * SwingRunner on the event thread. The runner builds an ExceptionPane around the throwable and
 * thread, shows it in a modal dialog, and halts the VM with status -1 once the dialog returns or
 * anything fails. The pane assembles an HTML report of the error class, message, thread, stack
 * trace, memory figures and sorted system properties, with buttons to copy it, pass it to
 * JNLPReporter when one is available, or terminate. A static flag lets only the first runner show
 * a dialog; later ones return at once.
 */
package com.caldazo.jnlp.gui.exception;

import com.caldazo.jnlp.JNLPReporter;
import com.caldazo.jnlp.gui.HtmlLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public final class ExceptionPane extends JPanel {

    private static final long serialVersionUID = -8712448152343976113L;

    private final Throwable ex;

    private final Thread thread;

    /**
     * Holds the whole HTML report; the copy and report buttons both read their text from this
     * label.
     */
    private HtmlLabel text;

    private JScrollPane textScroll;

    /**
     * Terminate button; SwingRunner makes it the dialog's default button and attaches the halt
     * action, since the pane itself gives it no listener.
     */
    private JButton ok;

    private JButton clip;

    private JButton report;

    private JPanel buttons;

    private ExceptionPane(final Thread thread, final Throwable ex) {

        this.ex = ex;
        this.thread = thread;

        // Runs after both final fields are set, because the report text is built from them.
        initComponent();
    }

    private void initComponent() {

        this.text = new HtmlLabel();
        this.textScroll = new JScrollPane(text);

        this.ok = new JButton();
        this.clip = new JButton();
        this.report = new JButton();

        this.buttons = new JPanel();

        this.ok.setText("Terminate");
        this.ok.setMnemonic('T');

        // The report button is configured and added below only when a reporter is available, so
        // otherwise it never appears.
        if (JNLPReporter.isReporterAvailable()) {
            this.report.setText("HTML Report");
            this.report.setMnemonic('R');
            this.report.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    JNLPReporter.report(text.getText());
                }
            });
        }

        this.clip.setText("Copy to clipboard");
        this.clip.setMnemonic('C');
        this.clip.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                StringSelection sel = new StringSelection(ExceptionPane.this.text.getText());
                // The selection is passed as both the clipboard contents and its owner.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
            }
        });

        this.buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        if (JNLPReporter.isReporterAvailable()) {
            this.buttons.add(this.report);
        }
        this.buttons.add(this.clip);
        this.buttons.add(this.ok);
        this.buttons.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        this.text.setBackground(new Color(250, 250, 250));
        this.text.setOpaque(true);

        StringBuffer buffer = new StringBuffer();
        buffer.append("<HTML>\r\n");
        buffer.append("<FONT SIZE=4 COLOR=#1111AA><B>An unhandled error occured. The program will terminate once this</B></FONT><BR>\r\n");
        buffer.append("<FONT SIZE=4 COLOR=#1111AA><B>dialog is closed. Please, send this report to support.</B></FONT><BR>\r\n");
        buffer.append("<BR>\r\n");
        buffer.append("<HR><FONT SIZE=4 COLOR=#AA0000><B>Client Error:" + (new Date()) + "</B></FONT><BR>\r\n");
        // Error class
        buffer.append("<HR><FONT SIZE=4 COLOR=#AA0000><B>Error Class</B></FONT><BR>\r\n");
        buffer.append("<FONT SIZE=3>\r\n");
        buffer.append("- ");
        buffer.append(ex.getClass());
        buffer.append("\r\n");

        // Error reason
        String exMessage = ex.getMessage();
        // The Failure Reason section is left out when the throwable has no message.
        if (exMessage != null) {
            buffer.append("<HR><FONT SIZE=4 COLOR=#AA0000><B>Failure Reason</B></FONT><BR>\r\n");
            buffer.append("\r\n<FONT SIZE=3>\r\n");
            buffer.append("- ");
            buffer.append(htmlize(exMessage));
            buffer.append("\r\n");
        }

        // Error thread
        buffer.append("<HR><FONT SIZE=4 COLOR=#AA0000><B>Thread Context</B></FONT><BR>\r\n");
        buffer.append("<FONT SIZE=3>\r\n");
        buffer.append("- ");
        buffer.append(thread);
        buffer.append("\r\n");

        // Error Stack
        buffer.append("<HR><FONT SIZE=4 COLOR=#AA0000><B>Stack Trace</B></FONT><BR>\r\n");
        buffer.append("<FONT SIZE=3>\r\n");
        StackTraceElement[] stackTrace = ex.getStackTrace();
        // Null frames are skipped; a null or empty trace prints No stack trace instead.
        if (stackTrace != null) {
            for (int i = 0; i < stackTrace.length; i++) {
                if (stackTrace[i] != null) {
                    buffer.append("- ");
                    buffer.append(htmlize(stackTrace[i].toString()));
                    buffer.append("<BR>\r\n");
                }
            }
            if (stackTrace.length == 0) {
                buffer.append("No stack trace\r\n");
            }
        } else {
            buffer.append("No stack trace\r\n");
        }

        // Memory usage
        buffer.append("<HR><FONT SIZE=4 COLOR=#AA0000><B>Memory Profile</B></FONT><BR>\r\n");
        buffer.append("<FONT SIZE=3>\r\n");
        buffer.append("- Total Memory: " + Runtime.getRuntime().totalMemory());
        buffer.append("<BR>\r\n");
        buffer.append("- Free Memory: " + Runtime.getRuntime().freeMemory());
        buffer.append("<BR>\r\n");

        // Environment
        if (!(ex instanceof OutOfMemoryError)) {
            buffer.append("<HR><FONT SIZE=4 COLOR=#AA0000><B>Environment</B></FONT><BR>\r\n");
            final Properties props = System.getProperties();
            List keys = new ArrayList(props.keySet());
            Collections.sort(keys);
            for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
                String key = (String) iter.next();
                // The line separator and the two security properties are left out of the listing;
                // all other keys appear in sorted order, each escaped with htmlize.
                if (key.compareTo("line.separator") == 0 || key.compareTo("com.caldazo.security.credentials") == 0
                        || key.compareTo("com.caldazo.security.principal") == 0)
                    continue;
                String value = props.getProperty(key, "");
                buffer.append("- ");
                buffer.append(htmlize(key));
                buffer.append("=");
                buffer.append(htmlize(value));
                buffer.append("<BR>\r\n");
            }
        }

        buffer.append("</HTML>\r\n");

        this.text.setText(buffer.toString());

        this.text.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        this.setLayout(new BorderLayout());
        this.add(this.textScroll, BorderLayout.CENTER);
        this.add(this.buttons, BorderLayout.SOUTH);
    }

    public static void centerWindow(Window win) {

        // Center Window
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension frameSize = win.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        // Clamping the size to the screen first keeps both offsets from going negative; a 600x400
        // dialog on a 1920x1080 screen is placed at (660, 340).
        win.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /**
     * Escapes text for the HTML label: <, >, & and " become entities, each newline becomes <BR>
     * plus CRLF, and carriage returns are dropped, so "a<b\r\nc" turns into "a&lt;b<BR>\r\nc".
     * Null stays null.
     */
    private static String htmlize(final String message) {

        if (message == null) {
            return null;
        }
        final char[] content = new char[message.length()];
        message.getChars(0, message.length(), content, 0);
        // 50 extra chars give room for entity growth; "<a>" becomes "&lt;a&gt;", 3 chars to 9.
        final StringBuffer result = new StringBuffer(content.length + 50);
        for (int i = 0; i < content.length; ++i)
            switch (content[i]) {
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '&':
                    result.append("&amp;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                case '\n':
                    result.append("<BR>\r\n");
                    break;
                case '\r':
                    break;
                default:
                    result.append(content[i]);
            }
        return result.toString();
    }

    /**
     * Shows the report dialog on the event thread and always ends by halting the VM, unless
     * another runner has already claimed the dialog.
     */
    static class SwingRunner implements Runnable {

        Component parent;

        Throwable ex;

        Thread thread;

        /**
         * Shared across all runners and never reset, so after the first run every later run
         * returns without showing anything or halting; the first run halts the VM anyway.
         */
        static boolean inUse = false;

        public SwingRunner(Component parent, Thread t, Throwable ex) {
            this.parent = parent;
            this.ex = ex;
            this.thread = t;
        }

        public void run() {
            // Checking and setting the flag under the class lock keeps two runners from both
            // passing the check.
            synchronized (SwingRunner.class) {
                if (inUse) return;
                inUse = true;
            }

            try {
                final ExceptionPane pane = new ExceptionPane(this.thread, this.ex);

                // Uses the nearest Frame above parent as the owner; with no such frame, a null
                // parent included, a new frame carrying the application icon is made.
                Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
                if (frame == null) {
                    frame = new JFrame();
                    frame.setIconImage(new ImageIcon(
                                             ExceptionPane.class.getResource("/resources/jnlp/images/app.png")).
                                               getImage());
                }
                // The dialog is modal, so setVisible below blocks until it is closed or hidden.
                final JDialog dialog = new JDialog(frame, true);

                // Enter triggers Terminate as the default button.
                dialog.getRootPane().setDefaultButton(pane.ok);
                dialog.getRootPane().setLayout(new BorderLayout());
                dialog.getRootPane().add(pane, BorderLayout.CENTER);
                dialog.setTitle("Error Report");

                pane.ok.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        // halt skips shutdown hooks and finalisation, ending the process at once
                        // with status -1.
                        Runtime.getRuntime().halt(-1);
                    }
                });

                dialog.pack();
                // The fixed 600x400 size replaces the packed size before centring.
                dialog.setSize(new Dimension(600, 400));
                centerWindow(dialog);
                dialog.setVisible(true);
            } catch (Throwable t) {
                // Ignored, the VM is halted below anyway
            } finally {
                // Reached when the modal dialog is closed any way other than Terminate, or when
                // building it failed, so a shown report always ends the process.
                Runtime.getRuntime().halt(-1);
            }
        }
    }

    public static void showExceptionDialog(final Component parent, final Thread thread, final Throwable ex) {
        try {
            // The runner executes later on the event thread, so this returns at once; if queuing
            // itself throws, the VM is halted directly.
            SwingUtilities.invokeLater(new SwingRunner(parent, thread, ex));
        } catch (Throwable t) {
            Runtime.getRuntime().halt(-1);
        }
    }

    public static Dialog getDialog(Component component) {

        Component temp = component;

        // Walks up the parent chain, returning the component itself if it is a Dialog, or null
        // once the top is reached without finding one.
        while (temp instanceof Dialog == false) {
            temp = temp.getParent();
            if (temp == null) {
                return null;
            }
        }
        return (Dialog) temp;
    }

}
