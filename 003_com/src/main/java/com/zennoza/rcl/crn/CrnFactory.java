/*
 * Turns a content-store path into the matching wrapper object. It queries for the single object at
 * the path and picks the wrapper class from the kind of path, not from the class of the returned
 * object. One lazily created shared instance serves all callers.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IDataSource;
import com.zalvaza.cogfusion.content.IFolder;
import com.zalvaza.cogfusion.content.IModel;
import com.zalvaza.cogfusion.content.IModelView;
import com.zalvaza.cogfusion.content.IPackage;
import com.zalvaza.cogfusion.content.IQuery;
import com.zalvaza.cogfusion.content.IReport;
import com.zalvaza.cogfusion.content.ISchedule;

public class CrnFactory
{
    private static CrnFactory instance;

    private CrnFactory()
    {
    }

    public static CrnFactory instance()
    {
        // Created on the first call; later calls return the same object.
        if ( instance == null )
        {
            instance = new CrnFactory();
        }
        return instance;
    }

    public AbstractCrnObject loadFromCrn( String aContentStorePath, CrnFacade aCrnFacade, CrnProperties aProperties )
    {
        // A null property set falls back to names and search paths only, so callers that need more
        // properties must pass them.
        CrnProperties properties = aProperties == null ? CrnProperties.getDefaultNameAndSearchPaths( aCrnFacade.getCognosSession() ) : aProperties;

        AbstractCrnObject retValue = null;

        ContentStorePath path = new ContentStorePath( aContentStorePath );
        // The query uses the path's value. When no object is found the result is null, and the
        // selected branch then returns null.
        IBaseClass baseClass = aCrnFacade.queryForSingleObject( path.getValue(), properties.getProps() );

        // Branches are tried in order, and the first path kind that matches decides the cast. A
        // path that matches none returns null. Each cast assumes the found object is of the kind
        // the path names.
        if ( path.isPackage() )
        {
            IPackage rawPackage = ( IPackage )baseClass;
            retValue = rawPackage != null ? new CrnPackage( rawPackage, aCrnFacade ) : null;
        }
        else if ( path.isReport() )
        {
            IReport rawReport = ( IReport )baseClass;
            retValue = rawReport != null ? new CrnReport( rawReport, aCrnFacade ) : null;
        }
        else if ( path.isFolder() )
        {
            IFolder rawFolder = ( IFolder )baseClass;
            retValue = rawFolder != null ? new CrnFolder( rawFolder, aCrnFacade ) : null;
        }
        else if ( path.isModel() )
        {
            IModel rawModel = ( IModel )baseClass;
            retValue = rawModel != null ? new CrnModel( rawModel, aCrnFacade ) : null;
        }
        else if ( path.isModelView() )
        {
            IModelView rawModelView = ( IModelView )baseClass;
            retValue = rawModelView != null ? new CrnModelView( rawModelView, aCrnFacade ) : null;
        }
        else if ( path.isQuery() )
        {
            IQuery rawQuery = ( IQuery )baseClass;
            retValue = rawQuery != null ? new CrnQuery( rawQuery, aCrnFacade ) : null;
        }
        else if ( path.isDataSource() )
        {
            IDataSource rawDataSource = ( IDataSource )baseClass;
            retValue = rawDataSource != null ? new CrnDataSource( rawDataSource, aCrnFacade ) : null;
        }
        else if ( path.isSchedule() )
        {
            ISchedule rawSchedule = ( ISchedule )baseClass;
            retValue = rawSchedule != null ? new CrnSchedule( rawSchedule, aCrnFacade ) : null;
        }
        return retValue;
    }
}
