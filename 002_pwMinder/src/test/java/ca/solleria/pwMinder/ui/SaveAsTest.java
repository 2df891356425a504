/*
 * Opens a repository and uses Save As onto a file that already holds text. Declining the replace
 * question leaves that file, the open repository's path and the cursor as they were. Accepting
 * writes an encrypted copy that decodes with the same password. The repository then points at the
 * new file, and the lock moves with it. It ends by checking that the file chooser, shared with
 * File > Open, is titled for opening again.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.crypto.AesRepositoryCodec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class SaveAsTest extends Gui {

	@Test
	void saveAsAsksBeforeReplacingAnExistingFile() throws Exception {
		File file = repositoryFile("first.pwm", "Save#Pass42", "Shop");
		File target = HOME.resolve("copy.pwm").toFile();
		Files.writeString(target.toPath(), "keep me");
		MainWindow window = open(file, "Save#Pass42");
		waitUntil(() -> window.getController().repository != null);

		click(window.getJMenuBar(), "saveAsRepositoryMenuItem");
		chooseFile(target);
		// The replace question names the target's full path, and answering No must write nothing.
		assertTrue(answer("No").contains(target.getAbsolutePath()));
		assertEquals("keep me", Files.readString(target.toPath()));
		assertEquals(file, onEdt(() -> window.getController().repository.getFile()));
		// A declined save must not leave the window with a busy cursor.
		assertEquals(Cursor.DEFAULT_CURSOR, onEdt(() -> window.getCursor().getType()));

		click(window.getJMenuBar(), "saveAsRepositoryMenuItem");
		chooseFile(target);
		answer("Yes");
		// After Yes, a confirmation message naming the target is closed with OK.
		assertTrue(answer("OK").contains(target.getAbsolutePath()));
		assertEquals(target, onEdt(() -> window.getController().repository.getFile()));
		// Decoded with the same password, the first record under RECORDS must be the one record
		// "Shop".
		assertEquals("Shop", new AesRepositoryCodec().decode(target.getPath(), "Save#Pass42".toCharArray())
				.getRootElement().getChild("RECORDS").getChild("RECORD").getChildText("NAME"));
		// The old file's lock is gone and the target now has one.
		assertEquals(List.of(false, true), List.of(DesktopUtils.getLockFile(file).exists(), DesktopUtils.getLockFile(target).exists()));

		// File > Open shares the chooser, which is titled for opening again.
		click(window.getJMenuBar(), "closeRepositoryMenuItem");
		click(window.getJMenuBar(), "openRepositoryMenuItem");
		assertEquals(UIManager.getString("FileChooser.openDialogTitleText"), waitFor(JDialog.class).getTitle());
		// invokeLater queues the cancel on the event thread, so the open chooser is dismissed and
		// the test leaves no dialog up.
		SwingUtilities.invokeLater(window.getRepositoryFileChooser()::cancelSelection);
	}
}
