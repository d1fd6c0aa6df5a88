/*
 * Shows an undecorated startup window with a logo, a small badge icon laid over it and an HTML
 * status line at the bottom. The constructor builds and shows the window on the event thread and
 * blocks until that is done. Callers then push text with setStatus and setTitle, which store it
 * under the object lock and repaint the line later on the event thread. release hides and disposes
 * the window and its hidden owner frame three seconds after it is called, and closing the window
 * ends the process.
 */
package com.caldazo.jnlp.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Splash de demarrage.
 */
public final class BootFrame extends JWindow {
	private static final long serialVersionUID = 5423308756944383003L;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JLabel logoLabel;
	private HtmlLabel progressBar;
	/**
	 * Optional prefix shown in bold brackets; null or empty means no prefix.
	 */
	private String title = null;
	/**
	 * Starts as a single space, and setStatus turns null into a space, so the label is never given
	 * empty text.
	 */
	private String progressMessage = " ";

	/**
	 * Intialisation de la fenetre.
	 */
	public BootFrame() {
		// The invisible JFrame is the owner so the splash can carry the application icon; release
		// disposes it as well.
		super(new JFrame());
		((JFrame)getParent()).setIconImage(new ImageIcon(BootFrame.class.getResource("/resources/jnlp/images/app.png")).getImage());

		// initialise l'IHM
		try {
			// invokeAndWait makes the constructor block until the window is visible, so the
			// constructor must not run on the event thread; any checked failure, interruption
			// included, ends the process with status -1.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					initComponent();
					center();
					setVisible(true);
				}
			});
		} catch(Exception e) {
			System.exit(-1);
		}
	}

	/**
	 * Centre la fenetre.
	 */
	public void center() {
		// The size is clamped to the screen first so an oversized window gets origin 0 rather than
		// a negative one; e.g. a 400x300 window on a 1920x1080 screen lands at (760, 390).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize  = this.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		this.setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
	}

	/**
	 * Initialise les composants.
	 */
	void initComponent() {
		// Must run before center, since the pack at the end sets the size that center reads.
		jPanel2 = new JPanel();
		jPanel1 = new JPanel();
		logoLabel = new JLabel();
		progressBar = new HtmlLabel();

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		jPanel2.setLayout(new BorderLayout());
		jPanel2.setBorder(new BevelBorder(BevelBorder.RAISED));

		jPanel1.setLayout(new BorderLayout());

		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		logoLabel.setIcon(new ImageIcon(getClass().getResource("/resources/jnlp/images/logo.png")));
		logoLabel.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
	
	    // logo Java Compatible superpose au logo
        ImageIcon javaIcon = new ImageIcon(getClass().getResource("/resources/jnlp/images/Java_Compatible.png"));
        // The badge is scaled to 39x69 and placed at (325, 45) with absolute bounds, because a
        // JLabel has no layout manager to position its children.
        javaIcon = new ImageIcon(javaIcon.getImage().getScaledInstance(39, 69, java.awt.Image.SCALE_AREA_AVERAGING));
        JLabel javaLabel = new JLabel();
        javaLabel.setHorizontalAlignment(SwingConstants.CENTER);
        javaLabel.setIcon(javaIcon);
        javaLabel.setSize(50, 90);
        javaLabel.setLocation(325, 45);
        logoLabel.add(javaLabel);

        jPanel1.add(logoLabel, BorderLayout.CENTER);

		progressBar.setBackground(new Color(255, 255, 255));
		progressBar.setText(" ");
		progressBar.setBorder(new CompoundBorder(new SoftBevelBorder(BevelBorder.LOWERED), new EmptyBorder(new Insets(1, 1, 1, 1))));
		progressBar.setOpaque(true);

		jPanel1.add(progressBar, BorderLayout.SOUTH);

		jPanel2.add(jPanel1, BorderLayout.CENTER);

		getContentPane().add(jPanel2, BorderLayout.CENTER);

		// Sizes the window from the preferred sizes of the logo and the status line.
		pack();
	}

	/**
	 * Quitte l'application a la fermeture du splash.
	 */
	void exitForm(WindowEvent evt) {
		System.exit(0);
	}

	/**
	 * Fait apparaitre le splash.
	 */
	public static void main(String[] args) {
		// The constructor has already shown the splash.
		new BootFrame().setVisible(true);
	}

	/**
	 * Fait disparaitre le splash au bout de 3 secondes.
	 */
	public synchronized void release() {
		// One-shot timer that fires on the event thread after 3000 ms; release itself returns at
		// once.
		Timer  timer = new Timer(3000, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
					setVisible(false);
				dispose();
				getOwner().dispose();
			}
		});

		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Definit le message.
	 */
	public synchronized void setStatus(String msg) {
		if(null == msg) { msg = " "; }
		progressMessage = msg;
		// Only the message is stored under the lock; setStatusImpl reads the fields when it runs,
		// so several quick calls may show only the latest message.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { setStatusImpl(); }
		});
	}

	public synchronized void setStatusImpl() {
		if(title != null && title.length() != 0) {
			// E.g. title "Init" and message "Loading" give <html><b>[Init]</b> Loading ...</html>;
			// both values are inserted as is, so any markup in them is rendered.
			this.progressBar.setText("<html><b>[" + title + "]</b> " + this.progressMessage + " ...</html>");
		} else {
			this.progressBar.setText("<html>" + this.progressMessage + " ...</html>");
		}
	}

	public synchronized void setTitle(String title) {
		this.title = title;
		// Re-posts the current message so the new title shows without waiting for the next status.
		setStatus(this.progressMessage);
	}
}
