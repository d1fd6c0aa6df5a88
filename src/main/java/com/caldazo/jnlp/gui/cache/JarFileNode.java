/*
 * A dated file node that differs from its parent only in the jar icon it returns; its label still
 * comes from SimpleFileNode.
 */
package com.caldazo.jnlp.gui.cache;

import java.io.File;

import javax.swing.ImageIcon;

final class JarFileNode extends SimpleFileNode {

    private static final long serialVersionUID = 2204004L;
    
    private static ImageIcon icon = new ImageIcon(CacheTreeRenderer.class.getResource("/resources/jnlp/images/jar.png"));
    
    public JarFileNode(File file, long date) {
        super(file, date);
    }

    @Override
    public ImageIcon getIcon() {
        return icon;
    }

}
