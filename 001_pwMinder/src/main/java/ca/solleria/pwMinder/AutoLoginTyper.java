/*
 * Opens an account's URL in the default browser and then replays a login script into it as
 * keystrokes. autoLogin creates the TypingRobot, launches the browser, waits the record's delay
 * and then calls typeChunks. typeChunks reads the record's space-separated script and turns each
 * tag into a key press or typed text. The keyboard field is set only in autoLogin, so typeChunks
 * must run after it.
 */
package ca.solleria.pwMinder;

import ca.solleria.pwMinder.category.AccountRecord;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoLoginTyper
{
  /**
   * Script tags are compared case-insensitively; e.g. "${login} ${tab} ${password} ${enter}" types
   * the login, Tab, the password and Enter, in that order.
   */
  private static String PASSWORD_TAG = "${password}";
  private static String LOGIN_TAG = "${login}";
  private static String ENTER_TAG = "${enter}";
  private static String TAB_TAG = "${tab}";
  private static Logger logger = LogManager.getLogger(AutoLoginTyper.class);
  /**
   * Passed to the robot's setAutoDelay before any typing starts.
   */
  private static int TYPING_DELAY_MS = 25;
  private static int STEP_DELAY_MS = 10;

  private TypingRobot keyboard = null;
  private AccountRecord record = null;

  public AutoLoginTyper(AccountRecord record)
  {
    this.record = record;
  }

  public final void autoLogin() throws AWTException, URISyntaxException, IOException
  {
    keyboard = new TypingRobot();
    keyboard.setAutoDelay(TYPING_DELAY_MS);

    // The browser opens first so the keystrokes land in its window; the pause that follows is
    // getDelaySeconds times 1000 ms, e.g. 3 seconds gives 3000 ms.
    Desktop.getDesktop().browse(new URI(record.getUrl()));

    // wait for browser window to open
    keyboard.delay(record.getDelaySeconds() * 1000);
    typeChunks();
  }

  private void openWebsite() throws URISyntaxException, IOException
  {
    Desktop desktop = Desktop.getDesktop();
    URI webUri = new URI(record.getUrl());
    desktop.browse(webUri);
  }

  private void typeChunks()
  {
    String autoLoginDataString = record.getAutoLoginDataString();

    // Splits on single spaces only; two spaces in a row give an empty chunk, which matches no tag
    // and reaches the error branch.
    String chunks[] = autoLoginDataString.split(" ");

    for (int ch = 0; ch < chunks.length; ch++)
    {
      if (chunks[ch].equalsIgnoreCase(TAB_TAG))
      {
        logger.debug("Typing: TAB");
        keyboard.pressKey(KeyEvent.VK_TAB, false);
      }
      else if (chunks[ch].equalsIgnoreCase(ENTER_TAG))
      {
        logger.debug("Typing: ENTER");
        keyboard.pressKey(KeyEvent.VK_ENTER, false);
      }
      else if (chunks[ch].equalsIgnoreCase(LOGIN_TAG))
      {
        logger.debug("Typing Login: " + record.getLogin());
        keyboard.typeText(record.getLogin());
      }
      else if (chunks[ch].equalsIgnoreCase(PASSWORD_TAG))
      {
        // Only a marker is logged for this chunk, never the password itself.
        keyboard.typeText(record.getPassword());
        logger.debug("Typing Password");
      }
      else
      {
        // An unknown chunk is skipped after logging, and the rest of the script still runs.
        logger.error("Could not match chunk from autoLoginDataString: {}", chunks[ch]);
      }
    }
  }
}
