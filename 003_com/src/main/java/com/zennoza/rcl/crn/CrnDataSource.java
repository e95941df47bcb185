package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IDataSourceConnection;
import com.zalvaza.cogfusion.content.IUiClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides layer of abstraction over Cognos data sources.
 */
public class CrnDataSource extends AbstractCrnUiObject
{
  /**
   * Create a reference to an existing UI object with the given name
   * @param aName
   * @param aCrnFacade
   */
  public CrnDataSource(String aName,
                       CrnFacade aCrnFacade)
  {
    // Starts from a new, empty data source object; nothing is saved here.
    super(aCrnFacade.getCognosSession().getFactory().newDataSource(),
          aCrnFacade);
    // Uses the same prefix as getDataSources, so a data source made from a name addresses one that
    // query returns.
    setSearchPath("CAMID(\":\")/dataSource[@name='"+aName+"']");
    setName(aName);
  }

  /**
   * For use when wrapping already existing foundation objects
   * @param aCrnObject
   * @param aCrnFacade
   */
  public CrnDataSource(IUiClass aCrnObject,
                       CrnFacade aCrnFacade)
  {
    super(aCrnObject,
          aCrnFacade);
  }

  public CrnDataSource(String aSearchPath,
                       IUiClass aCrnObject,
                       CrnFacade aCrnFacade,
                       boolean aParseDefaultNameFromPath)
  {
    super(aSearchPath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
  }

  @Override
  public CrnObjectClassEnum getObjectClassEnum()
  {
    return CrnObjectClassEnum.dataSource;
  }

  @Override
  public CrnProperties getAllProperties()
  {
    // Adds the connection string to the usual UI properties.
    return getAllUiProperties(getCognosSession()).add(
      getCognosSession().getFactory().propEnum().ConnectionString());
  }

  /**
   * Adds a data source connection to this data source definition. For the given
   * credentials, a data source signon entry will be added.
   *
   * @param aName The name of the connection.
   * @param aCredentials  The credentials.
   * @param aConnectionString The connection string.
   * @return
   */
  public CrnDataSourceConnection addConnection(String aName, CrnCredentials aCredentials, String aConnectionString)
  {
    // The connection needs its search path before saving, and addSignon builds the signon path
    // from that search path. Keep this order.
    CrnDataSourceConnection connection = new CrnDataSourceConnection(aName, getCrnFacade(), aConnectionString);

    ContentStorePath sp = deriveConnectionSearchPath(aName);
    connection.setSearchPath(sp);
    connection.saveToContentStore();

    connection.addSignon(aCredentials);

    return connection;
  }

  /**
   * Adds a data source connection to this data source definition. For the given
   * credentials, a data source signon entry will be added.
   *
   * @param aName The name of the connection.
   * @param aCredentials  The credentials.
   * @param aDataSourceConnectionString  The connection string.
   * @return
   */
  public CrnDataSourceConnection addConnection(String aName, CrnCredentials aCredentials, IDataSourceConnectionString aDataSourceConnectionString)
  {
    // Same steps as the string overload; only the way the connection string is supplied differs.
    CrnDataSourceConnection connection = new CrnDataSourceConnection(aName, getCrnFacade(), aDataSourceConnectionString);

    ContentStorePath sp = deriveConnectionSearchPath(aName);
    connection.setSearchPath(sp);
    connection.saveToContentStore();

    connection.addSignon(aCredentials);

    return connection;
  }

  /**
   * Gets a list of all data source connections for this data source.
   * @return
   */
  public List<CrnDataSourceConnection> getConnections()
  {
    List<CrnDataSourceConnection> connections = new ArrayList<CrnDataSourceConnection>();
    // Returns direct connection children only, each wrapped with this data source's facade.
    List<IBaseClass> crnConnections = getCrnFacade().query(getSearchPath().getValue()
                                    + "/dataSourceConnection",
                                                                       getAllProperties().getProps());
    for (IBaseClass connection : crnConnections)
    {
      connections.add(new CrnDataSourceConnection((IUiClass) connection,
                                                  getCrnFacade()));
    }
    return connections;
  }

  /**
   * Gets the named data source connection.
   * @param aName The connection name.
   * @return
   */
  public CrnDataSourceConnection getConnection(String aName)
  {
    ContentStorePath sp = deriveConnectionSearchPath(aName);
    // Returns null when no connection by that name exists.
    IDataSourceConnection cognosDataSourceConnection = (IDataSourceConnection) getCrnFacade().queryForSingleObject(sp, getAllProperties());
    return cognosDataSourceConnection != null ? new CrnDataSourceConnection(cognosDataSourceConnection, getCrnFacade()) : null;
  }

  private ContentStorePath deriveConnectionSearchPath(String aName)
  {
    return new ContentStorePath(getSearchPath().getValue() + "/dataSourceConnection[@name='" + aName + "']");
  }

  /**
   * Retrieves a list of all data sources.
   * Run as ADMIN user to see all data sources.
   * @param aFacade   facade to query from
   */
  public static List<CrnDataSource> getDataSources(CrnFacade aFacade)
  {
    List<CrnDataSource> dataSources = new ArrayList<CrnDataSource>();
    // Lists only what the facade's user can see, so fewer results come back for non-admin users.
    List<IBaseClass> crnDataSources = aFacade.query("CAMID(\":\")/dataSource",
                                                    CrnDataSource.getAllUiProperties(aFacade.getCognosSession())
                                                                 .getProps());
    for (IBaseClass crnDataSource : crnDataSources)
    {
      CrnDataSource ds = new CrnDataSource((IUiClass) crnDataSource, aFacade);
      dataSources.add(ds);
    }
    return dataSources;
  }

  /**
   * Uses the facade this data source was loaded with.
   */
  public List<CrnDataSourceQualifier> getAvailableQualifiers()
  {
    return getAvailableQualifiers(getCrnFacade());
  }

  /**
   * Gets the qualifiers of all signons of this data source that the given facade may use.
   * @param aCrnFacade facade to query from
   * @return
   */
  public List<CrnDataSourceQualifier> getAvailableQualifiers(CrnFacade aCrnFacade)
  {
    // Only signons whose connection passes the read, traverse and execute filter, and which pass
    // the read and execute filter themselves.
    String signonSearchPath = getSearchPath().getValue()
                                  + "/dataSourceConnection["+CrnPermission.getXpathFilterClause("read,traverse,execute")+"]"
                                  + "/dataSourceSignon["+CrnPermission.getXpathFilterClause("read,execute")+"]";
    // Only search paths are fetched, since a qualifier is built from the path alone.
    List<IBaseClass> results = aCrnFacade.query(signonSearchPath, CrnProperties.getSearchPathOnly(aCrnFacade.getCognosSession()).getProps());
    List<CrnDataSourceQualifier> qualifiers = new ArrayList<CrnDataSourceQualifier>();
    for (int i=0; i<results.size(); i++)
    {
      qualifiers.add(new CrnDataSourceQualifier(results.get(i).getSearchPath()));
    }
    return qualifiers;
  }

  @Override
  public String toString()
  {
    ContentStorePath path = getSearchPath();
    // Safe for objects that have a name but no path yet.
    return path != null ? path.toString() : "(null path, name is ["+getName()+"])";
  }
}
