/*
 * Exercises the Help menu on one main window that is started lazily by whichever test runs first.
 * It covers the user guide copied to the temporary directory, the support item refused by a
 * desktop without a browser, the log viewer, and About from both the menu and the toolbar.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.Gui;
import ca.solleria.pwMinder.resources.AboutDialogStrings;
import ca.solleria.pwMinder.resources.MainWindowManagerStrings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;

import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class HelpMenuTest extends Gui {

	private static MainWindow window;

	/**
	 * synchronized makes the null check and the start one step, so only one window is started even
	 * if tests run at the same time.
	 */
	private static synchronized MainWindow window() {
		if (window == null) {
			window = start();
		}
		return window;
	}

	/** Job 53: the guide is copied out of the program and handed to the desktop (no PDF viewer here: the warning). */
	@Test
	void userGuideIsCopiedOutForTheDesktopViewer() throws Exception {
		// Going back one second allows for file times stored at coarse precision, so a copy
		// written just after the click is not missed.
		long before = System.currentTimeMillis() - 1000;
		click(window().getJMenuBar(), "userGuideMenuItem");
		assertEquals(MainWindowManagerStrings.getString("USER_GUIDE_ERROR_MSG"), answer("OK"));
		long size;
		// The bundled resource is read in full only to learn its size, which the copy must match.
		try (InputStream guide = getClass().getResourceAsStream("/UserGuide.pdf")) {
			size = guide.readAllBytes().length;
		}
		// Name prefix, suffix and modification time pick out copies made by this click, not older
		// ones left in the directory.
		File[] copies = new File(System.getProperty("java.io.tmpdir")).listFiles(
				f -> f.getName().startsWith("UserGuide") && f.getName().endsWith(".pdf") && f.lastModified() >= before);
		assertTrue(copies.length > 0 && copies[0].length() == size);
	}

	/** Job 54: Support goes to the desktop browser (none under Xvfb, so the desktop refuses it). */
	@Test
	void supportOpensTheBrowser() {
		JMenuItem support = find(window().getJMenuBar(), "supportMenuItem", JMenuItem.class);
		// The test expects onEdt to raise an AssertionError whose cause is the
		// UnsupportedOperationException that names the BROWSE action.
		AssertionError refused = assertThrows(AssertionError.class, () -> onEdt(() -> {
			support.doClick();
			return null;
		}));
		assertTrue(refused.getCause() instanceof UnsupportedOperationException && refused.getCause().getMessage().contains("BROWSE"));
	}

	/** Job 56: the log viewer shows the program's log file and what it holds. */
	@Test
	void logViewerShowsTheProgramLog() {
		click(window().getJMenuBar(), "viewLogFileMenuItem");
		LogDialog dialog = waitFor(LogDialog.class);
		File log = HOME.resolve(".pwminder/log/PWMinder.log").toFile();
		assertEquals(log.getAbsolutePath(), find(dialog, "logFileTextField", JTextComponent.class).getText());
		// The text area is polled because it may fill only after the dialog is shown; the start-up
		// line carries the running version.
		waitUntil(() -> find(dialog, "logTextArea", JTextArea.class).getText().contains("Starting PWMinder version: " + AppInfo.getInstance().getVersion()));
		click(dialog, "closeButton");
		waitUntil(() -> !dialog.isShowing());
	}

	/** Job 57: About (menu and toolbar) shows name, version and build, and the unactivated trial. */
	@Test
	void aboutShowsNameVersionBuildAndTrial() {
		click(window().getJMenuBar(), "aboutMenuItem");
		AboutDialog about = waitFor(AboutDialog.class);
		AppInfo info = AppInfo.getInstance();
		assertEquals(info.getAppName() + " " + info.getShortVersion(), about.getTitle());
		// For example, version V with build B must read "V (build B)".
		assertEquals(info.getVersion() + " (build " + info.getBuild() + ")", find(about, "buildTextField", JTextComponent.class).getText());
		assertEquals(AboutDialogStrings.getString("NOT_ACTIVATED"), find(about, "activationCodeTextField", JTextComponent.class).getText());
		click(about, "closeButton");
		waitUntil(() -> !about.isShowing());
		// The toolbar button must open the same dialog, which is then closed at once.
		click(window().getContentPane(), "aboutIconButton");
		click(waitFor(AboutDialog.class), "closeButton");
	}
}
