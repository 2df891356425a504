/*
 * Opens a repository named on the command line after its created attribute has been stripped,
 * checking that it still loads with its name and both records. The file is decoded, changed and
 * re-encoded with the same password through the codec directly, before the program is started.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.crypto.AesRepositoryCodec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.jdom2.Document;

import org.junit.jupiter.api.Test;

class OpenRepositoryTest extends Gui {

	@Test
	void repositoryNamedOnTheCommandLineOpensWithItsPassword() throws Exception {
		File file = repositoryFile("work.pwm", "Open#Sesame9", "Mail", "Bank");
		// a file whose root has no created date opens too
		AesRepositoryCodec codec = new AesRepositoryCodec();
		Document document = codec.decode(file.getPath(), "Open#Sesame9".toCharArray());
		document.getRootElement().removeAttribute("created");
		codec.encode(document, file.getPath(), "Open#Sesame9".toCharArray());
		MainWindow window = open(file, "Open#Sesame9");
		waitUntil(() -> window.getRepositoryTree().getRowCount() > 5);
		assertEquals("Test", onEdt(() -> window.getController().repository.getName()));
		// Two records were written, Mail and Bank, so the sorted list must hold both.
		assertEquals(2, onEdt(() -> window.getController().repository.getSortedRecords(ca.solleria.pwMinder.repository.RecordComparators.DEFAULT).size()));
	}
}
