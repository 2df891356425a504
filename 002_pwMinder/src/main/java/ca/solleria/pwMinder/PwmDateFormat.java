package ca.solleria.pwMinder;

import ca.solleria.pwMinder.resources.DateFormatStrings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wrapper around SimpleDateFormat providing identification for specific
 * date formats.
 *
 */
public class PwmDateFormat {
    private static Logger logger = LogManager.getLogger(PwmDateFormat.class);

    // names of pwMinder date formats
    private static String defaultLongName  = "Default Long";
    /**
     * Each index equals the slot getAllFormats puts that format in; the constructor assigns it too.
     */
    private static int    defaultLongIndex = 0;

    private static String defaultShortName  = "Default Short";
    private static int    defaultShortIndex = 1;

    private static String isoPattern = "yyyy-MM-dd";
    private static int    isoIndex   = 2;

    private static String euPattern = "dd/MM/yyyy";
    private static int    euIndex   = 3;

    private static String dotPattern = "dd.MM.yyyy";
    private static int    dotIndex   = 4;

    private static String usPattern = "MM/dd/yyyy";
    private static int    usIndex   = 5;

    private int index;

    String formatString;
    SimpleDateFormat dateFormat;

    /**
     * Create a PwmDateFormat for the passed in formatString
     * @param formatString Must be a valid formatString as specified in
     *                     java.text.SimpleDateFormat
     */
    public PwmDateFormat(String formatString) {
        this.formatString = formatString;

        // Names and patterns match ignoring case. A null formatString throws NullPointerException
        // here; AppPreferences catches it and falls back to Default Long.
        if (this.formatString.equalsIgnoreCase(defaultShortName)) {
            // normal short
            dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            index = defaultShortIndex;
        } else if (this.formatString.equalsIgnoreCase(defaultLongName))   {
            //normal long
            dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            index = defaultLongIndex;
        } else if (this.formatString.equalsIgnoreCase(isoPattern)) {
            // iso
            dateFormat = new SimpleDateFormat(isoPattern, Locale.getDefault());
            index = isoIndex;
        } else if (this.formatString.equalsIgnoreCase(euPattern))  {
            // european
            dateFormat = new SimpleDateFormat(euPattern, Locale.getDefault());
            index = euIndex;
        } else if (this.formatString.equalsIgnoreCase(dotPattern))   {
            // dot separated
            dateFormat = new SimpleDateFormat(dotPattern, Locale.getDefault());
            index = dotIndex;
        } else if (this.formatString.equalsIgnoreCase(usPattern))  {
            // US
            dateFormat = new SimpleDateFormat(usPattern, Locale.getDefault());
            index = usIndex;
        } else {
            // Any other string is taken as a raw SimpleDateFormat pattern in the default locale.
            // For such patterns index keeps its initial value of 0.
            try {
                // If the pattern is rejected, the exception is only logged. dateFormat then stays
                // null, so getDateFormat returns null.
                dateFormat = new SimpleDateFormat(this.formatString, Locale.getDefault());
            } catch (Exception pe) {
                logger.warn("formatString passed in, is invalid: {}", formatString, pe);
            }
        }
    }

    /**
     * Return all possible pwMinder formats.
     * @return An array of PwmDateFormat objects
     */
    static public PwmDateFormat[] getAllFormats() {
        // Slot order must follow the index values set in the constructor, so that
        // getAllFormats()[f.getIndex()] describes the same format as f.
        PwmDateFormat[] formatList = new PwmDateFormat[6];

        formatList[defaultLongIndex] = PwmDateFormat.defaultFormat();
        formatList[defaultShortIndex] = new PwmDateFormat(PwmDateFormat.defaultShortName);
        formatList[isoIndex] = new PwmDateFormat(PwmDateFormat.isoPattern);
        formatList[euIndex] = new PwmDateFormat(PwmDateFormat.euPattern);
        formatList[dotIndex] = new PwmDateFormat(PwmDateFormat.dotPattern);
        formatList[usIndex] = new PwmDateFormat(PwmDateFormat.usPattern);

        return formatList;
    }

    /**
     * Create a PwmDateFormat for the default/system formatter.
     * @return The default PwmDateFormat
     */
    public static PwmDateFormat defaultFormat() {
        // Default Long is the default locale's long date style and takes slot 0.
        return new PwmDateFormat(PwmDateFormat.defaultLongName);
    }

    private static PwmDateFormat defaultShortFormat() {
        return new PwmDateFormat(PwmDateFormat.defaultShortName);
    }

    /**
     * Create a PwmDateFormat for the ISO pattern yyyy-MM-dd.
     * @return The isoformat PwmDateFormat
     */
    private static PwmDateFormat isoFormat() {
        return new PwmDateFormat(PwmDateFormat.isoPattern);
    }

    /**
     * Create a PwmDateFormat for the European pattern dd/MM/yyyy.
     * @return The euFormat PwmDateFormat
     */
    private static PwmDateFormat euFormat() {
        return new PwmDateFormat(PwmDateFormat.euPattern);
    }

    /**
     * Create a PwmDateFormat for the Dot pattern dd.MM.yyyy
     * @return The dotFormat PwmDateFormat
     */
    private static PwmDateFormat dotFormat() {
        return new PwmDateFormat(PwmDateFormat.dotPattern);
    }

    /**
     * Create a PwmDateFormat for the US pattern MM/dd/yyyy
     * @return The usFormat PwmDateFormat
     */
    private static PwmDateFormat usFormat() {
        return new PwmDateFormat(PwmDateFormat.usPattern);
    }

    /**
     * Returns the index of this format in the list returned by getAllFormats.
     * @return The index of this date format
     */
    public final int getIndex() { return index; }

    /**
     * Returns the SimpleDateFormat pattern string used to create this format.
     * @return The formatString
     */
    public final String getFormatString() { return formatString; }

    /**
     * Get the SimpleDateFormat used for formatting dates with this format.
     * @return The SimpleDateFormat
     */
    public final SimpleDateFormat getDateFormat() { return dateFormat; }

    /**
     * Return a string representation of this PwmDateFormat.
     * @return String representation
     */
    @Override public String toString() {
        String displayString;

        // The two default styles show localized names. Patterns show toLocalizedPattern, with ISO
        // marked; for example "yyyy-MM-dd (ISO)" in an English locale.
        if (formatString.equalsIgnoreCase(PwmDateFormat.defaultShortName)) {
            // normal short
            displayString = DateFormatStrings.getString("DEFAULT_SHORT");
        } else if (formatString.equalsIgnoreCase(PwmDateFormat.defaultLongName))   {
            //normal long
            displayString = DateFormatStrings.getString("DEFAULT_LONG");
        } else if (formatString.equalsIgnoreCase(PwmDateFormat.isoPattern)) {
            // iso
            displayString = String.format("%s (ISO)", dateFormat.toLocalizedPattern());
        } else {
            displayString = dateFormat.toLocalizedPattern();
        }

        return displayString;
    }
}
