package ca.solleria.pwMinder;

import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Timer task that empties the system clipboard each time the Timer runs it.
 */
public class ScheduledTask extends TimerTask {
  private static final Logger LOG = LogManager.getLogger(ScheduledTask.class);

  public ScheduledTask() {
  }

  @Override
  public void run() {
    LOG.debug("Inside run() method");
    AppUtils.clearClipboard();
    LOG.debug("Done run() method");
  }

}
