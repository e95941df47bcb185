/*
 * Keeps text per locale in a map keyed by locale id, with a lookup that falls back from a locale
 * to its parent language. JAXB reads and writes the map through getMapValues and MapAdapter, which
 * turns it into an array of locale name and value pairs and back using RclLocaleCache. getValues
 * and setValues offer the same entries as a set.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.service.RclLocaleCache;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

@XmlRootElement
public class MLString implements Serializable {

    /**
     * JAXB item for one map entry; JAXB can create it through the private no-argument constructor,
     * and marshal uses the public one.
     */
    static class MapElements {
        private MapElements() {
        }

        @XmlElement
        public String localeName;
        @XmlElement
        public String value;

        public MapElements(String aLocaleName, String aValue) {
            this.localeName = aLocaleName;
            this.value = aValue;
        }
    }

    static class MapAdapter extends XmlAdapter<MapElements[], Map<Long, MLStringValue>> {
        @Override
        public Map<Long, MLStringValue> unmarshal(MapElements[] aME) throws Exception {
            // Each locale name is resolved through the cache and stored under the resolved
            // locale's id; if two items name the same locale, the later one wins.
            Map<Long, MLStringValue> map = new HashMap<Long, MLStringValue>();
            for (MapElements me : aME) {
                MLStringValue mls = new MLStringValue();
                RclLocale locale = RclLocaleCache.getInstance().getRclLocale(me.localeName);
                mls.setLocale(locale);
                mls.setValue(me.value);
                map.put(locale.getId(), mls);
            }

            return map;
        }

        @Override
        public MapElements[] marshal(final Map<Long, MLStringValue> aLongMLStringValueMap) throws Exception {
            // Finds each key's locale by a linear search over all cached locales, so every key
            // must be the id of a cached locale; the array's order follows the HashSet and is not
            // fixed.
            final Collection locales = RclLocaleCache.getInstance().getAllCachedRclLocales().values();
            final Set<MapElements> set = new HashSet<MapElements>(aLongMLStringValueMap.size());
            for (final Map.Entry<Long, MLStringValue> entry : aLongMLStringValueMap.entrySet()) {
                RclLocale locale = (RclLocale)CollectionUtils.find(locales, new Predicate() {

                    @Override
                    public boolean evaluate(Object object) {
                        RclLocale locale = (RclLocale)object;
                        return locale.getId().equals(entry.getKey());
                    }
                });
                set.add(new MapElements(locale.getLocale(), entry.getValue().getValue()));
            }
            return set.toArray(new MapElements[set.size()]);
        }
    }

    private Long id;
    /**
     * Both setValues and addOrUpdateMLStringValue keep this rule: each entry is stored under its
     * own locale's id.
     */
    private Map<Long, MLStringValue> values = new HashMap<Long, MLStringValue>();

    public MLString()
    {
    }

    public MLString( String aValue, RclLocale aLocale )
    {
        addOrUpdateMLStringValue( aValue, aLocale );
    }

    public MLStringValue getMLStringValue( RclLocale aRclLocale )
    {
        // Only one fallback step is taken: for "fr_CA" with no entry of its own, the "fr" entry is
        // returned if present, otherwise null; the parent's parent is never tried.
        MLStringValue value = values.get( aRclLocale.getId() );

        if ( ( value == null ) && ( aRclLocale.getParentLanguage() != null ) )
        {
            value = values.get( aRclLocale.getParentLanguage().getId() );
        }

        return value;
    }

    public Long getId()
    {
        return id;
    }

    public void setId( Long aId )
    {
        this.id = aId;
    }

    @XmlTransient
    public Set<MLStringValue> getValues()
    {
        // Builds a new set on each call, so adding to or removing from it leaves this MLString
        // unchanged, though its elements are the stored objects themselves.
        Set<MLStringValue> set = new HashSet<MLStringValue>();

        set.addAll( this.values.values() );

        return set;
    }

    public void setValues( Set<MLStringValue> aValues )
    {
        // Replaces all entries with copies of the given values; when two values share a locale id,
        // only the one iterated last remains.
        this.values.clear();

        for ( Iterator iter = aValues.iterator(); iter.hasNext(); )
        {
            MLStringValue mlStringValue = ( MLStringValue ) iter.next();
            this.values.put( mlStringValue.getLocale().getId(), mlStringValue.copy() );
        }
    }

    /**
     * Returns the live map, so changes made through it act on this MLString directly.
     */
    @XmlJavaTypeAdapter(MapAdapter.class)
    protected Map<Long, MLStringValue> getMapValues() {
        return values;
    }

    protected void setMapValues(Map<Long, MLStringValue> aValues) {
        // Stores the given map itself rather than a copy, so the caller and this MLString then
        // share it.
        this.values = aValues;
    }

    public void addOrUpdateMLStringValue( String aValue, RclLocale aRclLocale )
    {
        // Looks up only the locale's own entry, so a locale with no entry of its own gets a new one
        // and the parent language's text is kept. For example, if only "fr" is stored, updating
        // "fr_CA" adds a "fr_CA" entry.
        MLStringValue mlStringValue = values.get( aRclLocale.getId() );

        if ( mlStringValue == null )
        {
            mlStringValue = new MLStringValue();
            mlStringValue.setLocale( aRclLocale );
            mlStringValue.setValue( aValue );
            values.put( aRclLocale.getId(), mlStringValue );
        }
        else
        {
            mlStringValue.setValue( aValue );
        }
    }

    @XmlTransient
    public MLStringValue getAnyMLStringValue()
    {
        // Which entry comes back depends on HashMap order; an empty map makes next() throw
        // NoSuchElementException.
        return values.get(values.keySet().iterator().next());

    }

    /**
     * Compares that this MLString is equal the passed MLString by checking
     * that the values are the same.
     */
    public boolean equals( Object aObject )
    {
        if ( this == aObject )
        {
            return true;
        }
        if ( ( aObject == null ) || !( aObject instanceof MLString ) )
        {
            return false;
        }

        MLString mlString = ( MLString ) aObject;

        // The id takes no part, so two MLStrings with different ids but the same per-locale
        // entries are equal.
        if ( values != null ? !values.equals( mlString.values ) : mlString.values != null )
        {
            return false;
        }

        return true;
    }

    /**
     * Returns a hash code of the 'values' map only.
     */
    public int hashCode()
    {

        int result;
        result = ( values != null ? values.hashCode() : 0 );


        return result;
    }
}
