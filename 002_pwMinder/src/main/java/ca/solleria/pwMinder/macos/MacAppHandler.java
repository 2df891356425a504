package ca.solleria.pwMinder.macos;

import ca.solleria.pwMinder.repository.FileType;
import ca.solleria.pwMinder.ui.MainWindowController;

import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class handles the four main events used in 'MacOSX'.  The about, preferences, quit and open files events.
 */
public class MacAppHandler implements AboutHandler, OpenFilesHandler, PreferencesHandler, QuitHandler {
	private static Logger logger = LogManager.getLogger(MacAppHandler.class);
	private MainWindowController manager = null;

	/**
	 * Constructor for class receives the MainManager to process the four main menu item calls.
	 */
	public MacAppHandler(MainWindowController manager) {
		// All four desktop events are passed on to this controller, so it must be set before the
		// handler is registered.
		this.manager = manager;
	}

	/**
	 * For the MacOSX application, this will show the 'About' dialog.
	 */
	@Override
	public void handleAbout(AboutEvent aboutEvent) {
		logger.debug("Inside handleAbout: {}", aboutEvent);
		this.manager.showAbout();
	}

	/**
	 * For the MacOSX application, this handles the call to set preferences.
	 */
	@Override
	public void handlePreferences(PreferencesEvent preferencesEvent) {
		logger.debug("Inside handleAbout(): {}", preferencesEvent);
		this.manager.showOptions();
	}

	/**
	 * For the MacOSX application, this handles the a quit or close event.  This event will
	 * cause the application to exit regardless of content.
	 */
	@Override
	public void handleQuitRequestWith(QuitEvent quitEvent, QuitResponse quitResponse) {
		logger.debug("Inside handleQuitRequestWith(): {} with response {}", quitEvent, quitResponse);
		this.manager.exitApplication();
		// The quit is always allowed to proceed, and only after exitApplication has returned;
		// cancelQuit is never called.
		quitResponse.performQuit();
	}

	/**
	 * For the MacOSX application, this handles the opening of a pwMinder file, for example when a user
	 * double clicks on it.  Only the first file passed in is used.
	 */
	@Override
	public void openFiles(OpenFilesEvent openFilesEvent) {
		logger.debug("Inside openFiles(): {}", openFilesEvent);

		List<File> files;
		// Only the first file is used. An empty list logs a warning and leaves the controller
		// untouched.
		if ((files = openFilesEvent.getFiles()).size() != 0) {
			File file = files.get(0);
			logger.debug("File passed in to openFiles(): {}", file.getAbsolutePath());

			// Files that do not match the PWM type are dropped without any message.
			if (FileType.PWM.matchesFile(file)) {
				this.manager.setFileName(file.getAbsolutePath());
			}
		} else {
			logger.warn("No files found in openFilesEvent object.");
		}
	}
}
