/*
 * Holds one process-wide resource bundle for translated strings. setBaseName, then either
 * setLanguage, must run before getString, which reads the bundle loaded last.
 */
package ch.wellenex.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class Babelfish {
	
	private static String BASE_NAME;

	private static ResourceBundle RESOURCE_BUNDLE;
	
	private Babelfish() {
	}
	
	public static void setBaseName(String newBaseName) {
		BASE_NAME = newBaseName;
	}

	public static void setLanguage(String language) {
		Locale newLocale = 	new Locale(language);
		// Replaces the bundle for every caller, and needs the base name already set.
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BASE_NAME, newLocale);
	}
	
	public static void setLanguage(String language, String country) {
		Locale newLocale = new Locale(language, country);
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BASE_NAME, newLocale);
	}

	public static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}
}
