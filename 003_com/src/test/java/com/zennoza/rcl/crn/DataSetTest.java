/*
 * Checks DataSet parsing of its XML data format: the metadata items define the columns by name and
 * type, and each data row is handed to a RowProcessor. Values are looked up per row through
 * ColumnReference, and an unknown column or malformed XML raises an exception.
 */
package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DataSetTest {

    /**
     * Two rows: the first holds an escaped ampersand and 12.5, the second a nil Revenue value.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
        + "<dataset xmlns=\"http://developer.cognos.com/schemas/xmldata/1/\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\">"
        + "<metadata><item name=\"Code\" type=\"xs:string\"/><item name=\"Revenue\" type=\"xs:decimal\"/></metadata>"
        + "<data><row><value>A&amp;B</value><value>12.5</value></row><row><value>C</value><value xs:nil=\"true\"/></row></data></dataset>";

    @Test
    public void rowsAreHandedOnByColumnName() {
        final List<String> seen = new ArrayList<String>();
        DataSet dataSet = DataSet.createInstanceFromXmlString(XML, new DataSet.RowProcessor() {
            public void processRow(DataSet.Row aRow) {
                // A path ending in [Code] and a reference named Revenue both resolve to metadata
                // columns; the escaped ampersand comes back decoded, and the nil value comes back
                // as null.
                seen.add(aRow.getValueFor(new ColumnReference("[Sales].[Code]")) + "=" + aRow.getValueFor(new ColumnReference("Revenue", "[x]")));
            }
        });
        assertEquals(2, dataSet.getTotalRowCount());
        assertEquals("[A&B=12.5, C=null]", seen.toString());
        assertEquals("xs:decimal", dataSet.getColumnsByName().get("Revenue").getType());
    }

    @Test
    public void unknownColumnAndBrokenOutputFail() {
        DataSet.createInstanceFromXmlString(XML, new DataSet.RowProcessor() {
            public void processRow(DataSet.Row aRow) {
                // Caught inside the processor, so the expected exception does not propagate out of
                // the parse.
                try {
                    aRow.getValueFor(new ColumnReference("[Sales].[Missing]"));
                    fail("an unknown column must fail");
                } catch (IllegalArgumentException expected) {
                }
            }
        });
        try {
            // Unclosed XML passed to the overload that takes no processor.
            DataSet.createInstanceFromXmlString("<dataset><data><row>");
            fail("broken output must fail");
        } catch (RuntimeException expected) {
        }
    }
}
