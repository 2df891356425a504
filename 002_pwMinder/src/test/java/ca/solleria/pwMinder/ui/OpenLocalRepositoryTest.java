/*
 * Opens a repository through the file menu's chooser, checking that a wrong master password is
 * refused with the localized message and that the right one then loads this file. It also checks
 * that the chooser's filter accepts the .pwm file and its folder but refuses a .txt file beside
 * them.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.resources.RepositoryStrings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

class OpenLocalRepositoryTest extends Gui {

	@Test
	void fileOpenRefusesTheWrongPasswordThenOpensWithTheRightOne() throws Exception {
		File file = repositoryFile("chosen.pwm", "Right#Pass42", "Shop");
		MainWindow window = start();
		click(window.getJMenuBar(), "openRepositoryMenuItem");
		chooseFile(file);
		enterPassword("Wrong#Pass42");
		assertEquals(RepositoryStrings.getString("PASSWORD_INCORRECT_MSG"), answer("OK"));
		enterPassword("Right#Pass42");
		waitUntil(() -> window.getController().repository != null && window.getRepositoryTree().getRowCount() > 5);
		assertEquals(file, onEdt(() -> window.getController().repository.getFile()));
		// The chooser lists repository files and folders only.
		javax.swing.filechooser.FileFilter filter = onEdt(() -> window.getRepositoryFileChooser().getFileFilter());
		assertEquals(java.util.List.of(true, true, false), java.util.List.of(filter.accept(file),
				filter.accept(file.getParentFile()), filter.accept(new File(file.getParentFile(), "notes.txt"))));
	}
}
