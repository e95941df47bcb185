/*
 * Carries an entity id and a map from names to text in one locale, marshalled and unmarshalled
 * with JAXB. The map passes through LocalizedDescriptionAdapter, which turns each entry into a
 * MapElement with name and value attributes and back. fromMLString builds an instance by resolving
 * every MLString in a map for one locale.
 */
package com.zennoza.rcl.value;

import com.zennoza.rcl.core.MLString;
import com.zennoza.rcl.core.MLStringValue;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This class serves to marshal and unmarshal localized descriptions.
 */
@XmlRootElement
public class LocalizedDescription {

    /**
     * One map entry as an XML element, with the key and value as attributes.
     */
    static class MapElement {
        @XmlAttribute
        public String name;

        @XmlAttribute
        public String value;

        private MapElement() { //Required by JAXB

        }

        public MapElement(String aName, String aValue) {
            this.name = aName;
            this.value = aValue;
        }
    }

    /**
     * Package-private no-argument constructor for JAXB to create an empty instance before filling
     * it.
     */
    LocalizedDescription() {

    }

    static class LocalizedDescriptionAdapter extends XmlAdapter<MapElement[], Map<String, String>> {

        @Override
        public Map<String, String> unmarshal(MapElement[] aMapElements) throws Exception {
            Map<String, String> nameDescription = new HashMap<String, String>();
            // A null array yields an empty map; if two elements share a name, the later value
            // wins.
            for (int i = 0; aMapElements != null && i < aMapElements.length; i++) {
                nameDescription.put(aMapElements[i].name, aMapElements[i].value);
            }
            return nameDescription;
        }

        @Override
        public MapElement[] marshal(Map<String, String> aStringStringMap) throws Exception {
            // Element order follows the map's iteration order, which a HashMap does not fix.
            MapElement[] mapElements = new MapElement[aStringStringMap.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : aStringStringMap.entrySet())
                mapElements[i++] = new MapElement(entry.getKey(), entry.getValue());

            return mapElements;
        }
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show through this object.
     */
    public LocalizedDescription(Map<String, String> aNameDescription, Long aId) {
        this.nameDescription = aNameDescription;
        this.id = aId;
    }

    private Map<String, String> nameDescription;
    private Long id;

    @XmlAttribute
    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        id = aId;
    }

    @XmlJavaTypeAdapter(LocalizedDescriptionAdapter.class)
    public Map<String, String> getNameDescription() {
        return nameDescription;
    }

    public void setNameDescription(Map<String, String> aNameDescription) {
        nameDescription = aNameDescription;
    }

    /**
     * Retrieves the values for all instances of {@link MLString};
     *
     * @param aId           entity id
     * @param aNameValuePair name/value pair
     * @param aLocale locale to get the value for mapped members
     * @return LocalizedDescription
     */
    public static LocalizedDescription fromMLString(Long aId, Map<String, MLString> aNameValuePair, Locale aLocale) {
        // The locale is looked up once through the shared cache and reused for every entry.
        RclLocale rclLocale =  RclLocaleCache.getInstance().getRclLocale(aLocale);
        Map<String, String> nameDescriptions = new HashMap<String, String>();
        for (Map.Entry<String, MLString> entry : aNameValuePair.entrySet()) {
            MLStringValue localizedValue = entry.getValue().getMLStringValue(rclLocale);
            // Every input key is kept; a key with no value for the locale maps to null, so a title
            // entry whose MLString lacks that locale gives title mapped to null.
            nameDescriptions.put(entry.getKey(), localizedValue != null ? localizedValue.getValue() : null);
        }
        return new LocalizedDescription(nameDescriptions, aId);
    }
}
