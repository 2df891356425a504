/*
 * Exercises the password generator dialog against one repository opened before all tests and
 * shared through window. Tests open the generator either from the menu through openGenerator or
 * from the add-record dialog's generate button. The second route checks that OK copies the
 * password into the record and that closing the window leaves the typed password untouched. Every
 * test cancels what it opened and waits for it to hide, so that the next starts with no dialog
 * showing. Length validation and the numeric mode are covered too.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PasswordGeneratorTest extends Gui {

	private static MainWindow window;

	@BeforeAll
	static void openRepository() throws Exception {
		window = open(repositoryFile("generator.pwm", "Gen#erator24"), "Gen#erator24");
		waitUntil(() -> window.getRepositoryTree().getRowCount() > 5);
	}

	private static PasswordGeneratorDialog openGenerator() {
		click(window.getJMenuBar(), "passwordGeneratorMenuItem");
		return waitFor(PasswordGeneratorDialog.class);
	}

	@Test
	void generatesARecommendedPasswordAndCopiesIt() throws Exception {
		PasswordGeneratorDialog dialog = openGenerator();
		JTextField password = find(dialog, "passwordTextField", JTextField.class);
		click(dialog, "generateButton");
		// The default length is 10, so a text of 10 characters means generation has finished.
		waitUntil(() -> password.getText().length() == 10);
		String text = onEdt(password::getText);
		// one of each: upper case, lower case, digit, and exactly one special character
		assertTrue(text.matches("(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])[A-Za-z0-9]*_[A-Za-z0-9]*"), text);
		click(dialog, "copyButton");
		// The clipboard is read only after a short pause, giving the copy time to complete before
		// getData.
		pause(300);
		assertEquals(text, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		click(dialog, "cancelButton");
		waitUntil(() -> !dialog.isShowing());
	}

	@Test
	void okCopiesThePasswordIntoTheRecordBeingAdded() {
		click(window.getJMenuBar(), "addRecordMenuItem");
		AddModifyRecordDialog record = waitFor(AddModifyRecordDialog.class);
		click(record, "generateButton");
		PasswordGeneratorDialog dialog = waitFor(PasswordGeneratorDialog.class);
		click(dialog, "generateButton");
		JTextField password = find(dialog, "passwordTextField", JTextField.class);
		waitUntil(() -> password.getText().length() == 10);
		String generated = onEdt(password::getText);
		click(dialog, "okButton");
		waitUntil(() -> !dialog.isShowing());
		assertEquals(generated, onEdt(() -> find(record, "passwordTextField", JTextField.class).getText()));
		click(record, "cancelButton");
		waitUntil(() -> !record.isShowing());
	}

	@Test
	void closingTheGeneratorWindowLeavesTheRecordPasswordAsTyped() {
		click(window.getJMenuBar(), "addRecordMenuItem");
		AddModifyRecordDialog record = waitFor(AddModifyRecordDialog.class);
		type(record, "passwordTextField", "Keep#Me1");
		click(record, "generateButton");
		PasswordGeneratorDialog dialog = waitFor(PasswordGeneratorDialog.class);
		onEdt(() -> {
			// A WINDOW_CLOSING event stands for the title-bar close rather than the cancel button,
			// and it is dispatched on the event thread.
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		waitUntil(() -> !dialog.isShowing());
		assertEquals("Keep#Me1", onEdt(() -> find(record, "passwordTextField", JTextField.class).getText()));
		click(record, "cancelButton");
		waitUntil(() -> !record.isShowing());
	}

	@Test
	void lengthAndCharacterRulesAreEnforced() {
		PasswordGeneratorDialog dialog = openGenerator();
		JTextField password = find(dialog, "passwordTextField", JTextField.class);
		// not a number
		type(dialog, "numCharTextField", "x");
		click(dialog, "generateButton");
		answer("OK");
		// The non-numeric length is rejected with a message, and no password is produced.
		assertEquals("", onEdt(password::getText));
		// too short for one upper, one lower, one digit and the special character: warned after the tips
		type(dialog, "numCharTextField", "3");
		click(dialog, "generateButton");
		// Three characters cannot hold the four required kinds: the first prompt is answered Yes
		// and the warning that follows OK, after which the field stays empty and copy stays
		// disabled.
		answer("Yes");
		answer("OK");
		assertEquals("", onEdt(password::getText));
		assertFalse(onEdt(() -> find(dialog, "copyButton", JButton.class).isEnabled()));
		// numbers only, without a special character
		click(dialog, "numericRadioButton");
		type(dialog, "numCharTextField", "12");
		// With the special-character inclusions cleared, the numeric mode is expected to give
		// exactly 12 digits.
		type(dialog, "specialCharInclusionsTextField", "");
		click(dialog, "generateButton");
		answer("Yes");
		waitUntil(() -> password.getText().matches("[0-9]{12}"));
		click(dialog, "cancelButton");
		waitUntil(() -> !dialog.isShowing());
	}
}
