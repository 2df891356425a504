package ca.solleria.pwMinder;

import java.awt.Color;
import java.awt.Container;
import java.util.prefs.BackingStoreException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extension to Color for dealing with theme differences.
 */
public class ThemeColors extends Color {

    private static final Logger LOGGER = LogManager.getLogger(ThemeColors.class);

    /**
     * Dark blue color.
     */
    public static final Color DARK_BLUE;
    /**
     * Dark green color.
     */
    public static final Color DARK_GREEN;
    /**
     * Green color.
     */
    public static final Color GREEN;
    /**
     * Red color.
     */
    public static final Color RED;
    /**
     * Orange color.
     */
    public static final Color ORANGE;
    /**
     * Gold color.
     */
    public static final Color GOLD;
    /**
     * Yellow and green color.
     */
    public static final Color YELLOW_GREEN;
    /**
     * Bright green color.
     */
    public static final Color BRIGHT_GREEN;

    static {
        DARK_BLUE = new Color(53, 84, 132);
        DARK_GREEN = new Color(0, 102, 0);
        GREEN = new Color(0, 153, 0);
        RED = new Color(255, 0, 0);
        ORANGE = new Color(255, 102, 0);
        GOLD = new Color(255, 215, 0);
        YELLOW_GREEN = new Color(154, 205, 50);
        BRIGHT_GREEN = new Color(0, 175, 0);
        new Color(255, 255, 255, 0);
    }

    // Only static members are used.
    private ThemeColors() {
        super(0, 0, 0);
    }
    
    /**
     * Get the background color for the app.
     * 
     * The container's background is returned as an opaque color. Without one, a default
     * for the look and feel is returned.
     * 
     * @param container The Container to get the background color.
     * @return The background color.
     */
    public static Color getBackgroundColor(Container container) {
        
        LookAndFeelType lookAndFeel = LookAndFeelType.SYSTEM;
        try {
            AppPreferences appPrefs = AppPreferences.getInstance();
            lookAndFeel = appPrefs.getLookAndFeel();
        } catch (BackingStoreException ex) {
            LOGGER.warn("Error getting LnF", ex);
        }
        Color backColor;

        Color containerColor = container.getBackground();
        if (containerColor != null) {
            backColor = new Color(containerColor.getRGB());
        } else if (lookAndFeel == LookAndFeelType.EASYNTH) {
            backColor = new Color(255, 245, 224);
        } else {
            backColor = Color.WHITE;
        }

        return backColor;
    }
}
