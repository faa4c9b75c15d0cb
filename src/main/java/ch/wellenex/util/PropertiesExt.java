/*
 * Properties with an integer getter: getIntProperty parses the stored value, searching the
 * defaults too, and returns the given default when the key is missing.
 */
package ch.wellenex.util;

import java.util.Properties;

public class PropertiesExt extends Properties {

	private static final long serialVersionUID = 5450828898100996097L;

	public PropertiesExt() {
		super();
	}
	
	public PropertiesExt(Properties defaults) {
		super(defaults);
	}
	
	public int getIntProperty(String key, int defaultValue) {
		int result;
		
		String prop;
		if((prop = getProperty(key)) != null) {
			try { 
				result = Integer.parseInt(prop);
			} catch(Exception e) {
				result = defaultValue;
			}
		} else {
			result = defaultValue;
		}
		
		return result;
	}

}
