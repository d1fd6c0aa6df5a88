/*
 * Shows a modal, undecorated, fixed-size warning dialog. The dialog tells the user that another
 * logon with the same user ID has invalidated the client, and that shutdown follows in 20 seconds.
 * Closing the window does nothing, so in this code the dialog is closed by its timer task. That
 * task sets result to true, disposes the dialog and cancels the timer. showDialog blocks in
 * setVisible until that dispose, then disposes the hidden owner frame made in the constructor and
 * returns result. showForceLogMessage builds and shows one dialog; main does the same and then
 * exits the JVM.
 */
package com.caldazo.jnlp.login.registry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class ForcedLogoutDialog extends JDialog
{

    private static final long serialVersionUID = 5810031396029405156L;
    JLabel bitmapLabel;
    JLabel infoLabel;
    /**
     * Stays false until the timer task runs; showDialog returns it, so after the 20-second timeout
     * the caller gets true.
     */
    boolean result = false;

	/**
	 * Created in the constructor and cancelled by its own task once that task has fired.
	 */
	Timer timer = null;
    
    /**
     * The owner is a new JFrame that is never shown and only carries the application icon; modal
     * true makes setVisible block the caller until the dialog is disposed.
     */
    ForcedLogoutDialog(String title) {
        super(new JFrame(), title, true);
 		((JFrame)getParent()).setIconImage(new ImageIcon(ForcedLogoutDialog.class.getResource(
				"/resources/jnlp/images/app.png")).getImage());
		setTitle("TNSQM Client Shutdown Requested");
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// With no decorations and DO_NOTHING_ON_CLOSE, the user has no way to dismiss the window,
		// so it stays until the timer disposes it.
		setUndecorated(true);
		this.toFront();
    
		JPanel pane = new JPanel(new BorderLayout());
		Border lineBorder = LineBorder.createBlackLineBorder();
		pane.setBorder(lineBorder);
		getContentPane().add(pane);
		pane.setOpaque(true);
		pane.setBackground(new Color(255,255,255));
		pane.setForeground(new Color(51,51,51));

		JPanel informationPanel = new JPanel();
		informationPanel. setLayout(new BoxLayout(informationPanel, BoxLayout.Y_AXIS));
		informationPanel. setOpaque(false);
		informationPanel. setBorder( BorderFactory.createEmptyBorder(500, 500, 500, 500) );

		TitledBorder border = new TitledBorder(new LineBorder(
					Color.RED, 1, false), "WARNING - TNSQM Client Shutdown Requested", 
						TitledBorder.CENTER, TitledBorder.BELOW_TOP);
		Font font1 = new Font("aFont1", Font.BOLD, 12);
		border.setTitleFont (font1);
		border.setTitleColor(Color.RED);
		informationPanel.setBorder(border);

  		JTextArea textArea = new JTextArea();
  		textArea.setEditable(false);
  		Font font2 = new Font("aFont2", Font.PLAIN, 12);
  		textArea.setFont(font2);

  		StringBuffer buffer = new StringBuffer();
  	 	buffer.append("\n");
		buffer.append("Your TNSQM client has become invalid." + "\n");
		buffer.append("Another user has invalidated your TNSQM client by logging on with the same user ID." + "\n");
		buffer.append("Shutdown will occur in 20 seconds.");
		buffer.append("\n");
    
		textArea.append( buffer.toString() );
    
        informationPanel.add(textArea);
        pane.add(informationPanel, BorderLayout.PAGE_START);
        // Packing sizes the dialog to the text area and titled border, so getSize below returns
        // the real size used for placement.
        pack();
        setResizable(false);		

        // The size is clamped to the screen, then the dialog is centred and moved 100 px right and
        // down. For example, a 600x150 dialog on a 1920x1080 screen lands at
        // x=(1920-600)/2+100=760 and y=(1080-150)/2+100=565.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();

        if(frameSize.height > screenSize.height) {
                frameSize.height = screenSize.height;
        }

        if(frameSize.width > screenSize.width) {
                frameSize.width = screenSize.width;
        }
        this.setLocation((screenSize.width - frameSize.width) / 2 + 100,(screenSize.height - frameSize.height) / 2+100);

		// The timer starts in the constructor, before the dialog is shown, so the 20 seconds count
		// from construction. new Timer() makes a non-daemon thread, which lives until the task
		// cancels it.
		timer = new Timer();
		timer.schedule(new ShutdownApplicationTask(), 20000); //wait 20 seconds and then dispose dialog		

    }

    boolean showDialog() {
        // Because the dialog is modal, this call blocks until the timer task disposes the dialog
        // on the timer thread.
        super.setVisible(true);
        // The owner is the invisible JFrame created in the constructor; disposing it releases that
        // frame once the dialog is gone.
        getOwner().dispose();
       return getValue();
    }

    boolean getValue() {
        return result;
    }

	public static boolean showForceLogMessage()
	{
		ForcedLogoutDialog logpane = new ForcedLogoutDialog("Forced Logout Dialog");
		return logpane.showDialog();
	}
    
    public static void main(String args[])
    {
		showForceLogMessage();
		System.exit(0);
	}    

    /**
     * Runs once on the timer's thread, not the Swing event thread. It sets result before dispose,
     * so showDialog, which wakes when the dialog is disposed, returns true. Cancelling the timer
     * from inside the task lets the timer thread end after this run.
     */
    private class ShutdownApplicationTask extends TimerTask
    {
    	public void run()
    	{
    		result = true;
    		ForcedLogoutDialog.this.dispose();
    		timer.cancel();
    	}    
    }

}
