/*
 * Stores a trial end date one day in the past, then starts the program with a repository path. It
 * checks the prompt's expired title, that no password dialog appears for the named file, and the
 * window title's expired suffix. It also checks that the repository, Dropbox and file-tool items
 * and buttons are disabled while options, the password generator, purchase and activation stay
 * enabled. storeTrialExpiry is also used by TrialExpiryDateTest to set other end dates.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.MainProgram;
import ca.solleria.pwMinder.license.ExpiryChecker;
import ca.solleria.pwMinder.resources.MainWindowStrings;
import ca.solleria.pwMinder.resources.PurchaseActivatePromptDialogStrings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;

import javax.swing.AbstractButton;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

class TrialExpiredTest extends Gui {

	/** After the trial the prompt says so, nothing is opened, and creating, opening and the file tools are disabled. */
	@Test
	void expiredTrialOpensNothingAndDisablesRepositoriesAndFileTools() throws Exception {
		File file = repositoryFile("kept.pwm", "Kept#Safe31", "Bank");
		storeTrialExpiry(DateUtils.addDays(new Date(), -1));
		// A file is named on the command line, so the missing password dialog shows that the
		// expired trial stops it from being opened.
		MainProgram.main(new String[] {file.getPath()});
		ActivationPromptDialog prompt = waitFor(ActivationPromptDialog.class);
		assertEquals(PurchaseActivatePromptDialogStrings.getString("DIALOG_TITLE_TRIAL_EXPIRED"), prompt.getTitle());
		click(prompt, "cancelButton");
		MainWindow window = waitFor(MainWindow.class);
		// The pause gives a password dialog time to appear before checking that none did.
		pause(1000);
		assertTrue(onEdt(window::getTitle).endsWith("(" + MainWindowStrings.getString("TITLE_EXPIRED") + ")"));
		assertFalse(onEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof PasswordDialog && w.isShowing())));
		for (String name : new String[] {"welcomeScreenMenuItem", "newRepositoryMenuItem", "openRepositoryMenuItem",
				"openDropboxRepositoryMenuItem", "recentRepositoriesMenuItem", "messageDigestMenuItem", "encryptionMenuItem",
				"fileShredderMenuItem", "dropboxIntegrationMenuItem", "clearDropboxCacheMenuItem"}) {
			// The item's name is passed as the failure message, so a failing assertion shows which
			// control is still enabled.
			assertFalse(onEdt(() -> find(window.getJMenuBar(), name, AbstractButton.class).isEnabled()), name);
		}
		for (String name : new String[] {"newRepositoryIconButton", "openRepositoryIconButton", "openDropboxRepositoryIconButton"}) {
			assertFalse(onEdt(() -> find(window.getContentPane(), name, AbstractButton.class).isEnabled()), name);
		}
		// These stay usable after the trial, including the items for buying and entering an
		// activation code.
		for (String name : new String[] {"optionsMenuItem", "passwordGeneratorMenuItem", "purchaseActivationCodeMenuItem", "activateSoftwareMenuItem"}) {
			assertTrue(onEdt(() -> find(window.getJMenuBar(), name, AbstractButton.class).isEnabled()), name);
		}
	}

	/** Writes the trial end date the way the program keeps it. */
	static void storeTrialExpiry(Date date) throws Exception {
		// The method is looked up as declared, made accessible and invoked with a null receiver,
		// so it must be static and take one Date; otherwise the lookup or the invoke throws.
		Method store = ExpiryChecker.class.getDeclaredMethod("storeExpiryDate", Date.class);
		store.setAccessible(true);
		store.invoke(null, date);
	}
}
