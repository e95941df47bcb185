/*
 * Holds a build's name, version, date and a bag of extra string properties, and round-trips them
 * through java.util.Properties. populateProperties and writeAsProperties flatten the object to
 * fixed BuildInfo.* keys plus a count and one indexed Prop.i entry per extra property.
 * fromPropStream loads such a stream and rebuilds an instance through initFromProperties, which
 * reads the count first and then each Prop.i entry. addConfiguredProp and the package-level
 * setters fill the extra properties before writing.
 */
package com.zennoza.rcl.toolkit.buildinfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class BuildInfo implements Serializable
{
    private String             buildVersion;
    private String             name;
    /**
     * Defaults to the construction time in Date.toString form; initFromProperties replaces it with
     * the stored value or "No Date".
     */
    private String             date                              = new Date().toString();
    Properties                 props                             = new Properties();

    private static final String BUILD_INFO_NAME                   = "BuildInfo.name";
    private static final String BUILD_INFO_VERSION                = "BuildInfo.version";
    private static final String BUILD_INFO_DATE                   = "BuildInfo.date";
    private static final String BUILD_INFO_PROPERTIES_LENGTH      = "BuildInfo.properties.length";
    private static final String PROP                              = "Prop.";
    private static final String PROP_DELIM                        = "||";

    public String getBuildVersion()
    {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion)
    {
        this.buildVersion = buildVersion;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDate()
    {
        return date;
    }

    void setDate(String date)
    {
        this.date = date;
    }

    public Iterator getPropNames()
    {
        // Callers get a read-only view of the key set, so remove through this iterator throws
        // UnsupportedOperationException.
        return Collections.unmodifiableCollection(props.keySet()).iterator();
    }

    public String getProp(String name)
    {
        return (String)props.get(name);
    }

    public String toString()
    {
        StringBuffer buffy = new StringBuffer();
        buffy.append(BuildInfo.class.getName() + ": [");
        buffy.append(" name[" + name + "]");
        buffy.append(" buildVersion[" + buildVersion + "]");
        buffy.append(" date[" + date + "]");
        buffy.append(" props[" + props + "]");
        buffy.append("]");

        return buffy.toString();
    }

    void setProp(String name, String value)
    {
        props.setProperty(name, value);
    }

    public void populateProperties(Properties properties)
    {
        // The target is cleared first, so anything it held is lost. Properties rejects null
        // values, so an unset name or version makes setProperty throw NullPointerException.
        properties.clear();
        properties.setProperty(BUILD_INFO_NAME, getName());
        properties.setProperty(BUILD_INFO_VERSION, getBuildVersion());
        properties.setProperty(BUILD_INFO_DATE,    getDate());

        addAllProperties(properties);
    }

    private void addAllProperties(Properties properties)
    {
        // The count tells initFromProperties how many Prop.i keys to read, from Prop.0 to
        // Prop.(count-1).
        properties.setProperty(BUILD_INFO_PROPERTIES_LENGTH, "" + props.size());

        int i = 0;
        for (Iterator it = props.entrySet().iterator(); it.hasNext(); i++)
        {
            Map.Entry entry = (Map.Entry) it.next();
            // Example: key a with value b at index 0 becomes Prop.0 = ||a||b. The index follows
            // the hash table's iteration order, not the order in which properties were added.
            properties.setProperty(PROP + i, PROP_DELIM + entry.getKey() + PROP_DELIM + (String)entry.getValue());
        }
    }

    private static BuildInfo fromProperties(Properties properties)
    {
        BuildInfo info = new BuildInfo();

        info.initFromProperties(properties);

        return info;
    }

    private void initFromProperties(Properties properties)
    {
        // Missing keys fall back to placeholder text instead of null, so a sparse file still
        // yields a usable object.
        String nameValue    = properties.getProperty(BUILD_INFO_NAME,    "No Name");
        String versionValue = properties.getProperty(BUILD_INFO_VERSION, "No Version");
        String dateValue    = properties.getProperty(BUILD_INFO_DATE,    "No Date");

        setName(nameValue);
        setBuildVersion(versionValue);
        setDate(dateValue);

        // A missing count yields zero extra properties; a non-numeric one throws
        // NumberFormatException.
        int count = Integer.parseInt(properties.getProperty(BUILD_INFO_PROPERTIES_LENGTH, "0"));

        for (int i = 0; i < count; i++)
        {
            String  propValue = properties.getProperty(PROP + i, null);

            if (propValue != null)
            {
                // StringTokenizer treats each | as a separate delimiter character and skips empty
                // tokens, so ||a||b yields a then b. A | inside a key or value splits it, and only
                // the first two tokens are kept.
                StringTokenizer tokenizer = new StringTokenizer(propValue, PROP_DELIM);

                String  name = null;
                // When only a name token is present, the property is stored with an empty value.
                String  value = "";

                if (tokenizer.hasMoreTokens()) { name = tokenizer.nextToken(); }
                if (tokenizer.hasMoreTokens()) { value = tokenizer.nextToken(); }

                setProp(name, value);
            }
        }

        return;
    }

    public void writeAsProperties(OutputStream stream)
    {
        Properties properties = new Properties();

        populateProperties(properties);
        try
        {
            // store writes BUILDINFO as a comment line, then a timestamp comment, then the
            // entries; the stream is left open for the caller.
            properties.store(stream, "BUILDINFO");
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace(System.out);
            // The IO failure is printed to standard out and rethrown unchecked with only its
            // message.
            throw new RuntimeException(ioex.getMessage());
        }
    }

    public static BuildInfo fromPropStream(InputStream stream)
    {
        Properties properties = new Properties();

        try
        {
            // A null stream, as the factory passes when the resource is absent, fails here instead
            // of yielding defaults.
            properties.load(stream);
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace(System.out);
            throw new RuntimeException(ioex.getMessage());
        }

        return fromProperties(properties);
    }

    public void addConfiguredProp(Prop prop)
    {
        // Copies one Prop's name and value into the extra properties, replacing any earlier value
        // under the same name.
        setProp(prop.getName(), prop.getValue());

        return;
    }

    /**
     * Name/value holder passed to addConfiguredProp; value starts as the empty string, so an unset
     * value is stored as "" rather than null.
     */
    public static class Prop
    {
        String name;
        String value = "";

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        /**
         * Only the name is shown; the value is left out of the text.
         */
        public String toString()
        {
            StringBuffer buffy = new StringBuffer();
            buffy.append(Prop.class.getName() + ": [");
            buffy.append(" name[" + name + "]");
            buffy.append("]");

            return buffy.toString();
        }
    }
}
