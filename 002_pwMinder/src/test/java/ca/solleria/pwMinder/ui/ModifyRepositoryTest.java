/*
 * Changes a repository's name, description and master password through the modify dialog, then
 * checks the change in three places: the width of the tree's root row, the information dialog, and
 * a reopen from the recent-files menu with the new password. Waiting for isModified to turn false
 * makes the later checks run after the save. Reopening through mruFilesMenuItem1 expects this file
 * to be the first recent entry, since it was the last one opened.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class ModifyRepositoryTest extends Gui {

	@Test
	void newNameAndPasswordAreSavedAndShownInTheInformation() throws Exception {
		File file = repositoryFile("family.pwm", "Old#Pass42", "Shop");
		MainWindow window = open(file, "Old#Pass42");
		waitUntil(() -> window.getController().repository != null);

		click(window.getJMenuBar(), "modifyRepositoryMenuItem");
		RepositoryDialog dialog = waitFor(RepositoryDialog.class);
		type(dialog, "nameTextField", "Family");
		type(dialog, "descriptionTextArea", "Shared at home");
		type(dialog, "passwordPasswordField", "New#Pass42");
		type(dialog, "passwordConfirmPasswordField", "New#Pass42");
		click(dialog, "okButton");
		answer("OK");
		// Both conditions are needed: the dialog hiding alone does not show that the repository
		// has been written back.
		waitUntil(() -> !dialog.isShowing() && !window.getController().repository.isModified());
		// The root is laid out again for its new name, not left at the width of the old one.
		JTree tree = window.getRepositoryTree();
		// Compares the renderer's preferred width for the root (row 0, expanded, not selected)
		// with the laid-out bounds of row 0; a size cached from the old name would make the two
		// differ.
		assertEquals(onEdt(() -> tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getModel().getRoot(), false, true, false, 0, false).getPreferredSize().width),
				onEdt(() -> tree.getPathBounds(tree.getPathForRow(0)).width));

		click(window.getJMenuBar(), "repositoryInfoMenuItem");
		RepositoryInfoDialog info = waitFor(RepositoryInfoDialog.class);
		assertEquals("Family", onEdt(() -> find(info, "nameValueTextField", JTextComponent.class).getText()));
		assertEquals("family.pwm", onEdt(() -> find(info, "filenameValueTextField", JTextComponent.class).getText()));
		click(info, "okButton");

		click(window.getJMenuBar(), "closeRepositoryMenuItem");
		waitUntil(() -> window.getController().repository == null);
		click(window.getJMenuBar(), "mruFilesMenuItem1");
		assertTrue(waitFor(PasswordDialog.class).getTitle().contains("Family"));
		enterPassword("New#Pass42");
		waitUntil(() -> window.getController().repository != null);
		// The description is read from the repository reopened with the new password, so it must
		// have been saved along with that password.
		assertEquals("Shared at home", onEdt(() -> window.getController().repository.getDescription()));
	}
}
