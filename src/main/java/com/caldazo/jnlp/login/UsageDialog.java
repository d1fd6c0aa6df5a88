/*
 * Shows a modal notice with a grey HTML heading, a scrolling read-only message and Accept and
 * Cancel buttons, and reports whether Accept was pressed. The constructor builds and sizes
 * everything: it wraps the message by hand to count its lines, derives the scroll pane height from
 * that count, packs the dialog and places it on screen. A caller then invokes accept(), which
 * blocks while the modal dialog is shown; the shared EventHandler records the choice in isAccepted
 * and disposes the dialog, which lets accept() return. main is a standalone demo that first
 * applies the look and feel settings from setLaf and then shows a long sample text.
 */
package com.caldazo.jnlp.login;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

final class UsageDialog extends JDialog {

    private static final long serialVersionUID = 2134742881887911790L;

    /**
     * One listener serves both buttons and tells them apart by the event source, so it must be
     * created before the buttons are wired in the constructor.
     */
    private final EventHandler eventHandler = new EventHandler();

    private final JButton acceptButton;

    private final JButton cancelButton;

    /**
     * Stays false unless the Accept button fires, so closing the window by any other means reads
     * as a refusal.
     */
    private boolean isAccepted = false;

    /**
     * Expects a non-null message, since replaceAll is called on it; heading is placed inside HTML
     * markup as given.
     */
    UsageDialog(String title, String heading, String message) {
        // The dialog is modal and owned by a fresh JFrame that is never shown; the application
        // icon is set on that frame so the dialog can take it from its owner.
        super(new JFrame(), title, true);
        ((JFrame) getParent()).setIconImage(new ImageIcon(UsageDialog.class.getResource("/resources/jnlp/images/app.png")).getImage()); //$NON-NLS-1$

        // Outer white pane with the default FlowLayout, so the inner panel keeps its preferred
        // size instead of stretching.
        JPanel pane = new JPanel();
        pane.setOpaque(true);
        pane.setBackground(new Color(255, 255, 255));
        pane.setForeground(new Color(51, 51, 51));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        panel.setOpaque(false);
        // Ten pixels of empty space on the left and right of the content.
        panel.setBorder(new EmptyBorder(0, 10, 0, 10));

        String s = "<html><h2><font color='gray'>" + heading + "</font></h2></html>"; //$NON-NLS-1$ //$NON-NLS-2$
        JLabel headingLabel = new JLabel(s);
        // A disabled label is drawn in the look and feel's disabled style, which softens the
        // heading further.
        headingLabel.setEnabled(false);
        panel.add(headingLabel, BorderLayout.NORTH);

        /*
         * Make each \n generate two lines.
         */
        message = message.replaceAll("\n", "\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
        /*
         * Manual line wrapping, so that the number of lines is known and the scroll pane height can be
         * derived from it.
         */
        int scrollWidth = 350;
        // About 5.2 pixels are assumed per character, so a 350 pixel wide pane takes (int) 67.3 =
        // 67 characters per line.
        int charsPerLine = (int) (scrollWidth / 5.2);
        // Starts at one because even a message with no break fills one line.
        int numLines = 1;
        StringBuffer buffer = new StringBuffer();
        int charsInLine = 0;
        int length = message.length();
        // When a line fills up, the last space written in that line becomes a line break, and the
        // count restarts with the characters already written after that space; a line with no
        // space is broken where it is full.
        for (int i = 0; i < length; i++) {
            // Checked before writing the next character, so a break is placed only once a full
            // line of 67 characters has been counted.
            if (charsInLine == charsPerLine) {
                int lastSpace = buffer.lastIndexOf(" "); //$NON-NLS-1$
                // A space counts only if it lies after the most recent newline, that is inside the
                // current line; with no newline in the buffer lastIndexOf gives -1, so any space
                // qualifies, and with no space both sides are -1 and the else branch forces a
                // break.
                if (lastSpace > buffer.lastIndexOf("\n")) { //$NON-NLS-1$
                    buffer.setCharAt(lastSpace, '\n');
                    // Example: 67 characters written at i = 0..66 with the last space at buffer
                    // index 60 gives charsInLine = 67 - 60 = 7 when the break is made at i = 67.
                    charsInLine = i - lastSpace;
                } else {
                    // No usable space, so a newline is appended and the current character starts a
                    // fresh line.
                    buffer.append('\n');
                    charsInLine = 0;
                }
                numLines++;
            }
            char c = message.charAt(i);
            buffer.append(c);
            charsInLine++;
            // A newline from the message ends the line by itself, so the count resets and one more
            // line is counted; after the doubling each original newline adds two lines.
            if (c == '\n') {
                charsInLine = 0;
                numLines++;
            }
        }

        int lineHeight = 14;
        // Height shows at most five lines of 14 pixels: 3 lines give 42 pixels, and 12 lines are
        // capped at 70 pixels, with the rest reached by scrolling.
        int scrollHeight = (numLines > 5 ? 5 : numLines) * lineHeight;

        JTextArea area = new JTextArea();
        area.append(buffer.toString());
        // Read-only, so the text can be scrolled and selected but not changed.
        area.setEditable(false);

        JScrollPane scroll = new JScrollPane(area);
        // Six pixels of empty space on the right separate the text from the panel edge.
        scroll.setBorder(new EmptyBorder(0, 0, 0, 6));
        scroll.setOpaque(false);
        scroll.setSize(scrollWidth, scrollHeight);
        // The fixed size is copied into the preferred size so that pack() lays the pane out at
        // exactly 350 by the computed height rather than at the text's natural size.
        scroll.setPreferredSize(scroll.getSize());
        panel.add(scroll, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttons.setOpaque(false);

        acceptButton = new JButton("Accept"); //$NON-NLS-1$
        // Mnemonics let Alt+A and Alt+C trigger the buttons from the keyboard.
        acceptButton.setMnemonic('a');
        acceptButton.addActionListener(eventHandler);

        cancelButton = new JButton("Cancel"); //$NON-NLS-1$
        cancelButton.setMnemonic('c');
        cancelButton.addActionListener(eventHandler);

        buttons.add(acceptButton);
        buttons.add(cancelButton);
        panel.add(buttons, BorderLayout.SOUTH);

        pane.add(panel);
        getContentPane().add(pane);
        // pack() must run before the size is read below, because the placement uses the packed
        // size; setResizable(false) then keeps the computed layout fixed.
        pack();
        setResizable(false);
        /* Place near the centre of the screen, offset by 100 pixels */
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize() returns a copy, so clamping it below changes only the numbers used for
        // placement, not the dialog itself.
        Dimension frameSize = this.getSize();

        // Clamping to the screen keeps the centring arithmetic from producing a negative offset
        // for an oversized dialog.
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        // Example: a 1920 by 1080 screen and a 400 by 200 dialog give x = (1920 - 400) / 2 + 100 =
        // 860 and y = (1080 - 200) / 2 + 100 = 540.
        setLocation((screenSize.width - frameSize.width) / 2 + 100, (screenSize.height - frameSize.height) / 2 + 100);

    }

    /**
     * Must be called after construction; setVisible blocks on a modal dialog until the
     * EventHandler disposes it or the user closes the window, and only then is the result read.
     */
    boolean accept() {
        setVisible(true);
        // The hidden owner frame goes with the dialog, so that it holds no native window.
        getOwner().dispose();
        // True only if the Accept button fired before the dialog went away.
        return isAccepted;
    }

    /**
     * Inner class, so it reads the button fields and writes isAccepted of the enclosing dialog.
     */
    class EventHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Only the Accept button sets the flag; Cancel just falls through to closing.
            if (e.getSource().equals(acceptButton)) {
                isAccepted = true;
            }
            // Disposing the dialog ends the modal wait inside accept() for either button.
            dispose();
        }

    }

    /**
     * Demo entry point: the look and feel is set up before any component is created, the repeated
     * text exercises wrapping and the five-line height cap, and the process exits whatever the
     * choice.
     */
    public static void main(String[] args) {
        setLaf();
        String message = "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                "You are about to use restricted software. If you are not a Acme employee you must disconnect immediately. Please call Helpdesk with any queries that you may have. " + //$NON-NLS-1$
                ""; //$NON-NLS-1$
        UsageDialog dialog = new UsageDialog("Notice", "Usage Notice", message); //$NON-NLS-1$ //$NON-NLS-2$
        dialog.accept();
        System.exit(0);
    }

    /**
     * Installs a look and feel and a set of font and widget defaults, falling back to the
     * cross-platform look and feel if the first attempt throws, and giving up without any tweaks
     * if that also fails.
     */
    private static void setLaf() {

        Font defaultFont = null;
        Font defaultBoldFont = null;
        Font defaultFixedFont = null;
        // The current look and feel is read first so that one whose class name starts with
        // com.jgoodies is kept rather than replaced.
        LookAndFeel lf = UIManager.getLookAndFeel();
        UIDefaults defaults = lf.getDefaults();
        try {

            // Any other look and feel is replaced by the Windows one; on a platform that lacks it
            // setLookAndFeel throws and control moves to the catch block.
            if (lf == null || !lf.getClass().getName().startsWith("com.jgoodies")) { //$NON-NLS-1$
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); //$NON-NLS-1$
            }

            defaultFont = new Font("Tahoma", Font.PLAIN, 11); //$NON-NLS-1$
            defaultBoldFont = new Font("Tahoma", Font.BOLD, 11); //$NON-NLS-1$
            defaultFixedFont = new Font("MonoSpaced", Font.PLAIN, 11); //$NON-NLS-1$

        } catch (Exception e) {
            // Fallback path: cross-platform look and feel with SansSerif fonts instead of Tahoma.
            try {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                defaultFont = new Font("SansSerif", Font.PLAIN, 11); //$NON-NLS-1$
                defaultBoldFont = new Font("SansSerif", Font.BOLD, 11); //$NON-NLS-1$
                defaultFixedFont = new Font("MonoSpaced", Font.PLAIN, 11); //$NON-NLS-1$
            } catch (Exception ex) {
                // If even the cross-platform look and feel cannot be set, none of the defaults
                // below are applied.
                return;
            }
        }

        /*
         * A system property allows skipping the look and feel tweaks below to run with a stock look and feel.
         */

        if (Boolean.getBoolean("no.laf.hacks")) { //$NON-NLS-1$
            // Boolean.getBoolean is true only when the property is set to the text true, ignoring
            // case, for example by passing -Dno.laf.hacks=true.
            return;
        }
        // Re-read from UIManager because the look and feel may have changed above, and entries put
        // here override the installed look and feel's values.
        defaults = UIManager.getDefaults();

        /*
         * Disabled text fields use the label background colour.
         */
        defaults.put("TextField.inactiveBackground", defaults.get("Label.background")); //$NON-NLS-1$ //$NON-NLS-2$

        // Turned off so the explicit fonts set below are used instead of the system font settings.
        defaults.put("Application.useSystemFontSettings", Boolean.FALSE); //$NON-NLS-1$

        defaults.put("Tree.changeSelectionWithFocus", Boolean.TRUE); //$NON-NLS-1$

        // Tree rows 18 pixels high and split pane dividers 4 pixels wide.
        defaults.put("Tree.rowHeight", new Integer(18)); //$NON-NLS-1$

        defaults.put("Tree.drawsFocusBorderAroundIcon", Boolean.FALSE); //$NON-NLS-1$

        defaults.put("SplitPane.dividerSize", new Integer(4)); //$NON-NLS-1$

        // The focused table cell is outlined with a yellow line.
        defaults.put("Table.focusCellHighlightBorder", BorderFactory.createLineBorder(Color.yellow)); //$NON-NLS-1$

        if (defaultBoldFont != null) {
            defaults.put("InternalFrame.titleFont", defaultBoldFont); //$NON-NLS-1$
        }

        // Gives the plain 11 point font to most component types so the whole interface shares one
        // size and face.
        if (defaultFont != null) {
            defaults.put("CheckBox.font", defaultFont); //$NON-NLS-1$
            defaults.put("Tree.font", defaultFont); //$NON-NLS-1$
            defaults.put("Viewport.font", defaultFont); //$NON-NLS-1$
            defaults.put("ProgressBar.font", defaultFont); //$NON-NLS-1$
            defaults.put("RadioButtonMenuItem.font", defaultFont); //$NON-NLS-1$
            defaults.put("ToolBar.font", defaultFont); //$NON-NLS-1$
            defaults.put("ColorChooser.font", defaultFont); //$NON-NLS-1$
            defaults.put("ToggleButton.font", defaultFont); //$NON-NLS-1$
            defaults.put("MenuItem.acceleratorFont", defaultFont); //$NON-NLS-1$
            defaults.put("Panel.font", defaultFont); //$NON-NLS-1$
            defaults.put("Menu.font", defaultFont); //$NON-NLS-1$
            defaults.put("RadioButtonMenuItem.acceleratorFont", defaultFont); //$NON-NLS-1$
            defaults.put("Menu.acceleratorFont", defaultFont); //$NON-NLS-1$
            defaults.put("CheckBoxMenuItem.acceleratorFont", defaultFont); //$NON-NLS-1$
            defaults.put("TableHeader.font", defaultFont); //$NON-NLS-1$
            defaults.put("OptionPane.font", defaultFont); //$NON-NLS-1$
            defaults.put("MenuBar.font", defaultFont); //$NON-NLS-1$
            defaults.put("Button.font", defaultFont); //$NON-NLS-1$
            defaults.put("Label.font", defaultFont); //$NON-NLS-1$
            defaults.put("InternalFrame.titleFont", defaultFont); //$NON-NLS-1$
            defaults.put("ScrollPane.font", defaultFont); //$NON-NLS-1$
            defaults.put("MenuItem.font", defaultFont); //$NON-NLS-1$
            defaults.put("ToolTip.font", defaultFont); //$NON-NLS-1$
            defaults.put("List.font", defaultFont); //$NON-NLS-1$
            defaults.put("Table.font", defaultFont); //$NON-NLS-1$
            defaults.put("TabbedPane.font", defaultFont); //$NON-NLS-1$
            defaults.put("RadioButton.font", defaultFont); //$NON-NLS-1$
            defaults.put("CheckBoxMenuItem.font", defaultFont); //$NON-NLS-1$
            defaults.put("PopupMenu.font", defaultFont); //$NON-NLS-1$
            defaults.put("TitledBorder.font", defaultFont); //$NON-NLS-1$
            defaults.put("TextField.font", defaultFont); //$NON-NLS-1$
            defaults.put("EditorPane.font", defaultFont); //$NON-NLS-1$
            defaults.put("ComboBox.font", defaultFont); //$NON-NLS-1$
            defaults.put("TextPane.font", defaultFont); //$NON-NLS-1$
            defaults.put("FormattedTextField.font", defaultFont); //$NON-NLS-1$
        }

        // Password fields and spinners get the monospaced font.
        if (defaultFixedFont != null) {
            defaults.put("TextArea.font", defaultFont); //$NON-NLS-1$
            defaults.put("PasswordField.font", defaultFixedFont); //$NON-NLS-1$
            defaults.put("Spinner.font", defaultFixedFont); //$NON-NLS-1$
        }

    }

}
