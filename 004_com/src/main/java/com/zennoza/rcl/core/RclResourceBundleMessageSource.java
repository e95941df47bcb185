/*
 * Extends Spring's bundle message source to expose all keys of one bundle, found by basename and
 * locale through the inherited lookup.
 */
package com.zennoza.rcl.core;

import java.util.Enumeration;
import java.util.Locale;

import org.springframework.context.support.ResourceBundleMessageSource;

public class RclResourceBundleMessageSource extends ResourceBundleMessageSource
{
    public RclResourceBundleMessageSource()
    {
    }
    public Enumeration getBundleKeys(String aBasename, Locale aLocale)
    {
        return getResourceBundle(aBasename, aLocale).getKeys();
    }
}
