/*
 * Puts a leftover lock file beside a repository and opens it twice. Cancelling the locked dialog
 * opens nothing and keeps the lock; deleting it and confirming lets the password open the
 * repository. Closing then removes the lock, leaves the file without owner write permission and
 * hides the main split pane.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.jupiter.api.Test;

class RepositoryLockTest extends Gui {

	@Test
	void staleLockIsBrokenOnRequestAndTheLockGoesOnClose() throws Exception {
		File file = repositoryFile("locked.pwm", "Lock#Pass42", "Shop");
		File lock = DesktopUtils.getLockFile(file);
		// Any lock file beside the repository counts; the content written here is not the text the
		// program writes.
		Files.writeString(lock.toPath(), "left over");
		MainWindow window = start();

		click(window.getJMenuBar(), "openRepositoryMenuItem");
		chooseFile(file);
		click(waitFor(RepositoryLockedDialog.class), "cancelButton");
		// Cancelling has no visible result to wait on, so a fixed pause comes before checking that
		// nothing opened.
		pause(500);
		assertNull(onEdt(() -> window.getController().repository));
		assertTrue(lock.exists());

		click(window.getJMenuBar(), "openRepositoryMenuItem");
		chooseFile(file);
		click(waitFor(RepositoryLockedDialog.class), "deleteButton");
		answer("Yes");
		enterPassword("Lock#Pass42");
		waitUntil(() -> window.getController().repository != null);
		// The program has replaced the leftover content with its own lock text.
		assertTrue(Files.readString(lock.toPath()).contains("was locked on"));

		click(window.getJMenuBar(), "closeRepositoryMenuItem");
		waitUntil(() -> window.getController().repository == null);
		assertFalse(lock.exists());
		// getPosixFilePermissions throws UnsupportedOperationException on file systems without
		// POSIX attributes, so this check needs one.
		assertFalse(Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE));
		assertFalse(onEdt(() -> window.getMainSplitPane().isVisible()));
	}
}
