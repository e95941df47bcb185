/*
 * Holds one user's workspace preferences as a form bean: saved category, days until output
 * expires, items per page, on/off flags, language, date and time formats, viewer launch flags and
 * theme. Each value sits in its own field and is read and written only through its accessor pair,
 * and no method here checks or converts a value. The form also gives read-only choice lists for
 * the page. The categorize-by options are fixed in code, and the allowed date and time formats
 * come from RclEnvironment on each call, so none of these lists is stored in the form.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.web.framework.AbstractRclForm;
import com.zennoza.rcl.web.ui.ContentViewCategorizeByEnum;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class UserPreferenceForm extends AbstractRclForm {

	/**
	 * Boxed, so it is null until set, unlike the boolean flags, which start false.
	 */
	private Integer savedCategory;
	private Long numberOfDaysUntilOuputExpiration;
	private Integer itemsPerPage;
	private boolean defaultToSavedCategory;
	private boolean defaultWorkSpaceSize;
	private boolean confirmDeletes;
	private String defaultLanguage;
	/**
	 * Raw List whose element type is not fixed here; the setter keeps the given list itself rather
	 * than a copy.
	 */
	private List languageList;
	private String dateFormat;
	private String timeFormat;
	private boolean automaticallyLaunchReportViewer;
	private boolean launchViewerInSeparateWindows;
	private String theme;

	public Integer getSavedCategory() {
		return savedCategory;
	}
	public void setSavedCategory(Integer aSavedCategory) {
		savedCategory = aSavedCategory;
	}
	public Long getNumberOfDaysUntilOuputExpiration() {
		return numberOfDaysUntilOuputExpiration;
	}
	public void setNumberOfDaysUntilOuputExpiration(Long aNumberOfDaysUntilOuputExpiration) {
		numberOfDaysUntilOuputExpiration = aNumberOfDaysUntilOuputExpiration;
	}
	public boolean isDefaultToSavedCategory() {
		return defaultToSavedCategory;
	}
	public void setDefaultToSavedCategory(boolean aDefaultToSavedCategory) {
		defaultToSavedCategory = aDefaultToSavedCategory;
	}
	public boolean isDefaultWorkSpaceSize() {
		return defaultWorkSpaceSize;
	}
	public void setDefaultWorkSpaceSize(boolean aDefaultWorkSpaceSize) {
		defaultWorkSpaceSize = aDefaultWorkSpaceSize;
	}
	public String getDefaultLanguage() {
		return defaultLanguage;
	}
	public void setDefaultLanguage(String aDefaultLanguage) {
		defaultLanguage = aDefaultLanguage;
	}
	public boolean isConfirmDeletes() {
		return confirmDeletes;
	}
	public void setConfirmDeletes(boolean aConfirmDeletes) {
		confirmDeletes = aConfirmDeletes;
	}

	/**
	 * Builds a new six-element list on each call, in this order; Arrays.asList gives a fixed-size
	 * list, so adding or removing throws UnsupportedOperationException.
	 */
	public Collection getCategorizeByOptions() {
		return Arrays.asList(new ContentViewCategorizeByEnum[]{
			ContentViewCategorizeByEnum.FLAT_VIEW,
			ContentViewCategorizeByEnum.BY_SOURCE_REPORT,
			ContentViewCategorizeByEnum.BY_TYPE,
			ContentViewCategorizeByEnum.BY_PROMPT_TYPE,
			ContentViewCategorizeByEnum.BY_USAGE_FREQUENCY,
			ContentViewCategorizeByEnum.OVERLAY_VIEW});
	}
	/**
	 * Returns the same list instance that was passed to setLanguageList, or null if none was set.
	 */
	public List getLanguageList() {
		return languageList;
	}
	public void setLanguageList(List aLanguageList) {
		languageList = aLanguageList;
	}
	public Integer getItemsPerPage() {
		return itemsPerPage;
	}
	public void setItemsPerPage(Integer aItemsPerPage) {
		itemsPerPage = aItemsPerPage;
	}
	public boolean isLaunchViewerInSeparateWindows() {
		return launchViewerInSeparateWindows;
	}
	public void setLaunchViewerInSeparateWindows(boolean aLaunchViewerInSeparateWindows) {
		launchViewerInSeparateWindows = aLaunchViewerInSeparateWindows;
	}
	public boolean isAutomaticallyLaunchReportViewer() {
		return automaticallyLaunchReportViewer;
	}
	public void setAutomaticallyLaunchReportViewer(boolean aAutomaticallyLaunchReportViewer) {
		automaticallyLaunchReportViewer = aAutomaticallyLaunchReportViewer;
	}

	/**
	 * Read from RclEnvironment on each call; dateFormat is not checked against this array anywhere
	 * in this form.
	 */
	public String[] getAllowedDateFormats() {
		return RclEnvironment.getAllowedDateFormats();
	}
	public String[] getAllowedTimeFormats() {
		return RclEnvironment.getAllowedTimeFormats();
	}
	public String getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(String aDateFormat) {
		dateFormat = aDateFormat;
	}
	public String getTimeFormat() {
		return timeFormat;
	}
	public void setTimeFormat(String aTimeFormat) {
		timeFormat = aTimeFormat;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String aTheme) {
		theme = aTheme;
	}
}
