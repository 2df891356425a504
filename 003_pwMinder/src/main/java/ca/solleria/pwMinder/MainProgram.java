package ca.solleria.pwMinder;

import ca.solleria.pwMinder.f.r;
import ca.solleria.pwMinder.g.a;
import ca.solleria.pwMinder.gui.b.b;

import com.apple.eio.FileManager;
import com.dropbox.core.DbxSdkVersion;

import java.awt.Desktop;
import java.awt.HeadlessException;
import java.awt.SplashScreen;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Startup entry point: sets up logging and preferences, writes environment details to the log,
 * applies the look and feel, optionally checks for updates, then builds the main window on the
 * event dispatch thread.
 */
public class MainProgram {

    private static Logger logger;

    public static void main(String[] args) {
        try {
            // The logger is only assigned after this call succeeds, so the failure branches below
            // report through dialogs instead of logging.
            a.a();
            logger = LogManager.getLogger(MainProgram.class);
        } catch (IOException e) {
            try {
                JOptionPane.showMessageDialog(null,
                        r.a(
                                "LOG_DIR_ERROR_MESSAGE") + a.a.getCanonicalPath(),
                        r.a("PWM_ERROR_MSG_TITLE"),
                        JOptionPane.ERROR_MESSAGE);
                exitProgram(1);
            } catch (HeadlessException e1) {
                e1.printStackTrace();
                exitProgram(1);
            } catch (IOException e1) {
                e1.printStackTrace();
                exitProgram(1);
            }
        } catch (BackingStoreException e) {
            JOptionPane.showMessageDialog(null,
                                            r.a("USER_PREF_ERROR_MESSAGE") + e.getMessage(),
                    r.a("PWM_ERROR_MSG_TITLE"),
                    JOptionPane.ERROR_MESSAGE);
            exitProgram(1);
        }

        // Init user pref manager singleton.
        try {
            // If preferences cannot be read, the program exits with status 1 before any window is
            // created.
            m.a().b();
        } catch (BackingStoreException e) {
            String msgTitle = r.a("PWM_ERROR_MSG_TITLE");
            JOptionPane.showMessageDialog(null,
                    r.a("USER_PREF_ERROR_MESSAGE") + e.getMessage(),
                                                msgTitle,
                                                JOptionPane.ERROR_MESSAGE);
            exitProgram(1);
        }

        //Get the splash screen (Mac only with no parameter)
        final SplashScreen splashScreen = SplashScreen.getSplashScreen();

        //  If is OS X system...
        if (SystemUtils.IS_OS_MAC_OSX) {
            logger.debug("is mac so set Mac specific system properties.");
            b.a(false);  //  Use native system menu
            b.b(true);
            b.a(a_2.a().b()
            );  //  Name used in Mac menu bar

            //  Set Quaqua lookandfeel to wrap the text in tabs
            try {
                // The wrap property is set only for the QUAQUA look and feel, and a read failure
                // only logs a warning.
                if (m.a().h() == h_2.QUAQUA) {
                    b.b("wrap");
                }
            } catch (BackingStoreException e) {
                logger.warn("Could not read Look and Feel from Backing store, so Quaqua property not set.");
            }
        }

        //  Set logging level so will show PWM messages, but not others.
        Level logLevel = logger.getLevel();
        // The level is set to exactly INFO, so debug lines before the reset, such as the log level
        // and bundle path, are not written.
        a.a(Level.INFO);

        logger.info("Starting PWMinder version: {}, build: {}", a_2.a().e(), a_2.a().d());
        logger.info("Operating System:  {}", q.a());
        logger.info("Java JRE Version:  {}", SystemUtils.JAVA_VERSION);
        logger.info("Java JRE Vendor:  {}", SystemUtils.JAVA_VENDOR);
        logger.info("Java JRE Home:  {}", SystemUtils.JAVA_HOME);
        logger.info("sun.java2d.d3d value: {}", System.getProperty("sun.java2d.d3d"));
        logger.info("Locale:  {}", q.b());
        logger.info("Default Charset:  {}", Charset.defaultCharset());
        logger.info("Dropbox API SDK: {}", DbxSdkVersion.Version);
        logger.debug("Log level: {}", logLevel);

        if (SystemUtils.IS_OS_MAC_OSX) {
            String bundlePath = FileManager.getPathToApplicationBundle();
            logger.debug("Mac OS App Bundle Path: {}", bundlePath);
        }


        //  Reset log level after displaying PWMinder messages.
        a.a(logLevel);

        // Set the look and feel from prefs.
        try{
            // Any failure here is only logged, and startup continues.
            q.a(m.a().h());
        } catch (Exception e) {
            logger.error("Error setting initial look and feel.", e);
        }

        //  Turn on Swing option to have the default button follow the focus.
        Object oldvalue = UIManager.getLookAndFeelDefaults().put("Button.defaultButtonFollowsFocus",
                Boolean.TRUE);
        // UIManager.put returns the previous value for the key, or null if there was none.
        logger.debug(String.format("Object returned from setting follow focus button: %s", oldvalue));

        //  Check for updates:
        boolean updateCheck = m.a().k();
        // This runs on the main thread before the window is scheduled, so the confirm dialog holds
        // up startup until it is answered.
        if (updateCheck) {
            try {
                p updater;
                //  These calls can throw the update error caught below:
                updater = new p();
                updater.a();

                if (updater.b()) {
                    // Year-month-day is the fallback pattern when the preferred format cannot be
                    // read.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        //  this can throw BackingStoreException
                        formatter = m.b(m.a().e());
                    } catch (BackingStoreException e) {
                        logger.error(r.a("DATE_FORMAT_ERROR_MESSAGE"), e);
                    }
                    String formattedDate = formatter.format(updater.e());
                    // The message format is filled with three arguments in this order: c(), the
                    // formatted date, then d().
                    int userResponse = JOptionPane.showConfirmDialog(null,
                            String.format(r.a("UPDATE_AVAILABLE_MESSAGE"), updater.c(), formattedDate, updater.d()),
                            r.a("UPDATE_AVAILABLE_MSG_TITLE"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE);
                    if (userResponse == JOptionPane.YES_OPTION) {
                        // When browsing is unsupported, the failure is only logged and the user
                        // sees nothing.
                        if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                            Desktop desktop = Desktop.getDesktop();
                            try {
                                // Bad URI syntax and any browser failure are logged, and startup
                                // carries on.
                                desktop.browse(new URI(updater.f()));
                            } catch (URISyntaxException e) {
                                logger.error("Invalid http URI:" + updater.f(), e);
                            } catch (Exception e) {
                                logger.error("Error opening browser client", e);
                            }
                        } else {
                            logger.error("Desktop browse is not supported.");
                        }
                    }
                }
            } catch (l ex) {
                // The update check failure is logged as a warning, and startup goes on without an
                // update prompt.
                logger.warn(ex.getMessage());
                // Expected errors, we handle and report error here.
            }
        }

        //  Get any command line arguments so know if running as file handler
        String firstArg = null;
        // Only the first argument is used as the file to open, and any others are ignored.
        if (args.length != 0) {
            firstArg = args[0];
            logger.debug("arg1 passed in: " + firstArg);
        }

        //  make it final so can use in runnable.
        final String filename = firstArg;
        if (firstArg != null) {
            logger.debug("First argument is: {}", filename);
        } else {
            logger.debug("No arguments passed in.");
        }

        //  Show the gui, open with the filename or null.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            // Runs later on the event dispatch thread. By then main may already have returned.
            public void run() {
                // Create and set up the main window
                ca.solleria.pwMinder.gui.b f = new ca.solleria.pwMinder.gui.b(filename);
                // And show it.
                f.a(true);
            }
        });

        //  Only log whether a splash screen is present.
        if (splashScreen != null) {
            logger.debug("Splash screen is not null");
        } else {
            logger.debug("Splash screen is null");
        }

        logger.debug("main() exiting.");

    }

    /**
     * Exit the program with given status.  This sets the log level to INFO so will always
     * show "Exiting PWMinder with exit code " message.
     * @param status exit status
     */
    public static void exitProgram(int status) {
        //  make sure will always show exiting message.
        a.a(Level.INFO);
        // The level is not restored because the process ends right after this line.
        if (logger != null) {
            logger.info("Exiting PWMinder with exit code {}", status);
        }
        System.exit(status);
    }
}
