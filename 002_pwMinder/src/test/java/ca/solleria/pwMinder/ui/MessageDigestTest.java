/*
 * Drives the message digest dialog from the main window's menu, once for typed text and once for a
 * file, in one program started before all tests and shared through the static window field. Each
 * test opens the dialog afresh with openDigest, fills named components and presses calculate. It
 * then waits until the result field holds the expected hex, cancels, and waits for the dialog to
 * hide so that the next test starts with none showing. The file test also covers a missing file,
 * upper-case colon-separated output and the compare button.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MessageDigestTest extends Gui {

	private static MainWindow window;

	@BeforeAll
	static void startProgram() {
		window = start();
	}

	private static MessageDigestDialog openDigest() {
		click(window.getJMenuBar(), "messageDigestMenuItem");
		return waitFor(MessageDigestDialog.class);
	}

	@Test
	void md5OfTypedText() {
		MessageDigestDialog dialog = openDigest();
		type(dialog, "stringTextArea", "abc");
		click(dialog, "calculateButton");
		JTextField result = find(dialog, "resultTextField", JTextField.class);
		// The expected text is the MD5 of "abc" in lower-case hex with no separators, as a freshly
		// opened dialog gives it; waitUntil is used because the result may be filled in after the
		// click returns.
		waitUntil(() -> result.getText().equals("900150983cd24fb0d6963f7d28e17f72"));
		click(dialog, "cancelButton");
		waitUntil(() -> !dialog.isShowing());
	}

	@SuppressWarnings("unchecked")
	@Test
	void fileDigestWithFormattingAndComparison() throws Exception {
		File file = HOME.resolve("digest-input.txt").toFile();
		Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
		MessageDigestDialog dialog = openDigest();
		// The combo box is changed through onEdt because Swing components are meant to be touched
		// only from the event thread.
		onEdt(() -> {
			((JComboBox<String>) find(dialog, "messageDigestComboBox", JComboBox.class)).setSelectedItem("SHA-256");
			return null;
		});
		click(dialog, "fileRadioButton");
		click(dialog, "useCapitalLettersCheckBox");
		click(dialog, "separateHexCharactersCheckBox");
		// a file that is not there is refused
		type(dialog, "fileTextField", file.getPath() + ".missing");
		click(dialog, "calculateButton");
		assertEquals("Please select a valid file.", answer("OK"));
		type(dialog, "fileTextField", file.getPath());
		click(dialog, "calculateButton");
		JTextField result = find(dialog, "resultTextField", JTextField.class);
		// The SHA-256 of "abc" in upper case with a colon between byte pairs, matching the two
		// check boxes clicked above.
		String sha256 = "BA:78:16:BF:8F:01:CF:EA:41:41:40:DE:5D:AE:22:23:B0:03:61:A3:96:17:7A:9C:B4:10:FF:61:F2:00:15:AD";
		waitUntil(() -> result.getText().equals(sha256));
		// compared without regard to case
		type(dialog, "compareToTextField", sha256.toLowerCase());
		click(dialog, "compareButton");
		assertEquals("The message digests match.", answer("OK"));
		type(dialog, "compareToTextField", "00");
		click(dialog, "compareButton");
		assertTrue(answer("OK").contains("do not match"));
		click(dialog, "cancelButton");
		waitUntil(() -> !dialog.isShowing());
	}
}
