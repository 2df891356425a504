/*
 * Runs as a java.util.TimerTask, so a Timer decides when; each run clears the clipboard through
 * DesktopUtils between two debug log lines.
 */
package ca.solleria.pwMinder;

import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClipboardClearTask extends TimerTask {
  private static final Logger LOG = LogManager.getLogger(ClipboardClearTask.class);

  public ClipboardClearTask() {
  }

  @Override
  public void run() {
    LOG.debug("Inside run() method");
    DesktopUtils.clearClipboard();
    LOG.debug("Done run() method");
  }

}
