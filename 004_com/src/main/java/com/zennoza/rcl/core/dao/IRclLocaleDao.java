/*
 * Declares data access for stored locales, found by id, by a Locale or by display name, listed
 * through their display names, and written through saveOrUpdate.
 */
package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.RclLocale;

import java.util.List;
import java.util.Locale;

public interface IRclLocaleDao extends IDao {
	
	public static final String BEAN_NAME = "rclLocaleDao";
	
	public RclLocale selectById(Long anId);
	public RclLocale selectByLocale(Locale aLocale);
	
	public List getAllDisplayNames();
	
	public RclLocale selectByDisplayName(String aDisplayName);

	public void saveOrUpdate(RclLocale rclLocale);
	
}
