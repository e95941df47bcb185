package com.zennoza.rcl.web.js;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides utility methods useful to all JS handler classes.
 *
 */
public abstract class AbstractJsAdapter {

    private static final Log log = LogFactory.getLog(AbstractJsAdapter.class);

    /**
     * Escapes JavaScript string literal characters.
     * @param aValue - string to escape.
     * @return the given string with literal js characters escaped.
     */
    public static String esc(String aValue) {
        return StringEscapeUtils.escapeJavaScript(aValue);
    }

    /**
     * Converts a java string to a js string.
     * @param aValue - value to convert.
     * @return value converted to a js string.
     */
    public static String asJsString(String aValue) {
        // Null becomes the bare literal null. Anything else is single-quoted and escaped, e.g.
        // O'Hara gives 'O\'Hara'.
        return aValue == null
            ? "null"
            : "'" + esc(aValue) + "'";
    }

    /**
     * Converts a collection of string values to js array.
     * @param aValues - the collection of values.
     * @return javascript string formatted to show string values of the collection.
     */
    static String asJsStringArray(Collection aValues) {
        return asJsStringArray(aValues, null);
    }

    /**
     * Creates a js array string for all values of the collection. Each element is turned into a String and escaped for the JavaScript
     * language.
     * @param aValues - collection of elements.
     * @param aFieldName - the name of the field of element object to use in js string part. If null the whole value is used - same as calling
     *             asJsString
     * @return JS string array.
     */
    static String asJsStringArray(Collection aValues, String aFieldName) {

        // Both a null collection and an empty one yield the text [].
        if (aValues == null || aValues.size() == 0) {
            return "[]";
        }

        // At least one element exists past this point, so a trailing comma is always written and
        // can be removed.
        StringBuffer buff = new StringBuffer(1024);
        buff.append("[");

        try {
            Iterator itor = aValues.iterator();

            Object eachObject;

            // Elements are written in iteration order. A null element, or a null property when
            // aFieldName is set, becomes null, e.g. ["a", null] gives ['a',null].
            while (itor.hasNext()) {
                eachObject = itor.next();

                // Add the escaped value.
                buff.append(aFieldName != null
                    ? asJsString(BeanUtils.getProperty(eachObject, aFieldName))
                    : asJsString(eachObject != null
                    ? eachObject.toString()
                    : null));

                // Comma for next value.
                buff.append(",");
            }

        }
        catch (Exception e) {
            // Reflection failures from BeanUtils.getProperty are logged and rethrown unchecked.
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }

        // Remove last comma.
        buff.deleteCharAt(buff.length() - 1);

        buff.append("]");
        return buff.toString();
    }
}
