package ca.solleria.pwMinder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import javax.swing.SwingUtilities;

import ca.solleria.pwMinder.ui.ActivationPromptDialog;
import ca.solleria.pwMinder.ui.MainWindow;
import ca.solleria.pwMinder.ui.RepositoryChoiceDialog;

/**
 * Test support: each test class runs in a JVM of its own (see pom.xml), with a new home folder and
 * new preferences, and drives the program's windows the way a user would.
 */
public abstract class Gui {

	protected static final Path HOME;

	static {
		try {
			HOME = Files.createTempDirectory("pwm-home");
			System.setProperty("user.home", HOME.toString());
			System.setProperty("java.util.prefs.userRoot", Files.createDirectories(HOME.resolve("prefs")).toString());
			// Where the log goes if a test touches the program before LogConfig.init() has set these.
			System.setProperty("logFileDir", HOME.resolve(".pwminder").resolve("log").toString());
			System.setProperty("logFileName", "PWMinder.log");
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Starts the program as a new user and leaves it with its main window, past the start-up dialogs. */
	protected static MainWindow start(String... args) {
		MainProgram.main(args);
		click(waitFor(ActivationPromptDialog.class), "cancelButton");
		if (args.length == 0) {
			click(waitFor(RepositoryChoiceDialog.class), "cancelButton");
		}
		return waitFor(MainWindow.class);
	}

	/**
	 * Writes a repository file through the program's model: categories as the program makes them and
	 * one record per name, in "Web Site", with login "login-NAME" and password "pw-NAME".
	 */
	protected static java.io.File repositoryFile(String fileName, String password, String... recordNames) throws Exception {
		java.io.File file = HOME.resolve(fileName).toFile();
		ca.solleria.pwMinder.repository.Repository repository = new ca.solleria.pwMinder.repository.Repository(
				"Test", "Test repository", password.toCharArray(), ca.solleria.pwMinder.repository.Repository.StorageType.LOCAL);
		repository.setFile(file);
		for (String name : recordNames) {
			ca.solleria.pwMinder.repository.PasswordRecord record = new ca.solleria.pwMinder.repository.PasswordRecord();
			record.setName(name);
			record.setCategoryName("Web Site");
			record.setLogin("login-" + name);
			record.setPassword("pw-" + name);
			repository.addRecord(record);
		}
		repository.save(password.toCharArray());
		return file;
	}

	/** Starts the program with a repository file as its argument and opens it with the password. */
	protected static MainWindow open(java.io.File file, String password) {
		MainWindow window = start(file.getPath());
		enterPassword(password);
		return window;
	}

	/** Answers the master password prompt. */
	protected static void enterPassword(String password) {
		ca.solleria.pwMinder.ui.PasswordDialog prompt = waitFor(ca.solleria.pwMinder.ui.PasswordDialog.class);
		type(prompt, "passwordField", password);
		click(prompt, "okButton");
		pause(500);
	}

	/** Waits up to 20 s for a showing window of the given type. */
	protected static <T extends Window> T waitFor(Class<T> type) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			pause(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Finds the component of the given name below a container. */
	protected static <T extends Component> T find(Container root, String name, Class<T> type) {
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component c : children) {
			if ((name == null || name.equals(c.getName())) && type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, name, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Clicks a named button, once it is enabled, later on the event thread, so a modal dialog it
	 * opens does not block the test.
	 */
	protected static void click(Container root, String name) {
		AbstractButton button = find(root, name, AbstractButton.class);
		if (button == null) {
			throw new AssertionError("no button " + name);
		}
		for (int i = 0; i < 50 && !button.isEnabled(); i++) {
			pause(100);
		}
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Types text into a named text field. */
	protected static void type(Container root, String name, String text) {
		JTextComponent field = find(root, name, JTextComponent.class);
		if (field == null) {
			throw new AssertionError("no field " + name);
		}
		onEdt(() -> {
			field.setText(text);
			return null;
		});
	}

	/** Waits for a file chooser and approves it with the given file. */
	protected static void chooseFile(java.io.File file) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				JFileChooser chooser = w.isShowing() && w instanceof JDialog ? find((JDialog) w, null, JFileChooser.class) : null;
				if (chooser != null) {
					SwingUtilities.invokeLater(() -> {
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					});
					return;
				}
			}
			pause(100);
		}
		throw new AssertionError("no file chooser shown");
	}

	/** Waits for a message or question box, answers it with the button of the given text and returns its message. */
	protected static String answer(String buttonText) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() && w instanceof JDialog ? find((JDialog) w, null, JOptionPane.class) : null;
				if (pane != null) {
					String message = String.valueOf(pane.getMessage());
					for (AbstractButton b : all(pane, AbstractButton.class)) {
						if (buttonText.equals(b.getText())) {
							SwingUtilities.invokeLater(b::doClick);
							pause(300);
							return message;
						}
					}
					throw new AssertionError("no button " + buttonText + " in " + message);
				}
			}
			pause(100);
		}
		throw new AssertionError("no message box shown");
	}

	/** All components of a type below a container. */
	protected static <T extends Component> java.util.List<T> all(Container root, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	/** Runs code on the event thread and returns its result. */
	protected static <T> T onEdt(java.util.concurrent.Callable<T> code) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(code.call());
				} catch (Exception e) {
					failure.set(e);
				}
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		return result.get();
	}

	/** Waits up to 20 s for a condition checked on the event thread, and fails if it never holds. */
	protected static void waitUntil(java.util.concurrent.Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition never held");
			}
			pause(100);
		}
	}

	/**
	 * Stops System.exit from ending the test JVM: the exit status asked for is kept in the returned
	 * holder. The caller removes the guard with System.setSecurityManager(null).
	 */
	@SuppressWarnings("removal")
	protected static AtomicReference<Integer> catchExit() {
		AtomicReference<Integer> status = new AtomicReference<>();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status.set(code);
				throw new SecurityException("exit " + code);
			}
		});
		return status;
	}

	/** The texts of a tree's visible rows; call on the event thread. */
	protected static java.util.List<String> names(javax.swing.JTree tree) {
		java.util.List<String> rows = new java.util.ArrayList<>();
		for (int i = 0; i < tree.getRowCount(); i++) {
			rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
		}
		return rows;
	}

	/** Clicks the first visible tree row showing the given text with a real mouse button. */
	protected static void clickRow(javax.swing.JTree tree, String text, int button) throws Exception {
		int row = onEdt(() -> names(tree).indexOf(text));
		java.awt.Rectangle bounds = onEdt(() -> tree.getRowBounds(row));
		clickAt(tree, bounds.x + 5, bounds.y + bounds.height / 2, button);
	}

	/** Clicks a point of a component with a real mouse button. */
	protected static void clickAt(Component component, int x, int y, int button) throws Exception {
		Window window = SwingUtilities.getWindowAncestor(component);
		if (window instanceof MainWindow) {
			// Xvfb has no window manager, and the frame sometimes keeps the (0,0) of the bounds
			// restoreWindowState sets while the window itself stands centred. Centring it again
			// makes the two agree, so the mouse lands where the test aims.
			onEdt(() -> {
				window.setLocationRelativeTo(null);
				return null;
			});
		}
		java.awt.Point point = onEdt(() -> {
			java.awt.Point p = new java.awt.Point(x, y);
			SwingUtilities.convertPointToScreen(p, component);
			return p;
		});
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(point.x, point.y);
		pause(100);
		robot.mousePress(button);
		robot.mouseRelease(button);
		robot.waitForIdle();
		pause(200);
	}

	protected static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
