package ca.solleria.pwMinder;

import ca.solleria.pwMinder.i18n.PWMinderDateFormatStrings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class for generating some known date format presets.
 * 
 * Presets have a String value for persisting and a human readable string for displaying.
 */
public class DateFormatOption {

    private static final Logger LOGGER = LogManager.getLogger(DateFormatOption.class);
    
    private int style;
    
    private String pattern;
    
    private SimpleDateFormat format;

    /**
     * Constructs a DateFormatOption object from a format string.
     * 
     * @param formatString SimpleDateFormat Pattern for a format OR format option string.
     */
    public DateFormatOption(String formatString) {
        this.pattern = formatString;

        if (pattern.equalsIgnoreCase("Default Short")) {
            format = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            style = 1;
        } else if (pattern.equalsIgnoreCase("Default Long")) {
            format = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            style = 0;
        } else if (pattern.equalsIgnoreCase("yyyy-MM-dd")) {
            format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            style = 2;
        } else if (pattern.equalsIgnoreCase("dd/MM/yyyy")) {
            format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            style = 3;
        } else if (pattern.equalsIgnoreCase("dd.MM.yyyy")) {
            format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            style = 4;
        } else if (pattern.equalsIgnoreCase("MM/dd/yyyy")) {
            format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            style = 5;
        } else {
            //  Not standard format assume formatString is a Pattern for SimpleDateFormat
            try {
                format = new SimpleDateFormat(this.pattern, Locale.getDefault());
            } catch (Exception ex) {
                LOGGER.warn("formatString passed in, is invalid: {}", this.pattern, ex);
                format = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            }
        }
    }

    /**
     * Returns an Array of all of the date format options.
     *
     * @return The all options.
     */
    public static DateFormatOption[] getAllOptions() {
        DateFormatOption[] formats = new DateFormatOption[6];
        formats[0] = getDefaultOption();//  Same as Default Long
        formats[1] = new DateFormatOption("Default Short");
        formats[2] = new DateFormatOption("yyyy-MM-dd");
        formats[3] = new DateFormatOption("dd/MM/yyyy");
        formats[4] = new DateFormatOption("dd.MM.yyyy");
        formats[5] = new DateFormatOption("MM/dd/yyyy");

        return formats;
    }

    /**
     * Returns the default format option.
     * 
     * @return The default. (Default Long)
     */
    public static DateFormatOption getDefaultOption() {
        return new DateFormatOption("Default Long");
    }

    /**
     * Returns the index of the preset.
     * 
     * @return The style.
     */
    public final int getStyle() {
        return style;
    }
    
    /**
     * The pattern for use with SimpleDateFormat.
     * 
     * @return The pattern.
     */
    public final String getPattern() {
        return pattern;
    }

    /**
     * Returns the SimpleDateFormat for the DateFormatOption.
     *
     * @return The SimpleDateFormat.
     */
    public final SimpleDateFormat getFormat() {
        return format;
    }
    
    /**
     * Returns a human readable string.
     * 
     * @return A human readable string.
     */
    @Override
    public String toString() {
        String result;
        
        if (pattern.equalsIgnoreCase("Default Short")) {
            result = PWMinderDateFormatStrings.localize("DEFAULT_SHORT");
        } else if (pattern.equalsIgnoreCase("Default Long")) {
            result = PWMinderDateFormatStrings.localize("DEFAULT_LONG");
        } else if (pattern.equalsIgnoreCase("yyyy-MM-dd")) {
            result = String.format("%s (ISO)", format.toLocalizedPattern());
        } else {
            result = format.toLocalizedPattern();
        }
        
        return result;
    }
}
