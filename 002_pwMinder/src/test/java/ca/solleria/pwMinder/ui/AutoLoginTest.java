/*
 * Tests auto-login against a live main window. A static setup saves a repository with two Web Site
 * records, Shop with a login sequence and Forum with none, and opens it once for every test. One
 * test types through KeyboardRobot into a throwaway frame; the others drive RecordDetailPanel,
 * AutoLoginDesignerDialog and AddModifyRecordDialog by component name and read results back from
 * the controller's repository. The window field is shared, so each test opens the tab it needs
 * through openTab.
 */
package ca.solleria.pwMinder.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.KeyboardRobot;
import ca.solleria.pwMinder.repository.PasswordRecord;
import ca.solleria.pwMinder.repository.Repository;
import ca.solleria.pwMinder.resources.AutoLoginDesignerStrings;
import ca.solleria.pwMinder.resources.RecordDetailPanelStrings;

/** Job 33, auto-login, and job 34, configuring and testing the auto-login sequence in the designer. */
class AutoLoginTest extends Gui {

	/**
	 * Set once in openRepository and used by all tests and by openTab.
	 */
	private static MainWindow window;

	@BeforeAll
	static void openRepository() throws Exception {
		File file = HOME.resolve("autologin.pwm").toFile();
		Repository repository = new Repository("Test", "Auto-login", "Auto#Pass1".toCharArray(), Repository.StorageType.LOCAL);
		repository.setFile(file);
		for (String name : new String[] { "Shop", "Forum" }) {
			PasswordRecord record = new PasswordRecord();
			record.setName(name);
			record.setCategoryName("Web Site");
			record.setLogin("Dave_Q");
			record.setPassword("Pa$$w0rd!");
			record.setUrl("http://" + name.toLowerCase() + ".invalid/");
			record.setAutoLoginDelay(1);
			// Only Shop gets a sequence, so the blank-sequence test can later check that
			// cancelling leaves it as it was, while Forum starts empty for the designer to fill.
			record.setAutoLoginDataString(name.equals("Shop") ? "${login} ${tab} ${password} ${enter}" : "");
			repository.addRecord(record);
		}
		repository.save("Auto#Pass1".toCharArray());
		window = open(file, "Auto#Pass1");
		// More than five rows in the tree shows the repository has loaded into the window before
		// any test runs.
		waitUntil(() -> window.getRepositoryTree().getRowCount() > 5);
	}

	@Test
	void autoLoginOpensTheBrowserWhichXvfbLacks() {
		RecordDetailPanel panel = openTab("Shop");
		click(panel, "autoLoginButton");
		// Opening the record's URL fails here, so the message shown must start with the resource
		// error text and name the BROWSE desktop action.
		String message = answer("OK");
		assertTrue(message.startsWith(RecordDetailPanelStrings.getString("AUTO_LOGIN_ERROR_MSG")) && message.contains("BROWSE"), message);
	}

	@Test
	void keyboardRobotTypesTheLoginSequenceKeys() throws Exception {
		JTextField login = new JTextField(20);
		JTextField password = new JTextField(20);
		List<String> entered = new ArrayList<>();
		// Enter in the password field fires this listener, which joins both fields with | so one
		// assertion checks the whole typed sequence.
		password.addActionListener(e -> entered.add(login.getText() + "|" + password.getText()));
		JFrame frame = onEdt(() -> {
			JFrame f = new JFrame("Login page");
			JPanel content = new JPanel();
			content.add(login);
			content.add(password);
			f.setContentPane(content);
			f.pack();
			f.setVisible(true);
			login.requestFocusInWindow();
			return f;
		});
		// Typing starts only once the login field owns focus; otherwise the first keys would go to
		// another component.
		waitUntil(login::isFocusOwner);
		KeyboardRobot keyboard = new KeyboardRobot();
		keyboard.setAutoDelay(25);
		keyboard.typeText("Dave_Q");
		keyboard.pressTab();
		// Quotes, braces and other punctuation check that symbol characters arrive unchanged.
		keyboard.typeText("Pa$$w0rd! <>?{}|\"'");
		keyboard.pressEnter();
		waitUntil(() -> !entered.isEmpty());
		// The list is read on the event thread, where the listener adds to it.
		assertEquals("Dave_Q|Pa$$w0rd! <>?{}|\"'", onEdt(() -> entered.get(0)));
		onEdt(() -> {
			frame.dispose();
			return null;
		});
	}

	@Test
	void configureTheSequenceInTheDesignerAndTestIt() throws Exception {
		RecordDetailPanel panel = openTab("Forum");
		click(panel, "configureAutoLoginButton");
		AutoLoginDesignerDialog designer = waitFor(AutoLoginDesignerDialog.class);
		for (String button : new String[] { "loginButton", "tabButton", "passwordButton", "enterButton" }) {
			click(designer, button);
		}
		// The four clicks build the sequence; the field must end up holding all four tokens in
		// click order.
		waitUntil(() -> "${login} ${tab} ${password} ${enter}".equals(find(designer, "loginSequenceTextField", JTextField.class).getText()));
		type(designer, "delayTextField", "3");
		click(designer, "testButton");
		pause(500);
		// Running the test must not close the designer; half a second later it is still showing.
		assertTrue(onEdt(designer::isShowing));
		click(designer, "okButton");
		AddModifyRecordDialog recordDialog = waitFor(AddModifyRecordDialog.class);
		// The record dialog shows the delay and the sequence together in one field, as [delay=N]
		// [sequence].
		assertEquals("[delay=3] [${login} ${tab} ${password} ${enter}]",
				onEdt(() -> find(recordDialog, "autoLoginSequenceTextField", JTextField.class).getText()));
		click(recordDialog, "okButton");
		waitUntil(() -> !recordDialog.isShowing());
		// The saved record keeps the sequence and the delay of 3 as separate values.
		PasswordRecord saved = onEdt(() -> window.getController().repository.getRecord("Forum"));
		assertEquals("${login} ${tab} ${password} ${enter}", saved.getAutoLoginDataString());
		assertEquals(3, saved.getAutoLoginDelay());
		RecordDetailPanel updated = openTab("Forum");
		// With a sequence set, the reopened Forum tab enables its auto-login button.
		waitUntil(() -> find(updated, "autoLoginButton", JButton.class).isEnabled());
	}

	@Test
	void designerRefusesABlankSequenceOrAnInvalidDelay() throws Exception {
		RecordDetailPanel panel = openTab("Shop");
		click(panel, "configureAutoLoginButton");
		AutoLoginDesignerDialog designer = waitFor(AutoLoginDesignerDialog.class);
		click(designer, "clearButton");
		click(designer, "okButton");
		assertEquals(AutoLoginDesignerStrings.getString("LOGIN_SEQUENCE_BLANK_WARNING_MESSAGE"), answer("OK"));
		click(designer, "loginButton");
		// Both zero and a non-number are refused with the same message.
		for (String delay : new String[] { "0", "x" }) {
			type(designer, "delayTextField", delay);
			click(designer, "okButton");
			assertEquals(AutoLoginDesignerStrings.getString("DELAY_INVALID_MESSAGE"), answer("OK"));
		}
		click(designer, "cancelButton");
		AddModifyRecordDialog recordDialog = waitFor(AddModifyRecordDialog.class);
		click(recordDialog, "cancelButton");
		waitUntil(() -> !recordDialog.isShowing());
		// Even after Clear, cancelling both dialogs must leave Shop's sequence as it was.
		assertEquals("${login} ${tab} ${password} ${enter}",
				onEdt(() -> window.getController().repository.getRecord("Shop").getAutoLoginDataString()));
	}

	/** Opens the record's tab as a click in the tree does, and returns it. */
	private static RecordDetailPanel openTab(String name) {
		// Runs on the event thread and returns the tab that openRecordTab has just selected.
		return onEdt(() -> {
			window.getController().openRecordTab(window.getController().repository.getRecord(name));
			return (RecordDetailPanel) window.getRecordTabbedPane().getSelectedComponent();
		});
	}
}
