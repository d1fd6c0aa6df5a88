/*
 * A file node that also carries a number, date, and appends it to the label divided by 1000, or
 * the word unused when it is zero.
 */
package com.caldazo.jnlp.gui.cache;

import java.io.File;

import javax.swing.ImageIcon;

class SimpleFileNode extends FileNode {

    private static final long serialVersionUID = 2204005L;

    private long date;

    private static ImageIcon icon = new ImageIcon(CacheTreeRenderer.class.getResource("/resources/jnlp/images/node.png"));

    public SimpleFileNode(java.io.File file, long date) {
        super(file);
        this.date = date;
    }

    @Override
    public ImageIcon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        File file = this.getFile();
        if (file != null) {
            String result = file.getName().toLowerCase();
            // For a file named App.JAR with date 12345 the label is "app.jar (12)"; with date 0 it
            // is "app.jar (unused)".
            if (date != 0)
                return result + " (" + (date / 1000) + ")";
            else
                return result + " (unused)";
        } else {
            return super.toString();
        }
    }

}
