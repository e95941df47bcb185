/*
 * Holds a locale code such as en_US with its id, display name, country id and an optional parent
 * language. Equality and hashing use only the code string, and the parent link is kept out of XML
 * binding.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;
import java.util.Locale;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Branch;
import org.dom4j.Element;

public class RclLocale implements Serializable
{


    public RclLocale()
    {

    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long aId)
    {
        id = aId;
    }

    @XmlTransient
    public RclLocale getParentLanguage()
    {
        return parentLanguage;
    }

    public void setParentLanguage(RclLocale aParentLanguage)
    {
        parentLanguage = aParentLanguage;
    }

    public String getLocale()
    {
        return locale;
    }

    public void setLocale(String aLocale)
    {
        locale = aLocale;
    }

    public Long getCountryId()
    {
        return countryId;
    }

    public void setCountryId(Long aCountryId)
    {
        countryId = aCountryId;
    }

    public Locale getJavaLocale()
    {
        // Splits the code at the first underscore: en_US gives language en and country US, fr
        // gives country empty, and en_US_POSIX gives country US_POSIX. A null code makes the
        // Locale constructor throw.
        return new Locale(StringUtils.substringBefore(locale, "_"), StringUtils.substringAfter(locale, "_"));
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String aDisplayName)
    {
        displayName = aDisplayName;
    }

    public Element toDomElement(Branch aParent)
    {
        Element element;
        element = aParent.addElement("rclLocale");
        // Only the code is written; id, display name, country and parent are left out of the
        // element.
        element.addAttribute("locale", getLocale());
        return element;
    }

    @Override
    public boolean equals(Object aObject)
    {
        if(this == aObject)
            return true;
        if(aObject == null || !(aObject instanceof RclLocale))
            return false;
        RclLocale rclLocale = (RclLocale)aObject;
        // Records with different ids or display names but the same code are equal.
        return locale != null ? locale.equals(rclLocale.locale) : rclLocale.locale == null;
    }

    @Override
    public int hashCode()
    {
        return locale == null ? 0 : locale.hashCode();
    }

    private Long id;
    @XmlTransient
    private RclLocale parentLanguage;
    private Long countryId;
    private String locale;
    private String displayName;
}
