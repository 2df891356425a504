/*
 * Shreds files through the File Shredder dialog of one main window started once. One test shows
 * that the data is overwritten on disk and the name removed. The other shows that a path that does
 * not exist is refused at once, and that declining the confirmation leaves the file untouched.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FileShredderTest extends Gui {

	private static MainWindow window;

	@BeforeAll
	static void startProgram() {
		window = start();
	}

	private static FileShredderDialog openShredder() {
		click(window.getJMenuBar(), "fileShredderMenuItem");
		return waitFor(FileShredderDialog.class);
	}

	@Test
	void shreddedFileIsGone() throws Exception {
		File file = HOME.resolve("secret.txt").toFile();
		byte[] content = new byte[40000];
		java.util.Arrays.fill(content, (byte) 'A');
		Files.write(file.toPath(), content);
		// a second name for the same data shows what the passes left on the disk
		File link = Files.createLink(HOME.resolve("secret-link"), file.toPath()).toFile();
		FileShredderDialog dialog = openShredder();
		type(dialog, "fileTextField", file.getPath());
		click(dialog, "shredButton");
		// Yes confirms the shred; the completion message that follows must name the file.
		answer("Yes");
		assertTrue(answer("OK").contains(file.getName()));
		assertFalse(file.exists());
		// The hard link still reaches the old data blocks, and it must read back 40 000 zero
		// bytes: the content was overwritten in place at full length, not merely unlinked.
		assertArrayEquals(new byte[40000], Files.readAllBytes(link.toPath()));
		click(dialog, "closeButton");
		waitUntil(() -> !dialog.isShowing());
	}

	@Test
	void missingFileIsRefusedAndNoKeepsTheFile() throws Exception {
		File file = HOME.resolve("keep.txt").toFile();
		byte[] content = "keep me".getBytes();
		Files.write(file.toPath(), content);
		FileShredderDialog dialog = openShredder();
		// A missing path is refused with a message naming it, before any confirmation question.
		type(dialog, "fileTextField", file.getPath() + ".missing");
		click(dialog, "shredButton");
		assertTrue(answer("OK").contains("keep.txt.missing"));
		type(dialog, "fileTextField", file.getPath());
		click(dialog, "shredButton");
		answer("No");
		// Answering No raises nothing more to wait for, so a fixed pause comes before the content
		// is compared.
		pause(500);
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
		click(dialog, "closeButton");
		waitUntil(() -> !dialog.isShowing());
	}
}
