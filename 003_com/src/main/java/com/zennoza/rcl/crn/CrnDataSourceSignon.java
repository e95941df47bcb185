/*
 * Wraps a content-store data source signon as a UI object, so callers can build a new signon
 * holding credentials or wrap an existing raw one. The credential-taking constructor first gets a
 * fresh raw signon from the session factory through the package-private constructor. It then
 * writes the credentials string into that signon and grants the Everyone group consumer access.
 * All constructors pass true for the superclass flag. The search path is also offered as an XML
 * element, as an escaped string, and as a CrnDataSourceQualifier for name extraction.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IDataSourceSignon;
import com.zalvaza.cogfusion.content.IGroup;
import com.zalvaza.cogfusion.content.IUiClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class CrnDataSourceSignon extends AbstractCrnUiObject
{

    private void setConsumers()
    {
        // Replaces the raw signon's consumer list with a one-element list. That element is a new
        // group object built from the factory and addressed as CAMID('::Everyone'); it is not
        // loaded from the store.
        List<IBaseClass> eList = new ArrayList<IBaseClass>( 1 );
        IGroup everyone = getCognosSession().getFactory().newGroup();
        everyone.setSearchPath( "CAMID('::Everyone')" );
        eList.add( everyone );
        ( ( IDataSourceSignon )getRawCrnBaseObject() ).setConsumers( eList );
    }

    /**
     * Creates a signon holding the given credentials, usable by everyone
     * 
     * @param aSearchPath of the signon
     * @param aCrnFacade
     * @param aCredentials to store
     */
    public CrnDataSourceSignon( String aSearchPath, CrnFacade aCrnFacade, CrnCredentials aCredentials )
    {
        // The delegating call must come first so that getRawCrnBaseObject has an object to cast
        // before the credentials and consumers are written.
        this( aSearchPath, aCrnFacade.getCognosSession().getFactory().newDataSourceSignon(), aCrnFacade );
        ( ( IDataSourceSignon )getRawCrnBaseObject() ).setCredentials( aCredentials.getCrnCredentialsString() );

        setConsumers();
    }

    public CrnDataSourceSignon( String aSearchPath, CrnFacade aCrnFacade )
    {
        super( aSearchPath, aCrnFacade.getCognosSession().getFactory().newDataSourceSignon(), aCrnFacade, true );
    }

    CrnDataSourceSignon( String aSearchPath, IUiClass aCrnObject, CrnFacade aCrnFacade )
    {
        super( aSearchPath, aCrnObject, aCrnFacade, true );
    }

    public CrnObjectClassEnum getObjectClassEnum()
    {
        return CrnObjectClassEnum.dataSourceSignon;
    }

    public static CrnProperties getSignonProperties( ICognosSession aCognosSession )
    {
        // Extends the common UI property set with Credentials and Consumers, the two values this
        // class writes.
        return getAllUiProperties( aCognosSession )
            .add( aCognosSession.getFactory().propEnum().Credentials(), aCognosSession.getFactory().propEnum().Consumers() );
    }

    public CrnProperties getAllProperties()
    {
        return getSignonProperties( getCognosSession() );
    }

    public String getCredentialElement()
    {
        return "<dataSourceSignon>" + this.getSearchPath() + "</dataSourceSignon>";
    }

    public String getEscapedXmlSearchPath()
    {
        return StringEscapeUtils.escapeXml( this.getSearchPath().getValue() );
    }

    public String toString()
    {
        ContentStorePath path = this.getSearchPath();
        // Falls back to the display name, so a signon whose path is unset still prints something.
        return path != null ? path.toString() : "(null path, name is ["+getName()+"])";
    }

    public CrnDataSourceQualifier getQualifier()
    {
        // Hands the raw path string to a qualifier, whose getters then yield the data source,
        // connection and signon names.
        return new CrnDataSourceQualifier( this.getSearchPath().getValue() );
    }
}
