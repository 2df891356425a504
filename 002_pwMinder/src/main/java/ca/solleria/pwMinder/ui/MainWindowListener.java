/*
 * Reacts to main-window events. Closing exits through the controller, and minimizing saves the
 * window state and, when the min-to-tray preference is on, hides the window and shows a tray
 * balloon. Restoring disables the tray's restore item, and state changes are recorded in the
 * window's windowState field. Opening may show an activation prompt before trying to open a file.
 * The listener reads and writes MainWindow's controller, tray, activationStatus and windowState
 * fields directly.
 */
package ca.solleria.pwMinder.ui;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.resources.MainWindowStrings;

import java.awt.Frame;
import java.awt.TrayIcon;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class MainWindowListener extends WindowAdapter {
	private static Logger logger = LogManager.getLogger(MainWindowListener.class);

	private MainWindow mainWindow;

	public MainWindowListener(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Exits the application when the main window is being closed.
	 */
	@Override
	public void windowClosing(WindowEvent we) {
		logger.debug("Window closing: {}", we.toString());
		this.mainWindow.controller.exitApplication();
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Disables the tray's restore menu item once the window is restored.
	 */
	@Override
	public void windowDeiconified(WindowEvent e) {
		// Both branches of windowIconified enable the restore item, so it is switched back off
		// once the window is restored.
		this.mainWindow.tray.createRestoreMenuItem().setEnabled(false);
	}

	/**
	 * Main Window is being minimized, down to the system tray if that is enabled.
	 */
	@Override
	public void windowIconified(WindowEvent e) {
		logger.debug("Window is being minimized.");

		this.mainWindow.saveWindowState();
		boolean minToTray = AppPreferences.getInstance().isMinToTray();

		if (minToTray) {
			this.mainWindow.tray.createRestoreMenuItem().setEnabled(true);
			// Hidden as well as iconified, so the window only reappears through the tray, which is
			// why the restore item is enabled first.
			this.mainWindow.setVisible(false);
			this.mainWindow.setExtendedState(Frame.ICONIFIED);
			this.mainWindow.tray.getTrayIcon().displayMessage("PWMinder",
					MainWindowStrings.getString("TRAY_MESSAGE"),
					TrayIcon.MessageType.INFO);

		} else {
			this.mainWindow.tray.createRestoreMenuItem().setEnabled(true);
		}
	}

	@Override
	public void windowOpened(WindowEvent e) {
		logger.debug("Inside windowOpened");

		ActivationStatus activationStatus = this.mainWindow.activationStatus;

		// Only trial and expired-trial statuses prompt; any result other than PURCHASE or ACTIVATE
		// triggers neither controller call.
		if ((activationStatus == ActivationStatus.TRIAL_PERIOD_EXPIRED) || (activationStatus == ActivationStatus.TRIAL_PERIOD)) {
			ActivationPromptDialog dialog = new ActivationPromptDialog(activationStatus);
			dialog.setVisible(true);
			if (dialog.result == ActivationPromptDialog.Result.PURCHASE) {
				this.mainWindow.controller.purchaseActivationCode(activationStatus);
			} else if (dialog.result == ActivationPromptDialog.Result.ACTIVATE) {
				this.mainWindow.controller.activateSoftware(activationStatus);
			}
		}

		// Runs for every activation status, after any prompt has been dealt with.
		this.mainWindow.attemptOpenFileAtStartup(false);
	}

	/**
	 * Records the new window state.
	 */
	@Override
	public void windowStateChanged(WindowEvent we) {
		logger.debug("Windows State changed from: {} to: {}", we.getOldState(), we.getNewState());

		// Stores the new extended-state bit mask, for example Frame.MAXIMIZED_BOTH when the window
		// is maximized.
		this.mainWindow.windowState = we.getNewState();
	}
}
