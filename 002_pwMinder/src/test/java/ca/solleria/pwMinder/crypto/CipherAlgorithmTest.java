/*
 * Checks CipherAlgorithm's file encryption with round trips in a JUnit temporary folder. Each
 * algorithm from all() encrypts a random file, with salt and without, and decrypts it back to
 * identical bytes. A decrypt with the wrong password must throw PasswordIncorrectException and
 * leave no output file.
 */
package ca.solleria.pwMinder.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CipherAlgorithmTest {

	/**
	 * JUnit fills this with a fresh temporary directory for each test method, so the files of one
	 * test never meet another's.
	 */
	@TempDir
	Path dir;

	/** Every cipher, with and without salt, on a file far past the 4 KB where Base64 decoding once broke. */
	@Test
	void largeFileRoundTripsWithEveryCipher() throws Exception {
		// Seed 7 gives the same 200 000 bytes on every run, so any failure repeats.
		byte[] plain = new byte[200_000];
		new Random(7).nextBytes(plain);
		File source = Files.write(dir.resolve("plain.bin"), plain).toFile();
		for (CipherAlgorithm algorithm : CipherAlgorithm.all()) {
			for (boolean salt : new boolean[] { true, false }) {
				// The cipher name and the salt flag in each file name keep the outputs of every
				// pass apart.
				File encrypted = dir.resolve(algorithm.getCipherName() + salt + ".pwmcrypt").toFile();
				File decrypted = dir.resolve(algorithm.getCipherName() + salt + ".out").toFile();
				algorithm.encryptFile(source, encrypted, "pass phrase".toCharArray(), true, salt);
				// decryptFile takes no salt flag, yet both salt cases must round-trip, so it
				// learns from the encrypted file whether salt was used.
				algorithm.decryptFile(encrypted, decrypted, "pass phrase".toCharArray());
				assertArrayEquals(plain, Files.readAllBytes(decrypted.toPath()), algorithm + " salt " + salt);
			}
		}
	}

	@Test
	void wrongPasswordIsRefusedBeforeAnythingIsWritten() throws Exception {
		File source = Files.writeString(dir.resolve("note.txt"), "meet at noon").toFile();
		File encrypted = dir.resolve("note.pwmcrypt").toFile();
		File decrypted = dir.resolve("note.out").toFile();
		CipherAlgorithm.AES123_CBC.encryptFile(source, encrypted, "right".toCharArray(), true, true);
		assertThrows(PasswordIncorrectException.class,
				() -> CipherAlgorithm.AES123_CBC.decryptFile(encrypted, decrypted, "wrong".toCharArray()));
		// The output must not exist after the refusal, so the password is checked before the
		// output file is created.
		assertFalse(decrypted.exists());
	}
}
