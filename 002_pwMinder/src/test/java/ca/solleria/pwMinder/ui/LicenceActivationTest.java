package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.MainProgram;
import ca.solleria.pwMinder.resources.EnterActivationCodeDialogStrings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LicenceActivationTest extends Gui {

	/**
	 * Job 52 from the start-up prompt (job 3): a malformed code is refused on the spot, a
	 * well-formed one goes to the licence server, which cannot be reached; the trial stays.
	 */
	@Test
	@Order(1)
	void activationFromThePromptEndsInNoConnectionAndTheTrialStays() {
		MainProgram.main(new String[0]);
		click(waitFor(ActivationPromptDialog.class), "activateButton");
		ActivationCodeDialog dialog = waitFor(ActivationCodeDialog.class);
		type(dialog, "activationCodeTextField", "ABC-123");
		click(dialog, "continueButton");
		assertEquals(EnterActivationCodeDialogStrings.getString("INVALID_ACTIVATION_CODE_MSG"), answer("OK"));
		type(dialog, "activationCodeTextField", "PWMA-BCDE-FGHJ-KLMN");
		click(dialog, "continueButton");
		assertEquals(EnterActivationCodeDialogStrings.getString("NO_CONNECTION_MSG"), answer("OK"));
		click(dialog, "cancelButton");
		click(waitFor(RepositoryChoiceDialog.class), "cancelButton");
		MainWindow window = waitFor(MainWindow.class);
		assertEquals(ActivationStatus.TRIAL_PERIOD, onEdt(() -> window.activationStatus));
	}

	/**
	 * Job 51: Tools > Purchase Activation Code tries the store page (no browser here: the
	 * program's error), then asks for the code; closing it re-checks the licence, still a trial.
	 */
	@Test
	@Order(2)
	void purchaseTriesTheStoreThenAsksForTheCodeAndTheLicenceCheckStays() {
		MainWindow window = waitFor(MainWindow.class);
		click(window.getJMenuBar(), "purchaseActivationCodeMenuItem");
		String prefix = EnterActivationCodeDialogStrings.getString("ERROR_OPENING_PRODUCT_PAGE_MSG").replace("%s", "");
		String message = answer("OK");
		assertTrue(message.startsWith(prefix), message);
		ActivationCodeDialog dialog = waitFor(ActivationCodeDialog.class);
		type(dialog, "activationCodeTextField", "PWMZ-YXWV-UTSR-QPNM");
		click(dialog, "continueButton");
		assertEquals(EnterActivationCodeDialogStrings.getString("NO_CONNECTION_MSG"), answer("OK"));
		onEdt(() -> {
			dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});
		waitUntil(() -> !dialog.isShowing());
		assertEquals(ActivationStatus.TRIAL_PERIOD, onEdt(() -> window.activationStatus));
		assertTrue(onEdt(window::getTitle).contains(ca.solleria.pwMinder.resources.MainWindowStrings.getString("TITLE_UNREGISTERED")));
	}
}
