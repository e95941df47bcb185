package com.zennoza.rcl.web.js;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.crn.metadata.PackageMetaData;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes crn model javascript variable declarations; the package conversion itself writes no output.
 *
 */
public class CrnModelJsAdapter
    extends
        AbstractJsAdapter {

    private static final Log log = LogFactory.getLog(CrnModelJsAdapter.class);

    /**
     * Used to write variable declarations for all crnModel nodes.
     * @param aWriter - print writer to receive the output.
     */
    public static void writeVariableDeclarations(Writer aWriter) {
        try {
            // Writes var crnModel; and var node; on separate lines.
            aWriter.write("var crnModel;\n" + "var node;\n");
        }
        catch (IOException e) {
            // IOException is rethrown unchecked, so callers need no checked handling.
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * @return variable declarations in string form.
     */
    public static String getVariableDeclarations() {
        // A capacity of 64 holds the short declaration text.
        WriterToStringAdapter stream = new WriterToStringAdapter(64);
        writeVariableDeclarations(stream.getPrintWriter());
        return stream.toString();
    }

    /**
     * @param aPackageMetaData - package root object.
     * @param aIncludeVariableDeclarations - true to include variable declarations, false to exclude.
     * @return the written javascript text.
     */
    public static String toJsCrnModel(PackageMetaData aPackageMetaData, boolean aIncludeVariableDeclarations) {
        WriterToStringAdapter stream = new WriterToStringAdapter(10240);

        // Declarations come first. The conversion that follows writes nothing, so the result is
        // either the declarations or an empty string.
        if (aIncludeVariableDeclarations) {
            writeVariableDeclarations(stream.getPrintWriter());
        }
        toJsCrnModel(aPackageMetaData, stream.getPrintWriter());
        return stream.toString();
    }

    /**
     * Converts package meta data to js, including variable declarations.
     * @param aPackageMetaData - package root object.
     * @return the written javascript text.
     */
    public static String toJsCrnModel(PackageMetaData aPackageMetaData) {
        // Always includes the declarations.
        return toJsCrnModel(aPackageMetaData, true);
    }

    /**
     * Converts the given package starting at the root.
     * @param aPackageMetaData - package root object.
     * @param aWriter - print writer to receive the output.
     */
    public static void toJsCrnModel(PackageMetaData aPackageMetaData, Writer aWriter) {
        // A null start path means the whole package.
        toJsCrnModel(aPackageMetaData, null, aWriter);
    }

    /**
     * Writes nothing to the given writer.
     * @param aPackageMetaData - package root object.
     * @param aStartAtPath - path of the node to start at, or null for the whole package; unused.
     * @param aWriter - print writer to receive the output.
     */
    public static void toJsCrnModel(PackageMetaData aPackageMetaData, String aStartAtPath, Writer aWriter) {
    }
}
