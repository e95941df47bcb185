/*
 * Holds a framework model package and a set of prebuilt XML request strings, each aimed at the
 * model project file held in projectLog, and removes the published package from the content store
 * through the facade. The open, close and save scripts are single generic mdprovider elements that
 * differ only in their action. The security, log and publish scripts wrap numbered transactions of
 * typed actions and params. Every script is built from projectLog's value when the object is
 * constructed, so reassigning projectLog later would not change them. Call setSearchPath before
 * unpublish, because unpublish deletes the object at that stored path.
 */
package com.zennoza.rcl.crn;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;

public class CrnFrameworkModel {

  private       Document    document;
  /**
   * Gateway that unpublish uses to issue the content-store delete.
   */
  private       CrnFacade   facade;
  /**
   * Content store search path of the published package. It stays null until setSearchPath is
   * called, and unpublish throws while it is null.
   */
  private       String      searchPath;
  /**
   * Model project file path that every script below puts in its model attribute. The script fields
   * read it by simple name in their initializers, which Java allows only because it is declared
   * above them.
   */
  private       String      projectLog = "C:\\DevTools\\cognos\\c83\\fm\\webcontent\\samples\\content\\AdfPerformance\\AdfPerformance.cpf";
  private static final Log  log        = LogFactory.getLog(CrnFrameworkModel.class);

  /**
   * Generic request to open the model named by projectLog. closeScript and saveScript below have
   * the same shape and differ only in the action attribute.
   */
  public final String openScript     = "<mdprovider type=\"generic\" action=\"openModel\" model=\""+projectLog+"\" ></mdprovider>";
  public final String closeScript    = "<mdprovider type=\"generic\" action=\"closeModel\" model=\""+projectLog+"\" ></mdprovider>";
  public final String saveScript     = "<mdprovider type=\"generic\" action=\"saveModel\" model=\""+projectLog+"\" ></mdprovider>";
  /**
   * Action request in two transactions. The first sets the active locale to en. The second runs
   * SetSecurityViewAccess on the AdfPackage security view and then on the AdfPackage package, each
   * with an empty securityObjects node, and ends with SetSecurityViewDefinition, which takes the
   * package handle and the security view handle.
   */
  public final String securityScript = "<mdprovider type=\"action\" action=\"execute\" model=\""+projectLog+ "\"><transaction seq=\"1\" timestamp=\"20090219151317343\" uniqueId=\"00C89FB00B7AA952\">\n" +
"    <action seq=\"1\" type=\"SetActiveLocale\">\n" +
"      <inputparams>\n" +
"        <param seq=\"1\" type=\"i18nstring\">\n" +
"          <value>en</value>\n" +
"        </param>\n" +
"      </inputparams>\n" +
"      <domchanges/>\n" +
"      <result success=\"t\">\n" +
"        <outputparams/>\n" +
"      </result>\n" +
"    </action>\n" +
"  </transaction>\n" +
"<transaction seq=\"2\" timestamp=\"20090219151317343\" uniqueId=\"00C89FB00B7AA952\">\n" +
"<action seq=\"1\" type=\"SetSecurityViewAccess\">\n" +
"      <inputparams>\n" +
"        <param seq=\"1\" type=\"handle\">\n" +
"          <mappingpath>securityView</mappingpath>\n" +
"          <value>[].[securityViews].[AdfPackage]</value>\n" +
"        </param>\n" +
"        <param seq=\"2\" type=\"integer\">\n" +
"          <value>1</value>\n" +
"        </param>\n" +
"        <param seq=\"3\" type=\"cclnode\">\n" +
"          <value><![CDATA[<securityObjects/>]]></value>\n" +
"        </param>\n" +
"      </inputparams>\n" +
"    </action>\n" +
"    <action seq=\"2\" type=\"SetSecurityViewAccess\">\n" +
"      <inputparams>\n" +
"        <param seq=\"1\" type=\"handle\">\n" +
"          <mappingpath>package</mappingpath>\n" +
"          <value>[].[packages].[AdfPackage]</value>\n" +
"        </param>\n" +
"        <param seq=\"2\" type=\"integer\">\n" +
"          <value>1</value>\n" +
"        </param>\n" +
"        <param seq=\"3\" type=\"cclnode\">\n" +
"          <value><![CDATA[<securityObjects/>]]></value>\n" +
"        </param>\n" +
"      </inputparams>\n" +
"    </action> " +
"    <action seq=\"3\" type=\"SetSecurityViewDefinition\">\n"+
"      <inputparams>\n"                                     +
"        <param seq=\"1\" type=\"handle\">\n"               +
"          <mappingpath>package</mappingpath>\n"            +
"          <value>[].[packages].[AdfPackage]</value>\n"     +
"        </param>\n"                                        +
"        <param seq=\"2\" type=\"handle\">\n"               +
"          <mappingpath>securityView</mappingpath>\n"       +
"          <value>[].[securityViews].[AdfPackage]</value>\n"+
"        </param>\n"                                        +
"        <param seq=\"3\" type=\"integer\">\n"              +
"          <value>2</value>\n"                              +
"        </param>\n"                                        +
"      </inputparams>\n"                                    +
"      <domchanges/>\n"                                     +
"      <result success=\"t\">\n"                            +
"        <outputparams/>\n"                                 +
"      </result>\n"                                         +
"    </action>"+
"    </transaction></mdprovider>";
  /**
   * Replays a saved transaction sequence, with every transaction marked saved="true". It sets the
   * locale, runs the two SetSecurityViewAccess actions each in its own transaction, publishes the
   * AdfPackage package under /content, and closes with an empty, self-closing transaction carrying
   * event="Save".
   */
  private final String logScript     = "<mdprovider type=\"action\" action=\"execute\" model=\""+projectLog+
"\"><transaction saved=\"true\" seq=\"1\" timestamp=\"20090219151317343\" uniqueId=\"00C89FB00B7AA952\">\n" +
"    <action seq=\"1\" type=\"SetActiveLocale\">\n" +
"      <inputparams>\n" +
"        <param seq=\"1\" type=\"i18nstring\">\n" +
"          <value>en</value>\n" +
"        </param>\n" +
"      </inputparams>\n" +
"      <domchanges/>\n" +
"      <result success=\"t\">\n" +
"        <outputparams/>\n" +
"      </result>\n" +
"    </action>\n" +
"  </transaction>\n" +
"  <transaction saved=\"true\" seq=\"2\" timestamp=\"20090219151407234\" uniqueId=\"0891ED8D126E920F\">\n" +
"    <action seq=\"1\" type=\"SetSecurityViewAccess\">\n" +
"      <inputparams>\n" +
"        <param seq=\"1\" type=\"handle\">\n" +
"          <mappingpath>securityView</mappingpath>\n" +
"          <value>[].[securityViews].[AdfPackage]</value>\n" +
"        </param>\n" +
"        <param seq=\"2\" type=\"integer\">\n" +
"          <value>1</value>\n" +
"        </param>\n" +
"        <param seq=\"3\" type=\"cclnode\">\n" +
"          <value><![CDATA[<securityObjects/>]]></value>\n" +
"        </param>\n" +
"      </inputparams>\n" +
"      <domchanges/>\n" +
"      <result success=\"t\">\n" +
"        <outputparams/>\n" +
"      </result>\n" +
"    </action>\n" +
"  </transaction>\n" +
"  <transaction saved=\"true\" seq=\"3\" timestamp=\"20090219151407234\" uniqueId=\"0891ED8D126E920F\">\n" +
"    <action seq=\"1\" type=\"SetSecurityViewAccess\">\n" +
"      <inputparams>\n" +
"        <param seq=\"1\" type=\"handle\">\n" +
"          <mappingpath>package</mappingpath>\n" +
"          <value>[].[packages].[AdfPackage]</value>\n" +
"        </param>\n" +
"        <param seq=\"2\" type=\"integer\">\n" +
"          <value>1</value>\n" +
"        </param>\n" +
"        <param seq=\"3\" type=\"cclnode\">\n" +
"          <value><![CDATA[<securityObjects/>]]></value>\n" +
"        </param>\n" +
"      </inputparams>\n" +
"      <domchanges/>\n" +
"      <result success=\"t\">\n" +
"        <outputparams/>\n" +
"      </result>\n" +
"    </action>\n" +
"  </transaction>\n" +
"  <transaction saved=\"true\" seq=\"4\" timestamp=\"20090219151411703\" uniqueId=\"FD3487982C44618A\">\n" +
"    <action seq=\"1\" type=\"Publish\">\n" +
"      <inputparams>\n" +
"        <param seq=\"1\" type=\"handle\">\n" +
"          <mappingpath>package</mappingpath>\n" +
"          <value>[].[packages].[AdfPackage]</value>\n" +
"        </param>\n" +
"        <param seq=\"2\" type=\"integer\">\n" +
"          <value>2</value>\n" +
"        </param>\n" +
"        <param seq=\"3\" type=\"i18nstring\">\n" +
"          <value>/content</value>\n" +
"        </param>\n" +
"        <param seq=\"4\" type=\"i18nstring\">\n" +
"          <value>AdfPackage</value>\n" +
"        </param>\n" +
"        <param seq=\"5\" type=\"integer\">\n" +
"          <value>0</value>\n" +
"        </param>\n" +
"        <param seq=\"6\" type=\"integer\">\n" +
"          <value>1</value>\n" +
"        </param>\n" +
"        <param seq=\"7\" type=\"integer\">\n" +
"          <value>1</value>\n" +
"        </param>\n" +
"      </inputparams>\n" +
"      <domchanges/>\n" +
"      <result success=\"t\">\n" +
"        <outputparams/>\n" +
"      </result>\n" +
"    </action>\n" +
"  </transaction><transaction event=\"Save\" saved=\"true\" seq=\"33\" timestamp=\"20090219111900125\" uniqueId=\"EE8C4E0190007FE4\" user=\"modeluser\"/> </mdprovider>";
  /**
   * Shorter publish request: the locale in transaction 1, then a Publish of AdfPackage under
   * /content in transaction 2, which alone carries commit="y". Its fifth Publish param holds a
   * different value from the matching param in logScript.
   */
  private final String publishScript = "<mdprovider type=\"action\" action=\"execute\" model=\""+projectLog+"\"><transaction seq=\"1\"><action seq=\"1\" type=\"SetActiveLocale\">\n" +
"      <inputparams>\n" +
"        <param seq=\"1\" type=\"i18nstring\">\n" +
"          <value>en</value>\n" +
"        </param>\n" +
"      </inputparams>\n" +
"      <domchanges/>\n" +
"      <result success=\"t\">\n" +
"        <outputparams/>\n" +
"      </result>\n" +
"    </action></transaction><transaction seq=\"2\" commit=\"y\"><action seq=\"1\" type=\"Publish\">\n" +
"<inputparams>\n" +
"<param seq=\"1\" type=\"handle\">\n" +
"<mappingpath>package</mappingpath>\n" +
"<value>[].[packages].[AdfPackage]</value>\n" +
"</param>\n" +
"<param seq=\"2\" type=\"integer\">\n" +
"<value>2</value>\n" +
"</param>\n" +
"<param seq=\"3\" type=\"i18nstring\">\n" +
"<value>/content</value>\n" +
"</param>\n" +
"<param seq=\"4\" type=\"i18nstring\">\n" +
"<value>AdfPackage</value>\n" +
"</param>\n" +
"<param seq=\"5\" type=\"integer\">\n" +
"<value>1</value>\n" +
"</param>\n" +
"<param seq=\"6\" type=\"integer\">\n" +
"<value>1</value>\n" +
"</param>\n" +
"<param seq=\"7\" type=\"integer\">\n" +
"<value>1</value>\n" +
"</param>\n" +
"</inputparams>\n" +
"</action>\n" +
"</transaction></mdprovider>";
  /**
   * Stores both references as given, without null checks; searchPath stays null until
   * setSearchPath is called.
   */
  public CrnFrameworkModel(Document aDocument, CrnFacade aFacade)
  {
    document = aDocument;
    facade   = aFacade;
  }

  /**
   * Must be called before unpublish. The value is not checked here; it is wrapped in a
   * ContentStorePath only when the delete runs.
   */
  public void setSearchPath(String aSearchPath)
  {
    searchPath = aSearchPath;
  }

  public void publish()
  {
    File file = new File("C:\\DevTools\\cognos\\c83\\fm\\webcontent\\samples\\content\\AdfPerformance\\model.xml");
  }

  /**
   * Deletes the object at searchPath through the facade and expects exactly one item removed. Any
   * other count, such as 0 when nothing matched or more than 1, is only logged as a warning, and
   * the method returns normally.
   */
  public void unpublish()
  {
    // Fails fast with an unchecked exception instead of sending a delete built from a null path.
    if (searchPath == null)
      throw new RuntimeException("The search path for this model package is null");

    DeleteResult result = this.facade.deleteObject(new ContentStorePath(searchPath), true);

    if (result.getItemsDeleted() != 1)
      log.warn("The attempt to delete [" + searchPath + "] resulted in the deletion of " + result.getItemsDeleted() + " objects from the content store");
  }

  public static CrnFrameworkModel loadFromCrn(String aPath, CrnFacade aFacade)
  {
    aFacade.getCrnProxy().getMetadataService();

    return null;
  }
}
