package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.crypto.AesRepositoryCodec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.io.File;
import java.nio.file.Files;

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
		assertTrue(answer("No").contains(target.getAbsolutePath()));
		assertEquals("keep me", Files.readString(target.toPath()));
		assertEquals(file, onEdt(() -> window.getController().repository.getFile()));
		assertEquals(Cursor.DEFAULT_CURSOR, onEdt(() -> window.getCursor().getType()));

		click(window.getJMenuBar(), "saveAsRepositoryMenuItem");
		chooseFile(target);
		answer("Yes");
		assertTrue(answer("OK").contains(target.getAbsolutePath()));
		assertEquals(target, onEdt(() -> window.getController().repository.getFile()));
		assertEquals("Shop", new AesRepositoryCodec().decode(target.getPath(), "Save#Pass42".toCharArray())
				.getRootElement().getChild("RECORDS").getChild("RECORD").getChildText("NAME"));
	}
}
