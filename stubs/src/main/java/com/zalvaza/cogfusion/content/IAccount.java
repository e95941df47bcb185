// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IAccount, with the members the callers use
package com.zalvaza.cogfusion.content;

public interface IAccount extends IUiClass {
	String getBusinessPhone();
	void setBusinessPhone(String aBusinessPhone);
	String getContentLocale();
	void setContentLocale(String aContentLocale);
	String getEmail();
	void setEmail(String aEmail);
	String getFaxPhone();
	void setFaxPhone(String aFaxPhone);
	String getFormat();
	void setFormat(String aFormat);
	String getGivenName();
	void setGivenName(String aGivenName);
	String getHomePhone();
	void setHomePhone(String aHomePhone);
	String getMobilePhone();
	void setMobilePhone(String aMobilePhone);
	String getPagerPhone();
	void setPagerPhone(String aPagerPhone);
	String getPortalPage();
	void setPortalPage(String aPortalPage);
	String getPostalAddress();
	void setPostalAddress(String aPostalAddress);
	String getProductLocale();
	void setProductLocale(String aProductLocale);
	String getSurname();
	void setSurname(String aSurname);
	String getTimeZoneID();
	void setTimeZoneID(String aTimeZoneID);
	String getUserName();
	void setUserName(String aUserName);
}
