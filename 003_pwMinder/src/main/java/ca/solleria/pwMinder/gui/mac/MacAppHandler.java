/*
 * Receives macOS application events and routes each one to a call on the RepositoryController
 * given at construction. About and preferences events open dialogs. A quit request runs the
 * window's exit step and then lets the quit proceed. An open-files event passes the first file's
 * path to the window's filter text when that file is a PWM file.
 */
package ca.solleria.pwMinder.gui.mac;

import ca.solleria.pwMinder.gui.RepositoryController;
import ca.solleria.pwMinder.model.FileType;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Forwards the Mac OS application menu and file open events to the main window.
 */
public class MacAppHandler implements AboutHandler, OpenFilesHandler, PreferencesHandler, QuitHandler {
    private static final Logger logger = LogManager.getLogger(MacAppHandler.class);
    private RepositoryController window = null;

    public MacAppHandler(RepositoryController window){
        this.window = window;
    }

    @Override
    public void handleAbout(AppEvent.AboutEvent event) {
        logger.debug("Inside handleAbout: {}", event);
        window.showAboutDialog();
    }

    @Override
    public void handlePreferences(AppEvent.PreferencesEvent event) {
        logger.debug("Inside handleAbout(): {}", event);
        window.showSettingsDialog();
    }

    @Override
    public void handleQuitRequestWith(AppEvent.QuitEvent event, QuitResponse response) {
        logger.debug("Inside handleQuitRequestWith(): {} with response {}", event, response);
        // Runs before performQuit, so the quit goes ahead only after exitApplication returns
        // normally; an exception here means the quit is never confirmed.
        window.exitApplication();

        response.performQuit();
    }

    @Override
    public void openFiles(AppEvent.OpenFilesEvent event) {
        logger.debug("Inside openFiles(): {}", event);
        List files;

        // Only the first file of the event is used and any others are ignored; a first file that
        // does not match the PWM type is skipped without logging.
        if((files = event.getFiles()).size() != 0){
            File file = (File)files.get(0);
            logger.debug("File passed in to openFiles(): {}", file.getAbsolutePath());
            if(FileType.PWM.matchesFile(file)){
                window.setFilterText(file.getAbsolutePath());
            }

        }
        else {
            logger.warn("No files found in openFilesEvent object.");
        }

    }
}
