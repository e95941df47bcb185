package com.zennoza.rcl.crn;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The XML data set a report run writes in the XML output format:
 * <pre>
 * &lt;dataset&gt;
 *   &lt;metadata&gt;&lt;item name="Product" type="xs:string"/&gt;...&lt;/metadata&gt;
 *   &lt;data&gt;&lt;row&gt;&lt;value&gt;Tents&lt;/value&gt;...&lt;/row&gt;...&lt;/data&gt;
 * &lt;/dataset&gt;
 * </pre>
 * The output is read as a stream: each row is handed to a RowProcessor as soon as it is complete,
 * and only the columns and the row count are kept. A value marked nil reads as null.
 */
public class DataSet {

    /**
     * Receives each row of the data set, in output order.
     */
    public static abstract class RowProcessor {
        public abstract void processRow(Row aRow);
    }

    /**
     * A column of the data set, as described by its metadata item.
     */
    public static class Column {
        private final String name;
        private final String type;
        private final int index;

        Column(String aName, String aType, int anIndex) {
            name = aName;
            type = aType;
            index = anIndex;
        }

        /** the schema type of the values, such as xs:string or xs:decimal */
        public String getType() {
            return type;
        }

        public String toString() {
            return name + "[" + type + "]";
        }
    }

    /**
     * One row of values, read by column name.
     */
    public class Row {
        private final List<String> values;

        Row(List<String> aValues) {
            values = aValues;
        }

        /**
         * @return the value of the column named as the reference, null for a nil value
         * @throws IllegalArgumentException if the data set has no such column
         */
        public String getValueFor(ColumnReference aColumnReference) {
            Column column = columnsByName.get(aColumnReference.getName());
            if (column == null) {
                throw new IllegalArgumentException("the data set has no column [" + aColumnReference.getName() + "], columns are " + columnsByName.values());
            }
            return column.index < values.size() ? values.get(column.index) : null;
        }
    }

    private final Map<String, Column> columnsByName = new LinkedHashMap<String, Column>();

    private int totalRowCount = 0;

    private DataSet() {
    }

    /**
     * @throws RuntimeException wrapping any read or parse failure
     */
    public static DataSet createInstance(Reader aReader, RowProcessor aRowProcessor) {
        DataSet dataSet = new DataSet();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // do not resolve external entities or DTDs
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(aReader), dataSet.new Handler(aRowProcessor));
        } catch (Exception e) {
            throw new RuntimeException("failed to read the XML data set [" + e.getMessage() + "]", e);
        }
        return dataSet;
    }

    public static DataSet createInstanceFromXmlString(String anXml, RowProcessor aRowProcessor) {
        return createInstance(new StringReader(anXml), aRowProcessor);
    }

    public static DataSet createInstanceFromXmlString(String anXml) {
        return createInstance(new StringReader(anXml), null);
    }

    public int getTotalRowCount() {
        return totalRowCount;
    }

    public Map<String, Column> getColumnsByName() {
        return columnsByName;
    }

    private class Handler extends DefaultHandler {
        private final RowProcessor rowProcessor;
        private List<String> rowValues;
        private StringBuilder text;

        Handler(RowProcessor aRowProcessor) {
            rowProcessor = aRowProcessor;
        }

        public void startElement(String aUri, String aLocalName, String aQName, Attributes anAttributes) {
            String name = localName(aQName);
            if ("item".equals(name) && rowValues == null) {
                columnsByName.put(anAttributes.getValue("name"), new Column(anAttributes.getValue("name"), anAttributes.getValue("type"), columnsByName.size()));
            } else if ("row".equals(name)) {
                rowValues = new ArrayList<String>(columnsByName.size());
            } else if ("value".equals(name) && rowValues != null) {
                text = "true".equals(nilAttribute(anAttributes)) ? null : new StringBuilder();
                rowValues.add(null);
            }
        }

        public void characters(char[] aChars, int aStart, int aLength) {
            if (text != null) {
                text.append(aChars, aStart, aLength);
            }
        }

        public void endElement(String aUri, String aLocalName, String aQName) {
            String name = localName(aQName);
            if ("value".equals(name) && rowValues != null) {
                rowValues.set(rowValues.size() - 1, text != null ? text.toString() : null);
                text = null;
            } else if ("row".equals(name)) {
                totalRowCount++;
                if (rowProcessor != null) {
                    rowProcessor.processRow(new Row(rowValues));
                }
                rowValues = null;
            }
        }

        private String localName(String aQName) {
            return aQName.substring(aQName.indexOf(':') + 1);
        }

        private String nilAttribute(Attributes anAttributes) {
            for (int i = 0; i < anAttributes.getLength(); i++) {
                if ("nil".equals(localName(anAttributes.getQName(i)))) {
                    return anAttributes.getValue(i);
                }
            }
            return null;
        }
    }
}
