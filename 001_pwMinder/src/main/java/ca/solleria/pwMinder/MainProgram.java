/*
 * Starts the desktop application: main prepares logging, fills in missing user preferences, logs
 * environment details, applies the look and feel, optionally offers an update, then builds the
 * main window on the Swing event thread. The steps keep that order because later steps log through
 * the logger created first and read the preferences defaulted second. A failure in logging or
 * preference setup shows an error dialog and ends the process through exitProgram, which copes
 * with a logger that was never created. The private helpers carry out the same stages as separate
 * methods over the same static logger.
 */
package ca.solleria.pwMinder;

import ca.solleria.pwMinder.generator.MainWindow;
import ca.solleria.pwMinder.generator.mac.MacOsxSupport;
import ca.solleria.pwMinder.i18n.Messages4;
import ca.solleria.pwMinder.logging.LogSetup;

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
import org.violetlib.aqua.AquaLookAndFeel;

public class MainProgram
{
  /**
   * Shared by main and the helpers; it stays null if LogSetup.initLogDirectory throws, which is
   * why exitProgram checks it before logging.
   */
  private static Logger logger;

  public static void main(String[] args)
  {
    // Logging must be ready before anything else because the rest of main writes through logger.
    try
    {
      LogSetup.initLogDirectory();
      logger = LogManager.getLogger(MainProgram.class);
    }
    catch (IOException e)
    {
      try
      {
        // The dialog shows the log directory path; getCanonicalPath can throw IOException itself,
        // which the inner catch handles.
        String msg = Messages4.getString("LOG_DIR_ERROR_MESSAGE") + LogSetup.logDirectory.getCanonicalPath();
        String title = Messages4.getString("PWM_ERROR_MSG_TITLE");
        JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
        // exitProgram ends with System.exit, so control never reaches the code after this catch.
        exitProgram(1);
      }
      catch (HeadlessException e1)
      {
        e1.printStackTrace();
        exitProgram(1);
      }
      catch (IOException e1)
      {
        e1.printStackTrace();
        exitProgram(1);
      }
    }
    catch (BackingStoreException e)
    {
      // A preferences store failure during log setup is fatal as well; the store's own message is
      // appended to the localized text.
      String msg = Messages4.getString("USER_PREF_ERROR_MESSAGE") + e.getMessage();
      String title = Messages4.getString("PWM_ERROR_MSG_TITLE");
      JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
      exitProgram(1);
    }

    try
    {
      // Store a default value for every preference that is not yet set
      AppPreferences pref = AppPreferences.getInstance();
      // The pass is skipped when defaultsInitialized is already true on this AppPreferences
      // instance, and a key that already holds a value keeps it.
      if (!pref.defaultsInitialized)
      {
        if (!pref.keyExists(AppPreferences.logLevelKey))
        {
          pref.preferences.put(AppPreferences.logLevelKey, AppPreferences.DEFAULT_LOG_LEVEL);
        }
        if (!pref.keyExists(AppPreferences.dateFormatKey))
        {
          pref.preferences.put(AppPreferences.dateFormatKey, AppPreferences.DEFAULT_DATE_FORMAT);
        }
        if (!pref.keyExists(AppPreferences.lnfKey))
        {
          pref.preferences.put(AppPreferences.lnfKey, AppPreferences.DEFAULT_LNF);
        }
        if (!pref.keyExists(AppPreferences.minToTrayKey))
        {
          pref.preferences.putBoolean(AppPreferences.minToTrayKey, false);
        }
        if (!pref.keyExists(AppPreferences.checkForUpdatesKey))
        {
          pref.preferences.putBoolean(AppPreferences.checkForUpdatesKey, false);
        }
        if (!pref.keyExists(AppPreferences.maxPasswordAttemptsKey))
        {
          pref.preferences.putInt(AppPreferences.maxPasswordAttemptsKey, AppPreferences.DEFAULT_MAX_PASSWORD_ATTEMPTS);
        }
        // This key and the next two are spelled as string literals instead of AppPreferences
        // constants, so any change to their names has to be made here by hand.
        if (!pref.keyExists("dropbox_poll_interval"))
        {
          // getValue() converts the stored default to the int that putInt needs.
          pref.preferences.putInt("dropbox_poll_interval", AppPreferences.DEFAULT_DROPBOX_POLL_INTERVAL.getValue());
        }
        if (!pref.keyExists("reopen_record_tabs"))
        {
          pref.preferences.putBoolean("reopen_record_tabs", AppPreferences.DEFAULT_REOPEN_RECORD_TABS);
        }

        if (!pref.keyExists("reopen_last_repository"))
        {
          pref.preferences.putBoolean("reopen_last_repository", AppPreferences.DEFAULT_REOPEN_LAST_REPOSITORY);
        }

        if (!pref.keyExists(AppPreferences.clearClipboardDelayKey))
        {
          pref.preferences.putInt(AppPreferences.clearClipboardDelayKey, AppPreferences.DEFAULT_CLIPBOARD_DELAY.getValue());
        }

        if (!pref.keyExists(AppPreferences.lastReposFileKey))
        {
          pref.preferences.put(AppPreferences.lastReposFileKey, AppPreferences.DEFAULT_LAST_REPOS_FILE);
        }

        if (!pref.keyExists(AppPreferences.windowStateKey))
        {
          pref.preferences.putInt(AppPreferences.windowStateKey, AppPreferences.DEFAULT_WINDOW_STATE);
        }

        // The window position defaults to 0, 0.
        if (!pref.keyExists(AppPreferences.windowPositionXKey))
        {
          pref.preferences.putInt(AppPreferences.windowPositionXKey, 0);
        }

        if (!pref.keyExists(AppPreferences.windowPositionYKey))
        {
          pref.preferences.putInt(AppPreferences.windowPositionYKey, 0);
        }

        if (!pref.keyExists(AppPreferences.windowWidthKey))
        {
          pref.preferences.putInt(AppPreferences.windowWidthKey, AppPreferences.DEFAULT_WINDOW_WIDTH);
        }

        if (!pref.keyExists(AppPreferences.windowHeightKey))
        {
          pref.preferences.putInt(AppPreferences.windowHeightKey, AppPreferences.DEFAULT_WINDOW_HEIGHT);
        }

        if (!pref.keyExists(AppPreferences.dividerKey))
        {
          pref.preferences.putInt(AppPreferences.dividerKey, AppPreferences.DEFAULT_DIVIDER);
        }

        // flush persists the new defaults; if it throws, defaultsInitialized stays false and the
        // catch below exits.
        pref.flush();
        pref.defaultsInitialized = true;
      }
    }
    catch (BackingStoreException bse)
    {
      String title = Messages4.getString("PWM_ERROR_MSG_TITLE");
      String msg = Messages4.getString("USER_PREF_ERROR_MESSAGE") + bse.getMessage();

      JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
      exitProgram(1);
    }

    // Fetched only so its presence can be logged at the end of main.
    SplashScreen splashScreen = SplashScreen.getSplashScreen();

    // On macOS the app name, dock title and handlers are configured before any Swing window is
    // created.
    if (SystemUtils.IS_OS_MAC_OSX)
    {
      // Set system properties for the Mac OS App Menu
      logger.debug("is mac so set Mac specific system properties.");
      MacOsxSupport.setAppMenuEnabled(false);
      MacOsxSupport.setDockMenuEnabled(true);
      MacOsxSupport.setAppName(AppProperties.getInstance().getAppName());
      MacOsxSupport.setDockTitle(AppProperties.getInstance().getAppName());
      MacOsxSupport.installHandlers();
    }

    // Log startup parameters
    Level level = logger.getLevel();
    // The current level is saved and INFO forced so the environment lines below are written even
    // under a stricter configured level; the saved level is restored after this block.
    LogSetup.setLogLevel(Level.INFO);
    logger.info("Starting PWMinder version: {}, build: {}", AppProperties.getInstance().getVersionWithExternalBuild(),
        AppProperties.getInstance().getVersionWithBuild());
    logger.info("Operating System:  {}", AppearanceChecker.describeOperatingSystem());
    logger.info("Java JRE Version:  {}", SystemUtils.JAVA_VERSION);
    logger.info("Java JRE Vendor:  {}", SystemUtils.JAVA_VENDOR);
    logger.info("Java JRE Home:  {}", SystemUtils.JAVA_HOME);
    logger.info("Java JRE Arch: {}", SystemUtils.OS_ARCH);
    logger.info("sun.java2d.d3d value: {}", System.getProperty("sun.java2d.d3d"));
    logger.info("Locale:  {}", AppearanceChecker.describeLocale());
    logger.info("Default Charset:  {}", Charset.defaultCharset());
    logger.info("Dropbox API SDK: {}", DbxSdkVersion.Version);
    logger.debug("Log level: {}", level);

    if (SystemUtils.IS_OS_MAC_OSX)
    {
      // The VAqua version is queried only off Apple Silicon, the same split used by the
      // look-and-feel choice below.
      if (!AppearanceChecker.isMacSilicon())
      {
        logger.info("VAqua version: {}", AquaLookAndFeel.getVersion());
      }
      // System.getenv returns null when the variable is not set, and null is then what gets
      // logged.
      String appBundlePathString = System.getenv("LOCALAPPDATA");
      logger.debug("Mac OS App Bundle Path: {}", appBundlePathString);
    }

    // Restores the level captured before the INFO block.
    LogSetup.setLogLevel(level);

    try
    {
      LookAndFeelType lnfType = AppPreferences.getInstance().getLookAndFeel();
      // On Apple Silicon a stored QUAQUA choice is replaced by FLAT_LAF_LIGHT both now and in the
      // saved preference, so later launches go straight to the else branch.
      if (AppearanceChecker.isMacSilicon() && (lnfType == LookAndFeelType.QUAQUA))
      {
        AppearanceChecker.setLookAndFeel(LookAndFeelType.FLAT_LAF_LIGHT);
        AppPreferences.getInstance().setLookAndFeel(LookAndFeelType.FLAT_LAF_LIGHT);
        logger.info("Mac Silicon with Look and feel to to VAqua, so set Look and Feel to FlatLAF Light.");
      }
      else
      {
        AppearanceChecker.setLookAndFeel(AppPreferences.getInstance().getLookAndFeel());
      }
    }
    catch (Exception e)
    {
      // Any exception here is logged and startup goes on with the look and feel Swing already has.
      logger.error("Error setting initial look and feel.", e);
    }

    // Put into the active look and feel's defaults, so it has to come after the look and feel is
    // set, because setting another one would replace these defaults. put returns the previous
    // value, which is logged.
    Object retObject = UIManager.getLookAndFeelDefaults().put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
    logger.debug(String.format("Object returned from setting follow focus button: %s", retObject));

    boolean checkUpdates = false;
    // Runs only when the user enabled update checks; the default written above is false.
    if ((checkUpdates = AppPreferences.getInstance().isCheckForUpdates()))
    {
      try
      {
        UpdateChecker updateChecker;
        (updateChecker = new UpdateChecker()).checkForUpdates();
        if (updateChecker.isUpdateAvailable())
        {
          // Fallback pattern used when the user's date format cannot be read from preferences.
          SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
          try
          {
            format = AppPreferences.getInstance().createDateFormat(AppPreferences.getInstance().getDateFormatString());
          }
          catch (BackingStoreException bse)
          {
            logger.error(Messages4.getString("DATE_FORMAT_ERROR_MESSAGE"), bse);
          }
          String releaseDateString = format.format(updateChecker.getReleaseDate());

          // The message receives the server version, the formatted release date and the latest
          // version in that order; only a Yes answer leads to the browser.
          if (JOptionPane.showConfirmDialog(null,
              String.format(Messages4.getString("UPDATE_AVAILABLE_MESSAGE"), updateChecker.getServerVersion(), releaseDateString,
                  updateChecker.getLatestVersion()),
              Messages4.getString("UPDATE_AVAILABLE_MSG_TITLE"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION)
          {
            // Browsing is tried only when Desktop exists and supports BROWSE; otherwise the
            // failure is only logged.
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
            {
              try
              {
                URI httpURI = new URI(updateChecker.getUpdateUrl());
                desktop.browse(httpURI);
              }
              catch (URISyntaxException use)
              {
                logger.error("Invalid http URI:" + updateChecker.getUpdateUrl(), use);

              }
              catch (Exception e)
              {
                logger.error("Error opening browser client", e);
              }
            }
            else
            {
              logger.error("Desktop browse is not supported.");
            }
          }
        }
      }
      catch (PwMinderException pwme)
      {
        // Update problems are logged as warnings and never stop startup.
        logger.warn(pwme.getMessage());
      }

    }

    String arg1 = null;

    // Only the first argument is used; extra ones are ignored, and with none arg1 stays null.
    if (args.length != 0)
    {
      arg1 = args[0];
      logger.debug("arg1 passed in: " + arg1);
    }

    if (arg1 != null)
    {
      logger.debug("First argument is: {}", arg1);
    }
    else
    {
      logger.debug("No arguments passed in.");
    }

    // A variable that is never reassigned, so the anonymous Runnable can capture it; arg1 is
    // assigned twice and cannot be captured.
    String inFile = arg1;

    // The window is built on the Swing event thread; main only schedules it and then returns.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        MainWindow window = new MainWindow();

        if (SystemUtils.IS_OS_MAC_OSX)
        {
          // Attaches the macOS handlers to the frame before the window opens any file.
          MacOsxSupport.attachToWindow(window.getFrame());
        }

        // Receives null when no argument was given.
        window.open(inFile);
      }
    });

    if (splashScreen != null)
    {
      logger.debug("Splash screen is not null");
    }
    else
    {
      logger.debug("Splash screen is null");
    }

    logger.debug("main() exiting.");
  }

  /**
   * The same update check main performs inline: asks UpdateChecker, formats the release date with
   * the user's pattern, and opens the update URL in the browser if the user agrees.
   */
  private static void checkForUpdates()
  {
    boolean checkUpdates;
    if ((checkUpdates = AppPreferences.getInstance().isCheckForUpdates()))
    {
      try
      {
        UpdateChecker updateChecker = new UpdateChecker();
        updateChecker.checkForUpdates();
        if (updateChecker.isUpdateAvailable())
        {
          SimpleDateFormat format = new SimpleDateFormat("yyyy=mm-dd");
          try
          {
            format = AppPreferences.getInstance().createDateFormat(AppPreferences.getInstance().getDateFormatString());
          }
          catch (BackingStoreException bse)
          {
            logger.error(Messages4.getString("DATE_FORMAT_ERROR_MESSAGE"), bse);
          }
          String releaseDateString = format.format(updateChecker.getReleaseDate());

          if (JOptionPane.showConfirmDialog(null,
              String.format(Messages4.getString("UPDATE_AVAILABLE_MESSAGE"), updateChecker.getServerVersion(), releaseDateString,
                  updateChecker.getLatestVersion()),
              Messages4.getString("UPDATE_AVAILABLE_MSG_TITLE"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION)
          {
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
            {
              try
              {
                URI httpURI = new URI(updateChecker.getUpdateUrl());
                desktop.browse(httpURI);
              }
              catch (URISyntaxException use)
              {
                logger.error("Invalid http URI:" + updateChecker.getUpdateUrl(), use);

              }
              catch (Exception e)
              {
                logger.error("Error opening browser client", e);
              }
            }
            else
            {
              logger.error("Desktop browse is not supported.");
            }
          }
        }
      }
      catch (PwMinderException pwme)
      {
        logger.warn(pwme.getMessage());
      }
    }
  }

  /**
   * The same log setup as the start of main. Only the first dialog path exits here; a
   * HeadlessException or IOException while building the dialog prints a stack trace and returns.
   */
  private static void initLogging()
  {
    try
    {
      LogSetup.initLogDirectory();
      logger = LogManager.getLogger(MainProgram.class);
    }
    catch (IOException e)
    {
      try
      {
        String msg = Messages4.getString("LOG_DIR_ERROR_MESSAGE") + LogSetup.logDirectory.getCanonicalPath();
        String title = Messages4.getString("PWM_ERROR_MSG_TITLE");
        JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
        exitProgram(1);
      }
      catch (HeadlessException e1)
      {
        e1.printStackTrace();
      }
      catch (IOException e1)
      {
        e1.printStackTrace();
      }
    }
    catch (BackingStoreException e)
    {
      String msg = Messages4.getString("USER_PREF_ERROR_MESSAGE") + e.getMessage();
      String title = Messages4.getString("PWM_ERROR_MSG_TITLE");
      JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
      exitProgram(1);
    }
  }

  /**
   * Records version, OS, JRE, locale, charset and Dropbox SDK details at INFO; the level read at
   * the start is put back at the end, so later logging follows the configured setting.
   */
  private static void logStartupInfo()
  {
    // Log startup parameters
    Level currentLevel = logger.getLevel();

    // Set the log level to INFO while logging startup parameters
    LogSetup.setLogLevel(Level.INFO);

    logger.info("Starting PWMinder version: {}, build: {}", AppProperties.getInstance().getVersionWithExternalBuild(),
        AppProperties.getInstance().getVersionWithBuild());
    logger.info("Operating System:  {}", AppearanceChecker.describeOperatingSystem());
    logger.info("Java JRE Version:  {}", SystemUtils.JAVA_VERSION);
    logger.info("Java JRE Vendor:  {}", SystemUtils.JAVA_VENDOR);
    logger.info("Java JRE Home:  {}", SystemUtils.JAVA_HOME);
    logger.info("Java JRE Arch: {}", SystemUtils.OS_ARCH);
    logger.info("sun.java2d.d3d value: {}", System.getProperty("sun.java2d.d3d"));
    logger.info("Locale:  {}", AppearanceChecker.describeLocale());
    logger.info("Default Charset:  {}", Charset.defaultCharset());
    logger.info("Dropbox API SDK: {}", DbxSdkVersion.Version);
    logger.debug("Log level: {}", currentLevel);

    if (SystemUtils.IS_OS_MAC_OSX)
    {
      if (!AppearanceChecker.isMacSilicon())
      {
        logger.info("VAqua version: {}", AquaLookAndFeel.getVersion());
      }

      String appBundlePathString = System.getenv("LOCALAPPDATA");
      logger.debug("Mac OS App Bundle Path: {}", appBundlePathString);
    }

    LogSetup.setLogLevel(currentLevel);    
  }

  /**
   * Applies the saved look and feel, swapping QUAQUA for FLAT_LAF_LIGHT on Apple Silicon and
   * saving that swap; errors are logged, not thrown.
   */
  private static void initLookAndFeel()
  {
    try
    {
      LookAndFeelType lnfType = AppPreferences.getInstance().getLookAndFeel();
      if (AppearanceChecker.isMacSilicon() && (lnfType == LookAndFeelType.QUAQUA))
      {
        AppearanceChecker.setLookAndFeel(LookAndFeelType.FLAT_LAF_LIGHT);
        AppPreferences.getInstance().setLookAndFeel(LookAndFeelType.FLAT_LAF_LIGHT);
        logger.info("Mac Silicon with Look and feel to to VAqua, so set Look and Feel to FlatLAF Light.");
      }
      else
      {
        AppearanceChecker.setLookAndFeel(AppPreferences.getInstance().getLookAndFeel());
      }
    }
    catch (Exception e)
    {
      logger.error("Error setting initial look and feel.", e);
    }
  }

  /**
   * Schedules the main window on the event thread; firstArg may be null, and that null is passed
   * on to open.
   */
  private static void launchMainWindow(String firstArg)
  {
    String inFile = null;

    if (firstArg != null)
    {
      logger.debug("First argument is: {}", firstArg);
      inFile = firstArg;
    }
    else
    {
      logger.debug("No arguments passed in.");
    }

    // A final copy is needed because inFile is reassigned and the anonymous Runnable may capture
    // only effectively final locals.
    final String argument = inFile; 

    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        MainWindow window = new MainWindow();
        if (SystemUtils.IS_OS_MAC_OSX)
        {
          MacOsxSupport.attachToWindow(window.getFrame());
        }
        window.open(argument);
      }
    });
  }

  /**
   * Forces INFO so the exit line is written whatever the configured level; logger is null when
   * this runs before log setup succeeded, as in the log-directory error path. System.exit does not
   * return.
   */
  public static void exitProgram(int exitCode)
  {
    LogSetup.setLogLevel(Level.INFO);
    if (logger != null)
    {
      logger.info("Exiting PWMinder with exit code {}", exitCode);
    }
    System.exit(exitCode);
  }
}
