/*
 * Shows every JVM system property in a frame as a tree, splitting each property name at its dots
 * so that properties sharing a prefix share branch nodes. The constructor builds the components,
 * sets one icon for all nodes, then fills the model from System.getProperties(). main creates the
 * frame on the event dispatch thread and centres it on the screen. Closing the window or pressing
 * Quit ends the whole JVM with System.exit(0).
 */
package com.caldazo.jnlp.gui.systemprops;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * GUI class for displaying JVM System Properties.
 * 
 */
public final class SystemProps extends JFrame
{
    private static final long serialVersionUID = -5108004748299108553L;

    private JPanel mainPanel;

    private JPanel contentPanel;

    private JPanel buttonPanel;

    private JButton quitButton;

    private JTree propTree;

    private JScrollPane scrollPane;

    /**
     * Creates a new <code>SystemProps</code> object.
     */
    public SystemProps()
    {
        // The tree must exist before its renderer icons are set and before retrieveEnvironment
        // replaces the model's root.
        initComponents();
        // Set the tree image
        ImageIcon icon = new ImageIcon(getClass().getResource("/resources/jnlp/images/node.png"));

        ((DefaultTreeCellRenderer) propTree.getCellRenderer()).setLeafIcon(icon);
        ((DefaultTreeCellRenderer) propTree.getCellRenderer()).setClosedIcon(icon);
        ((DefaultTreeCellRenderer) propTree.getCellRenderer()).setOpenIcon(icon);
        // The tree is filled once, here, from the properties as they stand at construction time.
        this.retrieveEnvironment();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {// GEN-BEGIN:initComponents
        contentPanel = new JPanel();
        buttonPanel = new JPanel();
        quitButton = new JButton();
        mainPanel = new JPanel();
        scrollPane = new JScrollPane();
        propTree = new JTree();

        setTitle("System Properties");
        setName("mainFrame");
        // The frame stays at the size pack() computes from the 390x230 preferred size of the
        // scroll pane.
        setResizable(false);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent evt)
            {
                exitForm(evt);
            }
        });

        contentPanel.setLayout(new BorderLayout(0, 0));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));

        quitButton.setMnemonic('Q');
        quitButton.setText("Quit");
        quitButton.setMaximumSize(new Dimension(77, 25));
        quitButton.setMinimumSize(new Dimension(77, 25));
        quitButton.setPreferredSize(new Dimension(77, 25));
        quitButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                quitButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(quitButton);

        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        // The gaps of 4 give a 4-pixel margin around the single card; "card2" is only its key.
        mainPanel.setLayout(new CardLayout(4, 4));

        scrollPane.setBorder(new EtchedBorder());
        scrollPane.setPreferredSize(new Dimension(390, 230));

        propTree.setMinimumSize(null);
        propTree.setShowsRootHandles(true);

        scrollPane.setViewportView(propTree);

        mainPanel.add(scrollPane, "card2");

        contentPanel.add(mainPanel, BorderLayout.CENTER);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        pack();
    }// GEN-END:initComponents

    /**
     * Builds the tree by tokenizing each property name on '.'. Every token but the last selects or
     * creates a branch child of the current parent by exact name, and the last token becomes a
     * leaf carrying the property value. For example, java.vm.name and java.vm.version both pass
     * through java and vm and end as the leaves name and version. StringTokenizer skips empty
     * tokens, so a.b and a..b map to the same leaf.
     */
    private void retrieveEnvironment()
    {
        DefaultTreeModel model = (DefaultTreeModel) propTree.getModel();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("System Properties", true);
        DefaultMutableTreeNode node;
        DefaultMutableTreeNode parent;
        ValuePair vp;
        ValuePair vpn;
        ValuePair vpc;
        String nodeValue;
        String prop;

        model.setRoot(root);
        for(Enumeration names = System.getProperties().propertyNames(); names.hasMoreElements();)
        {
            prop = (String) names.nextElement();
            parent = root;
            node = null;
            StringTokenizer tokenizer = new StringTokenizer(prop, ".");
            while(tokenizer.hasMoreElements())
            {
                // Get a node name
                nodeValue = tokenizer.nextToken();
                node = null;

                // Look for the corresponding node
                if(tokenizer.hasMoreElements())
                {
                    // Look for the corresponding parent node
                    node = null;
                    // This is a linear scan of the siblings; if it runs off the end, node is null
                    // and a new branch is added below.
                    if(parent.getChildCount() > 0)
                    {
                        for(node = (DefaultMutableTreeNode) parent.getFirstChild(); node != null; node = node
                                .getNextSibling())
                        {
                            vp = (ValuePair) node.getUserObject();
                            // compareTo returning 0 means exact, case-sensitive equality of the
                            // names.
                            if(vp.getName().compareTo(nodeValue) == 0)
                            {
                                break;
                            }
                        }
                    }
                    if(node == null)
                    {
                        // Doesn't exists, so create
                        node = new DefaultMutableTreeNode(new ValuePair(nodeValue), true);
                        parent.add(node);
                    }
                    // Set the parent itself
                    parent = node;
                }
                else
                {
                    // It is a leaf and must create !
                    vpn = new ValuePair(nodeValue);
                    // The value is read again by the full property name, not by the token.
                    vpn.setValue(System.getProperty(prop));
                    // node was reset to null for this token, so when the parent has no children
                    // the create path below is taken.
                    if(parent.getChildCount() > 0)
                    {
                        for(node = (DefaultMutableTreeNode) parent.getFirstChild(); node != null; node = node
                                .getNextSibling())
                        {
                            vpc = (ValuePair) node.getUserObject();
                            if(vpc.getName().compareTo(nodeValue) == 0)
                            {
                                break;
                            }
                        }
                    }
                    // If a child with this name already exists, its value is overwritten instead
                    // of a duplicate being added. For example, when a.b.c was seen first, the
                    // branch b under a gets the value of a.b. In the reverse order, a.b.c later
                    // adds c beneath that same node, since nodes are created allowing children.
                    if(node == null)
                    {
                        // Doesn't exists, so create
                        node = new DefaultMutableTreeNode(vpn, true);
                        parent.add(node);
                    }
                    else
                    {
                        vp = (ValuePair) node.getUserObject();
                        vp.setValue(System.getProperty(prop));
                    }
                    // The leaf is done; no tokens remain, so this only leaves the token loop
                    // early.
                    break;
                }
            }
        }
        // Only the root is expanded, so the first-level prefixes are listed. Hiding the root
        // afterwards shows them as top-level rows, with handles from setShowsRootHandles.
        this.propTree.expandPath(new TreePath(root));
        this.propTree.setRootVisible(false);
    }

    void quitButtonActionPerformed(ActionEvent evt)
    {// GEN-FIRST:event_quitButtonActionPerformed
        System.exit(0);
    }// GEN-LAST:event_quitButtonActionPerformed

    /**
     * Handles WindowListener close event.
     * 
     * @param evt
     *            the window event
     */
    void exitForm(WindowEvent evt)
    {// GEN-FIRST:event_exitForm
        System.exit(0);
    }// GEN-LAST:event_exitForm

    /**
     * Shows the system properties window centered on the screen.
     * 
     * @param args
     *            command line arguments (unused)
     */
    public static void main(String[] args)
    {
        // The frame is created, sized and shown on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                final SystemProps frame = new SystemProps();
                frame.pack();
                frame.validate();
                // Center the window
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                Dimension frameSize = frame.getSize();
                // The size is clamped to the screen before centring, so the location is never
                // negative. For example, a 400x300 frame on a 1920x1080 screen is placed at (760,
                // 390).
                if(frameSize.height > screenSize.height)
                {
                    frameSize.height = screenSize.height;
                }
                if(frameSize.width > screenSize.width)
                {
                    frameSize.width = screenSize.width;
                }
                frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
                frame.setVisible(true);
                // The icon is set after the frame is shown; Toolkit.createImage loads the image
                // lazily, so the title bar may pick it up a moment later.
                Image icon = Toolkit.getDefaultToolkit().createImage(
                        frame.getClass().getResource("/resources/jnlp/images/systemprops.png"));
                frame.setIconImage(icon);
            }
        });
    }
}
