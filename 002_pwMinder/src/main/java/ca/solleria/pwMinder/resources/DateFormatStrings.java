/*
 * Returns localized text by key from one resource bundle, loaded once at class initialization.
 */
package ca.solleria.pwMinder.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DateFormatStrings {
	private static final String BUNDLE_NAME = "ca.solleria.pwMinder.resources.DateFormatStrings"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private DateFormatStrings() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "pattern" gives "!pattern!" rather than an exception.
			return '!' + key + '!';
		}
	}
}
