/*
 * Gives localized text by key from one bundle read once at class initialization.
 */
package ca.solleria.pwMinder.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class RecordStrings {
	private static final String BUNDLE_NAME = "ca.solleria.pwMinder.resources.RecordStrings"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private RecordStrings() {
	}

	/**
	 * A null key is not caught; ResourceBundle.getString throws NullPointerException.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
