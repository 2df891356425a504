package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.repository.AttemptPolicy;
import ca.solleria.pwMinder.resources.PasswordDialogStrings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class PasswordAttemptLimitTest extends Gui {

	/** The master password prompt counts the attempts and ends the program (exit status 1) past the set limit. */
	@Test
	void programEndsAfterTheSetNumberOfWrongPasswords() throws Exception {
		File file = repositoryFile("guarded.pwm", "Guard#Pass88", "Vault");
		AppPreferences.getInstance().setMaxPasswordAttempts(AttemptPolicy.fromValue(2));
		MainWindow window = start(file.getPath());
		AtomicInteger exitStatus = new AtomicInteger(-1);
		// Installed once the program is up, so the exit it catches is the one the prompt asks for.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus.set(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			enterPassword("Guess#One1");
			answer("OK");
			PasswordDialog second = waitFor(PasswordDialog.class);
			assertEquals(String.format(PasswordDialogStrings.getString("ATTEMPTS_COUNTER_LABEL"), 2, 2),
					find(second, "attemptsCounterLabel", JLabel.class).getText());
			enterPassword("Guess#Two2");
			answer("OK");
			waitUntil(() -> exitStatus.get() == 1);
		} finally {
			System.setSecurityManager(null);
		}
		assertNull(onEdt(() -> window.getController().repository));
	}
}
