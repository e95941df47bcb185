/*
 * Builds JavaScript text that registers each key of the RclWebResources bundle for a locale, with
 * its message, through applicationResources.addProperty calls, using the rclMessageSource bean.
 */
package org.springframework.context.support;

import com.zennoza.rcl.RclAppContext;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringEscapeUtils;

public class ApplicationResourceAdapter {
	public static String toJsObject(Locale aLocale) {
		ResourceBundleMessageSource bundle = (ResourceBundleMessageSource) RclAppContext
				.getAppContext().getBean("rclMessageSource");

		// getResourceBundle is protected in Spring's ResourceBundleMessageSource, so it can be
		// called here only because this class shares its package.
		ResourceBundle aRB = bundle
				.getResourceBundle("RclWebResources", aLocale);

		Enumeration<String> keySet = aRB.getKeys();
		StringBuilder js = new StringBuilder();
		while (keySet.hasMoreElements()) {
			String eachKey = keySet.nextElement();
			// Keys and values are JavaScript-escaped so that quotes or newlines cannot end the
			// single-quoted literals early.
			js.append("applicationResources.addProperty('")
					.append(StringEscapeUtils.escapeJavaScript(eachKey))
					.append("', '")
					.append(StringEscapeUtils.escapeJavaScript(bundle
							.getMessage(eachKey, null, aLocale))).append("');\n\n");
		}
		js.append("\n\n");
		return js.toString();
	}

}
