/*
 * Returns localized text by key, through lookup, from one bundle read once for the default locale.
 */
package ca.solleria.pwMinder.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageDigestDialogStrings {
	private static final String BUNDLE_NAME = "ca.solleria.pwMinder.resources.MessageDigestDialogStrings"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private MessageDigestDialogStrings() {
	}

	public static String lookup(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// An absent key "digest" returns "!digest!" rather than an exception.
			return '!' + key + '!';
		}
	}
}
