/*
 * JAXB adapter that writes an AbstractEnum as two XML attributes, the name of its enum class and
 * its constant name, and rebuilds it by loading that class and calling its parseFromName(String)
 * by reflection. For example, OnlineStatusEnum.ONLINE would marshal with value "ONLINE" and a type
 * of whatever class getEnumClass reports.
 */
package com.zennoza.rcl.crn.config;

import com.zennoza.ftl.util.AbstractEnum;

import java.lang.reflect.Method;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * used to store enum values based on the JAXB specification
 */
public class EnumerationAdapter extends XmlAdapter<EnumerationAdapter.SerializedEnumeration,AbstractEnum> {

    public static Log log = LogFactory.getLog(EnumerationAdapter.class);

    /**
     * Holds the two attributes; JAXB needs the no-argument constructor and setters to fill it on
     * unmarshal.
     */
    @XmlRootElement
    public static class SerializedEnumeration {
        private String type;
        private String value;

        public SerializedEnumeration() { }

        public SerializedEnumeration(String aType, String aValue) {
            type = aType;
            value = aValue;
        }

        public void setType(String aType) {
            type = aType;
        }

        public void setValue(String aValue) {
            value = aValue;
        }

        @XmlAttribute
        public String getType() {
            return type;
        }

        @XmlAttribute
        public String getValue() {
            return value;
        }
    }

    @Override
    public AbstractEnum unmarshal(SerializedEnumeration s) {
        // parseFromName must be static, because the receiver passed to invoke is not an instance
        // of the enum class. Every failure, including an unknown type name, is logged and rethrown
        // unchecked.
        Class c = null;
        try {
            c = Class.forName(s.getType());
            Method parseFromNameMethod = c.getMethod("parseFromName",String.class);
            return (AbstractEnum)parseFromNameMethod.invoke(new Class[]{null},s.getValue());
        } catch(NoSuchMethodException e) {
            log.error("Your version of AbstractEnum must supply a method with the signature \n" +
                      "public static YourEnumType parseFromName(String s)");
            throw new RuntimeException(e);
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public SerializedEnumeration marshal(AbstractEnum aAbstractEnum) {
        // A null enum produces null rather than an element with empty attributes.
        if (aAbstractEnum == null) {
            log.error("Enumeration is null");
            return null;
        }
        return new SerializedEnumeration(aAbstractEnum.getEnumClass().getName(),aAbstractEnum.getName());
    }
}
