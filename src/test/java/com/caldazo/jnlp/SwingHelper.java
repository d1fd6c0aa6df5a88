/*
 * Test utilities that search a component tree depth first and press a button from a background
 * thread through the event queue.
 */
package com.caldazo.jnlp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Finds components by text and presses a modal window's button once it shows.
 */
public final class SwingHelper {

    private SwingHelper() {
    }

    /**
     * Searches depth first in child order and returns the first match, or null. A text is compared
     * through AbstractButton, so a text given with a non-button type throws ClassCastException; a
     * null text matches any component of the type.
     */
    public static Component find(Container container, Class type, String text) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])
                    && (text == null || text.equals(((AbstractButton) children[i]).getText()))) {
                return children[i];
            }
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the button of that text in the window as soon as it shows, from another thread. */
    public static void clickWhenShown(final Window window, final String text) {
        new Thread() {
            public void run() {
                try {
                    while (!window.isShowing()) Thread.sleep(50);
                    // The click runs on the event thread. A missing button ends in a
                    // NullPointerException, which invokeAndWait wraps and this thread rethrows.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            ((AbstractButton) find(window, AbstractButton.class, text)).doClick();
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }.start();
    }
}
