/*
 * Encrypts and decrypts files through the Encryption dialog of one main window that is started
 * once. Each test opens the dialog, works its encrypt tab and then its decrypt tab, and closes it.
 * Passwords are entered in separate prompts: the encryption prompt takes a password and its
 * confirmation, the decryption prompt takes one password. Results are read from the message boxes
 * that follow and from the files on disk. The cases cover a byte-exact round trip, a wrong
 * password, a confirmation that does not match, a prompt closed by its window, and decrypting with
 * another algorithm.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ca.solleria.pwMinder.crypto.CipherAlgorithm;

class FileEncryptionTest extends Gui {

	private static MainWindow window;

	@BeforeAll
	static void startProgram() {
		window = start();
	}

	private static EncryptionDialog openEncryption() {
		click(window.getJMenuBar(), "encryptionMenuItem");
		return waitFor(EncryptionDialog.class);
	}

	/** Types into the decryption password prompt the way a user does: its OK button follows key releases. */
	private static void enterDecryptionPassword(String password) {
		// The prompt is looked up again on each call because every press of Decrypt raises a new
		// one.
		DecryptionPasswordDialog prompt = waitFor(DecryptionPasswordDialog.class);
		JPasswordField field = find(prompt, "passwordPasswordField", JPasswordField.class);
		onEdt(() -> {
			field.setText(password);
			// setText alone produces no key event, so one key release is dispatched after it; the
			// OK button then reacts as if the user had typed the password.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
			return null;
		});
		click(prompt, "okButton");
	}

	@Test
	void fileIsEncryptedThenDecryptedWithItsPasswordOnly() throws Exception {
		// A fixed seed gives the same 50 000 bytes on every run, so a failed comparison can be
		// reproduced, and the size spans many cipher blocks.
		byte[] plain = new byte[50_000];
		new java.util.Random(3).nextBytes(plain);
		File source = Files.write(HOME.resolve("report.bin"), plain).toFile();
		File encrypted = HOME.resolve("report.bin.pwmcrypt").toFile();
		File decrypted = HOME.resolve("report-copy.bin").toFile();
		EncryptionDialog dialog = openEncryption();
		type(dialog, "encryptFromTextField", source.getPath());
		type(dialog, "encryptToTextField", encrypted.getPath());
		click(dialog, "encryptButton");
		EncryptionPasswordDialog prompt = waitFor(EncryptionPasswordDialog.class);
		type(prompt, "passwordPasswordField", "Tr1cky#pass");
		type(prompt, "confirmPasswordField", "Tr1cky#pass");
		click(prompt, "okButton");
		assertTrue(answer("OK").contains(encrypted.getPath()));
		// The output must be larger than the source, so a bare copy of the plain bytes would fail
		// here.
		assertTrue(encrypted.length() > plain.length);

		onEdt(() -> {
			// Index 1 selects the decrypt tab; its fields are filled only after the switch.
			find(dialog, "mainTabbedPane", JTabbedPane.class).setSelectedIndex(1);
			return null;
		});
		type(dialog, "decryptFromTextField", encrypted.getPath());
		type(dialog, "decryptToTextField", decrypted.getPath());
		click(dialog, "decryptButton");
		enterDecryptionPassword("not it");
		assertEquals("The password is incorrect.", answer("OK"));
		// A wrong password must leave no output file behind, so no partial plaintext is written.
		assertFalse(decrypted.exists());
		click(dialog, "decryptButton");
		enterDecryptionPassword("Tr1cky#pass");
		assertTrue(answer("OK").contains(decrypted.getPath()));
		assertArrayEquals(plain, Files.readAllBytes(decrypted.toPath()));
		// Encrypting and decrypting must both leave the original source file in place.
		assertTrue(source.exists());
		click(dialog, "closeButton");
		waitUntil(() -> !dialog.isShowing());
	}

	@SuppressWarnings("unchecked")
	@Test
	void mismatchedConfirmationClosedPromptAndWrongAlgorithm() throws Exception {
		File source = Files.writeString(HOME.resolve("memo.txt"), "memo").toFile();
		File encrypted = HOME.resolve("memo.pwmcrypt").toFile();
		EncryptionDialog dialog = openEncryption();
		type(dialog, "encryptFromTextField", source.getPath());
		type(dialog, "encryptToTextField", encrypted.getPath());
		// Triple DES is chosen for encryption, while the decrypt tab's selection is never changed,
		// so decrypting this file later must fail.
		onEdt(() -> {
			((JComboBox<CipherAlgorithm>) find(dialog, "encryptAlgorithmComboBox", JComboBox.class)).setSelectedItem(CipherAlgorithm.TRIPLE_DES_CBC);
			return null;
		});
		// single DES protects no new file, but files encrypted with it earlier still decrypt
		assertEquals(-1, onEdt(() -> ((DefaultComboBoxModel<CipherAlgorithm>) find(dialog, "encryptAlgorithmComboBox", JComboBox.class).getModel()).getIndexOf(CipherAlgorithm.DES_CBC)));
		// DES_CBC stays in the decrypt list even though it is absent from the encrypt list.
		assertTrue(onEdt(() -> ((DefaultComboBoxModel<CipherAlgorithm>) find(dialog, "decryptAlgorithmComboBox", JComboBox.class).getModel()).getIndexOf(CipherAlgorithm.DES_CBC)) >= 0);
		click(dialog, "encryptButton");
		EncryptionPasswordDialog prompt = waitFor(EncryptionPasswordDialog.class);
		type(prompt, "passwordPasswordField", "one");
		type(prompt, "confirmPasswordField", "two");
		click(prompt, "okButton");
		// The prompt stays open after the mismatch message, so only the confirmation is retyped
		// before OK is pressed again.
		assertEquals("The passwords do not match.", answer("OK"));
		type(prompt, "confirmPasswordField", "one");
		click(prompt, "okButton");
		// This closes the success message for memo.pwmcrypt, which the decrypt step below reads.
		answer("OK");
		// closing the next prompt's window cancels; the password given before is not used again
		File other = HOME.resolve("memo2.pwmcrypt").toFile();
		type(dialog, "encryptFromTextField", source.getPath());
		type(dialog, "encryptToTextField", other.getPath());
		click(dialog, "encryptButton");
		EncryptionPasswordDialog closed = waitFor(EncryptionPasswordDialog.class);
		onEdt(() -> {
			closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		// Closing the prompt raises no dialog to wait for, so the test waits a fixed time and then
		// checks that no file was written.
		pause(500);
		assertFalse(other.exists());
		// decrypting with another algorithm than the file was encrypted with
		onEdt(() -> {
			find(dialog, "mainTabbedPane", JTabbedPane.class).setSelectedIndex(1);
			return null;
		});
		File decrypted = HOME.resolve("memo-out.txt").toFile();
		type(dialog, "decryptFromTextField", encrypted.getPath());
		type(dialog, "decryptToTextField", decrypted.getPath());
		click(dialog, "decryptButton");
		enterDecryptionPassword("one");
		// Decrypting with the right password but the wrong algorithm must report a failure rather
		// than write output.
		assertTrue(answer("OK").startsWith("The file could not be decrypted."));
		click(dialog, "closeButton");
		waitUntil(() -> !dialog.isShowing());
	}
}
