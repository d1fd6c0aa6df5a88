/*
 * Presents a modal choice for a user name that already has a session: go back to the login form or
 * log out the other session. loginOptions builds the dialog and blocks in showDialog until
 * EventHandler stores the selected radio button's action command in result and disposes the
 * dialog. The returned string is RELOGIN_OPTION or FORCE_LOGOUT_OPTION. The window close button
 * does nothing, so OK, or a radio click that presses OK, ends the dialog.
 */
package com.caldazo.jnlp.login;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JRadioButton;

public class LoginOptionsDialog extends javax.swing.JDialog {
	private static final long serialVersionUID = 6019673717891508843L;
	
	/**
	 * Action commands of the two radio buttons; LoginDialog compares the returned string against
	 * FORCE_LOGOUT_OPTION.
	 */
	public static final String RELOGIN_OPTION = "relogin";
	public static final String FORCE_LOGOUT_OPTION = "force_logout";
	
	EventHandler eventHandler = new EventHandler();
	
	javax.swing.JButton okButton;
	
	javax.swing.JLabel bitmapLabel;
	
	javax.swing.JRadioButton reloginOptionButton;
	
	javax.swing.JRadioButton logoutOptionButton;
	
	/**
	 * Makes the two options mutually exclusive; the constructor creates it.
	 */
	javax.swing.ButtonGroup radioButtons = null;
	
	// Create error / information label center
	javax.swing.JLabel infoLabel;
	
	/**
	 * Stays null until OK is pressed.
	 */
	String result = null;

	
	LoginOptionsDialog(String title, String user) {
		// Modal dialog on a hidden owner frame, which showDialog disposes once the dialog closes.
		super(new javax.swing.JFrame(), title, true);
		((javax.swing.JFrame) getParent()).setIconImage((new javax.swing.ImageIcon(LoginOptionsDialog.class.getResource("/resources/jnlp/images/app.png"))).getImage());
		setTitle("Login Options Dialog");
		// Closing the window does nothing, so a choice must be made.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		
		javax.swing.JTextArea textArea = new javax.swing.JTextArea();
		textArea.append("Another user is currently logged in with the user ID " + user + ".\n");
		textArea.append("Select from the following options:");
		textArea.setEditable(false);
		
		javax.swing.JPanel radiobuttonPanel = new javax.swing.JPanel(new java.awt.GridLayout(0, 1));
        radiobuttonPanel.setOpaque(true);
        radiobuttonPanel.setBackground(new java.awt.Color(255, 255, 255));
        radiobuttonPanel.setForeground(new java.awt.Color(51, 51, 51));
        radioButtons = new javax.swing.ButtonGroup();
        
        reloginOptionButton = new javax.swing.JRadioButton("Return to the Login page and enter a different user ID.");
        reloginOptionButton.setMnemonic('R');
        reloginOptionButton.setOpaque(false);
        // Relogin starts selected, so OK finds a selection even if the user picks nothing.
        reloginOptionButton.setSelected(true);
        reloginOptionButton.setActionCommand(LoginOptionsDialog.RELOGIN_OPTION);
        reloginOptionButton.setAlignmentY(JRadioButton.TOP_ALIGNMENT);
        reloginOptionButton.setAlignmentX(JRadioButton.RIGHT_ALIGNMENT);
        // Clicking either option also presses OK through the shared EventHandler, so one click
        // decides.
        reloginOptionButton.addActionListener(eventHandler);
        logoutOptionButton = new javax.swing.JRadioButton("Log out the other user with the same user ID.");
        logoutOptionButton.setMnemonic('L');
        logoutOptionButton.setOpaque(false);
        logoutOptionButton.setActionCommand(LoginOptionsDialog.FORCE_LOGOUT_OPTION);
        logoutOptionButton.setAlignmentY(JRadioButton.TOP_ALIGNMENT);
        logoutOptionButton.setAlignmentX(JRadioButton.LEFT_ALIGNMENT);
        logoutOptionButton.addActionListener(eventHandler);
        
        radioButtons.add(reloginOptionButton);
        radioButtons.add(logoutOptionButton);
        
        radiobuttonPanel.add(reloginOptionButton);
        radiobuttonPanel.add(logoutOptionButton);
        
        javax.swing.JPanel loginOptionPane = new javax.swing.JPanel();
        loginOptionPane.setLayout(new javax.swing.BoxLayout(loginOptionPane, javax.swing.BoxLayout.PAGE_AXIS));
        loginOptionPane.setBorder(javax.swing.BorderFactory.
                                        createEmptyBorder(10, 10, 10, 10));
        loginOptionPane.setOpaque(true);
        loginOptionPane.setBackground(new java.awt.Color(255, 255, 255));
        loginOptionPane.setForeground(new java.awt.Color(51, 51, 51));
        loginOptionPane.add(textArea);
        // A 5 px gap separates the message from the options.
        loginOptionPane.add(Box.createRigidArea(new Dimension(0,5)));
        loginOptionPane.add(radiobuttonPanel);
        
        okButton = new javax.swing.JButton("Ok");
        okButton.setMnemonic('o');
        okButton.addActionListener(eventHandler);

        javax.swing.JPanel buttonPane = new javax.swing.JPanel();
        buttonPane.setLayout(new javax.swing.BoxLayout(buttonPane, javax.swing.BoxLayout.LINE_AXIS));
        buttonPane.setBorder(javax.swing.BorderFactory.
                createEmptyBorder(0, 10, 10, 10));
		// Glue pushes OK to the right edge.
		buttonPane.add(javax.swing.Box.createHorizontalGlue());
		buttonPane.setOpaque(true);
        buttonPane.setBackground(new java.awt.Color(255, 255, 255));
        buttonPane.setForeground(new java.awt.Color(51, 51, 51));
		buttonPane.add(okButton);
		
		java.awt.Container contentPane = getContentPane();
        contentPane.add(loginOptionPane, java.awt.BorderLayout.CENTER);
        contentPane.add(buttonPane, java.awt.BorderLayout.PAGE_END);
		
		pack();
		// The fixed 350 x 170 size replaces the packed size.
		setSize(350,170);
		getRootPane().setDefaultButton(okButton);
		setResizable(false);
		
		// Centers on the screen, clamped to the screen size, then shifts 100 px right and down, as
		// LoginDialog does.
		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit()
	    .getScreenSize();
		java.awt.Dimension frameSize = getSize();
		
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		setLocation((screenSize.width - frameSize.width) / 2 + 100,
					(screenSize.height - frameSize.height) / 2 + 100);
	}
	
	String showDialog() {
		// Blocks until EventHandler disposes the dialog, then releases the hidden owner frame.
		super.setVisible(true);
		getOwner().dispose();
		return getValue();
	}	
	
	String getValue() {
		return result;
	}
	  
	/**
	 * Shows the login options dialog, blocks until it is closed and returns
	 * the selected option.
	 */
	public static String loginOptions(String user) {
		// Login window
		LoginOptionsDialog logpane = new LoginOptionsDialog("Login Options Dialog", user);	
	    return logpane.showDialog();
	}
	
	/**
	 * Expects the user name as the first argument; with no arguments, args[0] throws.
	 */
	public static void main(String[] args) {
		loginOptions(args[0]);
	    System.exit(0);
	}
	
	class EventHandler implements java.awt.event.ActionListener {
		
		/**
		 * Stores the selected option when OK is hit and closes the dialog.
		 */
		public void actionPerformed(java.awt.event.ActionEvent e) {
					
			if ( e.getSource() == reloginOptionButton || e.getSource() == logoutOptionButton) {
				okButton.doClick();
			} else if (e.getSource() == okButton) {
				// Reads the chosen option from the action command of the group's selected button
				// model.
				result = radioButtons.getSelection().getActionCommand();
				// These checks only write trace log lines; the choice is already stored in result.
				if (result == RELOGIN_OPTION) {
					com.caldazo.jnlp.JNLPLogger.trace("Selected to enter different credentials");
				}
				if (result == FORCE_LOGOUT_OPTION) {
					com.caldazo.jnlp.JNLPLogger.trace("Selected to log out other session");
				}
				dispose();
			} else {
				dispose();
			}
		}
	}
}
