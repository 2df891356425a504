package ca.solleria.pwMinder;

import ca.solleria.pwMinder.repository.PasswordRecord;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that allows logging into a web site via auto login feature. It
 * mimics keyboard actions on the web page needed to login.
 * 
 *
 */
/*
 * The auto login uses "keyboard stroke macros".
 * 
 * For example:
 * 
 * ${login} ${tab} ${password} ${enter}
 * 
 *  The delay on the auto-login is used to open the browser and wait a bit for the account log in page to appear.
*/
public class AutoLogin {
	
	/**
	 * Tokens are matched case-insensitively and only against whole space-separated chunks of the
	 * auto login string.
	 */
	private static String PASSWORD_TOKEN = "${password}";
	private static String LOGIN_TOKEN = "${login}";
	private static String ENTER_TOKEN = "${enter}";
	private static String TAB_TOKEN = "${tab}";
	private static Logger LOG = LogManager.getLogger(AutoLogin.class);
	/**
	 * Pause in milliseconds after each simulated key event.
	 */
	private static int AUTO_DELAY_MS = 25;
	private static int DEFAULT_DELAY = 10;
	
	private KeyboardRobot keyboard = null;
	private PasswordRecord record = null;
	
	public AutoLogin(PasswordRecord record) {
		this.record = record;
	}

	/**
	 * Starts the auto login process.
	 * @throws AWTException
	 * @throws URISyntaxException
	 * @throws IOException 
	 */
	public final void start() throws AWTException, URISyntaxException, IOException {
		
		keyboard = new KeyboardRobot();
		keyboard.setAutoDelay(AUTO_DELAY_MS);
		openBrowser();
		// The record's delay is in seconds. It is waited out a second at a time because Robot.delay
		// takes at most 60,000 ms. Keystrokes then go to whichever window has focus, so the login
		// page must have loaded by then.
		for (int second = 0; second < record.getAutoLoginDelay(); second++) {
			keyboard.delay(1000);
		}
		typeChunks();
	}

	/**
	 * The record's URL must parse as a URI. If it does not, URISyntaxException propagates out of
	 * start() before any key is typed.
	 */
	private void openBrowser() throws URISyntaxException, IOException {
		Desktop desktop = Desktop.getDesktop();
		URI webUri = new URI(record.getUrl());
		desktop.browse(webUri);
	}

	private void typeChunks() {
		String autoString = record.getAutoLoginDataString();
		// Tokens must be separated by single spaces. "${login}${tab}" is one chunk and matches
		// nothing, and a double space yields an empty chunk.
		String[] chunks = autoString.split(" ");
		
		for (int loop = 0; loop < chunks.length; loop++) {
				
			if (chunks[loop].equalsIgnoreCase(TAB_TOKEN)) {
				LOG.debug("Typing: TAB");
				keyboard.pressKey(KeyEvent.VK_TAB, false); // tab
			}
			else if (chunks[loop].equalsIgnoreCase(ENTER_TOKEN)) {
				LOG.debug("Typing: ENTER");
				keyboard.pressKey(KeyEvent.VK_ENTER, false);
			}
			
			else if (chunks[loop].equalsIgnoreCase(LOGIN_TOKEN)) {
				LOG.debug("Typing Login: " + record.getLogin());
				keyboard.typeText(record.getLogin());
			}
			else if (chunks[loop].equalsIgnoreCase(PASSWORD_TOKEN)) {
				// Only the fact that the password was typed is logged, never its value.
				keyboard.typeText(record.getPassword());
				LOG.debug("Typing Password");
			}
			else {
				// Unmatched chunks are logged and skipped, not typed as literal text.
				LOG.error("Could not match chunk from autoLoginDataString: {}", chunks[loop]);
			}
		}
	}	

}
