/*
 * Adds a record to an empty repository and checks after the save that neither its name nor its
 * password appears in the file's text. It then closes the repository, reopens it through the first
 * recent-files entry and reads the password back from the reopened repository.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class RecentRepositoryTest extends Gui {

	@Test
	void addedRecordIsSavedAndBackWhenReopenedFromTheRecentMenu() throws Exception {
		File file = repositoryFile("recent.pwm", "Recent#Pass42");
		MainWindow window = open(file, "Recent#Pass42");
		waitUntil(() -> window.getController().repository != null);

		click(window.getJMenuBar(), "addRecordMenuItem");
		AddModifyRecordDialog dialog = waitFor(AddModifyRecordDialog.class);
		type(dialog, "nameTextField", "Garden Club");
		type(dialog, "passwordTextField", "Tulip#Bulb77");
		click(dialog, "okButton");
		// The wait ends only once the dialog has closed and the change has been saved, so the file
		// read below holds the new record.
		waitUntil(() -> !window.getController().repository.isModified() && !dialog.isShowing());
		String onDisk = Files.readString(file.toPath());
		// The file is read as text, so finding either string would mean it was stored in the
		// clear.
		assertFalse(onDisk.contains("Garden Club") || onDisk.contains("Tulip#Bulb77"));

		click(window.getJMenuBar(), "closeRepositoryMenuItem");
		waitUntil(() -> window.getController().repository == null);
		click(window.getJMenuBar(), "mruFilesMenuItem1");
		enterPassword("Recent#Pass42");
		waitUntil(() -> window.getController().repository != null);
		assertEquals("Tulip#Bulb77", onEdt(() -> window.getController().repository.getRecord("Garden Club").getPassword()));
	}
}
