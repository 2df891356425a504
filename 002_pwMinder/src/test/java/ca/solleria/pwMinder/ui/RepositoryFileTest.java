/*
 * Creates a repository through File > New, giving a name, a confirmed password and a path with no
 * extension. It checks that a .pwm file is written, that its raw text lacks a category name the
 * tree shows, that a lock file sits beside it, and that the tree is displayed.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;


class RepositoryFileTest extends Gui {

	@Test
	void newRepositoryIsWrittenEncryptedAndShownInTheTree() throws Exception {
		MainWindow window = start();
		click(window.getJMenuBar(), "newRepositoryMenuItem");
		RepositoryDialog dialog = waitFor(RepositoryDialog.class);
		type(dialog, "nameTextField", "Home");
		type(dialog, "passwordPasswordField", "Secret#2024pw");
		type(dialog, "passwordConfirmPasswordField", "Secret#2024pw");
		// The path has no extension; the assertions below expect ".pwm" to be added and nothing
		// written at the bare path.
		type(dialog, "fileTextField", HOME.resolve("Home").toString());
		click(dialog, "okButton");
		answer("OK");
		// The pause gives the write time to finish before the file is read.
		pause(1000);
		File file = HOME.resolve("Home.pwm").toFile();
		assertTrue(file.isFile() && !HOME.resolve("Home").toFile().exists());
		// Files.readString decodes UTF-8 and throws on malformed bytes, so this also needs the
		// written file to be text.
		assertFalse(Files.readString(file.toPath()).contains("Web Site"));
		assertTrue(DesktopUtils.getLockFile(file).exists());
		waitUntil(() -> window.getMainSplitPane().isVisible() && window.getRepositoryTree().getRowCount() > 5);
	}
}
