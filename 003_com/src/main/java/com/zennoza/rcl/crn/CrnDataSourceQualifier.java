/*
 * Holds a content-store search path that points at a data source, a connection under it, or a
 * signon under that connection, and cuts it into names and ancestor paths by plain substring
 * matching. The single path field is the only state. Each getter finds the '/dataSource',
 * '/dataSourceConnection' or '/dataSourceSignon' step and cuts the path before the next deeper
 * step. Equality and hashing use the path alone, and the JAXB annotations expose the path as an
 * attribute of the root element. createDataSourceQualifierParameter combines the derived paths
 * into a credential XML parameter.
 */
package com.zennoza.rcl.crn;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

@XmlRootElement
public class CrnDataSourceQualifier implements Serializable
{
    private static final long serialVersionUID = 1;

    private String searchPath;

    public CrnDataSourceQualifier()
    {
    }

    public CrnDataSourceQualifier( String aSearchPath )
    {
        this.setSearchPath( aSearchPath );
    }

    public String getDataSourceName()
    {
        // Returns the quoted name between the markers, or null when the step is absent. For
        // .../dataSource[@name='A']/dataSourceConnection[@name='B'] it yields A, because the
        // connection step has 'C' where the marker expects '['.
        return StringUtils.substringBetween( searchPath, "/dataSource[@name='", "']" );
    }

    public String getConnectionName()
    {
        return StringUtils.substringBetween( searchPath, "/dataSourceConnection[@name='", "']" );
    }

    public String getSignonName()
    {
        return StringUtils.substringBetween( searchPath, "/dataSourceSignon[@name='", "']" );
    }

    public boolean isSignon()
    {
        // Null-safe: a null path is not a signon, so isConnection then reports true.
        return StringUtils.contains( searchPath, "/dataSourceSignon" );
    }

    public boolean isConnection()
    {
        return !isSignon();
    }

    public String getDataSourceSearchPath()
    {
        // The path must be non-null here. Given
        // /x/dataSource[@name='A']/dataSourceConnection[@name='B']/dataSourceSignon[@name='C'],
        // the cut before '/dataSourceConnection' returns /x/dataSource[@name='A']. A path with no
        // connection step is returned whole.
        if ( !searchPath.contains( "/dataSource" ) )
        {
            return null;
        }
        int index = searchPath.indexOf( "/dataSourceConnection" );
        return ( ( index == -1 ) ? searchPath : searchPath.substring( 0, index ) );
    }

    public String getConnectionSearchPath()
    {
        if ( !searchPath.contains( "/dataSourceConnection" ) )
        {
            return null;
        }

        // Cuts before the signon step, so the same example gives the path ending at
        // dataSourceConnection[@name='B'].
        int index = searchPath.indexOf( "/dataSourceSignon" );
        return ( ( index == -1 ) ? searchPath : searchPath.substring( 0, index ) );
    }

    public String getSignonSearchPath()
    {
        if ( !searchPath.contains( "/dataSourceSignon" ) )
        {
            return null;
        }
        return searchPath;
    }

    @XmlAttribute
    public String getSearchPath()
    {
        return searchPath;
    }

    public void setSearchPath( String aSearchPath )
    {
        searchPath = aSearchPath;
    }

    public boolean equals( Object aRhs )
    {
        if ( this == aRhs )
        {
            return true;
        }
        if ( !( aRhs instanceof CrnDataSourceQualifier ) )
        {
            return false;
        }
        CrnDataSourceQualifier that = ( CrnDataSourceQualifier )aRhs;

        // Two qualifiers whose paths are both null are equal, which agrees with hashCode returning
        // 0 for them.
        if ( this.searchPath != null ? !this.searchPath.equals( that.searchPath ) : that.searchPath != null )
        {
            return false;
        }
        return true;
    }

    public int hashCode()
    {
        return ( this.searchPath != null ? this.searchPath.hashCode() : 0 );
    }

    public CrnParameter createDataSourceQualifierParameter()
    {
        String signonSearchPath = this.getSignonSearchPath();
        // The parameter name embeds the data source name, e.g. credential:A:password. The body
        // always carries the escaped connection path and adds a dataSourceSignon element only when
        // the path reaches a signon.
        return new CrnParameter( "credential:" + this.getDataSourceName() + ":password", "<credential>\n"
            + "   <dataSourceConnection>" + StringEscapeUtils.escapeXml( this.getConnectionSearchPath() ) + "</dataSourceConnection>\n"
            + ( signonSearchPath != null ? "   <dataSourceSignon>" + StringEscapeUtils.escapeXml( signonSearchPath ) + "</dataSourceSignon>\n" : "" ) + "</credential>" );
    }
}
