/*
 * Shows a modal Swing login form for a user name, password and optional admin domain, checks the
 * entries through LoginCheck and, when client session management is on, registers the session with
 * SessionRegistryProvider. The static login() builds the dialog, and showDialog() fills the fields
 * from the user config file, blocks while the dialog is visible, then disposes the hidden owner
 * frame. EventHandler does all checking on the event thread and keeps its state in res, loggedIn,
 * clientSessionId and retry. Only a completed pass sets res and closes the dialog. attemptRelogin
 * handles a user name that already holds a session by offering LoginOptionsDialog.
 */
package com.caldazo.jnlp.login;

import com.caldazo.jnlp.login.registry.RegisteredUserResponse;
import com.caldazo.jnlp.login.registry.SessionRegistryIdentifier;
import com.caldazo.jnlp.login.registry.SessionRegistryProvider;

/**
 * A login pane for user authentication.
 */
public final class LoginDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 6019673717891508843L;

	/**
	 * Starts false; while false, a failed check neither counts down retry nor swaps the banner
	 * image, so the user can try again without limit.
	 */
	private static boolean countRetries = false;

	/**
	 * Return value from class method if LOGIN is chosen.
	 */
	public static final int LOGIN_OPTION = 0;

	/**
	 * Return value from class method if OK is chosen.
	 */
	public static final int OK_OPTION = 0;

	/**
	 * Return value from class method if CANCEL is chosen.
	 * */
	public static final int CANCEL_OPTION = 2;

	/**
	 * Attempts left when countRetries is on; the post-decrement test in EventHandler lets three
	 * failures through, showing banners login-1 to login-3, and exits on the fourth.
	 */
	int retry = 3;

	/**
	 * One listener shared by both buttons and both text fields; it tells them apart by event
	 * source.
	 */
	EventHandler eventHandler = new EventHandler();

	javax.swing.JButton loginButton;

	javax.swing.JButton cancelButton;

	// Create text field password
	javax.swing.JPasswordField passwordField;

	// Create text field userName
	javax.swing.JTextField userNameField;

	// bitmap
	javax.swing.JLabel bitmapLabel;

	// Create check box
	javax.swing.JCheckBox domainCheckBox;

	// Create user domain input text field
	javax.swing.JTextField domainField;

	// Create error / information label center
	javax.swing.JLabel infoLabel;

	/**
	 * Holds value of the LoginDialog.showDialog return value
	 */
	int res = CANCEL_OPTION;

	/**
	 * Session id from the registry; stays -1 when client session management is off, and is passed
	 * to SessionRegistryIdentifier and unregisterUser after a successful check.
	 */
	long clientSessionId = -1;

	/**
	 * Set once the credentials pass and, where needed, the registry accepts the session;
	 * EventHandler finishes the login only when this is true, so a relogin choice leaves the
	 * dialog open.
	 */
	boolean loggedIn = false;

	LoginDialog(String title) {
		// Modal dialog owned by a new hidden frame, so setVisible in showDialog blocks until the
		// dialog is disposed or hidden; showDialog then disposes that frame.
		super(new javax.swing.JFrame(), title, true);
		((javax.swing.JFrame) getParent())
				.setIconImage(new javax.swing.ImageIcon(LoginDialog.class
						.getResource("/resources/jnlp/images/app.png"))
						.getImage());

		javax.swing.JPanel pane = new javax.swing.JPanel();
		pane.setLayout(new java.awt.BorderLayout());
		getContentPane().add(pane);
		pane.setOpaque(true);
		pane.setBackground(new java.awt.Color(255, 255, 255));
		pane.setForeground(new java.awt.Color(51, 51, 51));

		javax.swing.JPanel panel = new javax.swing.JPanel();
		// Absolute positioning: every component below gets explicit bounds computed from preferred
		// sizes.
		panel.setLayout(null);
		panel.setOpaque(false);

		javax.swing.JLabel labelLogin = new javax.swing.JLabel("Login Name:");

		domainCheckBox = new javax.swing.JCheckBox("Admin Domain:");
		domainCheckBox.setMnemonic('D');
		domainCheckBox.setOpaque(false);
		domainCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
		// Shows the domain field only while the box is ticked; loadUserName sets both to match a
		// stored domain.
		domainCheckBox.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (domainCheckBox.isSelected()) {
						domainField.setVisible(true);
					} else {
						domainField.setVisible(false);
					}
				}
            }
        );

		javax.swing.JLabel labelPassword = new javax.swing.JLabel("Password:");

		userNameField = new javax.swing.JTextField(25);
		com.caldazo.jnlp.gui.editor.FilterDocument userDoc = 
			new com.caldazo.jnlp.gui.editor.FilterDocument(
					com.caldazo.jnlp.gui.editor.FilterDocument.MIXED_CASE, 
					" -._@", "");
		userDoc.setSizeConstraint (64);
		userNameField.setDocument (userDoc);
		domainField = new javax.swing.JTextField(100);
		// Hidden until the domain box is ticked, and its text reaches LoginCheck only while the
		// box is ticked.
		domainField.setVisible(false);
		
		String sUser = "";
		if (sUser != null){
			userNameField.setText(sUser);
		}

		passwordField = new javax.swing.JPasswordField(12);
		passwordField.setDocument(new com.caldazo.jnlp.gui.editor.SizeDocument(12));
		passwordField.setEchoChar('\u2022');

		loginButton = new javax.swing.JButton("Login");
		loginButton.setMnemonic('l');
		cancelButton = new javax.swing.JButton("Cancel");
		cancelButton.setMnemonic('c');

		// Enter in either text field also reaches EventHandler, which forwards it as a click on
		// loginButton.
		loginButton.addActionListener(eventHandler);
		cancelButton.addActionListener(eventHandler);
		userNameField.addActionListener(eventHandler);
		passwordField.addActionListener(eventHandler);

		java.awt.Dimension labelLoginSize = labelLogin.getPreferredSize();
		java.awt.Dimension labelPasswordSize = labelPassword
				.getPreferredSize();
		java.awt.Dimension domainCheckBoxSize = domainCheckBox
				.getPreferredSize();
		java.awt.Dimension userNameFieldSize = userNameField
				.getPreferredSize();
		java.awt.Dimension passwordFieldSize = userNameField
				.getPreferredSize();
		java.awt.Dimension domainFieldSize = domainField
				.getPreferredSize();
		java.awt.Dimension loginSize = loginButton.getPreferredSize();
		java.awt.Dimension cancelSize = cancelButton.getPreferredSize();

		// The label column is as wide as its widest entry, and each row is as tall as the taller
		// of its label and field.
		int firstColWidth = Math.max(labelLoginSize.width, Math.max(
				labelPasswordSize.width, domainCheckBoxSize.width));
		int firstRowHeight = labelLoginSize.height > userNameFieldSize.height ? labelLoginSize.height
				: userNameFieldSize.height;
		int secondRowHeight = labelPasswordSize.height > passwordFieldSize.height ? labelPasswordSize.height
				: passwordFieldSize.height;
		int thirdRowHeight = domainCheckBoxSize.height > domainFieldSize.height ? domainCheckBoxSize.height
				: domainFieldSize.height;
		int zeroRowHeight = firstRowHeight;

		// Rows stack down from the banner at y 0 with 5 px gaps and 20 px before the buttons; the
		// field column starts 10 px after the label column, so labels 90 px wide put the fields at
		// x 120.
		int zeroRow = 0;
		int firstColumn = 20;
		int secondColumn = firstColumn + firstColWidth + 10;
		int firstRow = zeroRow + zeroRowHeight + 5;
		int secondRow = firstRow + firstRowHeight + 5;
		int thirdRow = secondRow + secondRowHeight + 5;
		int fourthRow = thirdRow + thirdRowHeight + 20;
		int panelWidth = secondColumn + userNameFieldSize.width + 20;

		// Both buttons plus 33 px of margins; the panel widens when this is more than the width of
		// the field layout.
		int buttonRowWidth = loginSize.width + cancelSize.width + 12 + 10
				+ 11;
		if (buttonRowWidth > panelWidth) {
			panelWidth = buttonRowWidth;
		}

		bitmapLabel = new javax.swing.JLabel();
		bitmapLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/resources/jnlp/images/login.png")));
		// The banner spans the full panel width but only the height of one text field.
		bitmapLabel.setBounds(0, zeroRow, panelWidth + 2,
				userNameFieldSize.height);
		bitmapLabel.setBackground(new java.awt.Color(255, 255, 255));
		panel.add(bitmapLabel, java.awt.BorderLayout.NORTH);

		// Labels sit 2 px below the top of their field.
		labelLogin.setBounds(firstColumn, firstRow + 2, labelLoginSize.width,
				labelLoginSize.height);
		panel.add(labelLogin);
		userNameField.setBounds(secondColumn, firstRow,
				userNameFieldSize.width, userNameFieldSize.height);
		panel.add(userNameField);

		labelPassword.setBounds(firstColumn, secondRow + 2,
				labelPasswordSize.width, labelPasswordSize.height);
		panel.add(labelPassword);
		passwordField.setBounds(secondColumn, secondRow,
				passwordFieldSize.width, passwordFieldSize.height);
		panel.add(passwordField);

		domainCheckBox.setBounds(firstColumn, thirdRow + 2,
				domainCheckBoxSize.width, labelPasswordSize.height);
		panel.add(domainCheckBox);
		domainField.setBounds(secondColumn, thirdRow,
				passwordFieldSize.width, passwordFieldSize.height);
		panel.add(domainField);

		// Both buttons take the width w of the wider one; Login starts at panelWidth - 12 - 2w and
		// Cancel at panelWidth - 6 - w, so with panelWidth 400 and w 80 they sit at x 228 and 314,
		// with 6 px between them and 6 px to the right edge.
		loginButton.setBounds(
				panelWidth
						- 12
						- (loginSize.width > cancelSize.width ? loginSize.width
								: cancelSize.width) * 2, fourthRow,
				loginSize.width > cancelSize.width ? loginSize.width
						: cancelSize.width, loginSize.height);
		panel.add(loginButton);

		cancelButton.setBounds(
				panelWidth
						- 6
						- (loginSize.width > cancelSize.width ? loginSize.width
								: cancelSize.width), fourthRow,
				loginSize.width > cancelSize.width ? loginSize.width
						: cancelSize.width, cancelSize.height);
		panel.add(cancelButton);

		infoLabel = new com.caldazo.jnlp.gui.HtmlLabel();
		// The info label fills the button row to the left of the buttons, starting at x 12.
		infoLabel.setBounds(12, fourthRow, panelWidth - 15
				- (loginSize.width > cancelSize.width ? loginSize.width
						: cancelSize.width) * 2, loginSize.height);
		panel.add(infoLabel);

		// The panel ends 7 px below the buttons; its preferred size is set to that size so pack()
		// has a size to use for this null-layout panel.
		panel.setSize(panelWidth, fourthRow + loginSize.height + 7);
		panel.setPreferredSize(panel.getSize());
		pane.add(panel);

		pane.setSize(panel.getPreferredSize());

		pack();
		// Enter anywhere in the dialog triggers Login.
		getRootPane().setDefaultButton(loginButton);
		setResizable(false);

		// Centers the dialog on the screen, clamped to the screen size, then shifts it 100 px
		// right and down; the clamp changes only the position maths, not the dialog size.
		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit()
				.getScreenSize();
		java.awt.Dimension frameSize = getSize();

		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		setLocation(
				(screenSize.width - frameSize.width) / 2 + 100,
				(screenSize.height - frameSize.height) / 2 + 100);

	}

	/**
	 * Shows dialog box and returns the result.
	 * 
	 * @return Result on dialog. LOGIN_OPTION, OK_OPTION or CANCEL_OPTION.
	 */
	int showDialog() {
		// Fill the fields first so focus goes to the password when a stored user name exists, and
		// to the user name field otherwise.
		loadUserName();
		if (userNameField.getText().length() != 0) {
			passwordField.requestFocus();
		} else {
			userNameField.requestFocus();
		}
		// Blocks until EventHandler disposes the dialog or the window is closed; res is still
		// CANCEL_OPTION unless a login completed.
		super.setVisible(true);
		// The hidden owner frame is not needed once the modal loop ends.
		getOwner().dispose();
		return getValue();
	}

	/**
	 * The result value.
	 * 
	 * @return value.
	 */
	int getValue() {
		return res;
	}

	/**
	 * Method launches login dialog and blocks until it is closed. Returns
	 * false unless the user logged in.
	 */
	public static boolean login() {
		// Login window
		LoginDialog logpane = new LoginDialog(
				"Application Login");
		// Success stores LOGIN_OPTION, which has the same value 0 as OK_OPTION, so a completed
		// login returns true and Cancel or closing the window returns false.
		if (logpane.showDialog() != OK_OPTION) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the dialog on its own and exits with 0 whatever the result.
	 */
	public static void main(String[] args) {
		login();
		System.exit(0);
	}

	/**
	 * Reads the "user" and "domain" properties from the user config file into the fields; a
	 * missing file leaves the fields as they are.
	 */
	void loadUserName() {
		java.io.File userFile = com.caldazo.jnlp.JNLPConfig.getUserConfigFile();
		if (!userFile.exists())
			return;

		java.util.Properties props = new java.util.Properties();
		java.io.FileInputStream in = null;
		// Read errors are ignored; any key that was not loaded falls back to an empty string
		// below.
		try {
			in = new java.io.FileInputStream(userFile);
			props.load(in);
		} catch (Exception e) {
			// ignore
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				// ignore
			}
		}

		userNameField.setText(props.getProperty("user", "").trim());
		domainField.setText(props.getProperty("domain", "").trim());
		// A stored domain ticks the box and shows the field; otherwise both are reset.
		if (domainField.getText().length() != 0) {
			domainCheckBox.setSelected(true);
			domainField.setVisible(true);
		} else {
			domainCheckBox.setSelected(false);
			domainField.setVisible(false);
		}
	}

	/**
	 * Writes the trimmed user name, and the domain only when the box is ticked, back to the config
	 * file that loadUserName reads; write failures are ignored.
	 */
	void saveUserName() {
		java.io.File userFile = com.caldazo.jnlp.JNLPConfig.getUserConfigFile();
		// Creates the config directory if needed so the FileOutputStream below can open the file.
		userFile.getParentFile().mkdirs();

		java.util.Properties props = new java.util.Properties();
		String userName = userNameField.getText().trim();
		String domain = domainField.getText().trim();

		// With nothing to keep, the file is removed rather than written empty; the error paths
		// clear the user name before calling this, so a failure with no domain deletes the file.
		if (userName.length() == 0 && domain.length() == 0) {
			userFile.delete();
			return;
		}

		if (userName.length() != 0) {
			props.setProperty("user", userName);
		}
		if (domain.length() != 0 && domainCheckBox.isSelected()) {
			props.setProperty("domain", domain);
		}

		java.io.FileOutputStream out = null;
		try {
			out = new java.io.FileOutputStream(userFile);
			// The properties header comment is the current date and time.
			props.store(out, (new java.util.Date()).toString());
		} catch (Exception e) {
			// ignore
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Handles every action in the dialog: Enter in a text field becomes a Login click, Login runs
	 * the whole check, and Cancel closes the dialog.
	 */
	class EventHandler implements java.awt.event.ActionListener {

		/**
		 * Logs in on the login button or enter in a text field, otherwise
		 * closes the dialog.
		 */
		public void actionPerformed(java.awt.event.ActionEvent e) {
			
			// Routing Enter through doClick keeps a single login path.
			if (e.getSource() == passwordField || e.getSource() == userNameField) {
			    loginButton.doClick();
			} else if (e.getSource() == loginButton) {
				 
				// Passed to LoginCheck.check and read afterwards to decide how to handle expiry.
				com.caldazo.jnlp.login.PasswordValidity validity = new com.caldazo.jnlp.login.PasswordValidity(); 

				try {
					char[] password = passwordField.getPassword();
					// User names are trimmed and lower-cased before the check, and the field then
					// shows that form.
					String userName = userNameField.getText().trim()
							.toLowerCase();
					userNameField.setText(userName);

					// An empty name or password stops here with a message and focus on the empty
					// field; nothing is sent to LoginCheck.
					if (userName.length() == 0) {
						userNameField.setText("");
						userNameField.requestFocus();
						infoLabel.setText("A name must be provided.");
						return;
					} else if (password.length == 0) {
						passwordField.requestFocus();
						infoLabel.setText("A password must be provided.");
						return;
					}

					String domain = domainField.getText().trim();
					// The domain overload is used only when the box is ticked and the field is not
					// blank; a typed but unticked domain is ignored.
					if (domain.length() != 0 && domainCheckBox.isSelected()) {
						com.caldazo.jnlp.login.LoginCheck.check(userName, password,
								domain, validity);
					} else {
						com.caldazo.jnlp.login.LoginCheck.check(userName, password,
								validity);
					}
					
					// With session management on, a user name that is already registered goes
					// through attemptRelogin; otherwise the new registry id becomes
					// clientSessionId.
					if (com.caldazo.jnlp.login.LoginCheck.isClientSessionMgmtEnabled()) {
						
						long registeredUserId = -1;
						try {
							RegisteredUserResponse response = registerUser(userName);
							boolean alreadyRegistered = response.getIsRegistered();
							registeredUserId = response.getId();
							if (alreadyRegistered) {
								attemptRelogin(userName, registeredUserId);
							} else {
								clientSessionId = registeredUserId;
								loggedIn = true;
							}
						} catch (Exception registryError) {

							// A registry failure clears the user name and password, saves that
							// state and disables Login, leaving Cancel or closing the window as
							// the ways out.
							com.caldazo.jnlp.JNLPLogger.trace(registryError
									.getMessage());
							com.caldazo.jnlp.JNLPLogger.error(registryError);
							infoLabel.setText("Login unavailable. Try again later.");
							userNameField.setText("");
							saveUserName();
							userNameField.requestFocus();
							passwordField.setText("");
							loginButton.setEnabled(false);
							
							return;
						}

					} else {
						loggedIn = true;
					}

				} catch (com.caldazo.jnlp.login.LoginException ex) {
		        	// With countRetries on, retry-- tests the value before decrementing, so 3, 2
		        	// and 1 each allow another try with banners login-1, login-2 and login-3, and
		        	// the failure after that exits with -1.
		        	if (countRetries) {
			            if (retry-- < 1) {
			            	com.caldazo.jnlp.JNLPLogger.fatal("Failed to authenticate user. \n\tPlease ensure that user name and password are correct \n\tor contact your administrator.");
			                System.exit(-1);
			                return;
			            } else {
			            	bitmapLabel.setIcon(
			                        new javax.swing.ImageIcon(getClass().getResource(
			                                "/resources/jnlp/images/login-" + (3 - retry) + ".png")));
			            }
		        	}
		            // Any failed check clears the user name and password, saves that state and
		            // shows the exception message.
		            userNameField.setText("");
					saveUserName();
					userNameField.requestFocus();
					passwordField.setText("");
					com.caldazo.jnlp.JNLPLogger.trace("Try again...");
					String message = ex.getMessage();
					infoLabel.setText(message);
					return;
				}
				
				// Stays false after a relogin choice or a failed forced logout in attemptRelogin,
				// so the dialog stays open for another try.
				if (loggedIn) {
					new SessionRegistryIdentifier(clientSessionId);
					// An expired password unregisters the session and exits with -1; a grace-login
					// count of 0 or more logs the expiry message, and a negative count logs the
					// reset message.
					if (validity.isExpired() ) {
						if (validity.getNumGraceLogins() >= 0) {
							com.caldazo.jnlp.JNLPLogger.fatal(validity.getExpiryMsg());
							SessionRegistryProvider.unregisterUser(clientSessionId);
							System.exit(-1);
							return;
						} else {
							com.caldazo.jnlp.JNLPLogger.fatal("Your password has been reset. \n\tYou must change your password through the user management web page.");
							SessionRegistryProvider.unregisterUser(clientSessionId);
							System.exit(-1);
							return;
						}
					} else if (validity.isExpiring()) {
						// A password close to expiry only gets a warning, and the login then
						// completes.
						javax.swing.JOptionPane.showMessageDialog(null, validity.getExpiryMsg(), "Login", javax.swing.JOptionPane.WARNING_MESSAGE);
					}
					saveUserName();
					// Storing LOGIN_OPTION before dispose is what makes showDialog report success.
					res = LOGIN_OPTION;
					dispose();
				}
			} else {
				// Cancel closes the dialog with res still CANCEL_OPTION.
				dispose();
			}
			
		}
	}
	
	/**
	 * Asks through LoginOptionsDialog what to do when the user name already has a session. Forcing
	 * a logout takes the session id returned by forceLogout and sets loggedIn; the relogin choice
	 * clears the fields for other credentials; any failure disables Login, as in EventHandler's
	 * registry error path.
	 */
	private void attemptRelogin(String userName, long registeredUserId) {
		try {
			String result = showLoginOptions(userName);
			if (result == LoginOptionsDialog.FORCE_LOGOUT_OPTION) {
				try {						
					clientSessionId = SessionRegistryProvider.forceLogout(userName);
					loggedIn = true;
				} catch (Exception e) {
					infoLabel.setText("Login unavailable, try again later.");
					userNameField.setText("");
					saveUserName();
					userNameField.requestFocus();
					passwordField.setText("");
					loginButton.setEnabled(false);
					return;
				}
			} else {
				// The same banner swap as a failed check, but retry is not decremented here.
				if (countRetries) {
					bitmapLabel.setIcon(
							new javax.swing.ImageIcon(getClass().getResource("/resources/jnlp/images/login-" + (3 - retry) + ".png")
								));
				}
				userNameField.setText("");
				saveUserName();
				userNameField.requestFocus();
				passwordField.setText("");
				com.caldazo.jnlp.JNLPLogger.trace("Try again...");
				infoLabel.setText("Relogin using alternative credentials");
				return;
			}
		} catch (Exception e) {
			infoLabel.setText("Login unavailable, try again later.");
			userNameField.setText("");
			saveUserName();
			userNameField.requestFocus();
			passwordField.setText("");
			loginButton.setEnabled(false);
			return;
		}
	}
	
	/**
	 * Thin wrappers around the static registry call and the options dialog.
	 */
	private RegisteredUserResponse registerUser(String userName) throws Exception {
		return SessionRegistryProvider.registerUser(userName);
	} 
	
	private String showLoginOptions(String userName) {
		return LoginOptionsDialog.loginOptions(userName);
	}
}
