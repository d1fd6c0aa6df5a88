/*
 * Wraps a File as a Swing tree node whose label is the file's lower-cased name and whose icon is
 * one shared image loaded once from the classpath; subclasses return their own icons and labels.
 */
package com.caldazo.jnlp.gui.cache;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

class FileNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 2204003L;

    private static ImageIcon icon = new ImageIcon(CacheTreeRenderer.class.getResource("/resources/jnlp/images/file.png"));

    public FileNode(java.io.File file) {
        super(file);
    }

    @Override
    public void setUserObject(Object object) {
        
        // Rejects anything that is not a File, null included, so getFile's cast cannot fail for
        // values set through this path.
        if ((object instanceof File) == false) throw new IllegalArgumentException();
        
        super.setUserObject(object);
    }

    public void setFile(java.io.File file) {
        this.setUserObject(file);
    }

    public java.io.File getFile() {
        return (File)this.getUserObject();
    }

    @Override
    public String toString() {
        File file = this.getFile();
        if (file != null) {
            return file.getName().toLowerCase();
        } 
        else {
            return super.toString();
        }
    }

    public ImageIcon getIcon() {
        return icon;
    }
}
