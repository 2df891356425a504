/*
 * Checks both close paths of a repository that has unsaved changes. Cancelling the question raised
 * by a window-closing event keeps the program running and the lock file in place. Declining to
 * save from the Exit menu ends the program with status 0 and deletes the lock. The security
 * manager is cleared in the finally block whether or not the assertions pass.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ExitProgramTest extends Gui {

	@Test
	void exitAsksAboutUnsavedChangesAndRemovesTheLock() throws Exception {
		File file = repositoryFile("exit.pwm", "Exit#Pass42", "Shop");
		File lock = DesktopUtils.getLockFile(file);
		MainWindow window = open(file, "Exit#Pass42");
		waitUntil(() -> window.getController().repository != null);
		// Marking the repository modified on the event thread gives closing a reason to ask about
		// unsaved changes.
		onEdt(() -> {
			window.getController().repository.setModified(true);
			return null;
		});
		AtomicReference<Integer> status = catchExit();
		try {
			// invokeLater posts the closing event without waiting, because the modal question it
			// raises would block a synchronous dispatch until it was answered.
			SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
			answer("Cancel");
			assertNull(status.get());
			assertTrue(lock.exists() && onEdt(window::isShowing));

			click(window.getJMenuBar(), "exitMenuItem");
			answer("No");
			waitUntil(() -> status.get() != null);
			assertEquals(0, status.get());
			assertFalse(lock.exists());
		} finally {
			System.setSecurityManager(null);
		}
	}
}
