/*
 * Shows a block of text in a read-only, scrollable pane with a right-aligned Close button beneath
 * it. The constructor builds and packs the components. setData replaces the text and scrolls back
 * to its start, and center places the dialog near the middle of the screen. The Close button and
 * the window's close box both hide and then dispose the dialog, so each close releases its native
 * window resources.
 */
package com.caldazo.jnlp.gui.cache;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

final class DetailsDialog extends JDialog {

    private static final long serialVersionUID = -4308896994816784239L;

    private JButton closeButton;

    private JPanel commandPanel;

    private JTextPane dataPane;

    private JScrollPane scrollPane;


    public DetailsDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public void center() {
        // Center Window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        // Clamps the size to the screen, then shifts the centred position 50 pixels right and
        // down; a 600x400 dialog on a 1920x1080 screen lands at (710, 390).
        this.setLocation((screenSize.width - frameSize.width) / 2 + 50, (screenSize.height - frameSize.height) / 2 + 50);

    }

    private void initComponents() {
      scrollPane = new javax.swing.JScrollPane();
      dataPane = new javax.swing.JTextPane();
      commandPanel = new javax.swing.JPanel();
      closeButton = new javax.swing.JButton();
   
      setTitle("Details");
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent evt) {
            closeDialog(evt);
         }
      });
   
      // The pane is display-only, so the user can select and copy text but not change it.
      dataPane.setEditable(false);
      scrollPane.setViewportView(dataPane);
   
      getContentPane().add(scrollPane, java.awt.BorderLayout.CENTER);
   
      commandPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
   
      closeButton.setMnemonic('C');
      closeButton.setText("Close");
      closeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            closeButtonActionPerformed(evt);
         }
      });
   
      commandPanel.add(closeButton);
   
      getContentPane().add(commandPanel, java.awt.BorderLayout.SOUTH);
   
      // Packing here sizes the dialog before any text is set, so center reads this packed size
      // unless the caller resizes the dialog first.
      pack();
   }

    void closeButtonActionPerformed(ActionEvent evt) {
        this.setVisible(false);
        this.dispose();
    }

    /** Closes the dialog */
    void closeDialog(WindowEvent evt) {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Opens an empty modal dialog owned by a new, never-shown frame; setVisible blocks until
        // the dialog is closed.
        new DetailsDialog(new JFrame(), true).setVisible(true);
    }

    public void setData(String data, boolean isXml) {

        this.dataPane.setText(data);
        // Moves the caret back to offset 0, so the view starts at the first line rather than
        // wherever setText left the caret.
        this.dataPane.setCaretPosition(0);
    }


}
