package com.zennoza.rcl.web.js;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.crn.reportspec.CrnList;
import com.zennoza.rcl.crn.reportspec.QueryItemRef;

import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Converts crn lists to javascript code.
 *
 */
public class CrnListJsAdapter
    extends
        AbstractJsAdapter {

    /**
     * Writes the given crn list to javascript translation.
     * @param aCrnList - the list to convert.
     * @param aIncludeVariableDeclarations - true to include variable declarations, false to exclude.
     * @return the javascript code.
     */
    public static String toJsCrnList(CrnList aCrnList, boolean aIncludeVariableDeclarations) {
        WriterToStringAdapter stream = new WriterToStringAdapter(3072);
        toJsCrnList(aCrnList, aIncludeVariableDeclarations, stream.getPrintWriter());
        return stream.toString();
    }

    /**
     * @return variable declarations.
     */
    public static String getVariableDeclarations() {
        return "var crnList;\n";
    }

    /**
     * Writes the given crn list to javascript translation.
     * @param aCrnList - the list to convert.
     * @param aIncludeVariableDeclarations - true to include variable declarations, false to exclude.
     * @param aWriter - the print writer to receive the output text.
     */
    public static void toJsCrnList(CrnList aCrnList, boolean aIncludeVariableDeclarations, PrintWriter aWriter) {

        // Leave declarations out when several lists share one script, so that crnList is declared
        // only once.
        if (aIncludeVariableDeclarations)
            aWriter.println(getVariableDeclarations());

        // The code refers to biQuerySet.biQueriesByName, so the BiQuerySet script must run first
        // and contain a query with this name.
        aWriter.println("crnList = new CrnList" + "('" + esc(aCrnList.getName()) + "', '" + esc(aCrnList.getXpath()) + "',biQuerySet.biQueriesByName['"
                + esc(aCrnList.getQueryName()) + "']);\n");

        Iterator itor = aCrnList.getQueryItemRefs().iterator();
        QueryItemRef eachRef;

        while (itor.hasNext()) {
            eachRef = (QueryItemRef) itor.next();

            // Group and sort directive values are inserted unquoted, and a missing directive
            // becomes the bare literal null. For example, a group order of 1 with no sort gives
            // new GroupDirective(1), null.
            aWriter.println("crnList.addQueryItemRef(new QueryItemRef('" + esc(eachRef.getRefItem()) + "', "
                    + // refItem
                    (eachRef.getGroupDirective() != null
                        ? "new GroupDirective(" + eachRef.getGroupDirective().getOrder() + ")"
                        : "null")
                    + ", " +

                    (eachRef.getSortDirective() != null
                        ? "new SortDirective(" + eachRef.getSortDirective().getDirection() + "," + eachRef.getSortDirective().getOrder() + ")"
                        : "null")
                    + "));");
        }
    }
}
