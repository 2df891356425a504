package ca.solleria.pwMinder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import ca.solleria.pwMinder.ui.ActivationPromptDialog;
import ca.solleria.pwMinder.ui.MainWindow;
import ca.solleria.pwMinder.ui.RepositoryChoiceDialog;

class StartupTest extends Gui {

	@Test
	void newUserSeesMainWindowThenTrialPromptThenWelcome() {
		MainProgram.main(new String[0]);
		MainWindow window = waitFor(MainWindow.class);
		assertTrue(onEdt(() -> window.getJMenuBar().getMenuCount() >= 4));
		ActivationPromptDialog prompt = waitFor(ActivationPromptDialog.class);
		assertTrue(find(prompt, "instructionsLabel", JLabel.class).getText().contains("trial"));
		click(prompt, "cancelButton");
		RepositoryChoiceDialog welcome = waitFor(RepositoryChoiceDialog.class);
		click(welcome, "cancelButton");
	}
}
