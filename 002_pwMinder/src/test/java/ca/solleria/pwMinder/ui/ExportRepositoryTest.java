/*
 * Exports one repository, opened once with the records Mail and Bank, through the Export dialog as
 * HTML in four layouts, as XML and as CSV, and checks the text of each file written. export types
 * a target path, presses Export, declines to open the result and reads the file back. setChecked
 * brings a checkbox to a wanted state. Options carry over inside one dialog, so in the second test
 * each export starts from the settings the previous one left.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 44: export the repository as HTML (four layouts), XML and CSV. */
class ExportRepositoryTest extends Gui {

	private static MainWindow window;

	@BeforeAll
	static void openRepository() throws Exception {
		window = open(repositoryFile("export.pwm", "Exp#ort2024", "Mail", "Bank"), "Exp#ort2024");
		// More than five rows means the tree already shows the categories and both records before
		// any export starts.
		waitUntil(() -> window.getRepositoryTree().getRowCount() > 5);
	}

	/**
	 * A click toggles the box, so it is clicked only when its state differs; an unconditional
	 * click would invert a setting that was already right. The pause lets the dialog react before
	 * the next step.
	 */
	private static void setChecked(ExportDialog dialog, String name, boolean checked) {
		if (onEdt(() -> find(dialog, name, JCheckBox.class).isSelected()) != checked) {
			click(dialog, name);
			pause(200);
		}
	}

	/** Exports to a new file with the options shown, declines to open it and returns its text. */
	private static String export(ExportDialog dialog, String fileName) throws Exception {
		File file = HOME.resolve(fileName).toFile();
		type(dialog, "fileTextField", file.getPath());
		click(dialog, "exportButton");
		// The completion question must name the written path; answering No declines to open the
		// file, and the file is then read as UTF-8.
		assertTrue(answer("No").contains(file.getPath()));
		return Files.readString(file.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	void htmlExportListsCategoriesAndRecords() throws Exception {
		click(window.getJMenuBar(), "exportMenuItem");
		ExportDialog dialog = waitFor(ExportDialog.class);
		String html = export(dialog, "export.html");
		assertTrue(html.contains("<h2>Web Site</h2>") && html.contains("<h2>Misc</h2>"), html);
		// By default a password shows as a run of asterisks, so the Bank row holds its login and
		// the mask, and the plain value pw-Bank must appear nowhere.
		assertTrue(html.contains("<td>Bank</td><td>login-Bank</td><td>**********</td>"), html);
		assertFalse(html.contains("pw-Bank"));
		click(dialog, "cancelButton");
		waitUntil(() -> !dialog.isShowing());
	}

	@Test
	void eachLayoutAndFormat() throws Exception {
		click(window, "exportIconButton");
		ExportDialog dialog = waitFor(ExportDialog.class);
		// Expanded and grouped: categories become h2 headings, and each record gets its own table
		// whose header cell spans two columns.
		setChecked(dialog, "expandedHtmlCheckBox", true);
		String groupedExpanded = export(dialog, "grouped-expanded.html");
		assertTrue(groupedExpanded.contains("<h2>Web Site</h2>") && groupedExpanded.contains("<th colspan=\"2\">Mail</th>")
				&& groupedExpanded.contains("<th>Account Number</th>"), groupedExpanded);
		setChecked(dialog, "groupCheckBox", false);
		String ungroupedExpanded = export(dialog, "ungrouped-expanded.html");
		// With grouping off there are no headings, and the category becomes a row inside each
		// record's table.
		assertFalse(ungroupedExpanded.contains("<h2>"));
		assertTrue(ungroupedExpanded.contains("<th>Category</th><td>Web Site</td>") && ungroupedExpanded.contains("<th colspan=\"2\">Bank</th>"), ungroupedExpanded);
		setChecked(dialog, "expandedHtmlCheckBox", false);
		String ungroupedCompact = export(dialog, "ungrouped-compact.html");
		// Compact and ungrouped: each record is one row that begins with category, name and login.
		assertTrue(ungroupedCompact.contains("<td>Web Site</td><td>Mail</td><td>login-Mail</td>"), ungroupedCompact);

		// XML with the passwords in plain text, after a confirmation
		click(dialog, "xmlRadioButton");
		setChecked(dialog, "groupCheckBox", true);
		setChecked(dialog, "plainTextCheckBox", true);
		File xmlFile = HOME.resolve("export.xml").toFile();
		type(dialog, "fileTextField", xmlFile.getPath());
		click(dialog, "exportButton");
		// The first answer confirms writing passwords in plain text and the second declines to
		// open the file; they must come in this order.
		answer("Yes");
		answer("No");
		Document xml = new SAXBuilder().build(xmlFile);
		// Walks CATEGORIES to the category named Web Site, then RECORDS to the record named Mail,
		// and reads its PASSWORD, which holds the plain value because plain text was checked.
		assertEquals("pw-Mail", xml.getRootElement().getChild("CATEGORIES").getChildren("CATEGORY").stream()
				.filter(c -> c.getChildText("NAME").equals("Web Site")).findFirst().get()
				.getChild("RECORDS").getChildren("RECORD").stream().filter(r -> r.getChildText("NAME").equals("Mail"))
				.findFirst().get().getChildText("PASSWORD"));

		// CSV: tab-delimited, a header and one line of 13 columns per record
		click(dialog, "csvRadioButton");
		setChecked(dialog, "groupCheckBox", false);
		setChecked(dialog, "plainTextCheckBox", false);
		List<String> lines = export(dialog, "export.csv").lines().toList();
		assertTrue(lines.contains("Name\tCategory\tCategory Description\tDescription\tLogin\tPassword\tAccount Number\tURL\t"
				+ "Email\tNotes\tSecurity Question\tSecurity Question Answer\tExpiry"), lines.toString());
		String bank = lines.stream().filter(l -> l.startsWith("Bank\t")).findFirst().get();
		// A split limit of -1 keeps trailing empty fields, so a record whose last columns are
		// blank still counts 13 fields, matching the header.
		assertEquals(13, bank.split("\t", -1).length);
		// After the category description comes an empty description (two tabs in a row), then the
		// login and a masked password, since plain text was unchecked.
		assertTrue(bank.startsWith("Bank\tWeb Site\tPasswords used to log in to web sites.\t\tlogin-Bank\t**********\t"), bank);
		click(dialog, "cancelButton");
		waitUntil(() -> !dialog.isShowing());
	}
}
