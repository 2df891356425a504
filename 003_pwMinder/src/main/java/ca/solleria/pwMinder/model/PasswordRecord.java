package ca.solleria.pwMinder.model;

import ca.solleria.pwMinder.AppPreferences;
import ca.solleria.pwMinder.AppUtils;
import ca.solleria.pwMinder.Icons;
import ca.solleria.pwMinder.i18n.RecordStrings;

import java.awt.Color;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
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
 * Holds all values for a single password record.
 */
public class PasswordRecord implements CategoryNode {

	/**
	 * Holds one stored account. The XML constructor and toXml read and write the same RECORD
	 * layout, so element names and newline escaping must change in both places together.
	 */
	private static final Logger log = LogManager.getLogger(PasswordRecord.class);

	// date record was created
	private Date created;
	
	// date of last save
	private Date modified;
	
	// name of the category that this record is part of
	private String categoryName = null;
	
	// a name given to this record
	private String name = null;
	
	// a description for this record
	private String description = "";
	
	// login or username used for this account
	private String login = null;
	
	// the account number used for this account
	private String accountNumber = "";
	
	// the password for this record
	private String password = null;
	
	// space to hold any notes regarding this account
	private String notes = null;
	
	// a URL associated with this account
	private String url = "";
	
	// an email address associated with this account
	private String email = "";
	
	// a secret question that is used for accessing this account
	private String securityQuestion = "";
	
	// the answer to the secret question used by this account
	private String securityAnswer = "";
	
	// the date the password expires, null for no expiry
	private Date expiry = null;
	
	// keeps the number of days till expiry
	private String expiryText = RecordStrings.localize("NOT_APPLICABLE");
	
	// set if the password is expired
	private boolean expired = false; 
	
	// what date pattern records the date using
	private String datePattern = "yyyy-MM-dd";
	
	// whether or not auto-fill is enabled
	private boolean autoLogin = false;
	
	// the delay associated with filling (wait for password prompt)
	private int autoLoginDelay = 10;
	
	// what data String to use for auto-fill
	private String  dataString = "";
	
	// various custom fields
	private String customField1 = "";
	private String customField2 = "";
	private String customField3 = "";
	private String customField4 = "";

	// an object that will calculate the password strength
	private PasswordScorer passwordStrength;
	
	// ---------------------------------------------------------------------------
	
	
	/**
	 * Basic constructor satisfies most the getter/setter requirements.
	 * Used when creating the list entries. 
	 */
	public PasswordRecord() {
		 // Scores the empty string so the strength getters have a scorer before any password is
		 // set. setPassword later rescores this same scorer.
		 passwordStrength = new PasswordScorer("");
	}
	
	/**
	 * Constructor that takes the XML element that represents a Password Record
	 * 
	 * @param element [@Link org.jdom2.Element]
	 */
	public PasswordRecord(Element element) { 
		
		long start = System.currentTimeMillis();
		
		String timeString;
		
		// created and modified attributes are UNIX timestamps (long values)
		if ((timeString = element.getAttributeValue("created")) != null) {
			// Attributes hold milliseconds since the epoch, as toXml writes them. A missing or
			// non-numeric value falls back to the current time, so a loaded record always has a
			// created date.
			try {
				this.created = new Date(Long.parseLong(timeString));
			} catch (NumberFormatException ex) {
				log.warn("Created Date attribute was not a proper timestamp: {}", timeString, ex);
				this.created = new Date();
			}
		} else {
			this.created = new Date();
		}

		// Same rule as created: a missing or malformed value falls back to now.
		if ((timeString = element.getAttributeValue("modified")) != null) {
			try {
				this.modified = new Date(Long.parseLong(timeString));
			} catch (NumberFormatException ex) {
				log.warn("Modified Date attribute was not a proper timestamp: {}", timeString, ex);
				this.modified = new Date();
			}
		} else {
			this.modified = new Date();
		}

		
		// getChildText returns null for an absent child, so missing elements leave these fields
		// null rather than at the empty-string field defaults.
		this.categoryName 		= element.getChildText("CATEGORY_NAME");			
		this.name				= element.getChildText("NAME");
		// Description, notes and security question are stored with escaped newlines. Unescaping
		// here mirrors escapeNewlines in toXml.
		this.description		= AppUtils.unescapeNewlines(element.getChildText("DESCRIPTION"), "\n");
		this.login 				= element.getChildText("LOGIN");
		this.accountNumber 		= element.getChildText("ACCOUNT_NUMBER");
		this.password 			= element.getChildText("PASSWORD");
		this.passwordStrength = new PasswordScorer(password);
		this.notes 				= AppUtils.unescapeNewlines(element.getChildText("NOTES"), "\n"); 
		this.url 				= element.getChildText("URL");
		this.email 				= element.getChildText("EMAIL");
		this.securityQuestion 	= AppUtils.unescapeNewlines(element.getChildText("SECURITY_QUESTION"), "\n");
		this.securityAnswer 	= element.getChildText("SECURITY_QUESTION_ANSWER");
		
		// An empty EXPIRY means no expiry, which is what toXml writes for a null expiry. Otherwise
		// the text is epoch milliseconds.
		if (element.getChildText("EXPIRY").equals("")) { 
			this.expiry = null;
			this.expiryText = RecordStrings.localize("NOT_APPLICABLE");
		} else {
			this.expiry = new Date( Long.parseLong(element.getChildText("EXPIRY")) );
			// Besides setting the day count, this trims the loaded expiry to local midnight
			// through setExpiry.
			updateExpiryDays();
		}
		
		Element autoLoginNode = element.getChild("AUTO_LOGIN");
		
		// This reads the enabled attribute, but isAutoLoginEnabled recomputes the flag from url
		// and dataString, so the stored value only lasts until the first such call.
		String autoLoginString = autoLoginNode.getAttributeValue("enabled");
		if (autoLoginString.equalsIgnoreCase("true")) {
			autoLogin = true;
		} else {
			autoLogin = false;
		}

		// A missing DELAY uses 10, the same as the field default. A non-numeric one throws
		// NumberFormatException out of the constructor.
		if (autoLoginNode.getChildText("DELAY") != null) {
			autoLoginDelay = Integer.parseInt(autoLoginNode.getChildText("DELAY"));
		} else {
			autoLoginDelay = 10;
		}
		
		dataString = autoLoginNode.getChildText("DATA_STRING");

		this.customField1 		= element.getChildText("CUSTOM_1");
		this.customField2 		= element.getChildText("CUSTOM_2");
		this.customField3 		= element.getChildText("CUSTOM_3");
		this.customField4 		= element.getChildText("CUSTOM_4");
		
		long delta = System.currentTimeMillis()- start;
		log.debug("Time to create record '{}': {} ms.", toString(), delta);
	}
	
	
    /**
     * Copy constructor
     * 
     * @param r
     */
    public PasswordRecord(PasswordRecord r) {
    	
    	// A null r leaves every field at its declared default.
    	if (null != r) {
    		// created, modified and expiry refer to the same Date objects as r, not to copies.
    		this.created			= r.created;
    		this.modified			= r.modified;
    		this.categoryName 		= r.categoryName;
    		this.name				= r.name;
			this.description		= r.description;
    		this.login				= r.login;
    		this.accountNumber      = r.accountNumber;
    		this.password			= r.password;
    		// A new scorer rather than r's, so setting the password on the copy does not rescore
    		// the original.
    		this.passwordStrength   = new PasswordScorer(this.password);
    		this.notes    			= r.notes;
    		this.url      			= r.url;
    		this.email              = r.email;
    		this.securityQuestion	= r.securityQuestion;
    		this.securityAnswer		= r.securityAnswer;
    		this.expiry 			= r.expiry;
    		// Recomputed against the current clock. This call also refreshes r's own expiry text
    		// and expired flag.
    		this.expiryText			= r.getExpiryDaysText(); 
    		this.datePattern		= r.datePattern; 
    		
    		// Derived from r's url and dataString, not from its stored flag.
    		this.autoLogin			= r.isAutoLoginEnabled();
    		this.autoLoginDelay		= r.autoLoginDelay;
    		this.dataString			= r.dataString;
    		
			this.customField1		= r.customField1;
			this.customField2		= r.customField2;
			this.customField3		= r.customField3;
			this.customField4		= r.customField4;
    	}
    }

    
    /**
     * Gets the date the record was created.
     * @return Date or null if not set
     */
    public final Date getCreated() {
    	return this.created;
    }

    /**
     * The date part uses the format chosen in preferences, falling back to the locale's long date
     * if preferences cannot be read. The time part always uses the locale's long time. Returns
     * "N/A" when created is null.
     */
    public final String getCreatedText(boolean localTimezone) {
        
    	String result = "N/A";
    	
    	DateFormat formatter = null;
		
		try {
			AppPreferences.getInstance();
			String dateFormatName = AppPreferences.getInstance().getDateFormatName();

			formatter = AppPreferences.createDateFormat(dateFormatName);
		} catch (BackingStoreException e) {
			log.warn("Error reading backing store or getting date format", e);
			
			formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
		}
		
    	if (this.created != null) {
    		String d = formatter.format(this.created);
    		
    		DateFormat tf = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
    		String t = tf.format(this.created);
    				
        	result = String.format("%s %s", d, t);
    	}
    	
       	return result;
    }
    
    /**
     * Sets the date this record was created
     * 
     * @param date
     */
    public final void setCreated(Date date) { 
    	this.created = date; 
    }


    /**
     * Same layout and fallbacks as getCreatedText, applied to the modified date.
     */
    public final String getModifiedText(boolean utcTimezone) {
    
    	String result = "N/A";
    	
    	DateFormat pw_formatter = null;
		
		try {
			AppPreferences.getInstance();
			String dateFormatName = AppPreferences.getInstance().getDateFormatName();

			pw_formatter = AppPreferences.createDateFormat(dateFormatName);
		} catch (BackingStoreException e) {
			log.warn("Error reading backing store or getting date format", e);
			
			pw_formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
		}
		
		if (this.modified != null) {
			String d = pw_formatter.format(this.modified);
    		
    		DateFormat tf = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
    		String t = tf.format(this.modified);
    				
        	result = String.format("%s %s", d, t);
		}
       	return result;
    }
    
    /**
     * Sets the date this record was modified
     * 
     * @param date
     */
    public final void setModified(Date date) { 
    	this.modified = date; 
    }

    
    
    /**
	 * @return the accountNumber
	 */
	public final String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * @param accountNumber the accountNumber to set
	 */
	public final void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	/* (non-Javadoc)
	 * @see ca.solleria.pwMinder.model.CategoryNode#getDescription()
	 */
	@Override
	public final String getDescription() {
		return description;
	}

	/**
	 * Sets the multi-line description field
	 * @param description
	 */
	public final void setDescription(String description) {
		this.description = description;
	}


	/* (non-Javadoc)
	 * @see ca.solleria.pwMinder.model.CategoryNode#isCustom()
	 */
	@Override
	public final boolean isCustom() {
		return false;
	}

	/**
     * @return the email
     */
    public final String getEmail() {
        return this.email;
    }

    /**
     * @param email the email to set
     */
    public final void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the securityQuestion
     */
    public final String getSecurityQuestion() {
        return this.securityQuestion;
    }

    /**
     * @param securityQuestion the securityQuestion to set
     */
    public final void setSecurityQuestion(String securityQuestion) {
        this.securityQuestion = securityQuestion;
    }

    /**
     * @return the securityAnswer
     */
    public final String getSecurityAnswer() {
        return this.securityAnswer;
    }

    /**
     * @param securityAnswer the securityAnswer to set
     */
    public final void setSecurityAnswer(String securityAnswer) {
        this.securityAnswer = securityAnswer;
    }

    /**
     * @return the expiry
     */
    public final Date getExpiry() {
        return this.expiry;
    }
    
    /**
     * Get the expiry date as a formatted string.
     *  
     * @return expiry date as a string in the format from the preferences
     * @throws ParseException
     */
    public final String getExpiryText() throws ParseException {
    	
    	// No expiry gives the localized NO_EXPIRY text, which differs from the NOT_APPLICABLE text
    	// that getExpiryDaysText uses for the same case.
    	String retval = null;
    	
		DateFormat pw_formatter = null;
    	
    	if (expiry == null) {
    		retval = RecordStrings.localize("NO_EXPIRY");
    		
    	} else {
    		
        	try {
    			AppPreferences.getInstance();
    			String dateFormatName = AppPreferences.getInstance().getDateFormatName();

    			pw_formatter = AppPreferences.createDateFormat(dateFormatName);
    		} catch (BackingStoreException e) {
    			log.warn("Error reading preference or getting date format", e);
    			
    			pw_formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
    		}
			
    		retval = pw_formatter.format(this.expiry);
    	}
    	
        return retval;
    }

    /**
     * Sets the password expiry date with the time portion cleared.
     *  
     * @param expiry Date of password expiry, null for no expiry
     */
    public final void setExpiry(Date expiry) {
    	
    	// clear the time portion of the Date so that it is an exact date.
    	if (expiry != null) {
    		// Truncates in the default time zone, so 14:30 becomes 00:00 of the same local day.
    		// Two expiries set on the same day at different times then compare equal in equals.
    		GregorianCalendar cal = new GregorianCalendar();
    		cal.setTimeInMillis(expiry.getTime());
    		cal.set(Calendar.HOUR_OF_DAY, 0);
    		cal.set(Calendar.MINUTE, 0);
    		cal.set(Calendar.SECOND, 0);
    		cal.set(Calendar.MILLISECOND, 0);
    		
    		this.expiry = cal.getTime();
    		
    	} else {
    		this.expiry = null;
    	}
    }
    
    /**
     * Update the expiry days text and the expired flag.
     * If never, just prints never.  Otherwise calculates from today.
     */
    private void updateExpiryDays() {

    	// get today's date
    	Date target = new Date(); 
    	
    	if (this.expiry != null) {
    		
    		try {
    			// Values loaded from XML are assigned directly, so the time portion is cleared
    			// here before days are compared.
    			setExpiry(this.expiry);
    			
    			// expired once today's day is on or after the expiry day
    			boolean expired = false;
    			
    			GregorianCalendar expiryCal = new GregorianCalendar();
    			expiryCal.setTimeInMillis(this.expiry.getTime());
    			int expiryYear = expiryCal.get(Calendar.YEAR);
    			int expiryDay = expiryCal.get(Calendar.DAY_OF_YEAR);
    			
    			GregorianCalendar todayCal = new GregorianCalendar();
    			todayCal.setTimeInMillis(target.getTime());
    			int todayYear = todayCal.get(Calendar.YEAR);
    			int todayDay = todayCal.get(Calendar.DAY_OF_YEAR);
    			
    			// Compares calendar days, not instants. The record counts as expired from 00:00 on
    			// the expiry day itself.
    			if (todayYear < expiryYear) {
    				expired = false;
    			} else if (todayYear == expiryYear) {
    				if (todayDay < expiryDay) {
    					expired = false;
    				} else {
    					expired = true;
    				}
    			} else if (todayYear > expiryYear) {
    				expired = true;
    			}
    			
    			// if it is expired, then skip the subtraction
    			if (expired) {
    				expiryText = RecordStrings.localize("EXPIRED");
    				this.expired = true;
    				
    			} else {
    				
    				// Reaching here means the expiry day is after today. Example: expiry at
    				// tomorrow 00:00 and now at today 15:00 gives 1, since one added day moves now
    				// to tomorrow 15:00, which is not before expiry.
    				int diff = daysBetween(this.expiry, target);

					String value;
					if (diff == 0) {
						value = RecordStrings.localize("0_DAYS");
					} else if (diff == 1) {
						value = RecordStrings.localize("1_DAY");
					} else {
						value = String.format(RecordStrings.localize("NUM_DAYS"), diff);
					}
    				
					expiryText = value;
					
    		    	this.expired = false;
    			}
    			
    		} catch (Exception ex) {
    			// Any failure resets the text but leaves the expired flag at its previous value.
    			expiryText = RecordStrings.localize("NOT_APPLICABLE");
    			
    			log.warn("Error calculating expiryDays.", ex);
    		}
    		
    	} else {
        	// Password does not expire
        	expiryText = RecordStrings.localize("NOT_APPLICABLE");
    	}
    	
    	log.debug("Updated expriryDays to: {}", expiryText);
    }
    
    
    /**
     * @param fromDate
     * @param toDate
     * @return number of days added to toDate until it is no longer before fromDate
     */
    private static int daysBetween(Date fromDate, Date toDate) {
    	
    	// Steps one day at a time, so the cost grows with the gap. Returns 0 when toDate is not
    	// before fromDate. Days are added on the calendar in the default time zone, so a
    	// daylight-saving shift does not change the count.
    	int days = 0;
    	
    	GregorianCalendar fromC = new GregorianCalendar();
    	fromC.setTimeInMillis(fromDate.getTime());
    	
    	GregorianCalendar toC = new GregorianCalendar();
    	toC.setTimeInMillis(toDate.getTime());
    	
    	while(toC.before(fromC)) {
    		toC.add(Calendar.DAY_OF_MONTH, 1);
    		days++;
    	}
    	
    	return days;
    }

    /**
     * @return number of days till password expires as a formatted string
     */
    public final String getExpiryDaysText() {
        // Recalculated against the clock on every call, so the text can change across midnight
        // without any setter being called.
        updateExpiryDays();
        return this.expiryText;
    }
        
    /**
     * @return the expired
     */
    public final boolean isExpired() {
    	// Same recalculation as getExpiryDaysText. The flag is only current after this call.
    	updateExpiryDays();
        return this.expired;
    }


    /**
	 * @return the login
	 */
	public final String getLogin() {
		return login;
	}

	/**
	 * @param login the login to set
	 */
	public final void setLogin(String login) {
		this.login = login;
	}

	/**
	 * @return the categoryName
	 */
	public final String getCategoryName() {
		return categoryName;
	}

	/**
	 * @param categoryName the categoryName to set
	 */
	public final void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * @return the name
	 */
	@Override
	public final String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the password
	 */
	public final String getPassword() {
		return password;
	}


	/**
	 * @return the passwordStrengthScore
	 */
	public final int getStrengthScore() {
		return passwordStrength.getScore();
	}


	/**
	 * @return the passwordStrengthLevel
	 */
	public final int getStrengthLevel() {
		return passwordStrength.getLevel();
	}


	/**
	 * @return the passwordStrengthLabel
	 */
	public final String getStrengthLabel() {
		return passwordStrength.getDescription();
	}


	/**
	 * @return the passwordStrengthColor
	 */
	public final Color getStrengthColor() {
		return passwordStrength.getColor();
	}



	/**
	 * 
	 * @param password 
	 */
	public final void setPassword(String password) {
		this.password = password;
		
		// Keeps the strength score, level, label and color in step with the new password.
		passwordStrength.setPassword(this.password);
	}

	

	/**
	 * @return the notes
	 */
	public final String getNotes() {
		return notes;
	}

	/**
	 * @param notes the notes to set
	 */
	public final void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @return the url
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public final void setUrl(String url) {
		this.url = url;
	}

    /**
     * @return the autoLogin, enabled only when both url and data string are set
     */
    public final boolean isAutoLoginEnabled() {
    	// Auto-fill counts as enabled exactly when url and dataString are both non-null and
    	// non-empty. The result overwrites the stored flag.
    	if (this.url != null && !this.url.equalsIgnoreCase("") && this.dataString != null && !this.dataString.equals("")) {
    		this.autoLogin = true;
    	} else {
    		this.autoLogin = false;
    	}
    	
    	return this.autoLogin;
    }

	/**
	 * @return the autoLoginDelay
	 */
	public final int getAutoLoginDelay() {
		return this.autoLoginDelay;
	}

	/**
	 * @param secs value to set
	 */
	public final void setAutoLoginDelay(int secs) {
		this.autoLoginDelay = secs;
	}

	/**
	 * @return the dataString
	 */
	public final String getDataString() {
		return this.dataString;
	}

	/**
	 * @param dataStr the dataString to set
	 */
	public final void setDataString(String dataStr) {
		this.dataString = dataStr;
	}
	
	/* (non-Javadoc)
	 * @see ca.solleria.pwMinder.model.CategoryNode#getIcon()
	 */
	@Override
	public final ImageIcon getIcon(boolean selected) {
		// default locked password icon
		return Icons.getTreeLockIcon();
	}
	
	/**
	 * @return String that is composed of certain fields, mainly for debug
	 */
	public final String toDisplayString() {
		String retval = String.format("name: %s; description: %s, category: %s", this.name, this.description, this.categoryName);
		return retval;
	}

	/** 
	 * Name of the record will be used for the list or tree display.
	 */
	@Override
	public String toString() {
		// Returns null for a record built with the default constructor whose name was never set.
		return this.name;
	}



	/**
	 * Overrides the Object.equals method to compare the fields of two objects.
	 */
	@Override
    public boolean equals(Object o) {
		boolean retval = false;
		
		if (this == o) { 
			// reference to same object 
			retval = true; 
		} else if ((null != o) && (o.getClass().equals(this.getClass()))) { 
			// assume value comparison
			PasswordRecord r = (PasswordRecord) o;
			
			// Compares every persisted field, including the created and modified timestamps, so a
			// copy whose modified date was updated no longer equals its source.
			retval = (  Objects.equals(created, r.created) &&
						Objects.equals(modified, r.modified) &&
						Objects.equals(categoryName, r.categoryName) &&
						Objects.equals(name, r.name) &&
						Objects.equals(description, r.description) &&
						Objects.equals(login, r.login) &&
						Objects.equals(accountNumber, r.accountNumber) &&
                        Objects.equals(password, r.password) &&
                        Objects.equals(notes, r.notes) &&
                        Objects.equals(url, r.url) &&
                        Objects.equals(email, r.email) &&
                        Objects.equals(securityQuestion, r.securityQuestion) &&
                        Objects.equals(securityAnswer, r.securityAnswer) &&
                        (expiry == null ? r.expiry == null : expiry.equals(r.expiry)) &&
                        Objects.equals(datePattern, r.datePattern) &&
                        autoLogin == r.isAutoLoginEnabled() &&
                        autoLoginDelay == r.autoLoginDelay &&
                        Objects.equals(dataString, r.dataString) &&
                        Objects.equals(customField1, r.customField1) &&
                        Objects.equals(customField2, r.customField2) &&
                        Objects.equals(customField3, r.customField3) &&
                        Objects.equals(customField4, r.customField4));
		}
		
		return retval;
	}

	
	/**
	 * Overrides the Object.hashCode method to return the hashcode for this object.
	 */
	@Override
	public int hashCode() {
	      // Uses only name, login and password, all of which equals also compares, so equal
	      // records hash alike. With all three null the result is 15 * 31^3 = 446865.
	      int result = 15;
	      
	      result = 31 * result + (name == null ? 0 : name.hashCode());
	      result = 31 * result + (login == null ? 0 : login.hashCode());
	      result = 31 * result + (password == null ? 0 : password.hashCode());
	      
	      return result;
	   }
	
	
	/**
	 * Convert object into a JDOM element (password record) 
	 * 
	 * @return The password record as a JDOM element.
	 * @throws NullPointerException 
	 */
	public final Element toXml() throws NullPointerException {
		
		Element retval = new Element("RECORD");
		
		// A null date omits the attribute. Reading it back then substitutes the current time.
		if (created != null) {
			retval.setAttribute("created", Long.toString(created.getTime()));
		}
		
		if (modified != null) {
			retval.setAttribute("modified", Long.toString(modified.getTime()));
		}

		
		Element category 	= new Element("CATEGORY_NAME");
		category.setText(this.categoryName);
				
		Element recName 	= new Element("NAME");
		recName.setText(this.name);

		Element description = new Element("DESCRIPTION");
		description.setText(AppUtils.escapeNewlines(this.description));

		Element recLogin 	= new Element("LOGIN");
		recLogin.setText(this.login);

		Element recAcctNum 	= new Element("ACCOUNT_NUMBER");
		recAcctNum.setText(this.accountNumber);

		Element recPassword 	= new Element("PASSWORD");
		recPassword.setText(this.password);
		
		Element recNotes 	= new Element("NOTES");
		recNotes.setText(AppUtils.escapeNewlines(this.notes));

		Element recUrl 	= new Element("URL");
		recUrl.setText(this.url);

		Element recEmail 	= new Element("EMAIL");
		recEmail.setText(this.email);

		Element recSecQuest		= new Element("SECURITY_QUESTION");
		recSecQuest.setText(AppUtils.escapeNewlines(this.securityQuestion));

		Element recAnswer 	= new Element("SECURITY_QUESTION_ANSWER");
		recAnswer.setText(securityAnswer);

		Element recExpiry = new Element("EXPIRY");
		
		// Empty text stands for no expiry, the form the XML constructor checks for.
		if (this.expiry == null) {
			recExpiry.setText("");
		} else {
			recExpiry.setText(Long.toString(this.expiry.getTime()));
		}

		
		Element recAutoLogin = new Element("AUTO_LOGIN");
		
		// Written from url and dataString through isAutoLoginEnabled, not from the stored flag.
		if (isAutoLoginEnabled()) {
			recAutoLogin.setAttribute("enabled", "true");
		} else {
			recAutoLogin.setAttribute("enabled", "false");
		}
		
		Element alDelay = new Element("DELAY");
		alDelay.setText(Integer.toString(this.autoLoginDelay));
		
		Element alData = new Element("DATA_STRING");
		alData.setText(this.dataString);
		
		recAutoLogin.addContent(alDelay);
		recAutoLogin.addContent(alData);
		// end auto login node
		
		
		Element custom1 = new Element("CUSTOM_1");
		custom1.setText(this.customField1);

		Element custom2 = new Element("CUSTOM_2");
		custom2.setText(this.customField2);

		Element custom3 = new Element("CUSTOM_3");
		custom3.setText(this.customField3);

		Element custom4 = new Element("CUSTOM_4");
		custom4.setText(this.customField4);

		retval.addContent(category);
		retval.addContent(recName);
		retval.addContent(description);
		
		retval.addContent(recLogin);
		retval.addContent(recAcctNum);
		retval.addContent(recPassword);
		retval.addContent(recNotes);
		retval.addContent(recUrl);
		retval.addContent(recEmail);
		retval.addContent(recSecQuest);
		retval.addContent(recAnswer);
		retval.addContent(recExpiry);
		
		retval.addContent(recAutoLogin);

		retval.addContent(custom1);
		retval.addContent(custom2);
		retval.addContent(custom3);
		retval.addContent(custom4);
		
		return retval;
	}


	
}
