/*
 * Places a tray icon with a popup menu (options, restore, exit) in the desktop system tray and
 * routes its actions to the RepositoryController. The tray, the icon, the menu and its items are
 * created lazily and cached, so each getter builds its object once and later calls reuse it.
 * getSystemTray fetches the tray through initialize on first use. Callers should check
 * isTraySupported first, because SystemTray.getSystemTray throws UnsupportedOperationException on
 * platforms without a tray. Activating the icon or choosing Restore shows the main window, Options
 * opens the settings dialog, and Exit removes the icon before asking the controller to exit.
 */
package ca.solleria.pwMinder.gui;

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
import ca.solleria.pwMinder.i18n.SystemTrayHandlerStrings;

/**
 * The SystemTrayManager class contains code
 * for handling the behavior of the pwMinder Tray Icon.
 */
public class SystemTrayManager
{
    //-------------------------------------------------------------
//    Member Variables
//-------------------------------------------------------------
    static final Logger log = LogManager.getLogger(SystemTrayManager.class);

    private SystemTray  systemTray = null;
    private TrayIcon    trayIcon = null;
    private PopupMenu popupMenu = null;
    private MenuItem restoreMenuItem = null;
    private MenuItem optionsMenuItem = null;
    private MenuItem exitMenuItem = null;

    RepositoryController controller = null;

//-------------------------------------------------------------
//    Constructor(s)/Initializer(s)
//-------------------------------------------------------------

    /**
     * Creates an instance of the SystemTrayManager
     */
    public SystemTrayManager( RepositoryController applicationController)
    {
        // Save our reference to the applicationController.
        this.controller = applicationController;
    }

    public static boolean isTraySupported()
    {
        return SystemTray.isSupported();
    }

    /**
     * getSystemTray calls this whenever the tray field is still null; calling it directly fetches
     * the tray again.
     */
    public final void initialize()
    {
        log.debug("Initializing System Tray parameters.");
        systemTray = SystemTray.getSystemTray();
    }


    protected final MenuItem getRestoreMenuItem()
    {
        if (restoreMenuItem == null)
        {
            restoreMenuItem = new MenuItem();
            restoreMenuItem.setName("restoreMenuItem");
            restoreMenuItem.setLabel(SystemTrayHandlerStrings.localize("RESTORE_PWMINDER_LABEL"));
            // Starts disabled, and the icon's own action handler sets it disabled again after
            // showing the main window.
            restoreMenuItem.setEnabled(false);
            restoreMenuItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    log.debug(e);
                    controller.showMainWindow();
                }
            });
        }
        return restoreMenuItem;
    }

    final TrayIcon getTrayIcon()
    {
        if (trayIcon == null)
        {
            // Get an image of the right size.
            Image image = Icons.getIcon16Image();
            // setImageAutoSize(true) below scales this 16-pixel image to whatever size the tray
            // uses.
            trayIcon = new TrayIcon( image );

            // The tooltip is the application name and its short version, joined by one space.
            String tooltip = String.format("%s %s", AppInfo.getInstance().getAppName(),
                    AppInfo.getInstance().getShortVersion());
            trayIcon.setToolTip( tooltip );
            trayIcon.setPopupMenu(getPopupMenu());
            trayIcon.setImageAutoSize(true);

            // Add Tray action listeners
            trayIcon.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    log.debug("Action event for mainTrayIcon: " + e);
                    controller.showMainWindow();
                    // Showing the main window from the icon also disables Restore.
                    getRestoreMenuItem().setEnabled(false);
                }
            });
        }
        return trayIcon;
    }

    public final void addToTray()
            throws AWTException
    {
        log.debug("Adding Tray.");
        // Building the icon here also builds the popup menu and its three items; an AWTException
        // from SystemTray.add passes to the caller.
        getSystemTray().add(getTrayIcon());
    }

    private PopupMenu getPopupMenu()
    {
        if (popupMenu == null)
        {
            popupMenu = new PopupMenu();
            popupMenu.setName("trayPopupMenu");
            popupMenu.add(this.getOptionsMenuItem());
            popupMenu.add(this.getRestoreMenuItem());
            popupMenu.add(this.getExitMenuItem());
        }
        return popupMenu;
    }

    private MenuItem getOptionsMenuItem()
    {
        if (optionsMenuItem == null)
        {
            optionsMenuItem = new MenuItem();
            optionsMenuItem.setName("optionsMenuItem");
            optionsMenuItem.setLabel(SystemTrayHandlerStrings.localize("OPTIONS_LABEL"));
            optionsMenuItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    log.debug(e);
                    controller.showSettingsDialog();
                }
            });
        }
        return optionsMenuItem;
    }

    private MenuItem getExitMenuItem()
    {
        if (exitMenuItem == null)
        {
            exitMenuItem = new MenuItem();
            exitMenuItem.setName("exitMenuItem");
            exitMenuItem.setLabel(SystemTrayHandlerStrings.localize("EXIT_PWMINDER_LABEL"));
            exitMenuItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    log.debug(e);
                    // The icon is taken out of the tray before the controller's exit runs.
                    getSystemTray().remove(getTrayIcon());
                    controller.exitApplication();
                }
            });
        }
        return exitMenuItem;
    }


    public final SystemTray getSystemTray()
    {
        if (systemTray == null)
        {
            initialize();
        }
        return systemTray;
    }

    public final void showMessage( String caption, String text, TrayIcon.MessageType messageType )
    {
        // Builds the icon on demand if it does not exist yet; the caption, text and message type
        // are passed to TrayIcon.displayMessage unchanged.
        getTrayIcon().displayMessage( caption, text, messageType );
    }
}
