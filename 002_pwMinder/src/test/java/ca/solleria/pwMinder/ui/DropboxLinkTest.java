/*
 * Drives the Dropbox menu items of one main window, started once and shared by both tests, into
 * the integration dialog. Each test cancels that dialog and checks that no account link and no
 * repository result. Each test also waits for its dialog to close, so the other test finds the
 * window as it began.
 */
package ca.solleria.pwMinder.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.dropbox.DropboxHelper;

/**
 * A new user links Dropbox. The app key (appValues.properties) is not shipped, so the link ends
 * at the dialog's own error message.
 */
class DropboxLinkTest extends Gui {

	private static MainWindow window;

	@BeforeAll
	static void startProgram() {
		window = start();
	}

	@Test
	void linkingWithoutAppKeyEndsAtTheDialogsMessage() {
		click(window.getJMenuBar(), "dropboxIntegrationMenuItem");
		DropboxIntegrationDialog dialog = waitFor(DropboxIntegrationDialog.class);
		click(dialog, "getCodeButton");
		// Without an app key the attempt stops at an error box about the authorization URL, and
		// the code field must stay disabled afterwards.
		assertTrue(answer("OK").contains("Error getting Authorization URL"));
		assertFalse(onEdt(() -> find(dialog, "authorizationCodeTextField", JTextField.class).isEnabled()));
		click(dialog, "cancelButton");
		waitUntil(() -> !dialog.isShowing());
		assertFalse(DropboxHelper.isIntegrated());
	}

	@Test
	void openingFromDropboxFirstOffersToLink() {
		click(window.getJMenuBar(), "openDropboxRepositoryMenuItem");
		assertTrue(answer("Yes").contains("not linked to a Dropbox account"));
		DropboxIntegrationDialog dialog = waitFor(DropboxIntegrationDialog.class);
		click(dialog, "cancelButton");
		waitUntil(() -> !dialog.isShowing());
		// The fixed pause gives the open action time to finish after the dialog closes, so the
		// null repository and disabled refresh item are read after it and not before.
		pause(300);
		assertNull(onEdt(() -> window.getController().repository));
		assertFalse(onEdt(() -> window.getRefreshRepositoryMenuItem().isEnabled()));
	}
}
