package ca.solleria.pwMinder.macos;

import ca.solleria.pwMinder.ui.MainWindowController;

import java.awt.Desktop;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides a collection of methods to allow certain functionality to work for the Mac OS
 * build.  This includes setting the Apple menu items, the About name. etc.  Set system properties
 * should set properly for the application.
 */
public class MacOsConfig {
	private static Logger logger = LogManager.getLogger(MacOsConfig.class);
	/**
	 * These keys are system property names read by the platform's AWT and look-and-feel code. The
	 * setters below only take effect when called before that code reads them, which is normally
	 * before the first window is created.
	 */
	private static String growBoxIntrudesKey = "com.apple.mrj.application.growbox.intrudes";
	private static String useScreenMenuBarKey = "apple.laf.useScreenMenuBar";
	private static String aboutMenuNameKey = "com.apple.mrj.application.apple.menu.about.name";
	private static String appNameKey = "apple.awt.application.name";
	private static String appearanceKey = "apple.awt.application.appearance";
	private static String tabLayoutPolicyKey = "Quaqua.tabLayoutPolicy";

	private static String AUTO_VALUE = "auto";
	private static String WRAP_VALUE = "wrap";
	private static String SCROLL_VALUE = "scroll";

	/**
	 * Default constructor.
	 */
	MacOsConfig() {
	}

	/**
	 * This method is used to register all four main menu handlers for the MacOSX application.
	 */
	public static void registerHandlers (MainWindowController mainWindowManager) {
		MacAppHandler handler = new MacAppHandler(mainWindowManager);
		// getDesktop throws UnsupportedOperationException where the desktop is not supported. Each
		// set call below throws the same exception if that action is unsupported, so this is meant
		// to run on macOS only.
		Desktop desktop = Desktop.getDesktop();

		// Register the handler with the Desktop object
		desktop.setAboutHandler(handler);
		// Each set call replaces any handler registered earlier for that event.
		desktop.setPreferencesHandler(handler);
		desktop.setQuitHandler(handler);
		desktop.setOpenFileHandler(handler);
	}

	/**
	 * This method sets the property to disable the grow box from intruding into the display area of
	 * the entire pwMinder application.
	 *
	 * @param value Not used; the intrusion is always disabled.
	 */
	public static void disableGrowBoxIntrusion(boolean value) {
		System.setProperty(growBoxIntrudesKey, Boolean.toString(false));
	}

	/**
	 * This method sets the property to enable the 'Screen Menu Bar'.  This will place the application
	 * main menu in the top of the MacOSX screen.
	 *
	 * @param value Not used; the screen menu bar is always enabled.
	 */
	public static void enableScreenMenuBar(boolean value) {
		System.setProperty(useScreenMenuBarKey, Boolean.toString(true));
	}

	/**
	 * This method sets the property for the 'About' menu item.  This sets the value to a default
	 * application name.
	 *
	 * @param name The name the specified app (e.g. pwMinder)
	 */
	public static void setAboutMenuName(String name) {
		// The name is passed straight through, and System.setProperty throws NullPointerException
		// for a null value.
		System.setProperty(aboutMenuNameKey, name);
	}

	/**
	 * This method sets default name for the application.
	 *
	 * @param name The name solely for the application (e.g. pwMinder)
	 */
	public static void setAppName(String name) {
		System.setProperty(appNameKey, name);
	}

	/**
	 * This method applies the default MacOSX operating system look to pwMinder.
	 */
	public static void useSystemAppearance() {
		System.setProperty(appearanceKey, "system");
	}

	/**
	 * This method is used to set the tab layout policy of Quaqua to the given value.
	 */
	private static void setTabLayoutPolicy(String policy) {
		System.setProperty(tabLayoutPolicyKey, policy);
	}
}
