/*
 * Feeds small JNLP documents through a SAX parser into the content handler and checks the
 * descriptor it builds. The checks cover codebase and source URL, the main class, which resources
 * apply to this OS, architecture and locale, the main jar choice, and how localized information
 * falls back. The parse helper wraps a resources fragment in a fixed document with three
 * information blocks, so each test varies only the resources. The default locale is set to
 * Canadian French before any test runs, so the French blocks are the ones selected.
 */
package com.caldazo.jnlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldazo.jnlp.cache.Cache;
import com.caldazo.jnlp.starter.ApplicationDescriptor;
import com.caldazo.jnlp.starter.Descriptor;
import com.caldazo.jnlp.starter.Reference;
import com.caldazo.jnlp.starter.Resources;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JNLPContentHandlerTest {

    @BeforeClass
    public static void runInCanadianFrench() {
        // LocaleHelper reads the default locale once, on first use
        Locale.setDefault(new Locale("fr", "CA"));
    }

    /**
     * The codebase has no trailing slash and the href is relative; the assertions below show the
     * handler adding the slash and resolving the href against the codebase.
     */
    static Descriptor parse(String resources) throws Exception {
        String xml = "<jnlp spec='1.0+' codebase='http://localhost/app' href='t.jnlp'>"
                + "<information><title>Default</title><vendor>V</vendor></information>"
                + "<information locale='fr'><title>Titre</title><vendor>V</vendor></information>"
                + "<information locale='de'><title>Titel</title><vendor>V</vendor></information>"
                + resources + "<application-desc main-class='a.Main'/></jnlp>";
        // The handler's own URL names another document, so the source asserted below comes from
        // href and codebase, not from this URL.
        JNLPContentHandler handler = new JNLPContentHandler(new Cache(new File("target/unused")),
                new URL("http://localhost/other.jnlp"));
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        return handler.getDescriptor();
    }

    /**
     * Reduces each reference to the last path segment of its URL, so order and membership compare
     * as one list string.
     */
    private static List names(Iterator refs) {
        List names = new ArrayList();
        while (refs.hasNext()) {
            String path = ((Reference) refs.next()).getURL().getPath();
            names.add(path.substring(path.lastIndexOf('/') + 1));
        }
        return names;
    }

    @Test
    public void readsTheResourcesOfThisPlatformAndLocale() throws Exception {
        Descriptor descriptor = parse("<resources><jar href='lib.jar'/><jar href='main.jar' main='true'/>"
                + "<jar href='lazy.jar' download='lazy'/><nativelib href='native.jar'/>"
                + "<property name='p' value='v'/></resources>"
                + "<resources os='NoSuchOs'><jar href='other-os.jar'/></resources>"
                + "<resources arch='" + System.getProperty("os.arch") + "'><jar href='this-arch.jar'/></resources>"
                + "<resources arch='NoSuchArch'><jar href='other-arch.jar'/></resources>"
                + "<resources locale='fr'><jar href='fr.jar'/></resources>"
                + "<resources locale='de'><jar href='de.jar'/></resources>");

        assertEquals("a.Main", ((ApplicationDescriptor) descriptor).getMainClass());
        assertEquals(new URL("http://localhost/app/"), descriptor.getCodebase());
        assertEquals(new URL("http://localhost/app/t.jnlp"), descriptor.getSource().getURL());
        Resources resources = descriptor.getResources();
        assertEquals(new URL("http://localhost/app/main.jar"), resources.getMainJar().getURL());
        // Eager jars keep document order: the unconstrained block first, then the block for this
        // architecture and the French block. The other-OS, other-architecture and German blocks
        // are dropped, and the lazy and native entries go to their own lists.
        assertEquals("[lib.jar, main.jar, this-arch.jar, fr.jar]", names(resources.eagerJars()).toString());
        assertEquals("[lazy.jar]", names(resources.lazyJars()).toString());
        assertEquals("[native.jar]", names(resources.eagerLibs()).toString());
        assertEquals("v", resources.getProperties().getProperty("p"));
        // The title comes from the French block for the fr_CA default, while the default title
        // comes from the block with no locale.
        assertEquals("Titre", descriptor.getInformation().getTitle());
        assertEquals("Default", descriptor.getInformation().getDefaultTitle());
    }

    @Test
    public void mainJarIsTheMarkedOneOrTheFirst() throws Exception {
        // With no jar marked main, the first jar in the document becomes the main one.
        assertEquals(new URL("http://localhost/app/first.jar"),
                parse("<resources><jar href='first.jar'/><jar href='second.jar'/></resources>")
                        .getResources().getMainJar().getURL());
        // Marks in two separate resources blocks still count as duplicates, and the parse fails
        // with a SAXException.
        try {
            parse("<resources><jar href='a.jar' main='true'/></resources>"
                    + "<resources><jar href='b.jar' main='true'/></resources>");
            fail("two main jars");
        } catch (SAXException e) {
            assertEquals("more than one jar defined as main", e.getMessage());
        }
        try {
            // When the only block is for another OS no jar remains, and the handler rejects the
            // document for lacking a main jar.
            parse("<resources os='NoSuchOs'><jar href='a.jar'/></resources>");
            fail("no jar for this platform");
        } catch (SAXException e) {
            assertEquals("no main jar defined", e.getMessage());
        }
    }

    @Test
    public void withoutDefaultInformationTheFirstLocalizedOneMustBeComplete() throws Exception {
        // The jar href is absolute because these documents carry no codebase attribute.
        String tail = "<resources><jar href='http://localhost/a.jar'/></resources><application-desc main-class='a.Main'/></jnlp>";
        // A null cache is accepted for this parse.
        JNLPContentHandler handler = new JNLPContentHandler(null, new URL("http://localhost/t.jnlp"));
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(
                "<jnlp><information locale='de'><title>Titel</title><vendor>V</vendor></information>" + tail)),
                handler);
        // With only a German block, that first localized block serves as the default information.
        assertEquals("Titel", handler.getDescriptor().getInformation().getDefaultTitle());
        try {
            // The same handler is reused; a localized block without a vendor cannot serve as the
            // default, so this parse fails.
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(
                    "<jnlp><information locale='de'><title>Titel</title></information>" + tail)), handler);
            fail("no vendor");
        } catch (SAXException e) {
            assertTrue(e.getMessage().startsWith("No default information"));
        }
    }
}
