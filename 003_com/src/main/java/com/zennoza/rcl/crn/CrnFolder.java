/*
 * Wraps a content-store folder and offers creation, deletion and listing of its contents through
 * the CrnFacade. mkDirs first checks for the folder by query, then tries one direct save, and if
 * that save fails it saves each folder or package along the path in turn. mkDir does a single save
 * that fails if the object already exists. The isCreated flag is the shared state: it starts true
 * only for folders wrapped from an existing IFolder, is set by a successful creation or by finding
 * the folder present, and is cleared by rmDir. The listContents overloads fill in default classes,
 * permissions, properties and depth, and all end in one XPath query.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.crn.exceptions.CognosWrappedException;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IRetentionRule;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IFolder;
import com.zalvaza.cogfusion.content.IUiClass;
import com.zalvaza.cogfusion.enumeration.IUiComponentEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IUiComponentEnumFactory;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CrnFolder extends AbstractCrnUiObject
{
	private static final Log log = LogFactory.getLog( CrnFolder.class );

	/**
	 * Properties fetched by the two-argument loadFromCrn: names and search paths plus Base.
	 */
	public static final CrnProperties getDefaultInitialProperties(ICognosSession aCognosSession)
	{
		return CrnProperties.getDefaultNameAndSearchPaths(aCognosSession)
				.add(aCognosSession.getFactory().propEnum().Base());
	}
	
	/**
	 * By default, which classes of objects should listContents return?
	 */
	final static CrnObjectClasses defaultGetAllContentClasses = new CrnObjectClasses( new CrnObjectClassEnum[]{
			CrnObjectClassEnum._package, CrnObjectClassEnum.folder, CrnObjectClassEnum.query,
			CrnObjectClassEnum.report, CrnObjectClassEnum.reportView} );
    /**
     * Comma-delimited permission list used when a listContents overload is given no permissions.
     * CrnPermission.getXpathFilterClause turns it into the XPath filter.
     */
    public final static String defaultListContentsPermissions = "read,traverse,execute";
    /**
     * True once the folder is known to exist in the store. While it is set, mkDirs returns 0 at
     * once unless forced.
     */
    private boolean isCreated;

    /**
     * Adds contact, contact e-mail, package base and server group to the common UI properties.
     */
    public static CrnProperties getAllProperties( ICognosSession aCognosSession )
    {
        IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
        return AbstractCrnUiObject.getAllUiProperties( aCognosSession )
            .add( propEnum.Contact(), propEnum.ContactEMail(), propEnum.PackageBase(), propEnum.ServerGroup() );
    }

    public static CrnFolder loadFromCrn( String aContentStorePath, CrnFacade aCrnFacade )
    {
    	return loadFromCrn(aContentStorePath, aCrnFacade, CrnFolder.getDefaultInitialProperties(aCrnFacade.getCognosSession()));
    }
    
    /**
     * Loads an object from the Cognos content store.
     */
    public static CrnFolder loadFromCrn( String aContentStorePath, CrnFacade aCrnFacade, CrnProperties aProps )
    {
    	// The factory builds a CrnPackage for package paths and a CrnFolder for folder paths; this
    	// cast accepts both. A path of another kind raises ClassCastException, and an object that
    	// is not found yields null.
    	return (CrnFolder) CrnFactory.instance().loadFromCrn(aContentStorePath, aCrnFacade, aProps);
    }
    
    protected CrnFolder( ContentStorePath aContentStorePath, IUiClass aUiClass, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath )
    {
        super( aContentStorePath, aUiClass, aCrnFacade, aParseDefaultNameFromPath );
    }
   
    CrnFolder( IUiClass aUiClass, CrnFacade aCrnFacade )
    {
        super( aUiClass, aCrnFacade );
    }
    
    protected CrnFolder(String aSearchPath, IUiClass aUiClass, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath)
    {
    	super(aSearchPath, aUiClass, aCrnFacade, aParseDefaultNameFromPath);
    }

    public CrnFolder( IFolder aCrnFolder, CrnFacade aCrnFacade )
    {
    	super(aCrnFolder, aCrnFacade);
    	// A wrapped raw IFolder was read from the store, so it counts as already created.
    	isCreated = true;
    }
    
    public CrnFolder( String aPath, CrnFacade aCrnFacade )
    {
        this( aPath, aCrnFacade, true );
    }
    
    public CrnFolder( String aPath, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath )
    {
        // Starts from a new, unsaved raw folder; nothing is written until mkDir or mkDirs runs.
        super( aPath, aCrnFacade.getCognosSession().getFactory().newFolder(), aCrnFacade, aParseDefaultNameFromPath );
    }

    public CrnFolder( ContentStorePath aSearchPath, CrnFacade aCrnFacade )
    {
        this( aSearchPath, aCrnFacade, true );
    }
    
    public CrnFolder( ContentStorePath aSearchPath, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath )
    {
        super( aSearchPath, aCrnFacade.getCognosSession().getFactory().newFolder(), aCrnFacade, aParseDefaultNameFromPath );
    }

    public CrnObjectClassEnum getObjectClassEnum()
    {
        return CrnObjectClassEnum.folder;
    }

    public CrnProperties getAllProperties()
    {
        return getAllUiProperties( getCognosSession() );
    }
    
    public IFolder getRawCrnObject()
    {
        return (IFolder)getRawCrnUiObject();
    }

    public CrnObjectClasses getDefaultGetAllContentClasses()
	{
		return defaultGetAllContentClasses;
	}

	public int mkDirs()
    {
    	return mkDirs( false );
    }
    
    /**
     * Creates this folder together with any missing parent folders. First tries to create the folder directly; if
     * that fails, creates each folder or package along the path in turn.
     * 
     * Will not create folder if the isCreated variable is true unless forced.
     * 
     * @param aForceEvenIfAlreadyCreated if true, will re-attempt creation even if isCreated is already true
     * @return the number of folders created
     */
	public int mkDirs( boolean aForceEvenIfAlreadyCreated )
	{
		// Skips all store access when the folder is already created. With force, the query below
		// still runs and an existing folder is updated.
		if (isCreated && !aForceEvenIfAlreadyCreated)
		{
			return 0;
		}
		
		int foldersCreated = 0;
		
		ContentStorePath searchPath = super.getSearchPath();

		try
		{
			// Asks only for the search path, which is enough to tell whether the folder already
			// exists.
			List results = getCrnFacade().query( searchPath.getValue(), CrnProperties.getSearchPathOnly( getCognosSession() ).getProps() );
			// Exactly one match means the folder exists, so nothing is created and the count is 0.
			// With force, this object's values are saved over the existing folder using the Update
			// action.
			if ( results.size() == 1 )
			{
				if ( aForceEvenIfAlreadyCreated )
				{	
					super.saveToContentStore( getCognosSession().getFactory().updateActionEnum().Update() );
					log.debug( "the folder [" + searchPath + "] already exists... (information updated)" );
				}
				else
				{
					log.debug( "the folder [" + searchPath + "] already exists... (force was not enforced)" );
				}
				isCreated = true;					
				return 0;
			}
		}
		catch ( RemoteRuntimeException e )
		{
			log.error( "exception occurred [" + e.getMessage() + "]", e );
			// A query failure is not taken to mean the folder is absent; it aborts the call as an
			// unchecked exception.
			throw new RuntimeException( e );
		}

		// Direct attempt that saves the whole path at once. mkDir returns false instead of
		// throwing when the store reports the object already exists or when the error cannot be
		// wrapped.
		if ( mkDir() )
		{
			log.debug( "*** Greedy algorithm succeeded, created folder [" + searchPath + "]" );
			foldersCreated++;
		}
		else
		{
            // fall back to definite algorithm to create each individual folder
			log.debug( "falling back to create each component folder algorithm" );
			// Fallback that walks each component path of the target and saves each folder or
			// package in turn, skipping steps of any other kind.
			ContentStorePath[] componentPaths = searchPath.getAllComponentPaths();

            ContentStorePath eachPath = null;
            for ( int i = 0; i < componentPaths.length; i++ )
            {
				eachPath = componentPaths[i];

				if ( eachPath.isFolder() || eachPath.isPackage() )
				{
					// Each step gets a fresh wrapper carrying this folder's policy set. Steps that
					// already exist make mkDir return false and are not counted, so if only two
					// steps were missing the method returns 2.
					CrnFolder folder = createCrnFolder( eachPath, getCrnFacade() );
					folder.setPolicySet( getPolicySet() );
					if ( folder.mkDir() )
					{
						log.debug( "created [" + eachPath.getValue() + "]" );
						foldersCreated++;
					}
					else
					{
						log.debug( "did NOT create [" + eachPath.getValue() + "]" );
					}
				}
            }
		}
		// The folder is marked created even when the fallback saved nothing, so a later mkDirs
		// without force returns 0 at once.
		isCreated = true;
        // just return the number of folders we were able to create
		return foldersCreated;
	}
	
	/**
	 * Builds an unsaved wrapper for one path step. A package path gets a CrnPackage with its
	 * retention and user-interface settings filled in; any other path gets a plain CrnFolder.
	 */
	static CrnFolder createCrnFolder(ContentStorePath aFolderPath, CrnFacade aCrnFacade)
	{
		if ( aFolderPath.isPackage() )
		{
			CrnPackage crnPackage = new CrnPackage( aFolderPath.getValue(), aCrnFacade);
			// Only when the Retentions property is populated is it replaced, with one rule: keep
			// at most 1 object of class model, judged by creation time.
			if ( crnPackage.getRawCrnPackage().isPropertyPopulated( aCrnFacade.getCognosSession().getFactory().propEnum().Retentions() ) )
			{
				List<IRetentionRule> retentions = new ArrayList<IRetentionRule>();
				IRetentionRule retentionRule = aCrnFacade.getCognosSession().getFactory().newRetentionRule();
				retentionRule.setMaxObjects( new BigInteger("1").longValue() );
				retentionRule.setObjectClass( aCrnFacade.getCognosSession().getFactory().classEnum().fromValue( "model" ) );
				retentionRule.setProp( aCrnFacade.getCognosSession().getFactory().propEnum().CreationTime() );
				retentions.add( retentionRule );
				crnPackage.getRawCrnPackage().setRetentions( retentions );
			}
			// When the UserInterfaces property is populated, it is replaced with the four listed
			// studios.
			if ( crnPackage.getRawCrnPackage().isPropertyPopulated( aCrnFacade.getCognosSession().getFactory().propEnum().UserInterfaces() ) )
			{
				List<IUiComponentEnum> userInterfaces = new ArrayList<IUiComponentEnum>();
				IUiComponentEnumFactory uiComponentEnum = aCrnFacade.getCognosSession().getFactory().uiComponentEnum();
				userInterfaces.add( uiComponentEnum.EventStudio() );
				userInterfaces.add( uiComponentEnum.AnalysisStudio() );
				userInterfaces.add( uiComponentEnum.QueryStudio() );
				userInterfaces.add( uiComponentEnum.ReportStudio() );
				crnPackage.getRawCrnPackage().setUserInterfaces( userInterfaces );
			}
			return crnPackage;
		}
		else
		{
			return new CrnFolder( aFolderPath.getValue(), aCrnFacade );
		}
	}

	public boolean mkDir()
	{
        try
        {
            // The Fail update action makes the save fail if the object already exists, which is
            // how this method detects an existing folder.
            super.saveToContentStore( getCognosSession().getFactory().updateActionEnum().Fail(), false );
    		isCreated = true;
            return true;
        }
        catch ( Exception e )
        {
        	CognosWrappedException toolkitException = CognosWrappedException.createWrappedException( e );
        	// Errors other than the already-exists code are logged and rethrown in wrapped form.
        	// An already-exists error, or an exception for which createWrappedException returns
        	// null, ends in false.
        	if ( toolkitException != null )
        	{
        		List crnErrorCodes = toolkitException.getCrnErrorCodes();
        		if ( !crnErrorCodes.contains( "CM-REQ-4024" ) )  // CM-REQ-4024: folder already exists
        		{
        			log.info( "failed to create folder at [" + getSearchPath() + "], ex is [" + e.getMessage() + "]" );
    				throw toolkitException;
        		}
        	}
            return false;
        }

	}
	
	public CrnFolder mkDir( String aSubFolderSimpleName )
	{
		return mkDir( aSubFolderSimpleName, "", "" );
	}

	public CrnFolder mkDir( String aSubFolderSimpleName, CrnPolicySet aPolicySet )
	{
		return mkDir( aSubFolderSimpleName, "", "", aPolicySet );
	}

	public CrnFolder mkDir(	String aSubFolderSimpleName, String aSubFolderDescr, String aSubFolderScreenTip )
	{
		return mkDir(aSubFolderSimpleName, aSubFolderDescr, aSubFolderScreenTip, null );
	}

	public CrnFolder mkDir(	String aSubFolderSimpleName, String aSubFolderDescr, String aSubFolderScreenTip, CrnPolicySet aPolicySet )
	{
		// The child path is this path plus a folder step. For example,
		// /content/folder[@name='Sales'] with Q1 gives
		// /content/folder[@name='Sales']/folder[@name='Q1']. The name is inserted as given.
		CrnFolder newFolder = new CrnFolder( 
				this.getSearchPath() + "/folder[@name='" + aSubFolderSimpleName + "']", 
				this.getCrnFacade() );
		newFolder.setDescription( aSubFolderDescr );
		newFolder.setScreenTip( aSubFolderScreenTip );

		newFolder.setPolicySet( aPolicySet );
		// mkDirs also creates any missing ancestors. The folder is returned whether or not
		// anything was saved, so callers can check isCreated.
		newFolder.mkDirs();

		return newFolder;
	}

	/**
	 * Not recursive.
	 */
	public DeleteResult rmDir()
	{
	    return rmDir( false );
	}
	
    public DeleteResult rmDir( boolean aRecursive )
    {
        // The flag is cleared before deleting, so a later mkDirs will query the store again
        // whatever the delete's outcome.
        this.isCreated = false;
        return deleteFromContentStore( aRecursive );
    }

    public List getSubFolders()
    {
        return listContents( new CrnObjectClasses( CrnObjectClassEnum.folder ) );
    }
    /**
     * Returns all contents of a specified class
     * 
     * @param aForOnlyThisClass
     */
    public List listContents( CrnObjectClassEnum aForOnlyThisClass )
    {
        return listContents( new CrnObjectClasses( aForOnlyThisClass ), false );
    }

    /**
     * Returns all contents of a specified class or classes
     * 
     * @param aForClasses
     */
    public List listContents( CrnObjectClasses aForClasses )
    {
        return listContents( aForClasses, false );
    }

    /**
     * Returns all contents of default classes and permissions
     */
    public List listContents()
    {
        return listContents( getDefaultGetAllContentClasses(), false );
    }
    
    public List listContents( boolean aIsRecursive )
    {
        return listContents( getDefaultGetAllContentClasses(), aIsRecursive );
    }

    /**
     * Returns all contents of the specified classes with default permissions
     * 
     * @param aForClasses
     * @param aIsRecursive
     */
    public List listContents( CrnObjectClasses aForClasses, boolean aIsRecursive )
    {
        return listContents( aForClasses, defaultListContentsPermissions, aIsRecursive );
    }

    /**
     * Returns all contents of the specified classes and permissions
     * 
     * @param aForClasses
     * @param aPermissions
     */
    public List listContents( CrnObjectClasses aForClasses, String aPermissions )
    {
        return listContents( aForClasses, aPermissions, false );
    }
    
    
    /**
     * Returns all contents of the specified classes and permissions
     * 
     * @param aForClasses
     * @param aPermissions
     * @param aIsRecursive
     */
    public List listContents( CrnObjectClasses aForClasses, String aPermissions, boolean aIsRecursive )
    {
    	// Default listing properties are names, search paths and Permissions.
    	return listContents( aForClasses, aPermissions, 
    			CrnProperties.getDefaultNameAndSearchPaths( getCognosSession() ).add( getCognosSession().getFactory().propEnum().Permissions() ), aIsRecursive );
    }

    /**
     * Returns all contents of default classes and permissions
     * 
     * @param aProperties
     */
    public List listContents( CrnProperties aProperties )
    {
        return listContents( getDefaultGetAllContentClasses(), aProperties, false );
    }

    /**
     * Returns all contents of default classes and permissions
     * 
     * @param aProperties
     * @param aIsRecursive
     */
    public List listContents( CrnProperties aProperties, boolean aIsRecursive )
    {
        return listContents( getDefaultGetAllContentClasses(), aProperties, aIsRecursive );
    }

    /**
     * Returns all contents of the specified classes and default permissions
     * 
     * @param aForClasses
     * @param aProperties
     * @param aIsRecursive
     */
    public List listContents( CrnObjectClasses aForClasses, CrnProperties aProperties, boolean aIsRecursive )
    {
        return listContents( aForClasses, defaultListContentsPermissions, aProperties, aIsRecursive );
    }

    /**
     * Returns all contents of the specified classes and permissions
     * 
     * @param aForClasses
     * @param aPermissions
     * @param aProperties
     */
    public List listContents( CrnObjectClasses aForClasses, String aPermissions, CrnProperties aProperties )
    {
        return listContents(aForClasses, aPermissions, aProperties, false);
    }

    
    /**
     * Returns all the contents of this folder of the given classes, with the given permissions
     * 
     * @param aForClasses are the object classes to return
     * @param aPermissions is a String of comma delimited values, or a single value
     * @param aProperties are the properties to return.
     * @param aIsRecursive if true, means to recurse into the child folders
     * @return list of objects
     */
    public List listContents( CrnObjectClasses aForClasses, String aPermissions, CrnProperties aProperties, boolean aIsRecursive)
    {
        List items;
        try
        {
            String prefix = aIsRecursive ? "//*" : "/*";
            String queryString = getSearchPath().getValue() + prefix + "[(" + CrnPermission.getXpathFilterClause( aPermissions ) + ") and ("
				+ aForClasses.getXpathFilterClause( getCognosSession() ) + ") ]";
			log.debug( "querying for [" + queryString + "]" );
			
            List<IBaseClass> results = getCrnFacade().query( queryString, aProperties.getProps() );

            // in recursive mode, leave this folder itself out of the results
            final ContentStorePath thisFolderXpath = getSearchPath().replaceCamIdWithTilde();            
            // Only recursive queries get a filter. It drops any result whose path equals this
            // folder's path, after both sides go through replaceCamIdWithTilde so that they are
            // compared in the same form.
            Predicate filter = (!aIsRecursive) ? null : new Predicate()
            {
				@Override
				public boolean evaluate(Object anObject) 
				{
					IBaseClass bc = (IBaseClass)anObject;
					ContentStorePath path = new ContentStorePath(bc.getSearchPath()).replaceCamIdWithTilde();
					return !thisFolderXpath.equals(path);
				}
            };
            // The facade turns the raw results into wrapper objects and applies the filter when
            // one is given. Any failure in building the query, querying or converting surfaces as
            // a RuntimeException.
            items = getCrnFacade().getRclObjectsFromBaseClasses( results, filter );
        }
        catch ( Exception e )
        {
            log.error( "Error querying for content.", e );
            throw new RuntimeException( e );
        }

        return items;
    }
    
    /**
     * Lists the traversable contents (sub-folders and packages) and the runnable contents
     */
    public List listTraversableRunnableContent()
    {
        List items;
        try
        {
            // Two XPath selections joined by '|'. Packages and folders need read and traverse;
            // reports, report views and queries need read and execute. No property list is passed.
            String queryString = getSearchPath().getValue() + "/*[( (permission(\"read\") and permission(\"traverse\")) "
                    + "and ( @objectClass = 'package' or @objectClass = 'folder' ) )] | "
                    + getSearchPath().getValue() + "/*[((permission(\"read\") and permission(\"execute\")) "
                    + "and (@objectClass = 'report' or @objectClass = 'reportView' or @objectClass = 'query') )]";
            List<IBaseClass> results = getCrnFacade().query( queryString );
            items = getCrnFacade().getRclObjectsFromBaseClasses( results );
        }
        catch ( Exception e )
        {
            log.error( "Error querying for content.", e );
            throw new RuntimeException( e );
        }
        return items;
    }

    /**
     * Lists only the runnable contents
     */
    public List listRunnableContent()
    {
        List items;
        try
        {
            // Only the runnable half of the previous query, so packages and folders are left out.
            String queryString = getSearchPath().getValue() 
                    + "/*[((permission(\"read\") and permission(\"execute\")) "
                    + "and (@objectClass = 'report' or @objectClass = 'reportView' or @objectClass = 'query') )]";
            List<IBaseClass> results = getCrnFacade().query( queryString );
            items = getCrnFacade().getRclObjectsFromBaseClasses( results );
        }
        catch ( Exception e )
        {
            log.error( "Error querying for content.", e );
            throw new RuntimeException( e );
        }
        return items;
    }

	/**
	 * @return the isCreated
	 */
	public boolean isCreated()
	{
		return isCreated;
	}

    /**
     * Returns the search paths of the direct children of this folder (no sub-class info)
     */
    public List getContentSearchPaths()
    {
        try
        {
            List contentSearchPaths = new ArrayList();
            // Every direct child, with no class or permission filter. Only each result's search
            // path is kept, wrapped as a ContentStorePath.
            String queryString = getSearchPath().getValue() + "/*";
            List<IBaseClass> results = getCrnFacade().query( queryString );
            for (int i = 0; i < results.size(); i++)
            {
            	contentSearchPaths.add( new ContentStorePath( results.get(i).getSearchPath() ) );
            }
            return contentSearchPaths;
        }
        catch ( Exception e )
        {
            log.error( "Error querying for folder content.", e );
            throw new RuntimeException( e );
        }
    }
}
