package com.caldazo.jnlp.gui.monitor;

import com.caldazo.jnlp.JNLPLogger;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Panel that periodically displays the JVM memory usage.
 */
public final class MemoryMonitor extends JPanel
{

    private static final long serialVersionUID = -7257592644445768520L;

    /**
     * System property that enables the memory monitor; its value is the
     * refresh period in seconds.
     */
    public static final String MEMORY_MONITOR_PROPERTY = "com.caldazo.jnlp.monitor.memory";

    private Timer timer;

    /**
     * Refresh period in seconds. It stays 10 unless the property holds a whole number from 1 to
     * 240.
     */
    private int refreshPeriod = 10;

    /**
     * Constructor.
     */
    private MemoryMonitor()
    {
        init();
    }

    /**
     * Method that sets the components positions in the panel.
     */
    private void init()
    {
        // Setup the terminate and GC buttons
        ok.setText("Terminate");
        ok.setMnemonic('T');
        gc.setText(" GC ");
        gc.setMnemonic('G');

        // Runs finalization, then asks for a collection three times. The figures are redrawn at
        // once, so the display reflects whatever was freed.
        ActionListener buttonListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JNLPLogger.memoryTrace("Memory Monitor: Forced GC");
                Runtime rt = Runtime.getRuntime();
                rt.runFinalization();
                rt.gc();
                rt.gc();
                rt.gc();
                showData();
            }

        };
        gc.addActionListener(buttonListener);

        // Layout the buttons at the bottom right

        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(gc);
        buttons.add(ok);
        buttons.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        text.setBackground(new Color(250, 250, 250));
        text.setOpaque(true);
        // Fills the label before the first timer tick reaches the event thread.
        this.showData();

        // Create a borders
        text.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.setLayout(new BorderLayout());
        this.add(textScroll, BorderLayout.CENTER);
        this.add(memUsage, BorderLayout.EAST);
        this.add(buttons, BorderLayout.SOUTH);

        // Daemon timer, so it does not keep the JVM alive once all other threads end.
        timer = new Timer(true);

        String ref = System.getProperty(MEMORY_MONITOR_PROPERTY);
        if(ref != null)
        {
            try
            {
                // A non-numeric value leaves the current period of 10 in place.
                refreshPeriod = Integer.parseInt(ref);
            }
            catch(NumberFormatException ex)
            {
            }
            // Accepts 1 to 240 seconds (four minutes). Anything outside that range falls back to
            // 10.
            if(refreshPeriod > 60 * 4 || refreshPeriod < 1)
            {
                refreshPeriod = 10;
            }
        }
        // First run is immediate, then every refreshPeriod seconds, e.g. 30 gives 30000 ms. The
        // timer thread hands the update to the event dispatch thread, because Swing components
        // must be changed there.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        showData();
                    }
                });
            }
        }, 0, refreshPeriod * 1000);
    }

    /**
     * Refreshes the memory figures, logs them and repaints the gauge.
     */
    private void showData()
    {
        long free = Runtime.getRuntime().freeMemory();
        long total = Runtime.getRuntime().totalMemory();
        long used = total - free;
        // The reserve: heap the JVM may still grow into, i.e. the maximum minus what is already
        // committed.
        long max = Runtime.getRuntime().maxMemory() - total;
        StringBuffer buffer = new StringBuffer();
        // The FONT colours match the gauge colours, so the text doubles as its legend.
        buffer.append("<HTML>\r\n");
        buffer.append("- <FONT color=\"#007700\">Used JVM Memory: ");
        // Bytes to megabytes with two decimals. Whole KB divided by 10.24 gives hundredths of a
        // MB, which are rounded and divided by 100. For example, 52428800 bytes gives 51200 KB,
        // then 5000, then 50.0.
        buffer.append(Math.round((double) (used / 1024L) / 10.24d) / 100.0d);
        buffer.append(" Mbytes");
        buffer.append("<HR>- <FONT color=\"#AAAA00\">Free JVM Memory: ");
        buffer.append(Math.round((double) (free / 1024L) / 10.24d) / 100.0d);
        buffer.append(" Mbytes");
        buffer.append("<HR>- <FONT color=\"#770000\">Reserve JVM Memory: ");
        buffer.append(Math.round((double) (max / 1024L) / 10.24d) / 100.0d);
        buffer.append(" Mbytes");
        buffer.append("</HTML>\r\n");

        text.setText(buffer.toString());
        // The buffer is reused for the log line: free, used and reserve in raw bytes, comma
        // separated.
        buffer.setLength(0);
        buffer.append("Memory Monitor: ");
        buffer.append(free);
        buffer.append(",");
        buffer.append(used);
        buffer.append(",");
        buffer.append(max);
        JNLPLogger.memoryTrace(buffer.toString());
        // The gauge reads Runtime itself when painted, so a repaint is enough here.
        memUsage.repaint();
    }

    /**
     * @param parent
     */
    public static void centerWindow(Window parent)
    {
        // Place the window at the bottom right of the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Puts the window at the bottom right, 30 pixels above the screen's bottom edge. getSize
        // returns a copy, so the clamping changes only the computed location, not the window size,
        // and keeps it from going past the left or top edge.
        Dimension frameSize = parent.getSize();
        if(frameSize.height > screenSize.height)
        {
            frameSize.height = screenSize.height;
        }
        if(frameSize.width > screenSize.width)
        {
            frameSize.width = screenSize.width;
        }
        parent.setLocation(screenSize.width - frameSize.width, screenSize.height - frameSize.height
                - 30);
    }

    private HtmlLabel text = new HtmlLabel();

    private MemoryGauge memUsage = new MemoryGauge();

    private JScrollPane textScroll = new JScrollPane(text);

    private JButton ok = new JButton();

    private JButton gc = new JButton();

    private JPanel buttons = new JPanel();

    /**
     * SwingRunner class this will handle the creation of the memory monitor dialog.
     */
    static class SwingRunner implements Runnable
    {

        /**
         * Instance variables
         */
        Component parent;

        /**
         * Read and set under the class lock, so only the first run opens a dialog. Later runs
         * return at once while it is set.
         */
        static boolean inUse = false;

        /**
         * Constructor
         */
        public SwingRunner(Component parent)
        {
            this.parent = parent;
        }

        /**
         * run method of thread
         * 
         * @see java.lang.Runnable
         */
        public void run()
        {
            synchronized(SwingRunner.class)
            {
                if(inUse)
                {
                    return;
                }
                inUse = true;
            }
            try
            {
                // Create the MemoryMonitor
                MemoryMonitor pane = new MemoryMonitor();
                // Find the proper parent
                Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
                // With no Frame ancestor (e.g. a null parent from main), a new JFrame is created
                // to own the dialog and supply its icon.
                if(frame == null)
                {
                    frame = new JFrame();
                    frame.setIconImage(new ImageIcon(MemoryMonitor.class.getResource("/resources/jnlp/images/app.png"))
                            .getImage());
                }
                // Non-modal, so the owner stays usable while the monitor is open.
                final JDialog dialog = new JDialog(frame, false);
                // ENTER triggers Terminate.
                dialog.getRootPane().setDefaultButton(pane.ok);
                dialog.getRootPane().setLayout(new BorderLayout());
                dialog.getRootPane().add(pane, BorderLayout.CENTER);
                dialog.setTitle("Memory Monitor");

                // The "Terminate" button (also the default ENTER action)
                // halts the JVM.
                ActionListener closeAction = new ActionListener()
                {
                    public void actionPerformed(ActionEvent ev)
                    {
                        // Stops the JVM immediately with status -1, without running shutdown
                        // hooks.
                        Runtime.getRuntime().halt(-1);
                    }
                };
                pane.ok.addActionListener(closeAction);

                // Set the default size
                dialog.pack();
                // Overrides the packed size with a fixed 300x190.
                dialog.setSize(new Dimension(300, 190));
                centerWindow(dialog);
                dialog.setVisible(true);
            }
            catch(Throwable t)
            {
                // Catch all; a later attempt may show the monitor again
                JNLPLogger.error(t);
                synchronized(SwingRunner.class)
                {
                    inUse = false;
                }
            }
        }
    }

    /**
     * Displays the memory monitor dialog if the memory monitor property is set.
     * 
     * @param parent
     *            the component over which to display the dialog.
     */
    public static void showMemoryDialog(Component parent)
    {
        // Nothing is shown unless the property is set. Its value is also read as the refresh
        // period.
        if(System.getProperty(MemoryMonitor.MEMORY_MONITOR_PROPERTY) == null)
        {
            return;
        }
        try
        {
            SwingUtilities.invokeLater(new SwingRunner(parent));
        }
        catch(Throwable ignore)
        {
            // Ignored
        }
    }

    /**
     * @param args
     */
    public static void main(String[] args)
    {
        showMemoryDialog(null);
    }

    /**
     * 
     * Returns the <code>Dialog</code> that contains this component.
     * If the component has not been added to a <code>Dialog</code>, this
     * method returns <code>null</code>.
     * @param component
     * 
     * @return the <code>Dialog</code> that contains this component
     * 
     */
    public static Dialog getDialog(Component component)
    {
        Component temp = component;
        // Walks up the parent chain. The component must not be null.
        while(!(temp instanceof Dialog))
        {
            temp = temp.getParent();
            if(temp == null)
            {
                return null;
            }
        }
        return (Dialog) temp;
    }
}
