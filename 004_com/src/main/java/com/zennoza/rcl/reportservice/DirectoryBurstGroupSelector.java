/*
 * Builds SQL that selects the burst groups of one report instance where a recipient name matches
 * the current user's account or any of the user's roles. parameters reads the roles and passport
 * id from the facade, turns each into a CAMID string, escapes and quotes it, and joins them into
 * an IN list. query and totalQuery paste that list and the instance id straight into the SQL text,
 * and each calls parameters twice.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.crn.CrnFacade;

import java.util.List;

public class DirectoryBurstGroupSelector implements IBurstGroupSelector
{

    CrnFacade facade;

    Long reportInstanceId;

    public DirectoryBurstGroupSelector( final CrnFacade aFacade,
                                        final Long aReportInstanceId )
    {
        facade = aFacade;
        reportInstanceId = aReportInstanceId;
    }

    public String query()
    {
        return "select bg.* from RCL_BURST_GROUP bg " +
            "inner join RCL_BURST_RECIPIENTS recipients on recipients.BURST_GROUP_ID = bg.BURST_GROUP_ID " +
            "where recipients.RECIPIENT_NAME in (" + parameters()[1] + ") " +
            "and bg.PARENT_REPORT_INSTANCE_ID = " + parameters()[0];
    }

    public String totalQuery()
    {
        return "select count(*) from RCL_BURST_GROUP bg " +
            "inner join RCL_BURST_RECIPIENTS recipients on recipients.BURST_GROUP_ID = bg.BURST_GROUP_ID " +
            "where recipients.RECIPIENT_NAME in (" + parameters()[1] + ") " +
            "and bg.PARENT_REPORT_INSTANCE_ID = " + parameters()[0];
    }


    public Object[] parameters()
    {
        List<String> roles = facade.getRoles();
        StringBuilder sb = new StringBuilder();
        for ( String role : roles )
        {
            // Every role gets a trailing comma, and the account is appended last without one, so
            // the list stays well formed when there are no roles. An empty role list gives just
            // the account literal.
            sb.append( "'" + escapeSqlLiteral( toCAMID( role ) ) + "'," );
        }
        String account = facade.getCamPassportId();
        sb.append( "'" + escapeSqlLiteral( toCAMID( account ) ) + "'" );
        return new Object[]{ reportInstanceId, sb.toString() };
    }

    /**
     * Doubles single quotes so the value stays inside its SQL string literal.
     */
    private String escapeSqlLiteral( String aValue )
    {
        return aValue.replace( "'", "''" );
    }

    /**
     * Splits on colons and keeps only the first two pieces. "Cognos:Admins" becomes
     * CAMID("::Admins") because the Cognos namespace is dropped. "LDAP:u1" becomes
     * CAMID("LDAP::u1"). "a:b:c" becomes CAMID("a::b"). A value with no colon throws
     * ArrayIndexOutOfBoundsException.
     */
    private String toCAMID( String aCognosPrincipal )
    {
        StringBuilder principal = new StringBuilder();
        final String[] namespaceAndId = aCognosPrincipal.split( ":" );
        if ( !namespaceAndId[0].equals( "Cognos" ) )
        {
            principal.append( namespaceAndId[0] );
        }
        principal.append( "::" ).append( namespaceAndId[1] );
        return "CAMID(\"" + principal.toString() + "\")";
    }
}
