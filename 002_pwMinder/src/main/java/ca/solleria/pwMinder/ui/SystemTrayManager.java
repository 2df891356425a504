/*
 * Puts the application in the desktop system tray. One lazily built TrayIcon carries a tooltip
 * with the application name and version, plus a popup menu whose options, restore and exit items
 * call into MainWindowController. Callers check isSupported, then call addToTray, which fetches
 * the tray on first use through getSystemTray and initTray. The restore item starts disabled, and
 * activating the icon restores the window and disables it again; other code reaches the item
 * through the protected createRestoreMenuItem.
 */
package ca.solleria.pwMinder.ui;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ca.solleria.pwMinder.AppInfo;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.resources.SystemTrayHandlerStrings;

public class SystemTrayManager {
	// Logging
	final static Logger log = LogManager.getLogger(SystemTrayManager.class);

	// System Tray
	private SystemTray tray = null;
	private TrayIcon trayIcon = null;
	private PopupMenu popupMenu = null;
	private MenuItem restoreMenuItem = null;
	private MenuItem optionsMenuItem = null;
	private MenuItem exitMenuItem = null;

	// main controller
	MainWindowController manager = null;

	public SystemTrayManager(MainWindowController manager) {
		this.manager = manager;
	}

	/**
	 * SystemTray.getSystemTray throws UnsupportedOperationException on platforms without a tray,
	 * so this check belongs before initTray or addToTray.
	 */
	public static boolean isSupported() {
		// Is the SystemTray supported?
		return SystemTray.isSupported();
	}

	public final void initTray() {
		log.debug("Initializing System Tray parameters.");
		this.tray = SystemTray.getSystemTray();
	}

	private MenuItem createOptionsMenuItem() {
		if (this.optionsMenuItem == null) {
			this.optionsMenuItem = new MenuItem();
			this.optionsMenuItem.setName("optionsMenuItem");
			this.optionsMenuItem.setLabel(SystemTrayHandlerStrings.getString("OPTIONS_LABEL"));
			this.optionsMenuItem.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent ae) {
					log.debug(ae);
					manager.showOptions();
				}
			});
		}

		return this.optionsMenuItem;
	}

	protected final MenuItem createRestoreMenuItem() {
		if (this.restoreMenuItem == null) {
			this.restoreMenuItem = new MenuItem();
			this.restoreMenuItem.setName("restoreMenuItem");
			this.restoreMenuItem.setLabel(SystemTrayHandlerStrings.getString("RESTORE_PWMINDER_LABEL"));
			this.restoreMenuItem.setEnabled(false);
			this.restoreMenuItem.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent ae) {
					log.debug(ae);
					manager.restoreWindow();
				}
			});
		}

		return this.restoreMenuItem;
	}

	private MenuItem createExitMenuItem() {
		if (this.exitMenuItem == null) {
			this.exitMenuItem = new MenuItem();
			this.exitMenuItem.setName("exitMenuItem");
			this.exitMenuItem.setLabel(SystemTrayHandlerStrings.getString("EXIT_PWMINDER_LABEL"));
			this.exitMenuItem.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent ae) {
					log.debug(ae);
					// The icon is removed from the tray before the controller exits the
					// application, so it does not remain after shutdown.
					getSystemTray().remove(getTrayIcon());
					manager.exitApplication();
				}
			});
		}

		return this.exitMenuItem;
	}

	private PopupMenu createPopupMenu() {
		if (this.popupMenu == null) {
			this.popupMenu = new PopupMenu();
			this.popupMenu.setName("trayPopupMenu");
			this.popupMenu.add(createOptionsMenuItem());
			this.popupMenu.add(this.createRestoreMenuItem());
			this.popupMenu.add(createExitMenuItem());
		}

		return this.popupMenu;
	}

	final TrayIcon getTrayIcon() {
		if (this.trayIcon == null) {
			Image trayImage = Icons.getIcon16Image();
			this.trayIcon = new TrayIcon(trayImage);
			// Joins the application name and version with one space.
			String toolTipString = String.format("%s %s", AppInfo.getInstance().getAppName(), AppInfo.getInstance().getVersion());
			this.trayIcon.setToolTip(toolTipString);
			this.trayIcon.setPopupMenu(createPopupMenu());
			// Scales the icon image to the size the tray uses.
			this.trayIcon.setImageAutoSize(true);
			// Activating the icon itself, rather than choosing a menu item, restores the window
			// and disables the restore item.
			this.trayIcon.addActionListener((ae) -> {
				log.debug("Action event for mainTrayIcon: " + ae);
				manager.restoreWindow();
				createRestoreMenuItem().setEnabled(false);
			});
		}

		return this.trayIcon;
	}

	public final void addToTray() throws AWTException {
		log.debug("Adding Tray.");
		// SystemTray.add throws AWTException when the tray is unavailable and
		// IllegalArgumentException if this icon was already added, so this should run once per
		// icon.
		getSystemTray().add(getTrayIcon());
	}

	public final SystemTray getSystemTray() {
		if (this.tray == null) {
			this.initTray();
		}

		return this.tray;
	}

	public final void showMessage(String caption, String text, TrayIcon.MessageType messageType) {
		// Shows a notification from the icon, creating the icon first if needed.
		this.getTrayIcon().displayMessage(caption, text, messageType);
	}
}
