/*
 * Builds a cache entry for a small application with one plain jar and one native-library jar, adds
 * a file the entry does not list, and checks the viewer's tree. The tree has vendor and
 * application nodes, and file nodes labelled with the seconds of a time or as unused. The test
 * then opens the viewer, selects a row and checks that the details dialog, read and closed from a
 * watcher thread, shows the entry file with the application's title.
 */
package com.caldazo.jnlp.gui.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldazo.jnlp.SwingHelper;
import com.caldazo.jnlp.cache.Cache;
import com.caldazo.jnlp.starter.ApplicationDescriptor;
import com.caldazo.jnlp.starter.Descriptor;
import com.caldazo.jnlp.starter.Information;
import com.caldazo.jnlp.starter.LibraryReference;
import com.caldazo.jnlp.starter.Reference;
import com.caldazo.jnlp.starter.Resources;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheViewerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void treeShowsVendorApplicationAndFilesDatedByTheEntry() throws Exception {
        File jar = folder.newFile("app.jar");
        FileOutputStream out = new FileOutputStream(jar);
        // The plain jar holds only the two leading bytes of a zip signature.
        out.write(new byte[] { 'P', 'K' });
        out.close();
        // Fixed times let the labels be checked: 1500000000000 ms shows as 1500000000, the time in
        // seconds.
        jar.setLastModified(1500000000000L);
        File nativeJar = folder.newFile("native-linux.jar");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(nativeJar));
        // A single one-byte library entry under lib/ gives the cache a file to extract.
        zip.putNextEntry(new ZipEntry("lib/libsecondnative.so"));
        zip.write(1);
        zip.close();
        nativeJar.setLastModified(1600000000000L);
        File cacheDir = folder.newFolder("cache");

        Resources resources = new Resources();
        Reference main = new Reference(jar.toURI().toURL());
        // The main jar is set and also added as a reference, so it is listed among the resources
        // like the native jar.
        resources.setMainJar(main);
        resources.addReference(main);
        resources.addReference(new LibraryReference(nativeJar.toURI().toURL()));
        resources.setProperties(new Properties());
        Descriptor descriptor = new ApplicationDescriptor(new Cache(cacheDir), null,
                new Reference(folder.getRoot().toURI().toURL()), "a.Main");
        // Vendor and title decide the cache path, as the stale file below shows; they are mixed
        // case there, but the tree labels are lower case.
        descriptor.setInformation(new Information(new Information.LocaleInfo("App", "Acme", new HashMap())));
        descriptor.setResources(resources);
        // Creating the cache entry stores the resources, so the application directory exists when
        // the stale file is created.
        descriptor.getCacheEntry();
        // The extra file is not named by the entry, so the tree labels it unused instead of with a
        // time.
        assertTrue(new File(cacheDir, "Acme/App/resources/stale.txt").createNewFile());

        final DefaultMutableTreeNode root = CacheViewer.buildTree(cacheDir);
        DefaultMutableTreeNode vendor = (DefaultMutableTreeNode) root.getChildAt(0);
        assertTrue(vendor instanceof VendorNode);
        assertEquals("acme", vendor.toString());
        DefaultMutableTreeNode application = (DefaultMutableTreeNode) vendor.getChildAt(0);
        assertEquals("app", application.toString());
        assertTrue(application.getChildAt(0) instanceof JarFileNode);
        assertEquals("app.jar (1500000000)", application.getChildAt(0).toString());
        assertEquals("stale.txt (unused)", application.getChildAt(1).toString());
        // unpacked from the native library's jar, so dated as that jar
        assertEquals("libsecondnative.so (1600000000)", application.getChildAt(2).toString());
        assertEquals("native-linux.jar (1600000000)", application.getChildAt(3).toString());
        // A missing cache directory yields an empty root rather than an error.
        assertEquals(0, CacheViewer.buildTree(new File(cacheDir, "missing")).getChildCount());

        // Details on the jar shows its application's entry file
        final String[] shown = new String[1];
        // showDetails does not return while the details dialog is open, so this watcher reads the
        // dialog's text and presses Close from outside the event thread.
        new Thread() {
            public void run() {
                try {
                    // Loops every 50 ms, with no limit on rounds, until a showing DetailsDialog
                    // appears.
                    for (DetailsDialog details = null;; Thread.sleep(50)) {
                        Window[] windows = Window.getWindows();
                        for (int i = 0; i < windows.length; i++)
                            if (windows[i] instanceof DetailsDialog && windows[i].isShowing())
                                details = (DetailsDialog) windows[i];
                        if (details != null) {
                            shown[0] = ((JTextPane) SwingHelper.find(details, JTextPane.class, null)).getText();
                            SwingHelper.clickWhenShown(details, "Close");
                            return;
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }.start();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                CacheViewer viewer = new CacheViewer(((File) root.getUserObject()));
                JTree tree = (JTree) SwingHelper.find(viewer.getContentPane(), JTree.class, null);
                tree.expandRow(0);
                tree.expandRow(1);
                tree.setSelectionRow(2);
                viewer.showDetails();
                viewer.dispose();
            }
        });
        // The entry file carries the title from the information block, so it is found by that meta
        // element; on failure the message shows the whole text.
        assertTrue(shown[0], shown[0].contains("<meta name=\"title\">App</meta>"));
    }
}
