/*
 * Static helpers for macOS setup. One handler object is registered for the about, preferences,
 * quit and open-file events of the shared Application. The other methods set system properties
 * read by the platform look and feel, or turn on full-screen mode for a window.
 */
package ca.solleria.pwMinder.gui.mac;

import ca.solleria.pwMinder.gui.RepositoryController;

import com.apple.eawt.Application;

import java.awt.Window;
import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mac OS specific setup: application handlers and system properties.
 */
public class MacOsSupport {
    private static final Logger logger = LogManager.getLogger(MacOsSupport.class);
    private static String growboxProperty ="com.apple.mrj.application.growbox.intrudes";


    /**
     * Private constructor, since every member is static.
     */
    private MacOsSupport(){}

    public static void installHandlers(RepositoryController window){
        MacAppHandler handler = new MacAppHandler(window);
        Application application = Application.getApplication();

        application.setAboutHandler(handler);
        application.setPreferencesHandler(handler);
        application.setQuitHandler(handler);
        application.setOpenFileHandler(handler);
    }

    public static void disableGrowbox(boolean disableGboxInt){
        System.setProperty(growboxProperty, Boolean.toString(false));
    }

    public static void enableScreenMenuBar(boolean isEnabled){
        // This property is read when the AWT toolkit starts, so the call must come before any
        // window is created to take effect.
        System.setProperty("apple.laf.useScreenMenuBar", Boolean.toString(true));
    }

    public static void setAboutMenuName(String appName){
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", appName);
    }

    public static void setTabLayoutPolicy(String mode){
        System.setProperty("Quaqua.tabLayoutPolicy", mode);
    }

    // Looked up by reflection so that a missing FullScreenUtilities class only logs a warning
    public static void enableFullScreen(Window window) {
        Class util;
        String className = "com.apple.eawt.FullScreenUtilities";
        String methodName = "setWindowCanFullScreen";
        try{
            util = Class.forName(className);
            Method method = util.getMethod(methodName, new Class<?>[] { Window.class, boolean.class });
            // invoke gets null as its receiver because setWindowCanFullScreen is static; catching
            // Throwable also covers a missing method or an error raised inside the call.
            method.invoke(null, window, true);
        }
        catch(Throwable ex){
            logger.warn("Full screen mode is not supported", ex);
        }
    }
}
