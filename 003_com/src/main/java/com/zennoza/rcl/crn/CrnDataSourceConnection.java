package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.Util;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IDataSourceConnection;
import com.zalvaza.cogfusion.content.IDataSourceSignon;
import com.zalvaza.cogfusion.content.IUiClass;
import com.zalvaza.cogfusion.service.IReportService;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides layer of abstraction over Cognos data sources connections.
 * A connection is a parent to a set of signons.
 */
public class CrnDataSourceConnection extends AbstractCrnUiObject
{
  /**
   * {@inheritDoc}
   */
  @Override
  public CrnObjectClassEnum getObjectClassEnum()
  {
    return CrnObjectClassEnum.dataSourceConnection;
  }

  /**
   * Adds a new Cognos Data Source Connection object.
   * @param aName the connection name.
   * @param aCrnFacade the Cognos Facade.
   * @param aConnectionString the connection string.
   */
  public CrnDataSourceConnection(String aName, CrnFacade aCrnFacade, String aConnectionString)
  {
    // Starts from a new, empty connection object; nothing is saved until the caller saves it.
    super(aCrnFacade.getCognosSession().getFactory().newDataSourceConnection(),
          aCrnFacade);
    setName(aName);
    setConnectionString(aConnectionString);
  }

  /**
   * Adds a new Cognos Data Source Connection object.
   * @param aName the connection name.
   * @param aCrnFacade the Cognos Facade.
   * @param aDataSourceConnectionString the connection string.
   */
  public CrnDataSourceConnection(String aName, CrnFacade aCrnFacade, IDataSourceConnectionString aDataSourceConnectionString)
  {
    super(aCrnFacade.getCognosSession().getFactory().newDataSourceConnection(),
          aCrnFacade);
    setName(aName);
    // The formatted string is stored, so the raw object holds only text, not the typed connection
    // string.
    setConnectionString(aDataSourceConnectionString.format());
  }

  /**
   * Updates the connection string property.
   * @param aConnectionString the connection string.
   */
  public void setConnectionString(String aConnectionString)
  {
    ((IDataSourceConnection)getRawCrnUiObject()).setConnectionString(aConnectionString);
  }

  /**
   * Updates the connection string property.
   * @param aDataSourceConnectionString the connection string.
   */
  public void setConnectionString(IDataSourceConnectionString aDataSourceConnectionString)
  {
    ((IDataSourceConnection)getRawCrnUiObject()).setConnectionString(aDataSourceConnectionString.format());
  }

  /**
   * Can't directly instantiate a data source connection. This means that the connection must be created as
   * a child of a data source using the addConnection method.
   * @param aCrnObject the CM connection object.
   * @param aCrnFacade the Cognos facade object.
   */
  CrnDataSourceConnection(IUiClass aCrnObject,
                          CrnFacade aCrnFacade)
  {
    // Package-private: outside code gets existing connections through CrnDataSource, never by
    // wrapping raw objects.
    super(aCrnObject, aCrnFacade);
  }

  /**
   * Create a new datasource signon
   * @param aSignonCredentials
   * @return A reference to the CrnDataSourceSignon
   */
  public CrnDataSourceSignon addSignon(CrnCredentials aSignonCredentials)
  {
    // The signon is named by the raw username, not by the namespace-qualified credentials string.
    String searchPath = signonSearchPath(aSignonCredentials);
    CrnDataSourceSignon aSignon = new CrnDataSourceSignon(searchPath,
                                                          getCrnFacade(),
                                                          aSignonCredentials);
    // Saved at once, so the signon exists in the store when this returns.
    aSignon.saveToContentStore();
    return aSignon;
  }

  private String signonSearchPath(CrnCredentials aSignonCredentials)
  {
    // Example: connection path C and user "u" give C + "/dataSourceSignon[@name='u']".
    return ContentStorePath.addToPath(getSearchPath().getValue(), "dataSourceSignon", aSignonCredentials.getUsername());

  }

  public List<CrnDataSourceSignon> getSignons()
  {
    List<CrnDataSourceSignon> signons = new ArrayList<CrnDataSourceSignon>();
    // Fetches only the properties a signon needs, not the full set.
    List<IBaseClass> rawSignons = getCrnFacade().query(getSearchPath()
                                                         +"/dataSourceSignon",
                   CrnDataSourceSignon.getSignonProperties(getCognosSession()).getProps());

    for (IBaseClass rawSignon : rawSignons)
    {
      CrnDataSourceSignon signon = new CrnDataSourceSignon(rawSignon.getSearchPath(),
                                                           (IUiClass) rawSignon,
                                                           getCrnFacade());
      signons.add(signon);
    }
    return signons;
  }

  public boolean verify(CrnDataSourceSignon aSignon)
  {
    try
    {
      // Username and password are sent empty, so the test relies on the signon element alone.
      StringBuffer credentialXML = new StringBuffer();
      credentialXML.append("<credential>");
      credentialXML.append(aSignon.getCredentialElement());
      credentialXML.append("<username/>");
      credentialXML.append("<password/>");
      credentialXML.append("</credential>");

      // System property rcl.rer.reset.tracking.header, default false, is passed on when the
      // duplicate report service port is obtained.
      boolean nullTrackingHeader = Boolean.parseBoolean(System.getProperty("rcl.rer.reset.tracking.header","false"));

      String connectionString = getConnectionString();

      // The test runs on a duplicate port, not the facade's own.
      IReportService newReportService = getCrnFacade().getDuplicateRawReportServicePort(nullTrackingHeader);

      // Success means only that no exception was thrown; any exception below yields false.
      newReportService.testDataSourceConnection(connectionString,
                                                credentialXML.toString());
      return true;
    }
    catch (Exception e)
    {
      // if anything bad happened, we cannot signon as this datasource
    }
    return false;
  }

  /**
   * Verifies the connection for the given credentials.
   * @param aCredentials The credentials associated with the data source signon object.
   * @return true if credentials successfully authenticate, otherwise false.
   */
  public boolean verify(CrnCredentials aCredentials)
  {
    // Builds a signon reference from the path only; nothing is loaded or saved before verifying.
    String signonSearchPath = signonSearchPath(aCredentials);
    CrnDataSourceSignon aSignon = new CrnDataSourceSignon(signonSearchPath, getCrnFacade());
    return verify(aSignon);
  }

  /**
   * Verifies the connection using its only signon.
   * Throws if the connection does not have exactly one signon.
   * @return
   */
  public boolean verify()
  {
    List<CrnDataSourceSignon> signons = getSignons();
    // Zero signons throw as well as several; only exactly one is tested.
    if (signons.size() != 1)
    {
      throw new RuntimeException("There is more than one signon for this connection [" + toString() + "].");
    }
    return verify(signons.get(0));
  }

  /**
   * Returns the attached connection string
   * @return
   */
  String getConnectionString()
  {
    // Never returns null; an unset connection string comes back as "".
    String connectionString = "";
    IDataSourceConnection dataSourceConnection = (IDataSourceConnection)getRawCrnUiObject();
    if (dataSourceConnection.getConnectionString() != null)
    {
      connectionString = dataSourceConnection.getConnectionString();
    }
    return connectionString;
  }

  /**
   * Returns the attached connection string as a formatted datasource connection string.
   * @return
   */
  IDataSourceConnectionString getDatasourceConnectionString()
  {
    // Returns null when the string is unset, empty or not recognised; SQL Server is tried first,
    // then Oracle, then DB2.
    IDataSourceConnectionString dataSourceConnectionString = null;
    String connectionString = "";
    IDataSourceConnection dataSourceConnection = (IDataSourceConnection)getRawCrnUiObject();
    if (dataSourceConnection.getConnectionString() != null)
    {
      connectionString = dataSourceConnection.getConnectionString();
      if (connectionString.length() > 0)
      {
        if (SqlServerConnectionString.isSqlServer(connectionString))
        {
          dataSourceConnectionString = new SqlServerConnectionString(connectionString);
        }
        else if (OracleConnectionString.isOracle(connectionString))
        {
          dataSourceConnectionString = new OracleConnectionString(connectionString);
        }
        else if (Db2ConnectionString.isDb2(connectionString))
        {
          dataSourceConnectionString = new Db2ConnectionString(connectionString);
        }
      }
    }
    return dataSourceConnectionString;
  }

  /**
   * Copies a signon under another connection with a new name, using this connection's facade and
   * session.
   */
  public CrnDataSourceSignon copySignon(CrnDataSourceConnection aConnectionDestination, CrnDataSourceSignon aSourceSignon, String aName)
  {

    String signonSearchPath = aConnectionDestination.getSearchPath().getValue() + "/dataSourceSignon[@name='" + aName + "']";

    // create a deep copy of the original signon
    IDataSourceSignon rawSignon = (IDataSourceSignon) Util.deepCopyBySerialization(aSourceSignon.getRawCrnBaseObject());
    // Description and screen tip are dropped so the copy does not carry the source's texts.
    rawSignon.removeProperty(getCognosSession().getFactory().propEnum().DefaultDescription());
    rawSignon.removeProperty(getCognosSession().getFactory().propEnum().DefaultScreenTip());
    // The raw object's path and the wrapper's path must match the destination before saving.
    rawSignon.setSearchPath(signonSearchPath);
    CrnDataSourceSignon secondConnectionSignon = new CrnDataSourceSignon(signonSearchPath,
                                                                         rawSignon,
                                                                         getCrnFacade());
    secondConnectionSignon.saveToContentStore();
    return secondConnectionSignon;
  }

  @Override
  public CrnProperties getAllProperties()
  {
    // Adds the connection string to the base property set.
    return getAllProperties(getCognosSession())
                               .add(
                                    getCognosSession().getFactory().propEnum().ConnectionString());
  }

  public String getCredentialElement()
  {
    // Wraps the search path as the element that verify puts into its credential XML.
    return "<dataSourceConnection>"+getSearchPath()+"</dataSourceConnection>";
  }

  @Override
  public String toString()
  {
    ContentStorePath path = getSearchPath();
    return path != null ? path.toString() : "(null path, name is ["+getName()+"])";
  }

  /**
   * Returns the data source qualifier for this connection.
   * @return
   */
  public CrnDataSourceQualifier getQualifier()
  {
    // The qualifier is built from this connection's search path, not a signon's.
    return new CrnDataSourceQualifier(getSearchPath().getValue());
  }
}
