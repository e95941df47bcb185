/*
 * Builds and reads the tagged text that describes an Oracle data source: a SQL*Net connect string,
 * a collation sequence, and two flags for whether user-id and password prompts appear. format()
 * assembles the text from the fields. parse() clears the fields and refills them from a string
 * through a regular expression. The static isValid() checks that the optional prompt tags come in
 * consistent pairs and that the connect string is non-empty. equals, hashCode and toString all go
 * through format(), so two instances are equal exactly when they render the same text.
 */
package com.zennoza.rcl.crn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleConnectionString implements IDataSourceConnectionString {
    private static final long serialVersionUID = 1L;

    /**
     * Scratch buffer that format() replaces on every call, so text from an earlier call never
     * leaks into a later one.
     */
    private StringBuffer value = new StringBuffer();

    private String sqlNetConnectString = "";
    private String collationSequence = "";
    private boolean userIdProvided = false;
    private boolean passwordProvided = false;

    private static final String ORACLE_TAG = ";LOCAL;OR;ORACLE";
    private static final String AMP_SIGN_TAG = "@";
    private static final String SLASH_TAG = "/";
    private static final String USER_ID_TAG1 = "^User ID:";
    private static final String USER_ID_TAG2 = "%s";
    private static final String PASSWORD_TAG1 = "^?Password:";
    private static final String PASSWORD_TAG2 = "%s";
    private static final String COLLATION_SEQUENCE_TAG = "@COLSEQ=";

    public OracleConnectionString() {
        reset();
    }

    public OracleConnectionString(String aSqlNetConnectString, String aCollationSequence,
            boolean aUserIdProvided, boolean aPasswordProvided) {
        this.sqlNetConnectString = aSqlNetConnectString;
        this.collationSequence = aCollationSequence;
        this.userIdProvided = aUserIdProvided;
        this.passwordProvided = aPasswordProvided;
    }

    /**
     * Throws a RuntimeException when the text is non-empty but lacks the Oracle tag.
     */
    public OracleConnectionString(String anOracleConnectionString) {
        parse(anOracleConnectionString);
    }

    public String getSqlNetConnectString() {
        return sqlNetConnectString;
    }

    public void setSqlNetConnectString(String aSqlNetConnectString) {
        this.sqlNetConnectString = aSqlNetConnectString;
    }

    public String getCollationSequence() {
        return collationSequence;
    }

    public void setCollationSequence(String aCollationSequence) {
        this.collationSequence = aCollationSequence;
    }

    public boolean getUserIdProvided() {
        return userIdProvided;
    }

    public void setUserIdProvided(boolean aUserIdProvided) {
        this.userIdProvided = aUserIdProvided;
    }

    public boolean getPasswordProvided() {
        return passwordProvided;
    }

    public void setPasswordProvided(boolean aPasswordProvided) {
        this.passwordProvided = aPasswordProvided;
    }

    public String format() {
        value = new StringBuffer();
        if (userIdProvided)
            value.append(USER_ID_TAG1);
        if (passwordProvided)
            value.append(PASSWORD_TAG1);
        value.append(ORACLE_TAG);
        value.append(AMP_SIGN_TAG);
        if (userIdProvided)
            value.append(USER_ID_TAG2);
        value.append(AMP_SIGN_TAG);
        value.append(sqlNetConnectString);
        value.append(SLASH_TAG);
        if (passwordProvided)
            value.append(PASSWORD_TAG2);
        value.append(COLLATION_SEQUENCE_TAG);
        value.append(collationSequence);
        return value.toString();
    }

    public void parse(String aValue) {
        // An empty string skips the tag check and leaves every field at its reset default, because
        // the pattern cannot match. A null argument throws NullPointerException here.
        if (aValue.length() > 0) {
            if (!isOracle(aValue)) {
                throw new RuntimeException(aValue + " is not an Oracle connection string.");
            }
        }
        // Clears the old values first, so any field that the pattern does not capture ends up
        // empty or false instead of stale.
        reset();
        // The connect string and collation groups accept only word characters, '|' and whitespace.
        // Because find() is used, the match may start anywhere in the input.
        Pattern pattern = Pattern
        .compile("(\\" +
                USER_ID_TAG1 + "){0,1}(\\^\\?Password:){0,1}" +
                ORACLE_TAG + AMP_SIGN_TAG + "(" +
                USER_ID_TAG2 + "){0,1}" + AMP_SIGN_TAG + "([\\w|\\s]*)/" +
                "(%s){0,1}@COLSEQ=([\\w|\\s]*)");
        Matcher matcher = pattern.matcher(aValue);
        if (matcher.find()) {
            String userIdTag1 = matcher.group(1) != null ? matcher.group(1) : "";
            String passwordTag1 = matcher.group(2) != null ? matcher.group(2) : "";
            String userIdTag2 = matcher.group(3) != null ? matcher.group(3) : "";
            sqlNetConnectString = matcher.group(4) != null ? matcher.group(4) : "";
            String passwordTag2 = matcher.group(5) != null ? matcher.group(5) : "";
            collationSequence = matcher.group(6) != null ? matcher.group(6) : "";
            // The password flag is set only inside the user-id branch. A string with password tags
            // but no user-id tag therefore parses with both flags false.
            if (userIdTag1.length() > 0 || userIdTag2.length() > 0) {
                userIdProvided = true;
                if (passwordTag1.length() > 0 || passwordTag2.length() > 0) {
                    passwordProvided = true;
                }
            }
        }
    }

    /**
     * ORACLE_TAG is compiled as a regular expression; it holds no metacharacters, so this is a
     * plain substring search.
     */
    public static boolean isOracle(String aConnectionString) {
        Pattern pattern = Pattern.compile(ORACLE_TAG);
        Matcher matcher = pattern.matcher(aConnectionString);
        return matcher.find();
    }

    public boolean isValid() {
        return isValid(format());
    }

    /**
     * A string is valid only if the pattern matches and the connect string is non-empty. Both
     * user-id tags must be present or both absent. With a user id, the password tags must also be
     * both present or both absent; without one, no password tag may appear.
     */
    public static boolean isValid(String aConnectionString) {
        boolean isValid = false;
        Pattern pattern = Pattern
        .compile("(\\" +
                USER_ID_TAG1 + "){0,1}(\\^\\?Password:){0,1}" +
                ORACLE_TAG + AMP_SIGN_TAG + "(" +
                USER_ID_TAG2 + "){0,1}" + AMP_SIGN_TAG + "([\\w|\\s]*)/" +
                "(%s){0,1}@COLSEQ=([\\w|\\s]*)");
        Matcher matcher = pattern.matcher(aConnectionString);
        if (matcher.find())
            isValid = true;
        if (isValid) {
            String userIdTag1 = matcher.group(1) != null ? matcher.group(1) : "";
            String passwordTag1 = matcher.group(2) != null ? matcher.group(2) : "";
            String userIdTag2 = matcher.group(3) != null ? matcher.group(3) : "";
            String sqlNetConnect = matcher.group(4) != null ? matcher.group(4) : "";
            String passwordTag2 = matcher.group(5) != null ? matcher.group(5) : "";
            String colseq = matcher.group(6) != null ? matcher.group(6) : "";
            if (sqlNetConnect.length() == 0) {
                isValid = false;
            }
            if (isValid) {
                if (userIdTag1.length() == 0 && userIdTag2.length() > 0 ||
                        userIdTag1.length() > 0 && userIdTag2.length() == 0)
                    isValid = false;
            }
            if (isValid) {
                boolean hasUserId = false;
                if (userIdTag1.length() > 0 && userIdTag2.length() > 0)
                    hasUserId = true;
                if (hasUserId) {
                    if (passwordTag1.length() == 0 && passwordTag2.length() > 0 ||
                            passwordTag1.length() > 0 && passwordTag2.length() == 0) {
                        isValid = false;
                    }
                }
                else {
                    if (passwordTag1.length() > 0 || passwordTag2.length() > 0)
                        isValid = false;
                }
            }
        }
        return isValid;
    }

    protected void reset() {
        this.value = new StringBuffer();
        this.sqlNetConnectString = "";
        this.collationSequence = "";
        this.userIdProvided = false;
        this.passwordProvided = false;
    }

    /**
     * The hash is computed from the current field values, so it changes whenever a setter changes
     * what format() renders.
     */
    public int hashCode() {
        return format().hashCode();
    }

    public boolean equals(Object anObject) {
        if (this == anObject)
            return true;
        if (!(anObject instanceof OracleConnectionString))
            return false;
        OracleConnectionString object = (OracleConnectionString) anObject;
        String objectConnectionString = object.format();
        String thisConnectionString = this.format();
        return thisConnectionString.equals(objectConnectionString);
    }

    public String toString() {
        return format();
    }
}
