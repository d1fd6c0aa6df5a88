/*
 * The stub server's example application: a window that shows the property its JNLP sets and the
 * logged-in principal. Built on its own into stubs/www/app/hello.jar (see README).
 */
package example;

import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public final class HelloApp {

    private static JFrame frame;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame = new JFrame("Hello");
                frame.getContentPane().setLayout(new GridLayout(2, 1));
                frame.getContentPane().add(new JLabel(" hello.message = " + System.getProperty("hello.message")));
                frame.getContentPane().add(new JLabel(" principal = " + System.getProperty("com.caldazo.security.principal")));
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(420, 120);
                frame.setVisible(true);
            }
        });
    }

    /** Called by the launcher when the session is logged out from elsewhere. */
    public static void shutdownApplication() {
        if (frame != null) {
            frame.dispose();
        }
    }
}
