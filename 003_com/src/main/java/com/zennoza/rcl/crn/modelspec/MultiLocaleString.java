/*
 * Stores one text value per locale code and writes each as a separate XML element whose tag is the
 * configured name and whose locale attribute carries the code. The single-argument setValue and
 * getDefaultValue both work through the current default locale, which starts as en.
 */
package com.zennoza.rcl.crn.modelspec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public class MultiLocaleString {

    /**
     * Changing the default locale later does not move stored values, so getDefaultValue then
     * returns null until a value exists under the new code.
     */
    private String defaultLocale = "en";
    /**
     * Used as the tag of every generated element; for example, description gives one description
     * element per locale.
     */
    private String name = "name";
    private Map<String, String> values = new HashMap<String, String>();

    public MultiLocaleString(String aName) {
        name = aName;
    }

    public MultiLocaleString(String aDefaultLocale, String aName) {
        defaultLocale = aDefaultLocale;
        name = aName;
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    public void setDefaultLocale(String aDefaultLocale) {
        defaultLocale = aDefaultLocale;
    }

    public void setValue(String value) {
        values.put(defaultLocale, value);
    }

    public void setValue(String locale, String value) {
        values.put(locale, value);
    }

    public String getValue(String locale) {
        return values.get(locale);
    }

    public String getDefaultValue() {
        return getValue(getDefaultLocale());
    }

    public void addToElement(Element aParentElement) {
        for (Element eachElement : toDomElements()) {
            aParentElement.add(eachElement);
        }
    }


    /**
     * Values live in a HashMap, so the order of the per-locale elements is not defined; an empty
     * map yields an empty list, and addToElement then adds nothing.
     */
    public List<Element> toDomElements() {
        List<Element> elementList = new ArrayList<Element>();

        Iterator<Map.Entry<String, String>> valueIterator = values.entrySet().iterator();

        while (valueIterator.hasNext()) {
            Map.Entry<String, String> eachEntry = valueIterator.next();

            Element domElement = new DOMElement(name);
            domElement.addAttribute("locale", eachEntry.getKey());

            // setText replaces any existing content instead of appending to it, as addText would
            domElement.setText(eachEntry.getValue());

            elementList.add(domElement);
        }


        return elementList;
    }

    /**
     * A plain locale and value pair with no link to the map held by the enclosing class.
     */
    public static class LocaleSpecificValue {

        private String locale;
        private String value;

        public String getLocale() {
            return locale;
        }

        public void setLocale(String aLocale) {
            locale = aLocale;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String aValue) {
            value = aValue;
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // MultiLocaleString.
        if (o == null || getClass() != o.getClass()) return false;

        MultiLocaleString that = (MultiLocaleString) o;

        if (defaultLocale != null ? !defaultLocale.equals(that.defaultLocale) : that.defaultLocale != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (values != null ? !values.equals(that.values) : that.values != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = defaultLocale != null ? defaultLocale.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (values != null ? values.hashCode() : 0);
        return result;
    }
}
