package ca.solleria.pwMinder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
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
		for (Component c : root.getComponents()) {
			if (name.equals(c.getName()) && type.isInstance(c)) {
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

	/** Clicks a named button later on the event thread, so a modal dialog it opens does not block the test. */
	protected static void click(Container root, String name) {
		AbstractButton button = find(root, name, AbstractButton.class);
		if (button == null) {
			throw new AssertionError("no button " + name);
		}
		SwingUtilities.invokeLater(button::doClick);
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

	protected static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
