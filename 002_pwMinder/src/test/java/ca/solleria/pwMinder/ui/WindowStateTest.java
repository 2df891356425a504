/*
 * Tests that the main window comes back at the size and divider position saved from a previous
 * session, saves them again when it is iconified, and hides when minimise-to-tray is on until the
 * tray's restore item is used. A `trayer` process is started once for the class, before any test,
 * and gives the display a system tray. The window is opened once and shared by both tests. Each
 * test therefore leaves it restored and the tray preference off. WindowEvents are dispatched by
 * hand in place of the desktop's.
 */
package ca.solleria.pwMinder.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.event.WindowEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.Gui;

class WindowStateTest extends Gui {

	/**
	 * Opened once in startWithSavedWindowState and shared by both tests.
	 */
	private static MainWindow window;

	/** Sends the main window the event the desktop sends (Xvfb without a window manager sends none). */
	private static void desktopSends(int windowEventId) {
		onEdt(() -> {
			// dispatchEvent hands the event straight to the window's listeners instead of queueing
			// it.
			window.dispatchEvent(new WindowEvent(window, windowEventId));
			return null;
		});
	}

	private static final Process TRAY;

	static {
		// A system tray for the program's icon (Xvfb has none of its own).
		try {
			// Standard error is merged into output and all of it is discarded, so unread output
			// cannot fill a pipe and stall the tray program.
			TRAY = new ProcessBuilder("trayer").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (java.io.IOException e) {
			// If trayer cannot be started, class initialisation fails and no test in the class
			// runs.
			throw new ExceptionInInitializerError(e);
		}
		// Gives the tray time to come up before the window opens, since the tray test expects the
		// program's icon to be in it.
		pause(1500);
	}

	/** Starts as a user whose last session left a normal 1000 x 760 window and the divider at 333. */
	@BeforeAll
	static void startWithSavedWindowState() throws Exception {
		// The preferences are written before open so the window reads these values when it is
		// created.
		AppPreferences preferences = AppPreferences.getInstance();
		preferences.setWindowState(Frame.NORMAL);
		preferences.setWindowBounds(new Rectangle(40, 30, 1000, 760));
		preferences.setDividerLocation(333);
		window = open(repositoryFile("layout.pwm", "Layout#2024", "Mail"), "Layout#2024");
	}

	@AfterAll
	static void stopTray() {
		TRAY.destroy();
	}

	@Test
	void windowBoundsAndDividerAreRestoredAndSavedOnMinimise() throws Exception {
		// Sizes are read only once the window is on screen.
		waitUntil(() -> window.getMainSplitPane().isShowing());
		assertEquals(new java.awt.Dimension(1000, 760), onEdt(window::getSize));
		assertEquals(333, (int) onEdt(window.getMainSplitPane()::getDividerLocation));

		onEdt(() -> {
			window.setSize(1100, 800);
			// Lays the window out at its new size before the divider is moved.
			window.validate();
			window.getMainSplitPane().setDividerLocation(280);
			return null;
		});
		// Iconifying is what makes the window save its bounds, divider and state, checked below
		// against the 1100 x 800 size and the divider at 280.
		desktopSends(WindowEvent.WINDOW_ICONIFIED);
		AppPreferences preferences = AppPreferences.getInstance();
		assertEquals(onEdt(window::getBounds), preferences.getWindowBounds());
		assertEquals(280, preferences.getDividerLocation());
		// The saved state stays NORMAL rather than ICONIFIED.
		assertEquals(Frame.NORMAL, preferences.getWindowState());
		// Restores the window so the other test starts from a visible, normal window.
		desktopSends(WindowEvent.WINDOW_DEICONIFIED);
	}

	@Test
	void minimiseToTrayHidesTheWindowUntilRestoredFromTheTray() throws Exception {
		assertTrue(SystemTray.isSupported());
		// Exactly one tray icon is expected: the program's own.
		assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
		AppPreferences.getInstance().setMinToTray(true);
		desktopSends(WindowEvent.WINDOW_ICONIFIED);
		assertFalse(onEdt(window::isVisible));
		java.awt.MenuItem restore = window.tray.createRestoreMenuItem();
		assertTrue(restore.isEnabled());
		onEdt(() -> {
			// Calls every listener of the menu item directly, as a click on it would.
			for (java.awt.event.ActionListener listener : restore.getActionListeners()) {
				listener.actionPerformed(new java.awt.event.ActionEvent(restore, java.awt.event.ActionEvent.ACTION_PERFORMED, "restore"));
			}
			return null;
		});
		waitUntil(window::isVisible);
		// Turned off again so an iconify in the other test, if it runs later, saves state instead
		// of hiding the window.
		AppPreferences.getInstance().setMinToTray(false);
	}
}
