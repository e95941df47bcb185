/*
 * Renders a UserPreference bean as JavaScript assignment statements. toJsUserPreferences reads
 * every bean property through BeanUtils.describe, declares a userPreferences object and writes one
 * "userPreferences.name = value;" line per property, skipping "class". writeSingleProperty reads
 * one named property and writes it as "var name = value;". Both paths end in writeProperty, which
 * decides whether the value is quoted. The String-returning overloads buffer the output in a
 * WriterToStringAdapter and return its text. Reflection failures are rethrown as unchecked
 * RuntimeException.
 */
package com.zennoza.rcl.web.js;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.core.UserPreference;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;

/**
 * JavaScript implementation of {@link com.zennoza.rcl.core.UserPreference} class.
 *
 */
public class UserPreferenceJsAdapter
        extends AbstractJsAdapter {

    public UserPreferenceJsAdapter () {
        super();
    }

    /**
     * Get string representing this is JavaScript
     * @param aUserPreference the object to create the JS for.
     * @return the string.
     */
    public static String toJsUserPreferences(UserPreference aUserPreference) {
        WriterToStringAdapter stream = new WriterToStringAdapter(1 * 1024);
        toJsUserPreferences(aUserPreference, stream.getPrintWriter());
        return stream.toString();
    }

    /**
     * Write out JS representing this object.
     * @param aUserPreference the object to create the JS for.
     * @param aWriter the writer to write to.
     * @throws RuntimeException if there is any error or problem.
     */
    public static void toJsUserPreferences(UserPreference aUserPreference, PrintWriter aWriter) {

        Validate.notNull(aUserPreference, "aUserPreference can not be null");
        Validate.notNull(aWriter, "aWriter can not be null");

        try {
            // BeanUtils.describe converts each property value to a String. The map also includes
            // the "class" entry from getClass(), which is skipped below.
            Map properties = BeanUtils.describe(aUserPreference);
            aWriter.println("var userPreferences = new Object();\n");
            Iterator it = properties.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry prop = (Map.Entry) it.next();
                // ObjectUtils.toString with a null default keeps a null key or value as null
                // instead of turning it into "null". A null value then reaches writeProperty
                // unquoted.
                String propName = ObjectUtils.toString(prop.getKey(), null);
                String propValue = ObjectUtils.toString(prop.getValue(), null);
                if ("class".equals(propName)) {
                    continue;
                }
                writeProperty(aWriter, "userPreferences.", propName, propValue);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes aBeanName + aPropName + " = " + value + ";" and a newline. With "userPreferences.",
     * "pageSize" and "25" this gives userPreferences.pageSize = 25;. With "en_GB" the value is
     * quoted instead. aPropValue may be null, since only the other three arguments are validated.
     * The flush after each property pushes the text straight through to the underlying writer.
     */
    static void writeProperty (PrintWriter aWriter,
                                String aBeanName,
                                String aPropName,
                                String aPropValue) {

        Validate.notNull(aBeanName, "aBeanName can not be null");
        Validate.notNull(aWriter, "aWriter can not be null");
        Validate.notNull(aPropName, "aPropName can not be null");

        boolean requiresQuotes = needsQuotes(aPropValue);
        aWriter.print(aBeanName);
        aWriter.print(aPropName);
        aWriter.print(" = ");
        if(requiresQuotes) { aWriter.print("\""); }
        aWriter.print(esc(aPropValue));
        if(requiresQuotes) { aWriter.print("\""); }
        aWriter.print(";");        aWriter.print("\n");
        aWriter.flush();
    }

    /**
     * Quotes are needed unless the value is null, exactly "true" or "false", or a string
     * NumberUtils.isNumber accepts, such as "25", "-1.5" or "0x1F". The comparison is
     * case-sensitive, so "TRUE" is written as a quoted string.
     */
    private static boolean needsQuotes(String aPropValue) {
        return (aPropValue != null) &&
                (! "false".equals(aPropValue)) &&
                (! "true".equals(aPropValue)) &&
                (! NumberUtils.isNumber(aPropValue));
    }

    /**
     * Returns one property as a standalone "var" statement, buffered through the PrintWriter
     * overload below.
     */
    public static String writeSingleProperty(UserPreference aUserPreference,
                                             String aPropertyName) {
        WriterToStringAdapter stream = new WriterToStringAdapter(1 * 1024);
        writeSingleProperty(aUserPreference, aPropertyName, stream.getPrintWriter());
        return stream.toString();

    }

    public static void writeSingleProperty(UserPreference aUserPreference,
                                           String aPropertyName,
                                           PrintWriter aWriter) {

        Validate.notNull(aUserPreference, "aUserPreference can not be null");
        Validate.notNull(aWriter, "aWriter can not be null");
        Validate.notNull(aPropertyName, "aPropertyName can not be null");

        try {
            // BeanUtils.getProperty returns the value converted to a String. An unknown property
            // name raises NoSuchMethodException, which is rethrown as RuntimeException.
            String pValue = BeanUtils.getProperty(aUserPreference, aPropertyName);
            // The "var " prefix makes the output declare a top-level variable named after the
            // property, e.g. var locale = "en";.
            writeProperty(aWriter, "var ", aPropertyName, pValue);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }
}
