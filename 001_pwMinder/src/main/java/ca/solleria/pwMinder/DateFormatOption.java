/*
 * Wraps a date format chosen either by one of two locale-default labels or by a pattern string,
 * building the matching SimpleDateFormat in the constructor and assigning a numeric id.
 * getAllFormats builds the six predefined options through the private factory methods, and
 * toString turns an option into display text, using localized messages for the two labels and the
 * localized pattern otherwise. Each formatter uses Locale.getDefault() as read when the option is
 * constructed.
 */
package ca.solleria.pwMinder;

import ca.solleria.pwMinder.i18n.Messages;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DateFormatOption {

    private static Logger logger = LogManager.getLogger( DateFormatOption.class );

    private static String LONG_LABEL = "Default Long";
    private static int LONG_ID = 0;

    private static String SHORT_LABEL = "Default Short";
    private static int SHORT_ID = 1;

    private static String ISO_PATTERN = "yyyy-MM-dd";
    private static int ISO_ID = 2;

    private static String SLASH_DMY_PATTERN = "dd/MM/yyyy";
    private static int SLASH_DMY_ID = 3;

    private static String DOT_DMY_PATTERN = "dd.MM.yyyy";
    private static int DOT_DMY_ID = 4;

    private static String SLASH_MDY_PATTERN = "MM/dd/yyyy";
    private static int SLASH_MDY_ID = 5;

    /**
     * Numeric id of a predefined option; it stays at its default 0 when formatString matches none
     * of the predefined labels or patterns, so custom patterns carry the same id as the default
     * long option.
     */
    private int formatId;
    String formatName;
    SimpleDateFormat dateFormat;

    /**
     * Index i of the returned array holds the option whose getId() is i, for ids 0 to 5; a new set
     * of objects is built on each call.
     */
    public static DateFormatOption[] getAllFormats() {
        DateFormatOption[] formatList = new DateFormatOption[6];
        formatList[0] = createDefaultLong();
        formatList[1] = createDefaultShort();
        formatList[2] = createIso();
        formatList[3] = createSlashDmy();
        formatList[4] = createDotDmy();
        formatList[5] = createSlashMdy();
        return formatList;
    }

    public static DateFormatOption createDefaultLong() {
        return new DateFormatOption( LONG_LABEL );
    }
    private static DateFormatOption createDefaultShort() {
        return new DateFormatOption( SHORT_LABEL );
    }
    private static DateFormatOption createIso() {
        return new DateFormatOption( ISO_PATTERN );
    }
    private static DateFormatOption createSlashDmy() {
        return new DateFormatOption( SLASH_DMY_PATTERN );
    }
    private static DateFormatOption createDotDmy() {
        return new DateFormatOption( DOT_DMY_PATTERN );
    }
    private static DateFormatOption createSlashMdy() {
        return new DateFormatOption( SLASH_MDY_PATTERN );
    }

    /**
     * Constructor for a predefined label or a date pattern
     */
    public DateFormatOption( String formatString ) {

        formatName = formatString;

        // Matching is case-insensitive while formatName keeps the caller's casing: "YYYY-MM-DD"
        // matches ISO_PATTERN, so getName() returns "YYYY-MM-DD" but the formatter uses
        // "yyyy-MM-dd". A null formatString throws NullPointerException on this first
        // equalsIgnoreCase.
        if( formatName.equalsIgnoreCase( SHORT_LABEL ) ) {
            dateFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            formatId = SHORT_ID;
        } else if( formatName.equalsIgnoreCase( LONG_LABEL ) ) {
            dateFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            formatId = LONG_ID;
        } else if( formatName.equalsIgnoreCase( ISO_PATTERN ) ) {
            dateFormat = new SimpleDateFormat( ISO_PATTERN, Locale.getDefault() );
            formatId = ISO_ID;
        } else if( formatName.equalsIgnoreCase( SLASH_DMY_PATTERN ) ) {
            dateFormat = new SimpleDateFormat( SLASH_DMY_PATTERN, Locale.getDefault() );
            formatId = SLASH_DMY_ID;
        } else if( formatName.equalsIgnoreCase( DOT_DMY_PATTERN ) ) {
            dateFormat = new SimpleDateFormat( DOT_DMY_PATTERN, Locale.getDefault() );
            formatId = DOT_DMY_ID;
        } else if( formatName.equalsIgnoreCase( SLASH_MDY_PATTERN ) ) {
            dateFormat = new SimpleDateFormat( SLASH_MDY_PATTERN, Locale.getDefault() );
            formatId = SLASH_MDY_ID;
        } else {
            try {
                // SimpleDateFormat throws IllegalArgumentException for an unknown pattern letter,
                // such as "dd/qq"; any exception is caught below.
                dateFormat = new SimpleDateFormat( formatString, Locale.getDefault() );
            } catch( Exception ex ) {
                // An invalid pattern falls back to the locale's long format, matching formatId 0.
                logger.warn("formatString passed in, is invalid: {}", formatString, ex);
                dateFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            }
        }
    }


    public final int getId() {
        return this.formatId;
    }


    public final String getName() {
        return this.formatName;
    }


    public final SimpleDateFormat getDateFormat() {
        return this.dateFormat;
    }


    @Override
    public String toString() {
        // Only the two labels get translated text from Messages; the ISO option shows its
        // localized pattern with an "(ISO)" suffix, and every other option, custom ones included,
        // shows just its localized pattern, so a custom pattern that fell back to the long format
        // displays the long format's pattern rather than the text passed in.
        String displayString;
        if ( this.formatName.equalsIgnoreCase( SHORT_LABEL ) ) {
            displayString = Messages.getString( "DEFAULT_SHORT" );
        } else if ( this.formatName.equalsIgnoreCase( LONG_LABEL ) ) {
            displayString = Messages.getString( "DEFAULT_LONG" );
        } else if ( this.formatName.equalsIgnoreCase( ISO_PATTERN ) ) {
            displayString = String.format( "%s (ISO)", this.dateFormat.toLocalizedPattern() );
        } else {
            displayString = this.dateFormat.toLocalizedPattern();
        }
        return displayString;
    }
}
