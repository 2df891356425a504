package ca.solleria.pwMinder;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;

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

    /**
     * Accent color, also used for links in the dark theme.
     */
    public static final Color accentColor = new Color(10, 132, 255);
    /**
     * Steel blue color, the dark theme twin of DARK_BLUE.
     */
    public static final Color STEEL_BLUE = new Color(103, 134, 182);
    private static final Color GREEN_DARK = new Color(52, 199, 89);
    private static final Color GREEN_ALT_DARK = new Color(42, 199, 89);
    private static final Color REQUIRED_FIELD_BACKGROUND_DARK = new Color(87, 94, 117);
    private static final Color RED_DARK = new Color(255, 59, 58);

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

    /**
     * Background of input fields. Light themes use the text field's own default required-field
     * color rather than a color from this class.
     */
    public static Color getInputBackground() {
        if (DesktopUtils.isFlatDarkTheme()) {
            return REQUIRED_FIELD_BACKGROUND_DARK;
        } else {
            return EnhancedJTextField.DEFAULT_REQUIRED_FIELD_BACKGROUND_COLOR;
        }
    }

    public static Color getExpiredColor() {
        if (DesktopUtils.isFlatDarkTheme()) {
            return RED_DARK;
        } else {
            return RED;
        }
    }

    public static Color getFavouriteRecordColor() {
        if (DesktopUtils.isFlatDarkTheme()) {
            return GREEN_DARK;
        } else {
            return GREEN;
        }
    }

    public static Color getFavouriteCategoryColor() {
        if (DesktopUtils.isFlatDarkTheme()) {
            return GREEN_ALT_DARK;
        } else {
            return DARK_GREEN;
        }
    }
}
