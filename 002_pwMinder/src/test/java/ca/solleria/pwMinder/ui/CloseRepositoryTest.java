/*
 * Opens a saved repository and marks an unsaved description change, then closes it twice through
 * the File menu: Cancel keeps it open, Yes saves and closes. The file is then decoded with
 * AesRepositoryCodec to show the description reached disk.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.crypto.AesRepositoryCodec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;

import org.junit.jupiter.api.Test;

class CloseRepositoryTest extends Gui {

	@Test
	void closeWithUnsavedChangesCanBeCancelledOrSaves() throws Exception {
		File file = repositoryFile("close.pwm", "Close#Pass42", "Shop");
		MainWindow window = open(file, "Close#Pass42");
		// Changes can only be made once the controller holds the loaded repository.
		waitUntil(() -> window.getController().repository != null);
		onEdt(() -> {
			window.getController().repository.setDescription("Not yet saved");
			window.getController().repository.updateNameAndDescription();
			// Flagged as modified so that closing asks about unsaved changes.
			window.getController().repository.setModified(true);
			return null;
		});

		click(window.getJMenuBar(), "closeRepositoryMenuItem");
		answer("Cancel");
		assertNotNull(onEdt(() -> window.getController().repository));

		click(window.getJMenuBar(), "closeRepositoryMenuItem");
		answer("Yes");
		waitUntil(() -> window.getController().repository == null);
		// After the close the split pane is hidden and the close menu item is disabled.
		assertFalse(onEdt(() -> window.getMainSplitPane().isVisible() || window.getCloseRepositoryMenuItem().isEnabled()));
		assertEquals("Not yet saved", new AesRepositoryCodec().decode(file.getPath(), "Close#Pass42".toCharArray())
				.getRootElement().getAttributeValue("description"));
	}
}
