package com.zennoza.rcl.web.js;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.crn.reportspec.BiQuery;
import com.zennoza.rcl.crn.reportspec.BiQuerySet;
import com.zennoza.rcl.crn.reportspec.QueryDataItem;

import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Encapsulates generation of biQuery set definition javascript code.
 *
 */
public class BiQuerySetJsAdapter
    extends
        AbstractJsAdapter {

    /**
     * Converts biQuerySet to Javascript form.
     * @param aBiQuerySet - biQuerySet to convert.
     * @return BiQuerySet JS array.
     */
    public static String toJsBiQuerySet(BiQuerySet aBiQuerySet) {
        WriterToStringAdapter stream = new WriterToStringAdapter(3072); // Good starting size.
        toJsBiQuerySet(aBiQuerySet, stream.getPrintWriter());
        return stream.toString();
    }

    /**
     * Converts given biQuerySet to javascript form of BiQuerySet objects.
     * @param aBiQuerySet - biQuerySet to convert.
     * @param aWriter - print writer to receive the the javscript output.
     */
    public static void toJsBiQuerySet(BiQuerySet aBiQuerySet, PrintWriter aWriter) {

        // Declares biQuerySet and one shared biQuery variable that each query overwrites in turn.
        aWriter.println("var biQuerySet = new BiQuerySet();\n" + "var biQuery;\n\n");
        Iterator itor = aBiQuerySet.getBiQueries().iterator();

        BiQuery eachQuery;

        while (itor.hasNext()) {
            eachQuery = (BiQuery) itor.next();

            // The query's code assigns biQuery, so addQuery must follow it before the next query
            // reassigns the variable.
            toJsBiQuery(eachQuery, aWriter);
            aWriter.println("biQuerySet.addQuery(biQuery);");
        }
    }

    /**
     * Converts given biquery to javascript code.
     * @param aBiQuery - biquery for convertion.
     * @param aWriter - Writer to receive the js code.
     */
    public static void toJsBiQuery(BiQuery aBiQuery, PrintWriter aWriter) {
        // Writes no var declaration of its own. Called alone, it needs biQuery declared earlier in
        // the script.
        aWriter.println("biQuery = new BiQuery ('" + esc(aBiQuery.getName()) + "');");

        QueryDataItem eachDataItem = null;

        Iterator itor = aBiQuery.getDataItems().iterator();

        while (itor.hasNext()) {
            eachDataItem = (QueryDataItem) itor.next();

            // Each data item becomes one addDataItem call. Name and expression are quoted and
            // escaped. Aggregate, rollup and pre-sort are written as enum member references, or as
            // the bare literal null when absent.
            aWriter.println("biQuery.addDataItem(new QueryDataItem('" + esc(eachDataItem.getName()) + "','" + esc(eachDataItem.getExpression()) + "',"
                    + (eachDataItem.getAggregate() != null
                        ? "AggregateFunctionEnum." + eachDataItem.getAggregate().getName()
                        : "null")
                    + ","
                    + (eachDataItem.getRollupAggregate() != null
                        ? "AggregateFunctionEnum." + eachDataItem.getRollupAggregate().getName()
                        : "null")
                    + ","
                    + (eachDataItem.getPreSort() != null
                        ? "SortEnum." + eachDataItem.getPreSort().getName()
                        : null)
                    + "));");
        }
    }
}
