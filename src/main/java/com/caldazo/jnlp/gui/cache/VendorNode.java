/*
 * A plain file node shown with the vendor icon and labelled, like FileNode, by its lower-cased
 * file name.
 */
package com.caldazo.jnlp.gui.cache;

import java.io.File;

import javax.swing.ImageIcon;

final class VendorNode extends FileNode {

    private static final long serialVersionUID = 2204006L;
    
    private static ImageIcon icon = null;
    
    static {
        // Loaded once when the class initialises and shared by every vendor node.
        VendorNode.icon = new ImageIcon(CacheTreeRenderer.class.getResource("/resources/jnlp/images/vendor.png"));        
    }
    

    public VendorNode(File file) {
        super(file);
    }

    @Override
    public ImageIcon getIcon() {
        return VendorNode.icon;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
