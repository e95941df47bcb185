package com.zennoza.rcl.service;

import com.zennoza.rcl.core.RclLocale;

import java.util.List;
import java.util.Locale;

/**
 * RclLocale lookups are by primary key, java.util.Locale or display name. getAllDisplayNames
 * returns a raw List.
 */
public interface IRclLocaleService {

	public static final String BEAN_NAME = "rclLocaleService";
	
	/**
	 * Gets the locale for the actual primary key
	 * 
	 * @param rclLocaleId
	 * @return the RclLocale
	 */
	public RclLocale selectById(Long rclLocaleId);

	/**
	 * Gets the locale for the java locale. 
	 * @param locale
	 * @return the RclLocale
	 */
	public RclLocale selectByLocale(Locale locale);
	
	/**
	 * Gets all RclLocale display names supported for the RCL application 
	 * 
	 * @return display name values list
	 */
	public List getAllDisplayNames();

	/**
	 * Gets the locale for the display name. 
	 * @param displayName
	 * @return the RclLocale
	 */
	public RclLocale selectByDisplayName(String displayName);

}
