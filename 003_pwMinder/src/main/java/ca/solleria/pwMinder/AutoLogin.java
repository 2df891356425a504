/*
 * Opens a record's URL in the desktop's default browser, waits the record's delay in seconds, then
 * replays the record's data string as keystrokes through KeyboardRobot, replacing tab, enter,
 * login and password tokens with the matching keys or field values.
 */
package ca.solleria.pwMinder;

import java.awt.AWTException;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ca.solleria.pwMinder.model.PasswordRecord;

public class AutoLogin {
  private static final Logger LOG = LogManager.getLogger(AutoLogin.class);
  private KeyboardRobot robot = null;
  private PasswordRecord settings = null;

  public AutoLogin(final PasswordRecord record) {
    settings = record;
  }

  public final void start() throws AWTException, URISyntaxException, IOException {
    robot = new KeyboardRobot();
    robot.setAutoDelay(25);
    Desktop.getDesktop().browse(new URI(settings.getUrl()));
    // Typing waits for the page to load; a delay setting of 3 gives 3 * 1000 = 3000 ms.
    robot.delay(settings.getAutoLoginDelay() * 1000); // seconds to milliseconds
    typeChunks();
  }

  private void typeChunks() {
    String dataString = settings.getDataString();
    // Tokens are split on single spaces and matched case-insensitively, so "${login} ${tab}
    // ${password} ${enter}" types the login, presses Tab, types the password, then presses Enter;
    // an unmatched token is logged and skipped.
    String[] chunks = dataString.split(" ");
    for (int i = 0; i < chunks.length; i++) {
      if (chunks[i].equalsIgnoreCase("${tab}")) {
        LOG.debug("Typing: TAB");
        robot.pressTab();
      } else if (chunks[i].equalsIgnoreCase("${enter}")) {
        LOG.debug("Typing: ENTER");
        robot.pressEnter();
      } else if (chunks[i].equalsIgnoreCase("${login}")) {
        LOG.debug("Typing Login: " + settings.getLogin());
        robot.typeText(settings.getLogin());
      } else if (chunks[i].equalsIgnoreCase("${password}")) {
        robot.typeText(settings.getPassword());
        LOG.debug("Typing Password");
      } else {
        LOG.error("Could not match chunk from autoLoginDataString: {}", chunks[i]);
      }
    }
  }
}
