/*
 * Holds one stored password entry and converts it to and from a JDOM RECORD element, so that the
 * Element constructor and toElement round-trip the same keys, with timestamps as epoch
 * milliseconds and newlines escaped in the description, notes and security question. Some state is
 * derived rather than stored. Password strength is rebuilt whenever the password is set or loaded.
 * The expiry text and expired flag are recomputed against the current clock on every read. The
 * auto-login flag is recomputed from the URL and data string whenever it is saved, copied or
 * compared. Date display follows the application's date-format preference and falls back to the
 * default locale's LONG style when the preferences cannot be read.
 */
package ca.solleria.pwMinder.repository;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.DesktopUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.resources.RecordStrings;

import java.awt.Color;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.prefs.BackingStoreException;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * The data elements of a single password record. Persistence is handled by
 * converting to and from JDOM Elements.
 */
public class PasswordRecord implements NamedEntity
{
    private static Logger LOGGER = LogManager
            .getLogger(PasswordRecord.class);

    //--- The Constant PASSWORD_MASK. ---
    private static String PASSWORD_MASK = "**********";

    // XML keywords for the record element
    private static String RECORD_KEY = "RECORD";
    /**
     * The created and modified keys name attributes of the RECORD element, and enabled names an
     * attribute of the AUTO_LOGIN child; DELAY and DATA_STRING are children nested under
     * AUTO_LOGIN, and every other key names a direct child of RECORD.
     */
    private static String CREATED_KEY = "created";
    private static String MODIFIED_KEY = "modified";
    private static String CATEGORY_NAME_KEY = "CATEGORY_NAME";
    private static String NAME_KEY = "NAME";
    private static String DESCRIPTION_KEY = "DESCRIPTION";
    private static String LOGIN_KEY = "LOGIN";
    private static String ACCOUNT_NUMBER_KEY = "ACCOUNT_NUMBER";
    private static String PASSWORD_KEY = "PASSWORD";
    private static String NOTES_KEY = "NOTES";
    private static String URL_KEY = "URL";
    private static String EMAIL_KEY = "EMAIL";
    private static String SECURITY_QUESTION_KEY = "SECURITY_QUESTION";
    private static String SECURITY_QUESTION_ANSWER_KEY = "SECURITY_QUESTION_ANSWER";
    private static String EXPIRY_KEY = "EXPIRY";
    private static String AUTO_LOGIN_KEY = "AUTO_LOGIN";
    private static String ENABLED_KEY = "enabled";
    private static String DELAY_KEY = "DELAY";
    private static String DATA_STRING_KEY = "DATA_STRING";
    private static String CUSTOM_1_KEY = "CUSTOM_1";
    private static String CUSTOM_2_KEY = "CUSTOM_2";
    private static String CUSTOM_3_KEY = "CUSTOM_3";
    private static String CUSTOM_4_KEY = "CUSTOM_4";

    // field variables
    Date created;
    Date modified;
    /**
     * These defaults apply only to records built with the no-argument constructor; the Element
     * constructor overwrites each of them with the child's text, which JDOM returns as null when
     * that child is absent.
     */
    String categoryName = null;
    String name = null;
    String description = "";
    String login = null;
    String accountNumber = "";
    String password = null;
    String notes = null;
    String url = "";
    String email = "";
    String securityQuestion = "";
    String securityQuestionAnswer = "";
    Date expiry = null;
    /**
     * Cached display text for the time left until expiry; it is only current right after
     * updateExpiryDays has run, which getExpiryDays guarantees.
     */
    private String expiryDays = RecordStrings.getString("NOT_APPLICABLE");
    /**
     * Set by updateExpiryDays alone; read it through isExpired so that it is recomputed against
     * the current clock first.
     */
    private boolean expired = false;
    private String expiryFormat = "yyyy-MM-dd";
    private boolean autoLoginEnabled = false;
    /**
     * Ten is also the value the Element constructor falls back to when the DELAY child is missing.
     */
    int autoLoginDelay = 10;
    String autoLoginDataString = "";
    String custom1 = "";
    String custom2 = "";
    String custom3 = "";
    String custom4 = "";

    /**
     * Score and level are read straight from this object's fields by the strength getters, so it
     * must never be null; each constructor creates one.
     */
    private PasswordStrength passwordStrength;

    /**
     * Default constructor.
     */
    public PasswordRecord()
    {
        // Starting from an empty password keeps the strength getters usable before setPassword is
        // first called.
        passwordStrength = new PasswordStrength("");
    }
    
    /**
     * Constructs a new record from the JDOM {@link Element}, which is the basic
     * storage unit for each record.
     * 
     * @param recordElement
     *            a standard JDOM element
     */
    public PasswordRecord(Element recordElement) {
        // Elapsed wall-clock time for building the record, reported only in the debug log at the
        // end of the constructor.
        long timingBelt;
        timingBelt = System.currentTimeMillis();

        // A missing created attribute or one that is not a whole number falls back to the current
        // time, so a record always gets a creation date; for example, the text "1500" becomes a
        // Date 1500 ms after the epoch.
        String createdTimestamp;
        if ((createdTimestamp = recordElement
                .getAttributeValue(CREATED_KEY)) == null)
        {
            created = new Date();
        } else
        {
            try
            {
                created = new Date(Long.parseLong(createdTimestamp));
            } catch (NumberFormatException e)
            {
                LOGGER.warn("Created Date attribute was not a proper timestamp: {}", createdTimestamp, e);
                created = new Date();
            }
        }

        // Same fallback rule as for the created attribute: absent or non-numeric text yields the
        // current time.
        String modifiedTimestamp;
        if ((modifiedTimestamp = recordElement
                .getAttributeValue(MODIFIED_KEY)) == null)
        {
            modified = new Date();
        } else
        {
            try
            {
                modified = new Date(Long.parseLong(modifiedTimestamp));
            } catch (NumberFormatException e)
            {
                LOGGER.warn("Modified Date attribute was not a proper timestamp: {}", modifiedTimestamp, e);
                modified = new Date();
            }
        }

        // Any of these fields may end up null if its child element is absent from the stored
        // record.
        categoryName = recordElement.getChildText(CATEGORY_NAME_KEY);
        name = recordElement.getChildText(NAME_KEY);
        // Unescaping here mirrors the escapeNewlines calls in toElement for the same three fields,
        // so multi-line text survives a save and reload.
        description = DesktopUtils.unescapeNewlines(recordElement.getChildText(DESCRIPTION_KEY), "\n");
        login = recordElement.getChildText(LOGIN_KEY);
        accountNumber = recordElement.getChildText(ACCOUNT_NUMBER_KEY);
        password = recordElement.getChildText(PASSWORD_KEY);
        // Strength is derived from the loaded password rather than stored, so it is rebuilt here.
        passwordStrength = new PasswordStrength(password);
        notes = DesktopUtils.unescapeNewlines(recordElement.getChildText(NOTES_KEY), "\n");
        url = recordElement.getChildText(URL_KEY);
        email = recordElement.getChildText(EMAIL_KEY);
        securityQuestion = DesktopUtils.unescapeNewlines(recordElement.getChildText(SECURITY_QUESTION_KEY), "\n");
        securityQuestionAnswer = recordElement
                .getChildText(SECURITY_QUESTION_ANSWER_KEY);

        // The element must carry an EXPIRY child; empty text means the record has no expiry, and
        // any other text is read as epoch milliseconds.
        if (recordElement.getChildText(EXPIRY_KEY).equals(""))
        {
            expiry = null;
            expiryDays = RecordStrings.getString("NOT_APPLICABLE");
        } else
        {
            expiry = new Date(Long.parseLong(recordElement.getChildText(EXPIRY_KEY)));
            // This truncates the loaded date to local midnight and fills in the expiry text and
            // expired flag.
            updateExpiryDays();
        }
        
        // The element must carry an AUTO_LOGIN child with an enabled attribute; any value other
        // than "true", ignoring case, loads as disabled.
        Element autoLoginElement = recordElement.getChild(AUTO_LOGIN_KEY);
        String attributeValue = autoLoginElement.getAttributeValue(ENABLED_KEY);
        if (attributeValue.equalsIgnoreCase("true"))
        {
            autoLoginEnabled = true;
        }  else {
            autoLoginEnabled = false;
        }
        
        // A missing DELAY child gives the default of 10, while non-numeric text throws
        // NumberFormatException out of the constructor, because unlike the timestamps above it is
        // not caught.
        if (autoLoginElement.getChildText(DELAY_KEY) != null)
        {
            autoLoginDelay = Integer.parseInt(autoLoginElement.getChildText(DELAY_KEY));
        } else {
            autoLoginDelay = 10;
        }
        
        // This text is read from inside AUTO_LOGIN, not from the RECORD element itself.
        autoLoginDataString = autoLoginElement.getChildText(DATA_STRING_KEY);

        custom1 = recordElement.getChildText(CUSTOM_1_KEY);
        custom2 = recordElement.getChildText(CUSTOM_2_KEY);
        custom3 = recordElement.getChildText(CUSTOM_3_KEY);
        custom4 = recordElement.getChildText(CUSTOM_4_KEY);
        
        // The variable now holds elapsed milliseconds rather than the start time.
        timingBelt = System.currentTimeMillis() - timingBelt;
        LOGGER.debug("Time to create record '{}': {} ms.", toString(), timingBelt);
    }
    
    /**
     * Copy constructor. Used to create a copy without altering the original.
     * 
     * @param originalRecord
     */
    public PasswordRecord(PasswordRecord originalRecord)
    {
        // Date fields are copied as references, so the copy and the original share the same
        // created, modified and expiry Date objects.
        this.created = originalRecord.created;
        this.modified = originalRecord.modified;
        this.categoryName = originalRecord.categoryName;
        this.name = originalRecord.name;
        this.description = originalRecord.description;
        this.login = originalRecord.login;
        this.accountNumber = originalRecord.accountNumber;
        this.password = originalRecord.password;
        // A fresh strength object keeps setPassword on the copy from changing the original's
        // strength.
        this.passwordStrength = new PasswordStrength(this.password);
        this.notes = originalRecord.notes;
        this.url = originalRecord.url;
        this.email = originalRecord.email;
        this.securityQuestion = originalRecord.securityQuestion;
        this.securityQuestionAnswer = originalRecord.securityQuestionAnswer;
        this.expiry = originalRecord.expiry;
        // getExpiryDays recomputes the original's text against the current clock before it is
        // copied.
        this.expiryDays = originalRecord.getExpiryDays();
        this.expiryFormat = originalRecord.expiryFormat;
        // This recomputes and stores the original's auto-login flag from its URL and data string,
        // and the copy receives that derived value rather than the stored one.
        this.autoLoginEnabled = originalRecord.updateAutoLogin();
        this.autoLoginDelay = originalRecord.autoLoginDelay;
        this.autoLoginDataString = originalRecord.autoLoginDataString;
        this.custom1 = originalRecord.custom1;
        this.custom2 = originalRecord.custom2;
        this.custom3 = originalRecord.custom3;
        this.custom4 = originalRecord.custom4;
    }

    public final Date getCreated()
    {
        return created;
    }
    
    public final String formatCreated(boolean includeTime)
    {
        String result = "N/A";
        DateFormat dateFormatter;
        try {
            // If the preferences cannot be read, this falls back to the default locale's LONG date
            // format. A null created date yields "N/A". When includeTime is true, the time part is
            // appended in LONG form.
            AppPreferences preferences = AppPreferences.getInstance();
            dateFormatter = AppPreferences.buildDateFormatter(preferences.getDateFormatName());
        } catch(BackingStoreException bse) {
            LOGGER.warn("Error reading backing store or getting date format", bse);
            dateFormatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        }

        if (created != null)
        {
            String dateString = dateFormatter.format(created);
            DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
            String timeString = timeFormatter.format(created);
            // With includeTime the date and time are joined by a single space; the time part
            // always uses the default locale's LONG style, whatever date format the preferences
            // name.
            result = includeTime ? String.format("%s %s", dateString, timeString) : dateString;
        }
        
        return result;
    }

    public final void setCreated(Date createdDate)
    {
        this.created = createdDate;
    }

    private Date getModified()
    {
        return modified;
    }

    /**
     * Mirrors formatCreated for the modified date: the preference-based date format falls back to
     * LONG in the default locale, and a null date gives "N/A".
     */
    public final String formatModified(boolean includeTime)
    {
        String result = "N/A";
        DateFormat dateFormatter;
        try {
            AppPreferences preferences = AppPreferences.getInstance();
            dateFormatter = AppPreferences.buildDateFormatter(preferences.getDateFormatName());
        } catch(BackingStoreException bse) {
            LOGGER.warn("Error reading backing store or getting date format", bse);
            dateFormatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        }

        if (modified != null)
        {
            String dateString = dateFormatter.format(modified);
            DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
            String timeString = timeFormatter.format(modified);
            result = includeTime ? String.format("%s %s", dateString, timeString) : dateString;
        }
        
        return result;
    }

    public final void setModified(Date modifiedDate)
    {
        this.modified = modifiedDate;
    }

    public final String getAccountNumber()
    {
        return accountNumber;
    }

    public final void setAccountNumber(String accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    private String getCustom1()
    {
        return custom1;
    }

    private void setCustom1(String custom_1)
    {
        custom1 = custom_1;
    }

    private String getCustom2()
    {
        return custom2;
    }

    private void setCustom2(String custom_2)
    {
        custom2 = custom_2;
    }

    private String getCustom3()
    {
        return custom3;
    }

    private void setCustom3(String custom_3)
    {
        custom3 = custom_3;
    }

    private String getCustom4()
    {
        return custom4;
    }

    private void setCustom4(String custom_4)
    {
        custom4 = custom_4;
    }

    @Override
    public final String getDescription()
    {
        return description;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }
    
    /**
     * A password record is never locked.
     * 
     * @return false
     */
    public final boolean isLocked() {
        return false;
    }
    
    /**
     * A password record is never hidden.
     * 
     * @return false
     */
    @Override
    public final boolean isHidden() {
        return false;
    }

    public final String getEmail()
    {
        return email;
    }

    public final void setEmail(String email)
    {
        this.email = email;
    }

    public final String getSecurityQuestion()
    {
        return securityQuestion;
    }

    public final void setSecurityQuestion(String securityQuestion)
    {
        this.securityQuestion = securityQuestion;
    }

    public final String getSecurityQuestionAnswer()
    {
        return securityQuestionAnswer;
    }

    public final void setSecurityQuestionAnswer(String securityQuestionAnswer)
    {
        this.securityQuestionAnswer = securityQuestionAnswer;
    }

    public final Date getExpiry()
    {
        return expiry;
    }

    /**
     * Returns the localized no-expiry text when expiry is null; otherwise the date is formatted
     * with the preferred date format, falling back to LONG in the default locale when the
     * preferences cannot be read.
     */
    public final String getExpiryText() throws ParseException
    {
        String text;
        if (expiry == null)
        {
            text = RecordStrings.getString("NO_EXPIRY");
        } else
        {
            DateFormat formatter;
            try {
                AppPreferences preferences = AppPreferences.getInstance();
                formatter = AppPreferences.buildDateFormatter(preferences.getDateFormatName());
            } catch(BackingStoreException bse) {
                LOGGER.warn("Error reading preference or getting date format", bse);
                formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            }
            text = formatter.format(expiry);
        }
        return text;
    }
    
    /**
     * Sets the expire date to midnight for the specified Date. An expire date of
     * null is harmless.
     * 
     * @param originalExpiry
     */
    public final void setExpiry(Date originalExpiry)
    {
        // Truncation uses the default time zone; for example, a date at 14:30 becomes 00:00:00.000
        // on the same calendar day.
        if (originalExpiry != null)
        {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(originalExpiry.getTime());
            cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
            cal.set(GregorianCalendar.MINUTE, 0);
            cal.set(GregorianCalendar.SECOND, 0);
            cal.set(GregorianCalendar.MILLISECOND, 0);
            this.expiry = cal.getTime();
        } else
        {
            this.expiry = null;
        }
    }

    /**
     * Recomputes the expiry-days text and the expired flag from the expiry date.
     */
    private void updateExpiryDays()
    {
        // The current instant is captured once, so the expired test and the day count both measure
        // against the same moment.
        Date now = new Date();
        if (expiry != null)
        {
            try
            {
                // Re-applying setExpiry normalizes the date to midnight, which isExpiredOn and
                // countDaysUntilExpiry both assume.
                setExpiry(expiry);
                // Only a record that is not yet expired reaches the day count, so the loop there
                // always steps toward a later expiry.
                boolean isExpired = isExpiredOn(expiry, now);
                if (isExpired)
                {
                    expiryDays = RecordStrings.getString("EXPIRED");
                    expired = true;
                } else
                {
                    String numDaysString;
                    int daysUntil = countDaysUntilExpiry(expiry, now);
                    if (daysUntil == 0)
                    {
                        numDaysString = RecordStrings.getString("0_DAYS");
                    } else if (daysUntil == 1)
                    {
                        numDaysString = RecordStrings.getString("1_DAY");
                    } else
                    {
                        // NUM_DAYS is a format string that receives the day count as its single
                        // argument.
                        numDaysString = String.format(RecordStrings.getString("NUM_DAYS"), Integer.valueOf(daysUntil));
                    }
                    expiryDays = numDaysString;
                    expired = false;
                }

            } catch (Exception e)
            {
                expiryDays = RecordStrings.getString("NOT_APPLICABLE");
                LOGGER.warn("Error calculating expiryDays.", e);
            }
        } else
        {
            expiryDays = RecordStrings.getString("NOT_APPLICABLE");
        }
        LOGGER.debug("Updated expriryDays to: {}", expiryDays);
    }

    /**
     * Determine if the password is expired as of the specified date, by truncating to
     * day values. Assumes expiryDate has already been changed to midnight.
     * 
     * @param expiryDate
     * @param currentDate
     * @return true, if expired
     */
    private static boolean isExpiredOn(Date expiryDate, Date currentDate)
    {
        // Compares by calendar year, then by day of year, so the time of day is ignored and a
        // password counts as expired on its expiry day itself; for example, with expiry on day 100
        // of a year, a current day of 99 is not expired while 100 or later is.
        boolean isExpired = false;
        GregorianCalendar expiryCal = new GregorianCalendar();
        expiryCal.setTimeInMillis(expiryDate.getTime());
        int expiryYear = expiryCal.get(GregorianCalendar.YEAR);
        int expiryDay = expiryCal.get(GregorianCalendar.DAY_OF_YEAR);

        GregorianCalendar currentCal = new GregorianCalendar();
        currentCal.setTimeInMillis(currentDate.getTime());
        int currentYear = currentCal.get(GregorianCalendar.YEAR);
        int currentDay = currentCal.get(GregorianCalendar.DAY_OF_YEAR);

        if (currentYear < expiryYear)
        {
            isExpired = false;
        } else
        {
            if (currentYear == expiryYear)
            {
                if (currentDay < expiryDay)
                {
                    isExpired = false;
                } else
                {
                    isExpired = true;
                }
            } else
            {
                if (currentYear > expiryYear)
                {
                    isExpired = true;
                }
            }
        }
        return isExpired;
    }

    /**
     * Count the days until the password expires, as of the specified date, by stepping
     * one day at a time. Assumes expiryDate has already been changed to midnight.
     * 
     * @param expiryDate
     * @param currentDate
     * @return the number of days until expiry
     */
    private static int countDaysUntilExpiry(Date expiryDate, Date currentDate)
    {
        // The loop advances the current time one day at a time while it is still before the expiry
        // midnight, so the cost grows with the number of days left; for example, from day 10 at
        // 15:00 to an expiry of day 12 at 00:00 it steps to day 11 at 15:00 and then to day 12 at
        // 15:00, returning 2.
        int daysUntilExpiry = 0;

        GregorianCalendar expiryCal = new GregorianCalendar();
        expiryCal.setTimeInMillis(expiryDate.getTime());

        GregorianCalendar currentCal = new GregorianCalendar();
        currentCal.setTimeInMillis(currentDate.getTime());

        while (currentCal.before(expiryCal))
        {
            currentCal.add(GregorianCalendar.DATE, 1);
            daysUntilExpiry++;
        }
        return daysUntilExpiry;
    }

    public final String getExpiryDays()
    {
        // The text depends on the current date, so it is recomputed on every call instead of being
        // returned from the cache.
        updateExpiryDays();
        return expiryDays;
    }

    public final boolean isExpired()
    {
        // The flag is recomputed first, so a record can change from not expired to expired between
        // calls as the clock passes midnight.
        updateExpiryDays();
        return expired;
    }

    private String getExpiryFormat()
    {
        return expiryFormat;
    }

    private void setExpiryFormat(String expiryFormat)
    {
        this.expiryFormat = expiryFormat;
    }

    public final String getLogin()
    {
        return login;
    }

    public final void setLogin(String login)
    {
        this.login = login;
    }

    public final String getCategoryName()
    {
        return this.categoryName;
    }

    public final void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    @Override
    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final String getPassword()
    {
        return password;
    }
    
    public final int getPasswordStrength() {
        // The score is read directly from the strength object, which setPassword keeps in step
        // with the current password.
        return passwordStrength.score;
    }
    
    public final StrengthLevel getStrengthLevel() {
        return passwordStrength.level;
    }

    /**
     * Returns the description of the password's strength.
     * 
     * @return the strength description
     */
    public final String getStrengthDescription() {
        // Delegates to the strength object, so the description always reflects the most recently
        // set password.
        return passwordStrength.getDescription();
    }
    
    public final Color getStrengthColor() {
        return passwordStrength.getColor();
    }

    /**
     * Sets the password and updates its strength.
     * 
     * @param password
     */
    public final void setPassword(String password)
    {
        this.password = password;
        // The existing strength object is updated in place rather than replaced, so the score,
        // level, description and colour all follow the new password.
        passwordStrength.setPassword(this.password);
    }

    public final String getNotes()
    {
        return notes;
    }

    public final void setNotes(String notes)
    {
        this.notes = notes;
    }

    public final String getUrl()
    {
        return url;
    }

    public final void setUrl(String url)
    {
        this.url = url;
    }

    public final boolean updateAutoLogin() {
        // The flag is derived, not independently settable here: it is true only when both url and
        // autoLoginDataString are non-null and non-empty; for example, a URL with an empty data
        // string gives false.
        autoLoginEnabled = url != null && !url.equalsIgnoreCase("") && autoLoginDataString != null && !autoLoginDataString.equals("");
        return autoLoginEnabled;
    }

    private void setAutoLoginEnabled(boolean autoLoginEnabled) {
        this.autoLoginEnabled = autoLoginEnabled;
    }

    public final int getAutoLoginDelay()
    {
        return autoLoginDelay;
    }

    public final void setAutoLoginDelay(int autoLoginDelay)
    {
        this.autoLoginDelay = autoLoginDelay;
    }

    public final String getAutoLoginDataString()
    {
        return autoLoginDataString;
    }

    public final void setAutoLoginDataString(String autoLoginDataString)
    {
        this.autoLoginDataString = autoLoginDataString;
    }
    
    @Override
    public final ImageIcon getIcon(boolean isExpanded) {
        // The same lock icon is returned whether or not the node is expanded.
        return Icons.getLockIcon();
    }
    
    /**
     * Short summary of the name, description and category.
     */
    public final String toSummary()
    {
        // String.format prints a null name, description or category as the text "null".
        String summary = String.format("name: %s; description: %s, category: %s",
                this.name, this.description, this.categoryName);
        return summary;
    }

    /**
     * @return the name.
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Returns the bare name, which is null for a record built with the no-argument constructor
        // and never named.
        return this.name;
    }

    /**
     * Equality check for two records.
     * 
     * @param testObject
     * @return true, if are / is equal
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object testObject)
    {
        boolean equals = false;

        if (this == testObject)
        {
            equals = true;
        } else if (testObject != null && testObject.getClass().equals(this.getClass()))
        {
            PasswordRecord testRecord = (PasswordRecord) testObject;

            // Every stored field is compared; expiryDays, expired and passwordStrength are left
            // out because they are derived from other fields, and the auto-login comparison
            // recomputes only the other record's flag before comparing it with this record's
            // stored one.
            if (Objects.equals(this.created, testRecord.created)
                    && Objects.equals(this.modified, testRecord.modified)
                    && Objects.equals(this.categoryName, testRecord.categoryName)
                    && Objects.equals(this.name, testRecord.name)
                    && Objects.equals(this.description, testRecord.description)
                    && Objects.equals(this.login, testRecord.login)
                    && Objects.equals(this.accountNumber, testRecord.accountNumber)
                    && Objects.equals(this.password, testRecord.password)
                    && Objects.equals(this.notes, testRecord.notes)
                    && Objects.equals(this.url, testRecord.url)
                    && Objects.equals(this.email, testRecord.email)
                    && Objects.equals(this.securityQuestion, testRecord.securityQuestion)
                    && Objects.equals(this.securityQuestionAnswer, testRecord.securityQuestionAnswer)
                    && (this.expiry == null ? testRecord.expiry == null : this.expiry.equals(testRecord.expiry))
                    && Objects.equals(this.expiryFormat, testRecord.expiryFormat)
                    && this.autoLoginEnabled == testRecord.updateAutoLogin()
                    && this.autoLoginDelay == testRecord.autoLoginDelay
                    && Objects.equals(this.autoLoginDataString, testRecord.autoLoginDataString)
                    && Objects.equals(this.custom1, testRecord.custom1)
                    && Objects.equals(this.custom2, testRecord.custom2)
                    && Objects.equals(this.custom3, testRecord.custom3)
                    && Objects.equals(this.custom4, testRecord.custom4))
            {
                equals = true;
            }

        }
        return equals;
    }

    /**
     * Needed to have a correct hash algo while overriding equals().
     * 
     * @return the int
     */
    @Override
    public int hashCode()
    {
        // Only name, login and password feed the hash, and all three are also compared in equals,
        // so equal records hash alike; with all three null the result is 465 × 31 × 31 = 446865.
        int hash = 465;
        hash = hash + ((this.name == null) ? 0 : this.name.hashCode());
        hash = 31 * hash + ((this.login == null) ? 0 : this.login.hashCode());
        hash = 31 * hash + ((this.password == null) ? 0 : this.password.hashCode());
        return hash;
    }
    
    /**
     * Copy method for records.
     * 
     * @return the password entrty
     */
    public final PasswordRecord copy()
    {
        // Delegates to the copy constructor, so the copy shares the Date objects and recomputes
        // the original's auto-login flag in the same way.
        PasswordRecord newRecord = new PasswordRecord(this);
        return newRecord;
    }
    
    /**
     * Element representation of this object.
     * 
     * @return the element
     * @throws NullPointerException
     */
    public final Element toElement() throws NullPointerException
    {
        // The created and modified attributes are written only when the dates are non-null; on
        // reload a missing attribute becomes the current time.
        Element recordElement = new Element(RECORD_KEY);
        if (created != null)
        {
            recordElement.setAttribute(CREATED_KEY, Long.toString(this.created.getTime()));
        }
        if (modified != null)
        {
            recordElement.setAttribute(MODIFIED_KEY, Long.toString(this.modified.getTime()));
        }

        Element categoryNameElement = new Element(CATEGORY_NAME_KEY);
        categoryNameElement.setText(categoryName);
        Element nameElement = new Element(NAME_KEY);
        nameElement.setText(name);
        Element descriptionElement = new Element(DESCRIPTION_KEY);
        // Newlines are escaped only in the description, notes and security question, matching the
        // unescape calls in the Element constructor.
        descriptionElement.setText(DesktopUtils.escapeNewlines(description));
        Element loginElement = new Element(LOGIN_KEY);
        loginElement.setText(login);
        Element accountNumberElement = new Element(ACCOUNT_NUMBER_KEY);
        accountNumberElement.setText(accountNumber);
        Element passwordElement = new Element(PASSWORD_KEY);
        passwordElement.setText(password);
        Element notesElement = new Element(NOTES_KEY);
        notesElement.setText(DesktopUtils.escapeNewlines(notes));
        Element urlElement = new Element(URL_KEY);
        urlElement.setText(url);
        Element emailElement = new Element(EMAIL_KEY);
        emailElement.setText(email);
        Element securityQuestionElement = new Element(SECURITY_QUESTION_KEY);
        securityQuestionElement.setText(DesktopUtils.escapeNewlines(securityQuestion));
        Element secuityQuestionAnswerElement = new Element(SECURITY_QUESTION_ANSWER_KEY);
        secuityQuestionAnswerElement.setText(securityQuestionAnswer);
        Element expiryElement = new Element(EXPIRY_KEY);
        // An absent expiry is written as empty text, which is exactly what the Element constructor
        // tests for to restore a null expiry.
        if (this.expiry == null)
        {
            expiryElement.setText("");
        } else
        {
            expiryElement.setText(Long.toString(this.expiry.getTime()));
        }
        Element autoLoginElement = new Element(AUTO_LOGIN_KEY);
        // The enabled attribute is written from the freshly derived flag, so a record saved
        // without a URL or data string always stores "false".
        if (this.updateAutoLogin()) 
        {
            autoLoginElement.setAttribute(ENABLED_KEY, "true");
        } else  {
            autoLoginElement.setAttribute(ENABLED_KEY, "false");
        }
        Element delayElement = new Element(DELAY_KEY);
        delayElement.setText(Integer.toString(this.autoLoginDelay));
        Element dataStringElement = new Element(DATA_STRING_KEY);
        dataStringElement.setText(this.autoLoginDataString);
        // DELAY and DATA_STRING are nested inside AUTO_LOGIN, where the Element constructor looks
        // for them.
        autoLoginElement.addContent(delayElement);
        autoLoginElement.addContent(dataStringElement);
        Element custom1Element = new Element(CUSTOM_1_KEY);
        custom1Element.setText(this.custom1);
        Element custom2Element = new Element(CUSTOM_2_KEY);
        custom2Element.setText(this.custom2);
        Element custom3Element = new Element(CUSTOM_3_KEY);
        custom3Element.setText(this.custom3);
        Element custom4Element = new Element(CUSTOM_4_KEY);
        custom4Element.setText(this.custom4);

        // Children are appended in a fixed order; the Element constructor finds them by name, so
        // the order matters only to the layout of the stored XML.
        recordElement.addContent(categoryNameElement);
        recordElement.addContent(nameElement);
        recordElement.addContent(descriptionElement);
        recordElement.addContent(loginElement);
        recordElement.addContent(accountNumberElement);
        recordElement.addContent(passwordElement);
        recordElement.addContent(notesElement);
        recordElement.addContent(urlElement);
        recordElement.addContent(emailElement);
        recordElement.addContent(securityQuestionElement);
        recordElement.addContent(secuityQuestionAnswerElement);
        recordElement.addContent(expiryElement);
        recordElement.addContent(autoLoginElement);
        recordElement.addContent(custom1Element);
        recordElement.addContent(custom2Element);
        recordElement.addContent(custom3Element);
        recordElement.addContent(custom4Element);

        return recordElement;
    }
}
