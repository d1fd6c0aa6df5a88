/*
 * Shows the cache folder as a tree of vendor folders, their application folders, and then the
 * files in each application's resource and library folders. Each file node is dated from the
 * application's entry file, read through FileCacheEntry. A file unpacked from a native library's
 * jar takes that jar's date. The Details button shows the raw entry file of the selected
 * application. Close and the window's close box both exit the process. main builds the viewer on
 * the Swing event thread from the configured cache folder.
 */
package com.caldazo.jnlp.gui.cache;

import com.caldazo.jnlp.JNLPConfig;
import com.caldazo.jnlp.cache.CachedResource;
import com.caldazo.jnlp.cache.FileCacheEntry;
import com.caldazo.jnlp.starter.LibraryReference;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Shows the cache as a tree: vendor, application, then the files of its resource and library
 * folders, dated as the application's entry records them.
 */
public final class CacheViewer extends JFrame {

    private static final long serialVersionUID = 2204001L;

    private final JTree tree;

    public CacheViewer(File cacheDir) {
        super("Cache Viewer");
        // The tree is built once, here, so files that change in the cache while the window is open
        // are not shown until it is reopened.
        tree = new JTree(buildTree(cacheDir));
        // The root node is the cache folder itself; hiding it makes the vendors the top level, and
        // root handles keep them expandable.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new CacheTreeRenderer());
        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setPreferredSize(new Dimension(400, 300));
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        JButton detailsButton = new JButton("Details");
        detailsButton.setMnemonic('D');
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showDetails();
            }
        });
        JButton closeButton = new JButton("Close");
        closeButton.setMnemonic('C');
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Exits the whole JVM, the same as EXIT_ON_CLOSE set below.
                System.exit(0);
            }
        });
        JPanel commandPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        commandPanel.add(detailsButton);
        commandPanel.add(closeButton);
        getContentPane().add(commandPanel, BorderLayout.SOUTH);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
    }

    /**
     * The cache folder holds a folder per vendor, each a folder per application.
     */
    static DefaultMutableTreeNode buildTree(File cacheDir) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(cacheDir);
        File[] vendors = listFiles(cacheDir);
        for (int i = 0; i < vendors.length; i++) {
            // Plain files at the vendor level are skipped, as are plain files inside a vendor
            // folder below.
            if (!vendors[i].isDirectory()) continue;
            VendorNode vendorNode = new VendorNode(vendors[i]);
            root.add(vendorNode);
            File[] applications = listFiles(vendors[i]);
            for (int j = 0; j < applications.length; j++) {
                if (applications[j].isDirectory()) vendorNode.add(buildApplication(applications[j]));
            }
        }
        return root;
    }

    private static FileNode buildApplication(File dir) {
        FileNode node = new FileNode(dir);
        FileCacheEntry entry = new FileCacheEntry(dir);
        // the modtime the entry records, by cached file name; a file unpacked from a native
        // library's jar has that jar's; a file none of them gives is unused
        Map dates = new HashMap();
        // A later resource with the same cached name replaces an earlier one's date.
        for (Iterator it = entry.read().values().iterator(); it.hasNext();) {
            CachedResource resource = (CachedResource) it.next();
            Long date = Long.valueOf(resource.getLastModified());
            dates.put(resource.resourceCacheName(), date);
            if (resource.getReference() instanceof LibraryReference) putUnpacked(dates, resource, date);
        }
        // Resource files are listed before library files, each folder in the sorted order that
        // listFiles gives.
        File[] folders = { entry.getResourceDir(), entry.getLibraryDir() };
        for (int i = 0; i < folders.length; i++) {
            File[] files = listFiles(folders[i]);
            for (int j = 0; j < files.length; j++) {
                Long date = (Long) dates.get(files[j].getName());
                // A file that neither the entry nor an unpacked jar names gets 0, which is the
                // unused case described above.
                long modtime = date != null ? date.longValue() : 0;
                // The node type follows only the ".jar" suffix: native.jar in the library folder
                // becomes a JarFileNode, while libhello.so unpacked next to it becomes a
                // SimpleFileNode.
                node.add(files[j].getName().endsWith(".jar") ? new JarFileNode(files[j], modtime)
                        : new SimpleFileNode(files[j], modtime));
            }
        }
        return node;
    }

    /**
     * Dates each file a native library's jar unpacks, unless the entry lists that name itself.
     */
    private static void putUnpacked(Map dates, CachedResource lib, Long date) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(lib.openCacheInputStream());
            for (ZipEntry ze = in.getNextEntry(); ze != null; ze = in.getNextEntry()) {
                String name = FileCacheEntry.unpackedName(ze);
                // Only names not yet present are filled in, so a name the entry listed earlier
                // keeps its own date. A name the loop above adds later overwrites this one.
                if (name != null && !dates.containsKey(name)) dates.put(name, date);
            }
        } catch (IOException e) {
            // a jar that can't be read vouches for nothing
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }

    private static File[] listFiles(File dir) {
        File[] files = dir.listFiles();
        // File.listFiles gives null for a path that is missing or not a folder, so a missing
        // resource or library folder adds no children instead of failing.
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    /**
     * Shows the entry file of the selected application, or of the selected file's application.
     */
    void showDetails() {
        TreePath path = tree.getSelectionPath();
        // Path components are root, vendor, application and then file. With fewer than three,
        // nothing or only a vendor is selected, so nothing is shown.
        if (path == null || path.getPathCount() < 3) return;
        File dir = ((FileNode) path.getPathComponent(2)).getFile();
        String text;
        try {
            // FileCacheEntry writes the entry file as UTF-8, so it is decoded the same way.
            text = new String(Files.readAllBytes(new File(dir, JNLPConfig.getEntryFileName()).toPath()), "UTF-8");
        } catch (IOException e) {
            // An application without a readable entry file still opens the dialog, showing the
            // error text.
            text = "No entry: " + e.getMessage();
        }
        DetailsDialog dialog = new DetailsDialog(this, true);
        dialog.setData(text, true);
        dialog.setSize(500, 350);
        dialog.center();
        dialog.setVisible(true);
    }

    public static void main(String[] args) {
        // Swing components are created on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                CacheViewer viewer = new CacheViewer(JNLPConfig.getCacheDir());
                viewer.setLocationRelativeTo(null);
                viewer.setVisible(true);
            }
        });
    }
}
