/*
 * CrnAccount wraps a raw IAccount in the AbstractCrnUiObject base and exposes the account's
 * contact, locale and user fields as typed accessors. Each getter first calls
 * ensurePropertyIsLoaded for its property unless the object is transient, then passes the raw
 * value through CrnUtil.defaultString with a null default. Each setter writes straight onto the
 * raw IAccount without loading anything first. The static loadFromCrn methods query the facade for
 * one object using a property set and wrap the result. Two property sets are offered: the full
 * account set and a smaller initial set.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IAccount;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

import java.util.Locale;

class CrnAccount extends AbstractCrnUiObject {
	
	//
	//	STATIC STUFF
	//
	
	public static final CrnProperties getAllAccountProperties(ICognosSession aCognosSession) {
		// Builds the full property set by adding twenty account properties to the UI set.
		// getAllProperties returns this set. Page, PageOrientation, Parameters and the two
		// rendering limits are requested here, but this class has no accessor for them.
		IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
		return getAllUiProperties(aCognosSession).
			add(propEnum.BusinessPhone(),		propEnum.ContentLocale(),
				propEnum.Email(),				propEnum.FaxPhone(),
				propEnum.Format(),				propEnum.GivenName(),
				propEnum.HomePhone(),			propEnum.HorizontalElementsRenderingLimit(),
				propEnum.MobilePhone(),			propEnum.Page(),
				propEnum.PageOrientation(),		propEnum.PagerPhone(),
				propEnum.Parameters(),			propEnum.PortalPage(),
				propEnum.PostalAddress(),		propEnum.ProductLocale(),
				propEnum.Surname(),				propEnum.TimeZoneID(),
				propEnum.UserName(),			propEnum.VerticalElementsRenderingLimit());
	}
	
	private final static CrnProperties getDefaultInitialProperties(ICognosSession aCognosSession) {
		// The initial set used by the one-argument loadFromCrn holds the default name and search
		// path properties plus UserName, ContentLocale and ProductLocale. Any other property is
		// fetched later, on its first non-transient getter call, through ensurePropertyIsLoaded.
		IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
		return CrnProperties.getDefaultNameAndSearchPaths(aCognosSession).
			add(propEnum.UserName(), propEnum.ContentLocale(), propEnum.ProductLocale());				
	}

	//
	// INSTANCE STUFF
	//
	
	public CrnAccount(IAccount aAccount, CrnFacade aCrnFacade) {
		// Wraps an account the caller has already fetched, with no further query.
		super(aAccount, aCrnFacade);
	}

	public CrnAccount(String aPath, CrnFacade aCrnFacade) {
		// Creates a new blank IAccount from the session factory and binds it to aPath. The
		// ContentStorePath constructor below does the same for a parsed path.
		super(aPath, aCrnFacade.getCognosSession().getFactory().newAccount(), aCrnFacade, false);
	}
	
	public CrnAccount(ContentStorePath aSearchPath, CrnFacade aCrnFacade) {
		super(aSearchPath, aCrnFacade.getCognosSession().getFactory().newAccount(), aCrnFacade, false);
	}
	
	public static CrnAccount loadFromCrn(String aContentStorePath, CrnFacade aCrnFacade) {
		// The property set is built again from the facade's session on every call.
		return loadFromCrn(aContentStorePath, aCrnFacade, getDefaultInitialProperties(aCrnFacade.getCognosSession()));
	}
	
	public static CrnAccount loadFromCrn(String aContentStorePath, CrnFacade aCrnFacade, CrnProperties aProps) {
		// Only the properties in aProps are requested. Anything outside that set is loaded lazily
		// by the getters.
		IBaseClass baseClass = aCrnFacade.queryForSingleObject(aContentStorePath, aProps.getProps());
		// A null result passes through the cast and gives null. An object at the path that is not
		// an IAccount makes the cast throw ClassCastException.
		IAccount rawReport = (IAccount) baseClass;
		return (rawReport != null) ? new CrnAccount(rawReport, aCrnFacade) : null;
	}

	@Override
	public CrnObjectClassEnum getObjectClassEnum() {
		return CrnObjectClassEnum.account;
	}
	
	@Override
	public CrnProperties getAllProperties() {
		return getAllAccountProperties(getCognosSession());
	}

	public IAccount getRawCrnObject() {
		return (IAccount) getRawCrnUiObject();
	}	
	
	public String getBusinessPhone() {
		// The load step is skipped for transient objects. Their values come only from what has
		// been set locally on the raw object.
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().BusinessPhone());
		return CrnUtil.defaultString(getRawCrnObject().getBusinessPhone(), null);
	}

	public void setBusinessPhone(String aBusinessPhone) {
		getRawCrnObject().setBusinessPhone(aBusinessPhone);
	}

	public Locale getContentLocale() {
		// The raw locale string is read, loading it first if needed, and then turned into a Locale
		// by CrnUtil.toJavaLocale.
		String localeStr = getRawCrnContentLocaleString();
		return CrnUtil.toJavaLocale(localeStr);
	}

	public String getRawCrnContentLocaleString() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().ContentLocale());
		return CrnUtil.defaultString(getRawCrnObject().getContentLocale(), null);
	}	
	
	public void setContentlocale(Locale aContentlocale) {
		// The Locale is turned into the service's string form and routed through the raw setter,
		// so both setters write the same raw field.
		String value = CrnUtil.toCrnLocaleString(aContentlocale);
		setRawCrnContentLocalString(value);
	}
	
	public void setRawCrnContentLocalString(String aValue) {
		getRawCrnObject().setContentLocale(aValue);
	}
	
	public Locale getProductLocale() {
		String localeStr = getRawCrnProductLocaleString();
		return CrnUtil.toJavaLocale(localeStr);
	}

	public String getRawCrnProductLocaleString() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().ProductLocale());
		return CrnUtil.defaultString(getRawCrnObject().getProductLocale(), null);
	}	
	
	public void setProductlocale(Locale aProductlocale) {
		// Mirrors setContentlocale for the product locale: the Locale is converted and then stored
		// through setRawCrnProductLocalString.
		String value = CrnUtil.toCrnLocaleString(aProductlocale);
		setRawCrnProductLocalString(value);
	}
	
	public void setRawCrnProductLocalString(String aValue) {
		getRawCrnObject().setProductLocale(aValue);
	}
	
	public String getEmail() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().Email());
		return CrnUtil.defaultString(getRawCrnObject().getEmail(), null);
	}

	public void setEmail(String aEmail) {
		getRawCrnObject().setEmail(aEmail);
	}

	public String getFaxPhone() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().FaxPhone());
		return CrnUtil.defaultString(getRawCrnObject().getFaxPhone(), null);
	}

	public void setFaxPhone(String aFaxPhone) {
		getRawCrnObject().setFaxPhone(aFaxPhone);
	}

	public String getFormat() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().Format());
		return CrnUtil.defaultString(getRawCrnObject().getFormat(), null);
	}

	public void setFormat(String aFormat) {
		getRawCrnObject().setFormat(aFormat);
	}

	public String getGivenName() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().GivenName());
		return CrnUtil.defaultString(getRawCrnObject().getGivenName(), null);
	}

	public void setGivenName(String aGivenName) {
		getRawCrnObject().setGivenName(aGivenName);
	}

	public String getHomePhone() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().HomePhone());
		return CrnUtil.defaultString(getRawCrnObject().getHomePhone(), null);
	}

	public void setHomePhone(String aHomePhone) {
		getRawCrnObject().setHomePhone(aHomePhone);
	}

	public String getMobilePhone() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().MobilePhone());
		return CrnUtil.defaultString(getRawCrnObject().getMobilePhone(), null);
	}

	public void setMobilePhone(String aMobilePhone) {
		getRawCrnObject().setMobilePhone(aMobilePhone);
	}

	public String getPagerPhone() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().PagerPhone());
		return CrnUtil.defaultString(getRawCrnObject().getPagerPhone(), null);
	}

	public void setPagerPhone(String aPagerPhone) {
		getRawCrnObject().setPagerPhone(aPagerPhone);
	}

	
	public String getPortalPage() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().PortalPage());
		return CrnUtil.defaultString(getRawCrnObject().getPortalPage(), null);
	}

	public void setPortalPage(String aPortalPage) {
		getRawCrnObject().setPortalPage(aPortalPage);
	}

	public String getPostalAddress() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().PostalAddress());
		return CrnUtil.defaultString(getRawCrnObject().getPostalAddress(), null);
	}

	public void setPostalAddress(String aPostalAddress) {
		getRawCrnObject().setPostalAddress(aPostalAddress);
	}
	
	public String getSurname() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().Surname());
		return CrnUtil.defaultString(getRawCrnObject().getSurname(), null);
	}
	
	public void setSurname(String aSurname) {
		getRawCrnObject().setSurname(aSurname);
	}
	
	public String getTimeZoneID() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().TimeZoneID());
		return CrnUtil.defaultString(getRawCrnObject().getTimeZoneID(), null);
	}
	
	public void setTimeZoneID(String aTimeZoneID) {
		getRawCrnObject().setTimeZoneID(aTimeZoneID);
	}
	
	public String getUserName() {
		if (!isTransient())
			ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().UserName());
		return CrnUtil.defaultString(getRawCrnObject().getUserName(), null);
	}
	
	public void setUserName(String aUserName) {
		getRawCrnObject().setUserName(aUserName);
	}	

	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		// Comparing runtime classes, not using instanceof, means a subclass instance is never
		// equal to a plain CrnAccount. The remaining comparison is left to the base class.
		if (anObject == null || getClass() != anObject.getClass()) {
			return false;
		}
		CrnAccount that = (CrnAccount) anObject;

		if (!super.equals(that))
			return false;

		return true;
	}

	public int hashCode() {
		// Uses the base-class hash to stay consistent with equals, which adds no fields of its
		// own.
		return super.hashCode();
	}

}
