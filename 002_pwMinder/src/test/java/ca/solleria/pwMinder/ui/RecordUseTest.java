/*
 * Creates a repository holding one record with a login, password, web address and mail address,
 * saves it, opens it and opens the record's tab through the window's controller. All five tests
 * then work on that one shared panel. They check the information dialog, the password shown and
 * copied, the clipboard clearing itself after the delay set in the preferences, the menu's
 * clear-now item, and the messages shown when the address fields are clicked. The system clipboard
 * is shared across tests, so clearTheClipboardNow waits out any clear timer another test started.
 */
package ca.solleria.pwMinder.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.io.File;
import java.time.Year;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.resources.RecordDetailPanelStrings;

/** Jobs 28 to 32: a record's information, its password shown and copied, the clipboard cleared, its links. */
class RecordUseTest extends Gui {

	private static MainWindow window;
	private static RecordDetailPanel panel;

	@BeforeAll
	static void openRecordTab() throws Exception {
		// Two seconds instead of the shortest choice in Options (10 s), to keep the test short.
		Preferences.userRoot().node("ca/solleria/pwminder/3.0").putInt("clear_clipboard_delay", 2);
		File file = HOME.resolve("use.pwm").toFile();
		// The repository is built in memory rather than with repositoryFile, so the record can be
		// given a login, URL and email; setFile must come before save so it knows where to write.
		Repository repository = new Repository("Test", "Using a record", "Use#Pass1".toCharArray(), Repository.StorageType.LOCAL);
		repository.setFile(file);
		PasswordRecord record = new PasswordRecord();
		record.setName("Bank");
		record.setCategoryName("Web Site");
		record.setLogin("carol");
		record.setPassword("S3cret!pw");
		record.setUrl("http://bank.invalid/");
		record.setEmail("me@bank.invalid");
		repository.addRecord(record);
		repository.save("Use#Pass1".toCharArray());
		window = open(file, "Use#Pass1");
		onEdt(() -> {
			// Opens the tab directly through the controller instead of clicking the tree; the
			// panel is then read from the selected tab.
			window.getController().openRecordTab(window.getController().repository.getRecord("Bank"));
			return null;
		});
		panel = waitForPanel();
	}

	@Test
	void recordInformationShowsItsDates() {
		click(panel, "recordInfoToolbarButton");
		RecordInfoDialog dialog = waitFor(RecordInfoDialog.class);
		// The fields are read in component order: name, category, then two date fields, and the
		// checks below rely on that order.
		List<String> texts = onEdt(() -> all(dialog, JTextField.class).stream().map(JTextField::getText).toList());
		assertEquals(List.of("Bank", "Web Site"), texts.subList(0, 2));
		String year = Year.now().toString();
		// The record was created and saved during this run, so both dates carry the current year.
		assertTrue(texts.get(2).contains(year) && texts.get(3).contains(year), texts.toString());
		click(dialog, "okButton");
		waitUntil(() -> !dialog.isShowing());
	}

	@Test
	void displayThePasswordAndCopyIt() throws Exception {
		// Without this, a password left on the clipboard by another test could satisfy the wait
		// below before copyButton is clicked.
		clearClipboard();
		click(panel, "displayPasswordButton");
		PasswordDisplayDialog dialog = waitFor(PasswordDisplayDialog.class);
		assertEquals("S3cret!pw", onEdt(() -> find(dialog, "passwordTextField", JTextField.class).getText()));
		click(dialog, "copyButton");
		waitUntil(() -> "S3cret!pw".equals(clipboardText()));
		click(dialog, "closeButton");
		waitUntil(() -> !dialog.isShowing());
	}

	@Test
	void copyLoginAndPasswordThenTheClipboardClearsItself() {
		click(panel, "copyLoginButton");
		waitUntil(() -> "carol".equals(clipboardText()));
		click(panel, "copyPasswordButton");
		waitUntil(() -> "S3cret!pw".equals(clipboardText()));
		// The wait ends only when no string flavour is left at all: clipboardText returns null
		// then, whereas an empty string would return "" and never match.
		waitUntil(() -> clipboardText() == null);
	}

	@Test
	void clearTheClipboardNow() throws Exception {
		// 2500 ms is longer than the 2 s delay written to the preferences in openRecordTab.
		pause(2500); // lets a clear timer started by another test run out first
		onEdt(() -> {
			clipboard().setContents(new java.awt.datatransfer.StringSelection("secret"), null);
			return null;
		});
		click(window.getJMenuBar(), "clearClipboardMenuItem");
		// answer closes the message box with its OK button, and its result is compared with the
		// message text.
		assertEquals("The clipboard has been cleared.", answer("OK"));
		assertNull(onEdt(RecordUseTest::clipboardText));
	}

	@Test
	void openingTheWebOrMailAddressEndsInTheProgramsOwnMessage() throws Exception {
		clickField("urlTextField");
		// The expected text is read from the program's own resource strings, so the check follows
		// their wording.
		assertEquals(RecordDetailPanelStrings.getString("AUTO_OPEN_BROWSER_ERROR_MSG"), answer("OK"));
		clickField("emailTextField");
		assertEquals(RecordDetailPanelStrings.getString("AUTO_OPEN_EMAIL_ERROR_MSG"), answer("OK"));
	}

	/**
	 * The selected tab becomes a RecordDetailPanel only after openRecordTab has run, so the cast
	 * waits for that first.
	 */
	private static RecordDetailPanel waitForPanel() {
		waitUntil(() -> window.getRecordTabbedPane().getSelectedComponent() instanceof RecordDetailPanel);
		return onEdt(() -> (RecordDetailPanel) window.getRecordTabbedPane().getSelectedComponent());
	}

	/** Left-clicks a field of the record tab with the real mouse. */
	private static void clickField(String name) throws Exception {
		JComponent field = find(panel, name, JComponent.class);
		// The click lands 5 pixels from the left edge, halfway down; the height is read through
		// onEdt.
		clickAt(field, 5, onEdt(field::getHeight) / 2, InputEvent.BUTTON1_DOWN_MASK);
	}

	private static Clipboard clipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/** The text on the clipboard, or null when it holds none; call on the event thread. */
	private static String clipboardText() throws Exception {
		// The flavour is checked first because getData throws UnsupportedFlavorException when the
		// clipboard holds no text.
		return clipboard().isDataFlavorAvailable(DataFlavor.stringFlavor)
				? (String) clipboard().getData(DataFlavor.stringFlavor) : null;
	}

	private static void clearClipboard() {
		onEdt(() -> {
			// Sets an empty string, so clipboardText returns "" afterwards rather than null.
			clipboard().setContents(new java.awt.datatransfer.StringSelection(""), null);
			return null;
		});
	}
}
