package ca.solleria.pwMinder.logging;

import ca.solleria.pwMinder.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * configuration class to set up logging before we actually start up the app.
 */
public final class LogConfig
{
  /** the logging directory we will write our log files into. */
  public static File logDir = new File(SystemUtils.USER_HOME + "/.pwminder/log");

  /** our log file. */
  private static File logFile;

  /**
   * initializes the log configuration and sets up the log file name.
   *
   * @throws IOException if we cannot create the log file directory.
   * @throws BackingStoreException if we cannot read the preferences.
   */
  public static void init() throws IOException, BackingStoreException
  {
    // The directory must exist before reconfigure() below, and a failed mkdirs() stops init() with
    // an IOException instead of carrying on with no directory.
    if (!logDir.exists())
    {
      // create the directory
      if (!logDir.mkdirs())
      {
        throw new IOException("Could not create directory: " + logDir.getAbsolutePath());
      }
    }

    // set up the log file name.
    logFile = new File(logDir, "PWMinder.log");

    // set up some defaults
    System.setProperty("logFileDir", logDir.toString());
    // Both properties are set before reconfigure() below, so the reloaded configuration can read
    // them.
    System.setProperty("logFileName", logFile.getName());

    // reconfigure the properties
    final LoggerContext context = (LoggerContext) LogManager.getContext(false);
    // reconfigure() reloads the configuration, so it must run after the properties above are set.
    context.reconfigure();

    // check and apply our user level preference
    final Level level = AppPreferences.getInstance().getLogLevel();

    // A null preference means no user choice is stored, so the level from the configuration file
    // is kept.
    if (level != null)
    {
      System.out.println(String.format("level from Preferences: %s", level));
      applyLevel(level);
    }
    else
    {
      System.out.println("Using default level from log configuration file.");
    }
  }

  /**
   * apply the given log level to all applicable loggers.
   *
   * @param level the new log level to apply.
   */
  public static void applyLevel(Level level)
  {
    final LoggerContext newContext = (LoggerContext) LogManager.getContext(false);
    final Configuration config = newContext.getConfiguration();
    // The empty name selects the root LoggerConfig. Loggers with their own LoggerConfig keep their
    // own level.
    final LoggerConfig loggerConfig = config.getLoggerConfig("");

    loggerConfig.setLevel(level);
    // Without this call, loggers that already exist keep their old level.
    newContext.updateLoggers();
  }

  /**
    * Getter for the log file. May be null if the init method above has
    * not been run first
    *
    * @return a File instance representing the log file.
    */
  public static File getLogFile()
  {
    // Null until init() has run.
    return logFile;
  }
}
