/*
 * Records a repository file as the one used last, starts the program with no arguments, cancels
 * the activation prompt and gives the password. It then checks that the window's repository is
 * that file and that no RepositoryChoiceDialog is showing.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.MainProgram;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.awt.Window;

import org.junit.jupiter.api.Test;

class ReopenLastRepositoryTest extends Gui {

	/** Job 5: with no file named, the repository used last is asked for and opened, with no welcome dialog. */
	@Test
	void lastRepositoryIsReopenedAtStartInsteadOfTheWelcomeDialog() throws Exception {
		File file = repositoryFile("last.pwm", "Last#Time42", "Forum", "Games");
		AppPreferences.getInstance().setLastReposFile(file);
		MainProgram.main(new String[0]);
		// The activation prompt comes up before the password prompt and has to be dismissed first.
		click(waitFor(ActivationPromptDialog.class), "cancelButton");
		enterPassword("Last#Time42");
		MainWindow window = waitFor(MainWindow.class);
		// A repository that is set and a tree with more than five rows show the file has been
		// opened and loaded.
		waitUntil(() -> window.getController().repository != null && window.getRepositoryTree().getRowCount() > 5);
		// Canonical files are compared, so a relative path or a path through a link to the same
		// file still matches.
		assertEquals(file.getCanonicalFile(), onEdt(() -> window.getController().repository.getFile().getCanonicalFile()));
		assertEquals(0, onEdt(() -> java.util.Arrays.stream(Window.getWindows()).filter(w -> w instanceof RepositoryChoiceDialog && w.isShowing()).count()).intValue());
	}
}
