/*
 * Draws each cache tree node with the default label and colours, then swaps in the icon a FileNode
 * supplies; any other node, such as the hidden root, keeps the default icon.
 */
package com.caldazo.jnlp.gui.cache;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows each cache node with its own icon.
 */
final class CacheTreeRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 2204002L;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass call must come first: it sets the text, colours and default icon, and the
        // setIcon below then overrides only the icon.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof FileNode) {
            setIcon(((FileNode) value).getIcon());
        }
        return this;
    }
}
