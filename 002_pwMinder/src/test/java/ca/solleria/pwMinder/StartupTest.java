package ca.solleria.pwMinder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ca.solleria.pwMinder.resources.MainWindowStrings;
import ca.solleria.pwMinder.ui.ActivationPromptDialog;
import ca.solleria.pwMinder.ui.MainWindow;
import ca.solleria.pwMinder.ui.RepositoryChoiceDialog;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartupTest extends Gui {

	/** Jobs 1, 2, 3 and 6: the first start of a new user begins a 30-day trial, prompts, then welcomes. */
	@Test
	@Order(1)
	void newUserSeesMainWindowThenTrialPromptThenWelcome() throws Exception {
		MainProgram.main(new String[0]);
		MainWindow window = waitFor(MainWindow.class);
		assertTrue(onEdt(() -> window.getJMenuBar().getMenuCount() >= 4));
		assertTrue(onEdt(window::getTitle).endsWith("(" + MainWindowStrings.getString("TITLE_UNREGISTERED") + ")"));
		assertTrue(onEdt(() -> find(window.getJMenuBar(), "newRepositoryMenuItem", JMenuItem.class).isEnabled()));
		ActivationPromptDialog prompt = waitFor(ActivationPromptDialog.class);
		String trialEnd = AppPreferences.buildDateFormatter(AppPreferences.getInstance().getDateFormatName())
				.format(DateUtils.addDays(new Date(), 30));
		String text = find(prompt, "instructionsLabel", JLabel.class).getText();
		assertTrue(text.contains("trial") && text.contains(trialEnd), text);
		click(prompt, "cancelButton");
		RepositoryChoiceDialog welcome = waitFor(RepositoryChoiceDialog.class);
		click(welcome, "cancelButton");
		// The next test looks for a welcome dialog again, so this one must be gone first.
		waitUntil(() -> !welcome.isShowing());
	}

	/** Job 6 from File > Welcome Screen: its Open button leads to the chosen repository. */
	@Test
	@Order(2)
	void welcomeScreenFromTheFileMenuOpensTheChosenRepository() throws Exception {
		File file = repositoryFile("welcome.pwm", "Welcome#Home7", "Shop");
		MainWindow window = waitFor(MainWindow.class);
		click(window.getJMenuBar(), "welcomeScreenMenuItem");
		click(waitFor(RepositoryChoiceDialog.class), "openButton");
		chooseFile(file);
		enterPassword("Welcome#Home7");
		waitUntil(() -> window.getTitle().startsWith("welcome.pwm -"));
	}

	/** Every menu shows real text, and the menu shortcuts reach their items: Ctrl+W closes, Ctrl+N creates. */
	@Test
	@Order(3)
	void menusShowRealTextAndShortcutsWork() {
		MainWindow window = waitFor(MainWindow.class);
		for (JMenuItem item : onEdt(() -> {
			java.util.List<JMenuItem> items = new java.util.ArrayList<>();
			for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
				javax.swing.JMenu menu = window.getJMenuBar().getMenu(i);
				assertTrue(menu.getMnemonic() != 0, menu.getText());
				items.add(menu);
				for (java.awt.Component c : menu.getMenuComponents()) {
					if (c instanceof JMenuItem) {
						items.add((JMenuItem) c);
					}
				}
			}
			return items;
		})) {
			assertTrue(!item.getText().isEmpty() && !item.getText().contains("!"), item.getName());
		}
		shortcut(window, java.awt.event.KeyEvent.VK_W);
		waitUntil(() -> window.getTitle().indexOf("welcome.pwm") < 0);
		shortcut(window, java.awt.event.KeyEvent.VK_N);
		click(waitFor(ca.solleria.pwMinder.ui.RepositoryDialog.class), "cancelButton");
	}

	/** Sends the main window the menu shortcut with the given key, as the keyboard would. */
	private static void shortcut(MainWindow window, int key) {
		javax.swing.SwingUtilities.invokeLater(() -> window.getRootPane().dispatchEvent(new java.awt.event.KeyEvent(
				window.getRootPane(), java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx(), key, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
	}
}
