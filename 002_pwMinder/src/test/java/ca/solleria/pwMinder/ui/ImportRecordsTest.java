/*
 * Imports tab-delimited files through the Import dialog into one repository that is opened once
 * and already holds a record named Existing. file writes test lines joined by CRLF, with an
 * optional byte-order mark, in a given charset. importFile picks a file with Browse, imports it
 * and returns only the console text added by that import. Each test then checks the console counts
 * and the records stored in the repository.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 43: import records from a tab-delimited .txt or .csv file, with the importer's rules. */
class ImportRecordsTest extends Gui {

	/**
	 * The thirteen tab-separated column names are the same header the CSV export writes.
	 */
	private static final String HEADER = "Name\tCategory\tCategory Description\tDescription\tLogin\tPassword\t"
			+ "Account Number\tURL\tEmail\tNotes\tSecurity Question\tSecurity Question Answer\tExpiry";
	private static MainWindow window;

	@BeforeAll
	static void openRepository() throws Exception {
		window = open(repositoryFile("import.pwm", "Imp#ort2024", "Existing"), "Imp#ort2024");
		waitUntil(() -> window.getRepositoryTree().getRowCount() > 5);
	}

	private static Repository repository() {
		return onEdt(() -> window.getController().repository);
	}

	private static File file(String name, Charset charset, String bom, String... lines) throws Exception {
		return Files.write(HOME.resolve(name), (bom + String.join("\r\n", lines)).getBytes(charset)).toFile();
	}

	/** Imports one file chosen with Browse in the open Import dialog; returns the console text it added. */
	private static String importFile(ImportDialog dialog, File file) {
		JTextArea console = find(dialog, "consoleTextArea", JTextArea.class);
		// The console accumulates across imports in one dialog, so its length is noted first and
		// only the text after it is returned.
		int before = onEdt(() -> console.getText().length());
		click(dialog, "browseButton");
		chooseFile(file);
		click(dialog, "importButton");
		assertEquals("The import is complete. See the import results for details.", answer("OK"));
		return onEdt(() -> console.getText().substring(before));
	}

	private static ImportDialog openImport() {
		click(window.getJMenuBar(), "importMenuItem");
		return waitFor(ImportDialog.class);
	}

	@Test
	void tabDelimitedTextFileIsImported() throws Exception {
		// Shop has a URL without a scheme, an email and an expiry; Library has only a login, a
		// password and "No Expiry".
		File text = file("records.txt", StandardCharsets.UTF_8, "", HEADER,
				"Shop\tWeb Site\t\tOnline shop\tbuyer\tSh0p#pw\t\tshop.example.com\tbuyer@example.online\t\t\t\t2031-05-06",
				"Library\tWeb Site\t\t\treader\tB00ks#pw\t\t\t\t\t\t\tNo Expiry");
		ImportDialog dialog = openImport();
		String console = importFile(dialog, text);
		assertTrue(console.contains("Records imported: 2"), console);
		PasswordRecord shop = repository().getRecord("Shop");
		assertEquals("Sh0p#pw", shop.getPassword());
		assertEquals("http://shop.example.com", shop.getUrl());
		assertEquals("buyer@example.online", shop.getEmail());
		assertNotNull(shop.getExpiry());
		// "No Expiry" leaves the expiry unset.
		assertNull(repository().getRecord("Library").getExpiry());
		// the tree is rebuilt with the new records, and the repository waits to be saved
		PasswordRecord library = new PasswordRecord();
		library.setName("Library");
		// A record holding only the name is enough to look up its tree path; a non-null path shows
		// the tree was rebuilt with it.
		assertNotNull(onEdt(() -> window.getRepositoryTree().getRecordPath(library, true)));
		assertTrue(repository().isModified());
		click(dialog, "closeButton");
		waitUntil(() -> !dialog.isShowing());
	}

	@Test
	void csvWithByteOrderMarksAndBadLines() throws Exception {
		// Counts traced: 7 lines are read, the header plus six. The header, the three-column line
		// and the blank line are ignored. Arcade, NoPassword, Existing and Café are attempted.
		// Arcade (bad email, a warning) and Café are imported; NoPassword (blank password) and
		// Existing (duplicate name) fail.
		File csv = file("records.csv", StandardCharsets.UTF_8, "\uFEFF", HEADER,
				"Arcade\tGames\tThings to play\t\tplayer\tG@mes1\t\t\tnot-an-email\t\t\t\t",
				"NoPassword\tGames\t\t\tplayer\t\t\t\t\t\t\t\t",
				"too\tfew\tcolumns",
				"Existing\tWeb Site\t\t\tx\ty\t\t\t\t\t\t\t",
				"",
				"Caf\u00e9\t\t\t\t\tCr\u00e8me1\t\t\t\t\t\t\t");
		ImportDialog dialog = openImport();
		String console = importFile(dialog, csv);
		for (String count : new String[] { "Lines read: 7", "Lines ignored: 3", "Records attempted: 4",
				"Records imported: 2", "Records imported with warnings: 1", "Records failed: 2" }) {
			assertTrue(console.contains(count), count + " in\n" + console);
		}
		assertTrue(console.contains("WARNING - The email address is not valid"), console);
		assertTrue(console.contains("ERROR - The password is blank."), console);
		assertTrue(console.contains("ERROR - A record with this name already exists."), console);
		Repository repository = repository();
		assertEquals("Things to play", repository.getCategory("Games").getDescription());
		// The invalid email is dropped rather than stored.
		assertEquals("", repository.getRecord("Arcade").getEmail());
		// A blank category places the record in Misc.
		assertEquals("Misc", repository.getRecord("Caf\u00e9").getCategoryName());
		assertNull(repository.getRecord("NoPassword"));
		// The header line is never imported as a record named Name.
		assertNull(repository.getRecord("Name"));

		// UTF-16 text with its byte-order mark, read whatever encoding is selected
		File wide = file("wide.txt", StandardCharsets.UTF_16LE, "\uFEFF", HEADER,
				"Wide\tWeb Site\t\t\t\u00fcser\tW1de#pw\t\t\t\t\t\t\t");
		// The UTF-16 mark decides how the file is read, whatever encoding is selected in the
		// dialog.
		assertTrue(importFile(dialog, wide).contains("Records imported: 1"));
		assertEquals("\u00fcser", repository().getRecord("Wide").getLogin());

		// only .txt and .csv files are taken
		File other = Files.writeString(HOME.resolve("records.dat"), HEADER).toFile();
		click(dialog, "browseButton");
		chooseFile(other);
		click(dialog, "importButton");
		// A .dat file is refused with a message asking for .txt or .csv.
		assertEquals("Please choose a text file (.txt or .csv).", answer("OK"));
		click(dialog, "closeButton");
		waitUntil(() -> !dialog.isShowing());
	}
}
