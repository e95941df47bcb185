/*
 * Converts a DB2 connection string to and from its parts. format() writes optional user-id and
 * password markers, the local DB2 tag, DSN=name;, optional UID=%s; and PWD=%s; placeholders, and
 * then @COLSEQ= with the collation. parse() reads that same layout back through PATTERN. The four
 * fields are shared state: the constructor fills them by parsing, and format() and toString()
 * rebuild the string from them.
 */
package com.zennoza.rcl.crn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the parts of a DB2 connection string and converts between them and the single string
 * built by format() and read by parse(), in the same way as OracleConnectionString.
 */
public class Db2ConnectionString implements IDataSourceConnectionString {
    private static final long serialVersionUID = 1L;

    private String databaseName = "";
    private String collationSequence = "";
    private boolean userIdProvided = false;
    private boolean passwordProvided = false;

    private static final String DB2_TAG = ";LOCAL;D2;";
    private static final String USER_ID_TAG1 = "^User ID:";
    private static final String PASSWORD_TAG1 = "^?Password:";
    private static final String DATABASE_NAME_TAG = "DSN=";
    private static final String USER_ID_TAG2 = "UID=%s;";
    private static final String PASSWORD_TAG2 = "PWD=%s;";
    private static final String COLLATION_SEQUENCE_TAG = "@COLSEQ=";

    /**
     * Group 1 and group 2 are the leading markers, group 3 is the database name up to the first
     * semicolon, groups 4 and 5 are the UID and PWD placeholders, and group 6 is the collation; %s
     * is matched literally.
     */
    private static final Pattern PATTERN = Pattern.compile("(\\" + USER_ID_TAG1 + "){0,1}(\\^\\?Password:){0,1}" + DB2_TAG
            + DATABASE_NAME_TAG + "([^;]*);(UID=%s;){0,1}(PWD=%s;){0,1}" + COLLATION_SEQUENCE_TAG + "([\\w|\\s]*)");

    public Db2ConnectionString(String aDb2ConnectionString) {
        parse(aDb2ConnectionString);
    }

    public String format() {
        StringBuffer value = new StringBuffer();
        if (userIdProvided)
            value.append(USER_ID_TAG1);
        if (passwordProvided)
            value.append(PASSWORD_TAG1);
        value.append(DB2_TAG).append(DATABASE_NAME_TAG).append(databaseName).append(";");
        if (userIdProvided)
            value.append(USER_ID_TAG2);
        if (passwordProvided)
            value.append(PASSWORD_TAG2);
        value.append(COLLATION_SEQUENCE_TAG).append(collationSequence);
        return value.toString();
    }

    /**
     * A non-empty string without ";LOCAL;D2;" throws RuntimeException. The password flag is only
     * kept together with a user id, as for Oracle.
     */
    public void parse(String aValue) {
        if (aValue.length() > 0 && !isDb2(aValue)) {
            throw new RuntimeException(aValue + " is not a DB2 connection string.");
        }
        // Resetting first means an empty string, or one with the DB2 tag that the pattern does not
        // match, leaves every part at its default.
        databaseName = "";
        collationSequence = "";
        userIdProvided = false;
        passwordProvided = false;
        Matcher matcher = PATTERN.matcher(aValue);
        // find() rather than matches(), so text before or after the matched layout is ignored.
        if (matcher.find()) {
            databaseName = matcher.group(3);
            collationSequence = matcher.group(6);
            // A user id counts if either its leading marker or its UID placeholder is present.
            userIdProvided = matcher.group(1) != null || matcher.group(4) != null;
            passwordProvided = userIdProvided && (matcher.group(2) != null || matcher.group(5) != null);
        }
    }

    public static boolean isDb2(String aConnectionString) {
        return aConnectionString.indexOf(DB2_TAG) >= 0;
    }

    public String toString() {
        return format();
    }
}
