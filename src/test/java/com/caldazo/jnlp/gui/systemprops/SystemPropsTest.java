/*
 * Sets a few dotted system properties under one prefix, builds the properties frame on the event
 * thread to take its tree, and checks that each dotted part becomes a node holding a value only
 * where a property ends.
 */
package com.caldazo.jnlp.gui.systemprops;

import static org.junit.Assert.assertEquals;

import com.caldazo.jnlp.SwingHelper;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class SystemPropsTest {

    /**
     * Finds a direct child by the name of its ValuePair, failing the test when none matches.
     */
    private static DefaultMutableTreeNode child(DefaultMutableTreeNode node, String name) {
        for (Enumeration e = node.children(); e.hasMoreElements();) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
            if (((ValuePair) child.getUserObject()).getName().equals(name)) return child;
        }
        throw new AssertionError("no " + name + " under " + node);
    }

    @Test
    public void dottedNamesBecomeBranchesWithTheValueOnTheLastPart() throws Exception {
        System.setProperty("zz.a.b", "1");
        System.setProperty("zz.a", "2");
        // The doubled dot leaves an empty part, which the tree skips, so c hangs directly under
        // zz.
        System.setProperty("zz..c", "3");
        final JTree[] tree = new JTree[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SystemProps frame = new SystemProps();
                tree[0] = (JTree) SwingHelper.find(frame.getContentPane(), JTree.class, null);
                frame.dispose();
            }
        });
        DefaultMutableTreeNode zz = child((DefaultMutableTreeNode) tree[0].getModel().getRoot(), "zz");
        assertEquals("zz", zz.toString());
        // A name that is both a property and a prefix keeps its value and still has children.
        assertEquals("a = 2", child(zz, "a").toString());
        assertEquals("b = 1", child(child(zz, "a"), "b").toString());
        assertEquals("c = 3", child(zz, "c").toString());
        // Only a and c sit under zz, so the empty part made no node of its own.
        assertEquals(2, zz.getChildCount());
    }
}
