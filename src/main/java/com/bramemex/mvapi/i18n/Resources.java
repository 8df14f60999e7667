package com.bramemex.mvapi.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the library's message texts in the bundle com.bramemex.mvapi.i18n.messages.
 */
public class Resources {

	private static final ResourceBundle m_messages = ResourceBundle.getBundle("com.bramemex.mvapi.i18n.messages");

	/**
	 * Returns the text for key, or the key itself when the bundle has none.
	 */
	public static String getText(String key) {
		try {
			return m_messages.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
