/*
 * Handles the description and screen tip of a content-store UI object. Each is held two ways: as
 * one default string, and as a list of strings keyed by locale. The code keeps the two in step.
 * Getters call ensurePropertyIsLoaded unless the object is transient, then read from the raw
 * IUiClass. Locale lookups match entries on the locale string from CrnUtil.toCrnLocaleString.
 * Locale writes go through assignMultilingualString, then write the resulting list back. When a
 * written locale equals the proxy's content locale, the matching default string is also set.
 * fixupLocaleStrings works the other way: it folds a loaded default into the locale list and then
 * removes the default property.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IMultilingualString;
import com.zalvaza.cogfusion.content.IUiClass;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public abstract class AbstractCrnUiObject extends AbstractCrnObject {

	/**
	 * Builds the UI property set by adding six properties to the set from getAllProperties:
	 * default description, default screen tip, description, display sequence, screen tip and
	 * viewed.
	 */
	public static final CrnProperties getAllUiProperties(ICognosSession aCognosSession) {
		IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
		return getAllProperties(aCognosSession).add(propEnum.DefaultDescription(), propEnum.DefaultScreenTip(), propEnum
				.Description(), propEnum.DisplaySequence(), propEnum.ScreenTip(), propEnum.Viewed());
	}

	protected AbstractCrnUiObject() {
		super();
	}

	protected AbstractCrnUiObject(IUiClass aCrnObject,
			CrnFacade aCrnFacade) {
		super(aCrnObject, aCrnFacade);
	}

	protected AbstractCrnUiObject(String aSearchPath, IUiClass aCrnObject,
			CrnFacade aCrnFacade,
			boolean aParseDefaultNameFromPath) {
		super(aSearchPath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
	}

	protected AbstractCrnUiObject(ContentStorePath aContentStorePath, IUiClass aCrnObject,
			CrnFacade aCrnFacade,
			boolean aParseDefaultNameFromPath) {
		super(aContentStorePath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
	}

	/**
	 * Returns the value of the first entry whose locale string equals the converted locale, or
	 * null if none matches. ObjectUtils.equals lets entries with a null locale be compared without
	 * throwing.
	 */
	private static String findMultilingualString(Locale aLocale,
			List<IMultilingualString> aMultilingualStrings) {
		String crnLocale = CrnUtil.toCrnLocaleString(aLocale);
		for (IMultilingualString multilingualString : aMultilingualStrings) {
			if (ObjectUtils.equals(crnLocale, multilingualString.getLocale())) {
				return multilingualString.getValue();
			}
		}
		return null;
	}

	/**
	 * Tries the exact locale first, then the language-only locale. For example, a request for
	 * en_CA with no en_CA value retries with en. An empty value for the exact locale counts as a
	 * miss, just like a missing entry.
	 */
	private static String findMultilingualStringDefaultToBaseLanguage(Locale aLocale,
			List<IMultilingualString> aMultilingualStrings) {
		String multilingualStringValue = findMultilingualString(aLocale, aMultilingualStrings);
		if (!StringUtils.isEmpty(multilingualStringValue)) {
			return multilingualStringValue;
		}
		// A locale with neither a language nor a variant has no base language to fall back to, so
		// null is returned.
		if (StringUtils.isEmpty(aLocale.getLanguage()) && StringUtils.isEmpty(aLocale.getVariant())) {
			return null;
		}
		Locale locale = new Locale(aLocale.getLanguage());
		String crnBaseLanguage = CrnUtil.toCrnLocaleString(locale);
		for (IMultilingualString multilingualString : aMultilingualStrings) {
			if (ObjectUtils.equals(crnBaseLanguage, multilingualString.getLocale())) {
				return multilingualString.getValue();
			}
		}
		return null;
	}

	/**
	 * Keys are Java locales from CrnUtil.toJavaLocale and values are the strings. If two entries
	 * convert to the same locale, the later one in the list wins.
	 */
	private Map buildMapfromStrings(List<IMultilingualString> aMultilingualStrings) {
		Map result = new HashMap(aMultilingualStrings.size() * 2);
		for (IMultilingualString eachMultilingualString : aMultilingualStrings) {
			result.put(CrnUtil.toJavaLocale(eachMultilingualString.getLocale()), eachMultilingualString
					.getValue());
		}
		return result;
	}

	/**
	 * Writes only the default description; the per-locale list is not touched.
	 */
	public void setDescription(String aDescription) {
		getRawCrnUiObject().setDefaultDescription(aDescription);
	}

	public String getDescription() {
		// Loading is skipped for transient objects; the raw value is read either way.
		if (!this.isTransient()) {
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().DefaultDescription());
		}
		return getRawCrnUiObject().getDefaultDescription();
	}

	/**
	 * A null locale returns null here, whereas setDescription(Locale, String) rejects it.
	 */
	public String getDescription(Locale aLocale) {
		if (aLocale == null) {
			return null;
		}
		if (!this.isTransient()) {
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().Description());
		}
		List<IMultilingualString> multilingualStrings = CrnUtil.defaultValue(getRawCrnUiObject().getDescription());
		return findMultilingualString(aLocale, multilingualStrings);
	}

	/**
	 * Same load and read steps as getDescription(Locale), but the lookup falls back to the
	 * language-only locale.
	 */
	public String getDescriptionDefaultToBaseLanguage(Locale aLocale) {
		if (aLocale == null) {
			return null;
		}
		if (!this.isTransient()) {
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().Description());
		}
		List<IMultilingualString> multilingualStrings = CrnUtil.defaultValue(getRawCrnUiObject().getDescription());
		return findMultilingualStringDefaultToBaseLanguage(aLocale, multilingualStrings);
	}

	public void setDescription(Locale aLocale, String aDescription) throws IllegalArgumentException {
		// A null locale throws IllegalArgumentException before anything is loaded or changed.
		Validate.notNull(aLocale, "aLocale can not be null");
		IPropEnum descriptionProp = getCognosSession().getFactory().propEnum().Description();
		if (!this.isTransient()) {
			ensurePropertyIsLoaded(descriptionProp);
		}
		// If the description property is not populated, the code starts from an empty list, so an
		// unloaded raw property is never read.
		List<IMultilingualString> multilingualStrings = CrnUtil
				.defaultValue(getRawCrnUiObject().isPropertyPopulated(descriptionProp) ? getRawCrnUiObject()
						.getDescription() : new ArrayList<IMultilingualString>());
		// assignMultilingualString may return a new list when it appends, so its result has to be
		// set back on the raw object.
		multilingualStrings = assignMultilingualString(multilingualStrings, aLocale, aDescription, getCognosSession());
		getRawCrnUiObject().setDescription(multilingualStrings);
		// Keeps the default description in step when this locale is the content locale.
		updateDefaultDescription(aLocale, aDescription);
	}

	private void updateDefaultDescription(Locale aLocale, String aDescription) {
		// Locale.equals is exact, so writing en_US does not update the default when the content
		// locale is en.
		if (aLocale.equals(getCrnFacade().getCrnProxy().getContentLocale())) {
			setDescription(aDescription);
		}
	}

	/**
	 * @return a Map of Locales to String values.
	 */
	public Map getAllDescriptions() {
		if (!this.isTransient()) {
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().Description());
		}
		List<IMultilingualString> multilingualStrings = CrnUtil.defaultValue(getRawCrnUiObject().getDescription());
		return buildMapfromStrings(multilingualStrings);
	}

	/**
	 * Replaces the whole locale list with one built from the map, so locales missing from the map
	 * are dropped. Keys must be Locale and values String, otherwise the casts throw
	 * ClassCastException.
	 */
	public void setAllDescriptions(Map aLocleToValue) {
		List<IMultilingualString> multilingualStrings = createMultilingualStrings(aLocleToValue);
		getRawCrnUiObject().setDescription(multilingualStrings);
		// Any entry whose locale equals the content locale also sets the default description.
		for (Iterator iterator = aLocleToValue.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			updateDefaultDescription((Locale) entry.getKey(), (String) entry.getValue());
		}
	}

	private List<IMultilingualString> createMultilingualStrings(Map aLocleToValue) {
		List<IMultilingualString> multilingualStrings = new ArrayList<IMultilingualString>(aLocleToValue.size());
		for (Iterator iterator = aLocleToValue.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// Each entry becomes one multilingual string, with its locale converted to the
			// content-store form.
			multilingualStrings.add(CrnUtil.createMultilingualString((String) entry.getValue(), CrnUtil
					.toCrnLocaleString((Locale) entry.getKey()), getCognosSession()));
		}
		return multilingualStrings;
	}

	/**
	 * Writes only the default screen tip; the per-locale list is not touched.
	 */
	public void setScreenTip(String aScreenTip) {
		getRawCrnUiObject().setDefaultScreenTip(aScreenTip);
	}

	public String getScreenTip() {
		if (!this.isTransient()) {
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().DefaultScreenTip());
		}
		return getRawCrnUiObject().getDefaultScreenTip();
	}

	public String getScreenTip(Locale aLocale) {
		if (aLocale == null) {
			return null;
		}
		if (!this.isTransient()) {
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().ScreenTip());
		}
		List<IMultilingualString> multilingualStrings = CrnUtil.defaultValue(getRawCrnUiObject().getScreenTip());
		return findMultilingualString(aLocale, multilingualStrings);
	}

	/**
	 * Same steps as setDescription(Locale, String): check the locale, load, update or append the
	 * entry, write the list back, then update the default for the content locale.
	 */
	public void setScreenTip(Locale aLocale, String aScreenTip) throws IllegalArgumentException {
		Validate.notNull(aLocale, "aLocale can not be null");
		if (!this.isTransient()) {
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().ScreenTip());
		}
		List<IMultilingualString> multilingualStrings = CrnUtil.defaultValue(getRawCrnUiObject().getScreenTip());
		multilingualStrings = assignMultilingualString(multilingualStrings, aLocale, aScreenTip, getCognosSession());
		getRawCrnUiObject().setScreenTip(multilingualStrings);
		updateDefaultScreenTip(aLocale, aScreenTip);
	}

	private void updateDefaultScreenTip(Locale aLocale, String aScreenTip) {
		if (aLocale.equals(getCrnFacade().getCrnProxy().getContentLocale())) {
			setScreenTip(aScreenTip);
		}
	}

	/**
	 * @return a Map of Locales to String values.
	 */
	public Map getAllScreenTips() {
		if (!this.isTransient()) {
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().ScreenTip());
		}
		List<IMultilingualString> multilingualStrings = CrnUtil.defaultValue(getRawCrnUiObject().getScreenTip());
		return buildMapfromStrings(multilingualStrings);
	}

	/**
	 * Same replace-then-sync steps as setAllDescriptions, applied to screen tips.
	 */
	public void setAllScreenTips(Map aLocleToValue) {
		List<IMultilingualString> multilingualStrings = createMultilingualStrings(aLocleToValue);
		getRawCrnUiObject().setScreenTip(multilingualStrings);
		for (Iterator iterator = aLocleToValue.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			updateDefaultScreenTip((Locale) entry.getKey(), (String) entry.getValue());
		}
	}

	public IUiClass getRawCrnUiObject() {
		// The cast relies on the raw base object being an IUiClass, which the object-taking
		// constructors require.
		return (IUiClass) getRawCrnBaseObject();
	}

	protected void fixupLocaleStrings(Locale aContentLocale) {
		// The base class fixup runs first, before the UI-specific properties are handled.
		super.fixupLocaleStrings(aContentLocale);
		IUiClass baseClass = getRawCrnUiObject();
		IPropEnumFactory propEnum = getCrnFacade().getCognosSession().getFactory().propEnum();
		// Only when both the default description and the locale list are populated: the default is
		// stored under the content locale and the default property is removed. If either is
		// missing, nothing changes.
		if (getRawCrnBaseObject().isPropertyPopulated(propEnum.DefaultDescription()) && getRawCrnBaseObject()
				.isPropertyPopulated(propEnum.Description())) {
			String defaultDescription = baseClass.getDefaultDescription();
			List<IMultilingualString> strings = baseClass.getDescription();
			strings = assignMultilingualString(strings, aContentLocale, defaultDescription, getCognosSession());
			baseClass.setDescription(strings);
			baseClass.removeProperty(propEnum.DefaultDescription());
		}
		// Same folding for screen tips. For example, a default of "Sales" with content locale en
		// and a list [fr] becomes a list [fr, en="Sales"], and the default screen tip is removed.
		if (getRawCrnBaseObject().isPropertyPopulated(propEnum.DefaultScreenTip()) && getRawCrnBaseObject()
				.isPropertyPopulated(propEnum.ScreenTip())) {
			String defaultScreenTip = baseClass.getDefaultScreenTip();
			List<IMultilingualString> strings = baseClass.getScreenTip();
			strings = assignMultilingualString(strings, aContentLocale, defaultScreenTip, getCognosSession());
			baseClass.setScreenTip(strings);
			baseClass.removeProperty(propEnum.DefaultScreenTip());
		}
	}

	/**
	 * Updates the first entry with the same locale string in place and stops. This mutates an
	 * object inside the caller's list. If no entry matches, a new list with an appended entry is
	 * returned and the input list is left as it was. For example, [en, fr] with locale de gives a
	 * new list [en, fr, de].
	 */
	protected static List<IMultilingualString> assignMultilingualString(List<IMultilingualString> aMultilingualStrings,
			Locale aLocale,
			String aValue,
			ICognosSession aCognosSession) {
		String crnLocale = CrnUtil.toCrnLocaleString(aLocale);
		boolean needToAppend = true;
		assignStrings:
			for (IMultilingualString eachString : aMultilingualStrings) {
				if (ObjectUtils.equals(crnLocale, eachString.getLocale())) {
					eachString.setValue(aValue);
					needToAppend = false;
					break assignStrings;
				}
			}
		if (needToAppend) {
			aMultilingualStrings = appendToArray(aMultilingualStrings, aValue, crnLocale, aCognosSession);
		}
		return aMultilingualStrings;
	}

	private static List<IMultilingualString> appendToArray(List<IMultilingualString> aMultilingualStrings,
			String aName,
			String aCrnLocale,
			ICognosSession aCognosSession) {
		// Copies the input list before adding, so callers must use the returned list.
		List<IMultilingualString> newArray = new ArrayList<IMultilingualString>(aMultilingualStrings);
		newArray.add(CrnUtil.createMultilingualString(aName, aCrnLocale, aCognosSession));
		return newArray;
	}

}
