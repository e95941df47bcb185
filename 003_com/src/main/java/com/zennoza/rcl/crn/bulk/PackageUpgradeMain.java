/*
 * Command-line tool that rewrites report specifications in bulk. It reads its settings from
 * PackageUpgradeMain.properties, builds a search-and-replace transformer from a rename file and a
 * contains-any predicate from a removed-items file, and hands both to a BulkCognosOperation along
 * with the configured query string. It then writes the result's altered paths and predicate-match
 * paths to two list files. Every setting is read through the static properties field, so main
 * loads it before any getter runs.
 */
package com.zennoza.rcl.crn.bulk;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.config.ICognosConfiguration;
import com.zennoza.rcl.crn.config.PropertyBasedCognosConfigurationService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public final class PackageUpgradeMain {

    /**
     * This is a relative name, so FileInputStream resolves it against the process working
     * directory rather than the classpath.
     */
    private static final String PROPERTIES_FILE = "PackageUpgradeMain.properties";

    /**
     * Filled once at the start of main; every property getter reads it and would throw a
     * NullPointerException if called before that.
     */
    private static Properties properties;

    public static void main(String[] args) {

        // Only the first argument is checked, and case is ignored, so "-test", "-TEST" and
        // "--test" all select testOperation; any other value, or no argument, runs
        // performOperation.
        boolean testRun = false;
        if ((args.length > 0) && (StringUtils.endsWithIgnoreCase(args[0], "-test"))) {
            testRun = true;
        }

        properties = loadProperties();

        final PropertyBasedCognosConfigurationService propertyCognosConfigService = new PropertyBasedCognosConfigurationService();
        final ICognosConfiguration cognosConfiguration = propertyCognosConfigService.getDefaultConfiguration();
        final CrnFacade crnFacade = cognosConfiguration.getServiceAccountCrnFacade();

        final BulkCognosOperation upgradeOperation = new BulkCognosOperation();

        // A missing or empty backup folder becomes null. The batch sizes below fall back to 512
        // and 32 in the same way, but a non-numeric size makes Integer.parseInt throw.
        upgradeOperation.setBaseBackupDirectory(getStringProp("upgrade.backup.folder", null));
        upgradeOperation.setInitialQueryBatchSize(getIntProp("upgrade.summary.query.size", 512));
        upgradeOperation.setDetailQueryBatchSize(getIntProp("upgrade.detail.query.size", 32));

        // Both builders read their input files here and throw if a required property or file is
        // missing, so a bad setup stops the run before the operation starts.
        final ICognosObjectTransformer transformer = createTransformer();
        upgradeOperation.setTransformer(transformer);

        final ICognosObjectPredicate predicate = createPredicate();
        upgradeOperation.setPredicate(predicate);

        final String queryString = getRequiredStrProp("upgrade.query.string");

        System.out.println("Operation Congfigured as [" + upgradeOperation + "]");
        System.out.println("QueryString is ["+ queryString +"]");
        System.out.println("TestMode is ["+ testRun +"]");

        BulkOperationResult operationResult;

        if (testRun) {
            operationResult = upgradeOperation.testOperation(crnFacade, queryString);
        } else {
            operationResult = upgradeOperation.performOperation(crnFacade, queryString);
        }

        writeResult(operationResult);

    }

    /**
     * The changed list is written first; if writing it throws, the invalid list is never written.
     */
    private static void writeResult(BulkOperationResult aOperationResult) {

        System.out.println("Results of operation [" + aOperationResult +"]");

        writeChangedList(aOperationResult);
        writePredicateList(aOperationResult);

    }

    /**
     * Writes one search path per line. FileWriter truncates an existing file, so each run replaces
     * the previous list. An I/O error becomes a RuntimeException after the writer is closed.
     */
    private static void writeChangedList(BulkOperationResult aOperationResult) {

        final String changedFilePath = getRequiredStrProp("upgrade.changed.list.file");

        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new FileWriter(changedFilePath));

            for (String searchPath : aOperationResult.getAlteredObjectPaths()) {

                writer.write(searchPath);
                writer.newLine();

            }
            writer.flush();

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(writer);
        }


    }

    private static void writePredicateList(BulkOperationResult aOperationResult) {

        final String predicateFilePath = getRequiredStrProp("upgrade.invalid.list.file");

        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new FileWriter(predicateFilePath));

            for (String searchPath : aOperationResult.getPathsOfPredicateMatches()) {

                writer.write(searchPath);
                writer.newLine();

            }
            writer.flush();

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(writer);
        }

    }

    /**
     * Each non-comment line must have the form "old|new", and both sides are trimmed, so "  Old
     * Name | New Name " gives the pair ("Old Name", "New Name"). A line whose two sides are equal
     * is dropped, since it would change nothing.
     */
    private static ICognosObjectTransformer createTransformer() {

        final String renameFilePath = getRequiredStrProp("upgrade.rename.file");

        File renamedItemsFile = new File(renameFilePath);

        if (!renamedItemsFile.exists()) {
            throw new RuntimeException("File does not exist [" + renameFilePath +"]");
        }

        BufferedReader inFile = null;

        // The set keeps each distinct pair once, using ReplacementDef.equals. As a HashSet it does
        // not keep file order, so replacements do not run in the order they appear in the file.
        Set<ReportSpecSearchAndReplaceTransformer.ReplacementDef> replacementDefs =
                new HashSet<ReportSpecSearchAndReplaceTransformer.ReplacementDef>();


        try {
            inFile = new BufferedReader(new FileReader(renamedItemsFile));

            int lineNumber = 0;

            for (String line = inFile.readLine(); line != null; line = inFile.readLine()) {

                lineNumber++;

                line = StringUtils.trim(line);

                if (commentOrBlank(line)) continue;

                // StringUtils.split never returns empty tokens, so "a||b" still yields two names.
                // By contrast, "|b" yields one and "a|b|c" yields three, and both are rejected
                // with the line number.
                String[] names = StringUtils.split(line, "|");

                if ((names == null) || (names.length != 2)) {
                    throw new RuntimeException("Invalid file format at line [" + lineNumber +"] ["+ line +"]");
                }

                String oldString = StringUtils.trim(names[0]);
                String replacementString = StringUtils.trim(names[1]);

                if (!StringUtils.equals(oldString, replacementString)) {

                    replacementDefs.add(new ReportSpecSearchAndReplaceTransformer.ReplacementDef(oldString, replacementString));

                }

            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(inFile);
        }

        return new ReportSpecSearchAndReplaceTransformer(replacementDefs);

    }

    /**
     * Every kept line becomes a search string after trimming; there is no format check, and
     * repeated lines collapse into one entry in the set.
     */
    private static ICognosObjectPredicate createPredicate() {

        final String removedFilePath = getRequiredStrProp("upgrade.removed.file");

        File removedItemsFile = new File(removedFilePath);

        if (!removedItemsFile.exists()) {
            throw new RuntimeException("File does not exist [" + removedFilePath +"]");
        }

        BufferedReader inFile = null;

        Set<String> removedItems = new HashSet<String>();

        try {
            inFile = new BufferedReader(new FileReader(removedItemsFile));

            int lineNumber = 0;

            for (String line = inFile.readLine(); line != null; line = inFile.readLine()) {

                lineNumber++;

                line = StringUtils.trim(line);

                if (commentOrBlank(line)) continue;

                removedItems.add(line);

            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(inFile);
        }

        return new ReportSpecContainsAnyPredicate(removedItems);

    }

    /**
     * Expects an already trimmed line, so an indented "#" line also counts as a comment. The
     * isEmpty test runs first, so charAt(0) is never reached on an empty string.
     */
    private static boolean commentOrBlank(String aLine) {
        return (StringUtils.isEmpty(aLine)) || (aLine.charAt(0) == '#');
    }



    private static void closeQuietly(BufferedReader aInFile) {
        if (aInFile != null) {
            try {
                aInFile.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    private static void closeQuietly(Writer aInFile) {
        if (aInFile != null) {
            try {
                aInFile.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    /**
     * Uses the same lookup as getStringProp but with no default, so both an absent key and a key
     * with an empty value throw.
     */
    private static String getRequiredStrProp(String aPropName) {

        final String prop = getStringProp(aPropName, null);

        if (StringUtils.isEmpty(prop)) {
            throw new RuntimeException("Property file must contain [" + aPropName +"]");
        }

        return prop;

    }

    private static String getStringProp(String aPropName, String aDefaultValue) {

        final String prop = properties.getProperty(aPropName);

        if (StringUtils.isEmpty(prop)) {
            return aDefaultValue;
        }

        return prop;

    }

    /**
     * Integer.parseInt does no trimming. Properties.load keeps trailing whitespace, so a value
     * such as "64 " throws NumberFormatException instead of falling back to the default.
     */
    private static int getIntProp(String aPropName, int aDefaultValue) {

        final String prop = properties.getProperty(aPropName);

        if (StringUtils.isEmpty(prop)) {
            return aDefaultValue;
        }

        return Integer.parseInt(prop);

    }

    /**
     * Any I/O failure, including a missing file, prints the file name and ends the run with a
     * RuntimeException. The stream is closed whether load succeeds or fails.
     */
    private static Properties loadProperties() {

        Properties properties = new Properties();

        try {
            FileInputStream in = new FileInputStream(PROPERTIES_FILE);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            System.out.println("Unable to load file [" + PROPERTIES_FILE + "]");
            throw new RuntimeException(e);
        }

        return properties;

    }

}
