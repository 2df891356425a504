/*
 * Opens a frame and prints to standard output how it answers size requests: the constructor waits
 * two seconds, prints the frame's maximum size, then applies three sizes, each followed by a short
 * pause, and prints the size the frame reports back. launch prints the screen size, builds the
 * frame on the event dispatch thread, shows it, and puts a small dialog over it with a wait cursor
 * that a one-shot timer clears after five seconds. testWindowSizes repeats the constructor's steps
 * on a fresh frame.
 */
package ca.solleria.pwMinder.ui2;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.Timer;

public final class WindowSizeTest {

    /**
     * Package-visible so launch can show the frame after building the object; testWindowSizes
     * replaces it with a new frame.
     */
    JFrame frame;

    private static void launch() {
        System.out.println("ScreenSize: " + Toolkit.getDefaultToolkit().getScreenSize());

        EventQueue.invokeLater(new Runnable() {
            public final void run() {
                try {
                    WindowSizeTest window = new WindowSizeTest();
                    window.frame.setVisible(true);

                    final JDialog dialog = new JDialog(window.frame);
                    dialog.setSize(200, 300);
                    // Called after setSize so the 200 by 300 size is what gets centred over the
                    // frame.
                    dialog.setLocationRelativeTo(window.frame);
                    dialog.setVisible(true);

                    System.out.println("Setting wait cursor");
                    // The wait cursor is set only on the dialog. It stays for the five-second
                    // timer, then goes back to the default before the dialog is hidden and
                    // disposed.
                    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // A Swing timer runs its listener on the event dispatch thread, so the cursor
                    // change and dispose happen there, five seconds after start.
                    Timer timer = new Timer(5000, new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            System.out.println("Setting default cursor");
                            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            dialog.setVisible(false);
                            dialog.dispose();
                        }
                    });
                    // Fires once; without this the listener would run again every five seconds.
                    timer.setRepeats(false);
                    timer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public WindowSizeTest() {
        frame = new JFrame();
        // Closing the frame ends the whole program, dialog included.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        try {
            // The two-second pause comes before the first query, while the frame is built but not
            // yet shown.
            Thread.sleep(2000);
            Dimension testDimension = frame.getMaximumSize();
            System.out.println(String.format("Max Size: %s", testDimension));

            frame.setSize(800, 600);
            // Each 100 ms pause sits between a resize and the read-back of the size.
            Thread.sleep(100);
            testDimension = frame.getSize();
            System.out.println(String.format("Size(800,600): %s", testDimension));

            frame.setSize(1024, 800);
            Thread.sleep(100);
            testDimension = frame.getSize();
            System.out.println(String.format("Size(1024x800): %s", testDimension));

            frame.setSize(1280, 900);
            Thread.sleep(100);
            testDimension = frame.getSize();
            System.out.println(String.format("Size(1280x900): %s", testDimension));

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void testWindowSizes() {
        frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        try {
            Thread.sleep(2000);
            Dimension testDimension = frame.getMaximumSize();
            System.out.println(String.format("Max Size: %s",testDimension));

            frame.setSize(800, 600);
            Thread.sleep(100);
            testDimension = frame.getSize();
            System.out.println(String.format("Size(800,600): %s", testDimension));

            frame.setSize(1024, 800);
            Thread.sleep(100);
            testDimension = frame.getSize();
            System.out.println(String.format("Size(1024x800): %s", testDimension));

            frame.setSize(1280, 900);
            Thread.sleep(100);
            testDimension = frame.getSize();
            System.out.println(String.format("Size(1280x900): %s", testDimension));

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
