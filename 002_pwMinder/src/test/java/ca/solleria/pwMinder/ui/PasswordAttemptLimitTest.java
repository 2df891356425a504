package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.repository.AttemptPolicy;
import ca.solleria.pwMinder.resources.PasswordDialogStrings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class PasswordAttemptLimitTest extends Gui {

	/** The master password prompt counts the attempts and ends the program (exit status 1) past the set limit. */
	@Test
	void programEndsAfterTheSetNumberOfWrongPasswords() throws Exception {
		File file = repositoryFile("guarded.pwm", "Guard#Pass88", "Vault");
		AppPreferences.getInstance().setMaxPasswordAttempts(AttemptPolicy.fromValue(2));
		MainWindow window = start(file.getPath());
		// Installed once the program is up, so the exit it catches is the one the prompt asks for.
		AtomicReference<Integer> exitStatus = catchExit();
		try {
			enterPassword("Guess#One1");
			answer("OK");
			PasswordDialog second = waitFor(PasswordDialog.class);
			assertEquals(String.format(PasswordDialogStrings.getString("ATTEMPTS_COUNTER_LABEL"), 2, 2),
					find(second, "attemptsCounterLabel", JLabel.class).getText());
			enterPassword("Guess#Two2");
			answer("OK");
			waitUntil(() -> Integer.valueOf(1).equals(exitStatus.get()));
		} finally {
			System.setSecurityManager(null);
		}
		assertNull(onEdt(() -> window.getController().repository));
	}
}
