/*
 * Models a SQL Server data-source connection string as separate fields and converts between those
 * fields and the string form. format rebuilds the string from the fields on every call, and parse
 * does the reverse with one regular expression, working out the authentication mode from which
 * markers are present. setAuthenticationType sets the three flags that decide which user, password
 * and integrated-security markers appear. It must therefore run before setPasswordProvided, which
 * acts only in sign-on mode. Equality, hashing and toString all go through format, and the static
 * isValid checks that a string's markers are paired consistently.
 */
package com.zennoza.rcl.crn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerConnectionString implements IDataSourceConnectionString
    {

    //-------------------------------------------------------------------------------
    // CONSTANTS
    //-------------------------------------------------------------------------------

    private static final long serialVersionUID = 1L;

    //-------------------------------------------------------------------------------
    // MEMBERS
    //-------------------------------------------------------------------------------

    private StringBuffer value = new StringBuffer();
    /**
     * serverName has no default; the constructors and reset assign it.
     */
    private String serverName;
    private String databaseName = "";
    private String applicationName = "";
    private String collationSequence = "";
    /**
     * setAuthenticationType derives the three flags below from authenticationType, and format
     * reads them. Only in SIGNON mode can passwordProvided be set independently.
     */
    private SqlServerAuthenticationTypeEnum authenticationType = SqlServerAuthenticationTypeEnum.NO_AUTHENTICATION;
    private boolean userIdProvided = false;
    private boolean passwordProvided = false;
    private boolean hasIntegratedSecurity = false;

    private static final String END_TAG = ";";
    /**
     * The markers are listed in the order format writes them. The user and password placeholders
     * keep a literal %s, and parse matches that same literal text.
     */
    private static final String USER_ID_TAG1 = "^User ID:";
    private static final String PASSWORD_TAG1 = "^?Password:";
    /**
     * isSqlServer searches for this fixed marker, and every formatted string contains it.
     */
    private static final String SQL_SERVER_TAGS = ";LOCAL;OL;DBInfo_Type=MS;Provider=SQLNCLI;";
    private static final String USER_ID_TAG2 = "User ID=%s;";
    private static final String PASSWORD_TAG2 = "Password=%s;";
    private static final String SERVER_NAME_TAG = "Data Source=";
    private static final String INTEGRATED_SECURITY_TAG = "Integrated Security=SSPI;";
    private static final String DATABASE_NAME_TAG = "Provider_String=Initial Catalog=";
    private static final String APPLICATION_TAG = "Application=";

    //-------------------------------------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------------------------------------

    public SqlServerConnectionString(String aServerName, String aDatabaseName,
                                     SqlServerAuthenticationTypeEnum aAuthenticationType, boolean aPasswordProvided)
        {
        // The short form leaves the application name and collation sequence empty. format then
        // skips the Application part and ends the string with an empty @COLSEQ=.
        this(aServerName, aDatabaseName, "", "", aAuthenticationType, aPasswordProvided);
        }

    public SqlServerConnectionString(String aServerName, String aDatabaseName, String aApplicationName,
                                     String aCollationSequence, SqlServerAuthenticationTypeEnum aAuthenticationType, boolean aPasswordProvided)
        {
        serverName = aServerName;
        databaseName = aDatabaseName;
        applicationName = aApplicationName;
        collationSequence = aCollationSequence;
        // The authentication type is set first because setPasswordProvided reads it and does
        // nothing unless the mode is SIGNON. A null type throws NullPointerException in the
        // switch.
        setAuthenticationType(aAuthenticationType);
        setPasswordProvided(aPasswordProvided);
        }

    public SqlServerConnectionString(String aSqlServerConnectionString)
        {
        // Every field comes from the string. An empty string leaves the reset defaults, and a
        // non-empty string without the SQL Server marker throws.
        parse(aSqlServerConnectionString);
        }

    //-------------------------------------------------------------------------------
    // PUBLIC METHODS
    //-------------------------------------------------------------------------------

    public String getServerName()
        {
        return serverName;
        }

    public void setServerName(String aServerName)
        {
        serverName = aServerName;
        }

    public String getDatabaseName()
        {
        return databaseName;
        }

    public void setDatabaseName(String aDatabaseName)
        {
        databaseName = aDatabaseName;
        }

    public String getApplicationName()
        {
        return applicationName;
        }

    public void setApplicationName(String aApplicationName)
        {
        applicationName = aApplicationName;
        }

    public String getCollationSequence()
        {
        return collationSequence;
        }

    public void setCollationSequence(String aCollationSequence)
        {
        collationSequence = aCollationSequence;
        }


    public SqlServerAuthenticationTypeEnum getAuthenticationType()
        {
        return authenticationType;
        }

    public void setAuthenticationType(SqlServerAuthenticationTypeEnum aAuthenticationType)
        {
        authenticationType = aAuthenticationType;
        // Maps each mode to flags: NO_AUTHENTICATION sets none, COGNOS_8_SERVICE sets integrated
        // security only, EXTERNAL_NAMESPACE sets all three, and SIGNON sets the user id.
        switch (authenticationType.getValue())
            {
            case SqlServerAuthenticationTypeEnum.NO_AUTHENTICATION_VALUE :
                hasIntegratedSecurity = false;
                userIdProvided = false;
                passwordProvided = false;
                break;
            case SqlServerAuthenticationTypeEnum.COGNOS_8_SERVICE_VALUE :
                hasIntegratedSecurity = true;
                userIdProvided = false;
                passwordProvided = false;
                break;
            case SqlServerAuthenticationTypeEnum.EXTERNAL_NAMESPACE_VALUE :
                hasIntegratedSecurity = true;
                userIdProvided = true;
                passwordProvided = true;
                break;
            case SqlServerAuthenticationTypeEnum.SIGNON_VALUE :
                hasIntegratedSecurity = false;
                userIdProvided = true;
                // SIGNON leaves passwordProvided unchanged, so the value from an earlier call
                // carries over until setPasswordProvided changes it.
                break;
            default :
                hasIntegratedSecurity = false;
                userIdProvided = false;
                passwordProvided = false;
                break;
            }
        }

    public boolean isUserIdProvided()
        {
        return userIdProvided;
        }

    public boolean isPasswordProvided()
        {
        return passwordProvided;
        }

    public void setPasswordProvided(boolean aPasswordProvided)
        {
        // Only sign-on mode takes a separate password flag. In every other mode
        // setAuthenticationType has fixed the flag, and this call does nothing.
        if (authenticationType.getValue() == SqlServerAuthenticationTypeEnum.SIGNON_VALUE)
            {
            passwordProvided = aPasswordProvided;
            }
        }


    //-------------------------------------------------------------------------------
    // IMPLEMENTING IDataSourceConnectionString INTERFACE
    //-------------------------------------------------------------------------------

    public String format()
        {
        createConnectionString();
        return value.toString();
        }

    private void createConnectionString()
        {
        // A fresh buffer on each call keeps repeated format calls from appending the parts twice.
        value = new StringBuffer();
        // Example for SIGNON with a password, server srv and database db: ^User
        // ID:^?Password:;LOCAL;OL;DBInfo_Type=MS;Provider=SQLNCLI;User ID=%s;Password=%s;Data
        // Source=srv;Provider_String=Initial Catalog=db;@COLSEQ= with the caret markers placed
        // before SQL_SERVER_TAGS and the = forms after it.
        if (userIdProvided)
            {
            value.append(USER_ID_TAG1);
            }
        if (passwordProvided)
            {
            value.append(PASSWORD_TAG1);
            }
        value.append(SQL_SERVER_TAGS);
        if (userIdProvided)
            {
            value.append(USER_ID_TAG2);
            }
        if (passwordProvided)
            {
            value.append(PASSWORD_TAG2);
            }
        value.append(SERVER_NAME_TAG);
        value.append(getServerName());
        value.append(END_TAG);
        // Integrated Security sits between the server and the database, the same position the
        // parse pattern expects.
        if (hasIntegratedSecurity)
            {
            value.append(INTEGRATED_SECURITY_TAG);
            }
        value.append(DATABASE_NAME_TAG);
        value.append(getDatabaseName());
        value.append(END_TAG);
        // The Application part is written only when the name is non-empty, and the parse pattern
        // treats it as optional.
        if (applicationName.length() > 0)
            {
            value.append(APPLICATION_TAG);
            value.append(applicationName);
            value.append(END_TAG);
            }
        // The collation part always comes last and has no trailing ';', so an empty sequence ends
        // the string with @COLSEQ=.
        String COLLATION_SEQUENCE_TAG= "@COLSEQ=";
        value.append(COLLATION_SEQUENCE_TAG);
        value.append(getCollationSequence());
        }

    public void parse(String aValue)
       throws RuntimeException
        {
        // The marker check runs before reset, so a rejected string leaves the fields unchanged. An
        // empty string passes the check and only resets.
        if ((aValue.length() > 0) && (!isSqlServer(aValue)))
            {
            throw new RuntimeException(aValue + " is not a Cognos SQL Server connection string.");
            }
        reset();
        if (aValue.length() > 0)
            {
            String pattern;
            Pattern pat;
            Matcher match;

            // This pattern finds the various substrings that make up a SQL server connection string.
            // The parts appear in a fixed order and each optional part occurs at most once.

            pattern = "(\\^User ID:){0,1}" +
                      "(\\^\\?Password:){0,1}" +
                      SQL_SERVER_TAGS +
                      "(" + USER_ID_TAG2 + "){0,1}" +
                      "(" + PASSWORD_TAG2 + "){0,1}" +
                      SERVER_NAME_TAG + "([\\w|\\s]*)" + END_TAG +
                      "(" + INTEGRATED_SECURITY_TAG + "){0,1}" +
                      DATABASE_NAME_TAG + "([\\w|\\s]*)" + END_TAG +
                      "(" + APPLICATION_TAG + "([\\w|\\s]*)" + END_TAG +")" + "{0,1}" +
                      "@COLSEQ=([\\w\\s]*)";
            // The pattern follows createConnectionString part by part. Server, database and
            // application values may contain word characters, whitespace and '|', and the
            // collation may contain word characters and whitespace. A value with any other
            // character, such as '.' or '-', keeps find from matching. Because find scans the
            // string, text before the first marker is allowed.
            pat = Pattern.compile(pattern);
            match = pat.matcher(aValue);
            // When find does not match, the fields keep the defaults set by reset.
            if (match.find())
                {
                // Group 0 contains the entire match.
                // Group 1 contains User ID string, if it exists.
                String userIdTag1 = (match.group(1) != null? match.group(1) : "");
                // Group 2 contains Password string, if it exists.
                String passwordTag1 = (match.group(2) != null? match.group(2) : "");
                // Group 3 contains User ID string, if it exists.
                String userIdTag2 = (match.group(3) != null? match.group(3) : "");
                // Group 4 contains Password string, if it exists.
                String passwordTag2 = (match.group(4) != null? match.group(4) : "");
                // Group 5 contains Server Name string.
                serverName = (match.group(5) != null ? match.group(5) : "");
                // Group 6 contains Integrated Security string.
                String integratedSecurityTag = (match.group(6) != null? match.group(6) : "");
                // Group 7 contains Database Name string.
                databaseName = (match.group(7) != null ? match.group(7) : "");
                // Group 8 contains Application entire string.
                String applicationTagValue = (match.group(8) != null ? match.group(8) : "");
                // Group 9 contains Application string.
                applicationName = (match.group(9) != null ? match.group(9) : "");
                // Group 10 contains the Collation Sequence string.
                collationSequence = (match.group(10) != null ? match.group(10) : "");

                // Picks the mode from the markers found: neither integrated security nor a user id
                // gives NO_AUTHENTICATION, integrated security alone gives COGNOS_8_SERVICE, both
                // give EXTERNAL_NAMESPACE, and a user id alone gives SIGNON. Either user id marker
                // counts.
                boolean hasIntegratedSecurity = integratedSecurityTag.length() > 0;
                boolean hasUserId = (userIdTag1.length() > 0) || (userIdTag2.length() > 0);
                if (!hasIntegratedSecurity && !hasUserId)
                    {
                    setAuthenticationType(SqlServerAuthenticationTypeEnum.NO_AUTHENTICATION);
                    }
                else if (hasIntegratedSecurity && !hasUserId)
                    {
                    setAuthenticationType(SqlServerAuthenticationTypeEnum.COGNOS_8_SERVICE);
                    }
                else if (hasIntegratedSecurity && hasUserId)
                    {
                    setAuthenticationType(SqlServerAuthenticationTypeEnum.EXTERNAL_NAMESPACE);
                    }
                else
                    {
                    // setAuthenticationType must come first, because setPasswordProvided acts only
                    // once the mode is SIGNON. Without a password marker the flag stays false from
                    // reset.
                    setAuthenticationType(SqlServerAuthenticationTypeEnum.SIGNON);
                    if ((passwordTag1.length() > 0) || (passwordTag2.length() > 0))
                        {
                        setPasswordProvided(true);
                        }
                    }
                }
            }
        }

    public static boolean isSqlServer(String aConnectionString)
        {
        // A plain substring search written as a regex. SQL_SERVER_TAGS holds no regex
        // metacharacters, so it matches literally anywhere in the string.
        String pattern = SQL_SERVER_TAGS;
        Pattern pat = Pattern.compile(pattern);
        Matcher match = pat.matcher(aConnectionString);
        return match.find();
        }

    //-------------------------------------------------------------------------------
    // PUBLIC METHODS
    //-------------------------------------------------------------------------------

    public boolean isValid()
        {
        // Checks this object's own formatted output against the static rules.
        return isValid(this.format());
        }

    public static boolean isValid(String aConnectionString)
        {
        boolean isValid = false;

        // This pattern finds the various substrings that make up a SQL server connection string.
        // The parts appear in a fixed order and each optional part occurs at most once.
        String pattern;
        Pattern pat;
        Matcher match;
        // Uses the same pattern as parse, so both methods accept the same string shapes before the
        // extra checks below.
        pattern = "(\\^User ID:){0,1}" +
                  "(\\^\\?Password:){0,1}" +
                  SQL_SERVER_TAGS +
                  "(" + USER_ID_TAG2 + "){0,1}" +
                  "(" + PASSWORD_TAG2 + "){0,1}" +
                  SERVER_NAME_TAG + "([\\w|\\s]*)" + END_TAG +
                  "(" + INTEGRATED_SECURITY_TAG + "){0,1}" +
                  DATABASE_NAME_TAG + "([\\w|\\s]*)" + END_TAG +
                  "(" + APPLICATION_TAG + "([\\w|\\s]*)" + END_TAG +")" + "{0,1}" +
                  "@COLSEQ=([\\w\\s]*)";
        pat = Pattern.compile(pattern);
        match = pat.matcher(aConnectionString);
        if (match.find())
            {
            isValid = true;
            }
        if (isValid)
            {
            // Group 0 contains the entire match.
            // Group 1 contains User ID string, if it exists.
            String userIdTag1 = (match.group(1) != null? match.group(1) : "");
            // Group 2 contains Password string, if it exists.
            String passwordTag1 = (match.group(2) != null? match.group(2) : "");
            // Group 3 contains User ID string, if it exists.
            String userIdTag2 = (match.group(3) != null? match.group(3) : "");
            // Group 4 contains Password string, if it exists.
            String passwordTag2 = (match.group(4) != null? match.group(4) : "");
            // Group 5 contains Server Name string.
            String serverName = (match.group(5) != null ? match.group(5) : "");
            // Group 6 contains Integrated Security string.
            String integratedSecurityTag = (match.group(6) != null? match.group(6) : "");
            // Group 7 contains Database Name string.
            String databaseName = (match.group(7) != null ? match.group(7) : "");
            // Group 8 contains Application entire string.
            String applicationTagValue = (match.group(8) != null ? match.group(8) : "");
            // Group 9 contains Application string.
            String applicationName = (match.group(9) != null ? match.group(9) : "");
            //Group 10 contains the collation sequence.
            String collationSequence = (match.group(10) != null ? match.group(10) : "");

            if (isValid)
                {
                // The server and database must be non-empty, even though the pattern accepts empty
                // values.
                if (serverName.length() == 0)
                    {
                    isValid = false;
                    }
                }
            if (isValid)
                {
                if (databaseName.length() == 0)
                    {
                    isValid = false;
                    }
                }
            if (isValid)
                {
                boolean hasIntegratedSecurity = integratedSecurityTag.length() > 0;
                boolean hasUserId = (userIdTag1.length() > 0) || (userIdTag2.length() > 0);
                // Pairing rules: without a user id, no password marker may appear. With integrated
                // security, all four user and password markers are required. Otherwise both user
                // id markers must appear together, and the password markers must be paired
                // likewise. For example, EXTERNAL_NAMESPACE output carries all four markers and
                // passes, while a string with only ^User ID: and Integrated Security fails.
                if (!hasUserId)
                    {
                    if ((passwordTag1.length() > 0) || (passwordTag2.length() > 0))
                        {
                        isValid = false;
                        }
                    }
                else if (hasIntegratedSecurity)
                    {
                    if ((userIdTag1.length() == 0) ||
                        (userIdTag2.length() == 0) ||
                        (passwordTag1.length() == 0) ||
                        (passwordTag2.length() == 0))
                        {
                        isValid = false;
                        }
                    }
                else // Does not have the integrated security tag
                    {
                    if (((userIdTag1.length() > 0) && (userIdTag2.length() == 0)) ||
                        ((userIdTag1.length() == 0) && (userIdTag2.length() > 0)))
                        {
                        isValid = false;
                        }
                    else if ((userIdTag1.length() > 0) && (userIdTag2.length() > 0))
                        {
                        if (((passwordTag1.length() > 0) && (passwordTag2.length() == 0)) ||
                            ((passwordTag1.length() == 0) && (passwordTag2.length() > 0)))
                            {
                            isValid = false;
                            }
                        }
                    else
                        {
                        if ((passwordTag1.length() > 0) || (passwordTag2.length() > 0))
                            {
                            isValid = false;
                            }
                        }
                    }
                }
            }
        return isValid;
        }

    //-------------------------------------------------------------------------------
    // PROTECTED METHODS
    //-------------------------------------------------------------------------------

    protected void reset()
        {
        // Restores the defaults that parse starts from: empty strings for the text fields and
        // NO_AUTHENTICATION, which clears all three flags.
        value = new StringBuffer();
        serverName = "";
        databaseName = "";
        applicationName = "";
        collationSequence = "";
        setAuthenticationType(SqlServerAuthenticationTypeEnum.NO_AUTHENTICATION);
        setPasswordProvided(false);
        }

    //-------------------------------------------------------------------------------
    // IMPLEMENTING Object INTERFACE
    //-------------------------------------------------------------------------------

    public int hashCode()
        {
        // Hashes the formatted string, which keeps it consistent with equals. The hash changes
        // whenever a setter changes what format writes.
        return format().hashCode();
        }

    public boolean equals(Object anObject)
        {
        if (this == anObject)
            {
            return true;
            }
        if (!(anObject instanceof SqlServerConnectionString))
            {
            return false;
            }
        SqlServerConnectionString object = (SqlServerConnectionString) anObject;
        // Compares formatted text rather than fields, so two objects are equal exactly when format
        // produces the same string for both.
        String thisConnectionString = format();
        String objectConnectionString = object.format();
        return thisConnectionString.equals(objectConnectionString);
        }

    public String toString()
        {
        return format();
        }
    }
