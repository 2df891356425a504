/*
 * Supplies colors for themed Swing components: fixed public constants plus getters that pick a
 * light or dark variant by calling AppearanceChecker.isDarkMode() on every call, so the result
 * follows the current mode rather than the mode at class load. getFieldBackground derives a field
 * color from its container, consulting the look-and-feel preference only when the container has no
 * background.
 */
package ca.solleria.pwMinder;

import ca.solleria.customComponents.textComponents.EnhancedJTextField;

import java.awt.Color;
import java.awt.Container;
import java.util.prefs.BackingStoreException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThemeColors extends Color {

    private static Logger logger = LogManager.getLogger( ThemeColors.class );

    private static long serialVersionUID = -6812131006308937594L;

    static {
        new Color( 255, 255, 255, 0 );
    }

    public static final Color ACCENT_BLUE = new Color( 10, 132, 255 );
    public static final Color SLATE_BLUE = new Color( 53, 84, 132 );
    public static final Color STEEL_BLUE = new Color( 103, 134, 182 );
    private static Color validGreen = new Color( 0, 153, 0 );
    private static Color validGreenDark = new Color( 52, 199, 89 );  // 34c759 -> rgb(52,199,89)
    private static Color validGreenAlt = new Color( 0, 153, 0 );
    private static Color validGreenAltDark = new Color( 42, 199, 89 );

    public static final Color DEEP_BLUE = new Color( 0, 70, 213 );
    public static final Color MID_BLUE = new Color( 79, 134, 205 );
    public static final Color RED = new Color( 255, 0, 0 );
    public static final Color ORANGE = new Color( 255, 102, 0 );
    public static final Color GOLD = new Color( 255, 215, 0 );
    public static final Color YELLOW_GREEN = new Color( 154, 205, 50 );
    public static final Color GREEN = new Color( 0, 175, 0 );

    private static Color requiredFieldBackgroundDark = new Color(87, 94, 117); // 575e75 -> rgb(87,94,117)
    private static Color errorRed = new Color( 255, 0, 0 );
    private static Color errorRedDark = new Color( 255, 59, 58 );  // ff3b3a -> rgb(255,59,58)

    private static Color cachedColor;

    /**
     * Default Constructor
     */
    private ThemeColors( int r, int g, int b ) {
        super( r, g, b );
    }


    /**
     *
     * @param container - the Panel to get the background color of
     * @return - the Color we should be using
     */
    public static Color getFieldBackground( Container container ) {

        // Starts as SYSTEM so a preference read that throws BackingStoreException still leaves a
        // usable value; the look and feel only matters in the null-background branch below.
        LookAndFeelType currentLnf = LookAndFeelType.SYSTEM;
        try {
            currentLnf = AppPreferences.getInstance().getLookAndFeel();
        } catch( BackingStoreException bse ) {
            logger.warn("Error getting LnF", bse);
        }

        Color panelBackgroundColor;
        Color fieldBackgroundColor;

        panelBackgroundColor = container.getBackground();

        if( panelBackgroundColor != null) {
            // Color(int) ignores the alpha bits returned by getRGB(), so the copy is always
            // opaque: a background of 0x80FFFFFF becomes opaque white. The result is a new plain
            // Color object, not the one the container returned.
            fieldBackgroundColor = new Color( panelBackgroundColor.getRGB() );
        } else {
            // With no container background, EASYNTH gets a cream tone of (255,245,224) and every
            // other look and feel gets white.
            if ( currentLnf == LookAndFeelType.EASYNTH ) {
                fieldBackgroundColor = new Color(255, 245, 224);
            } else {
                fieldBackgroundColor = Color.WHITE;
            }
        }

        return fieldBackgroundColor;
    }


    /**
     * Dark mode uses this class's own slate-toned color; light mode reuses the required-field
     * default defined by EnhancedJTextField.
     */
    public static Color getRequiredFieldBackground() {
        if( AppearanceChecker.isDarkMode() ) {
            return requiredFieldBackgroundDark;
        } else {
            return EnhancedJTextField.DEFAULT_REQUIRED_FIELD_BACKGROUND_COLOR;
        }
    }


    public static Color getErrorColor() {
        if( AppearanceChecker.isDarkMode() ) {
            return errorRedDark;
        } else {
            return  errorRed;
        }
    }


    public static Color getValidColor() {
        if( AppearanceChecker.isDarkMode() ) {
            return validGreenDark;
        } else {
            return  validGreen;
        }
    }


    public static Color getValidAltColor() {
        if( AppearanceChecker.isDarkMode() ) {
            return validGreenAltDark;
        } else {
            return  validGreenAlt;
        }
    }

}
