/*
 * A timer task that, on each scheduled run, asks AppearanceChecker to refresh the appearance,
 * logging before and after.
 */
package ca.solleria.pwMinder;

import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PollTask extends TimerTask
{
  private static Logger logger = LogManager.getLogger(PollTask.class);

  @Override
  public void run()
  {
    logger.debug("Inside run() method");
    AppearanceChecker.refreshAppearance();
    logger.debug("Done run() method");
  }
}
