/*
 * Defines a fixed set of content-store object classes as constants on AbstractEnum, each pairing
 * an external string name with an internal int value. Callers reach a constant either through its
 * static field or through the two getEnum overloads, which look it up by name or by number within
 * this class. getRawCrnClassEnum turns a constant into the session's own IClassEnum by handing its
 * name to the session's class enum factory. CrnObjectClasses bundles these constants and
 * CrnPackage reports one of them as its own class, so both rely on that name-to-session mapping.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.enumeration.IClassEnum;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An ObjectClassEnum has externalizable name form, internal int value
 * 
 * @see AbstractEnum
 * @see IClassEnum
 * @see CrnUIObjectIdentity
 * @see CrnObjectClasses
 */
public class CrnObjectClassEnum extends AbstractEnum {

    /**
     * Fixed serialization id, so a serialized constant can be read back while the class stays
     * compatible, without depending on a computed default id.
     */
    private static final long serialVersionUID = 1L;
    
    private final static Log log = LogFactory.getLog(CrnObjectClassEnum.class);
    
    /**
     * Each constant is built once during class initialisation with a name and a distinct int
     * value. The name is what getRawCrnClassEnum later hands to the session's
     * classEnum().fromValue, so it must be a string that factory accepts. The int is what
     * getEnum(int) matches against.
     */
    public final static CrnObjectClassEnum account = new CrnObjectClassEnum("account", 1);
    public final static CrnObjectClassEnum adminFolder = new CrnObjectClassEnum("adminFolder", 2);
    public final static CrnObjectClassEnum agentDefinition = new CrnObjectClassEnum("agentDefinition", 3);
    public final static CrnObjectClassEnum agentDefinitionView = new CrnObjectClassEnum("agentDefinitionView", 4);
    public final static CrnObjectClassEnum agentOutputHotList = new CrnObjectClassEnum("agentOutputHotList", 5);
    public final static CrnObjectClassEnum agentService = new CrnObjectClassEnum("agentService", 6);
    public final static CrnObjectClassEnum agentState = new CrnObjectClassEnum("agentState", 7);
    public final static CrnObjectClassEnum agentTaskDefinition = new CrnObjectClassEnum("agentTaskDefinition", 8);
    public final static CrnObjectClassEnum agentTaskState = new CrnObjectClassEnum("agentTaskState", 9);
    public final static CrnObjectClassEnum analysis = new CrnObjectClassEnum("analysis", 10);
    public final static CrnObjectClassEnum batchReportService = new CrnObjectClassEnum("batchReportService", 11);
    public final static CrnObjectClassEnum cacheOutput = new CrnObjectClassEnum("cacheOutput", 12);
    public final static CrnObjectClassEnum capability = new CrnObjectClassEnum("capability", 13);
    public final static CrnObjectClassEnum configuration = new CrnObjectClassEnum("configuration", 14);
    public final static CrnObjectClassEnum configurationFolder = new CrnObjectClassEnum("configurationFolder", 15);
    public final static CrnObjectClassEnum contact = new CrnObjectClassEnum("contact", 16);
    public final static CrnObjectClassEnum content = new CrnObjectClassEnum("content", 17);
    public final static CrnObjectClassEnum contentManagerService = new CrnObjectClassEnum("contentManagerService", 18);
    public final static CrnObjectClassEnum contentTask = new CrnObjectClassEnum("contentTask", 19);
    public final static CrnObjectClassEnum credential = new CrnObjectClassEnum("credential", 20);
    public final static CrnObjectClassEnum dataIntegrationService = new CrnObjectClassEnum("dataIntegrationService", 21);
    public final static CrnObjectClassEnum dataSource = new CrnObjectClassEnum("dataSource", 22);
    public final static CrnObjectClassEnum dataSourceConnection = new CrnObjectClassEnum("dataSourceConnection", 23);
    public final static CrnObjectClassEnum dataSourceNameBinding = new CrnObjectClassEnum("dataSourceNameBinding", 24);
    public final static CrnObjectClassEnum dataSourceSignon = new CrnObjectClassEnum("dataSourceSignon", 25);
    public final static CrnObjectClassEnum deliveryService = new CrnObjectClassEnum("deliveryService", 26);
    public final static CrnObjectClassEnum deploymentDetail = new CrnObjectClassEnum("deploymentDetail", 27);
    public final static CrnObjectClassEnum directory = new CrnObjectClassEnum("directory", 28);
    public final static CrnObjectClassEnum dispatcher = new CrnObjectClassEnum("dispatcher", 29);
    public final static CrnObjectClassEnum distributionList = new CrnObjectClassEnum("distributionList", 30);
    public final static CrnObjectClassEnum document = new CrnObjectClassEnum("document", 31);
    public final static CrnObjectClassEnum documentContent = new CrnObjectClassEnum("documentContent", 32);
    public final static CrnObjectClassEnum documentVersion = new CrnObjectClassEnum("documentVersion", 33);
    public final static CrnObjectClassEnum drillPath = new CrnObjectClassEnum("drillPath", 34);
    public final static CrnObjectClassEnum eventManagementService = new CrnObjectClassEnum("eventManagementService", 35);
    public final static CrnObjectClassEnum exportDeployment = new CrnObjectClassEnum("exportDeployment", 36);
    public final static CrnObjectClassEnum folder = new CrnObjectClassEnum("folder", 37);
    public final static CrnObjectClassEnum graphic = new CrnObjectClassEnum("graphic", 38);
    public final static CrnObjectClassEnum group = new CrnObjectClassEnum("group", 39);
    public final static CrnObjectClassEnum history = new CrnObjectClassEnum("history", 40);
    public final static CrnObjectClassEnum historyDetail = new CrnObjectClassEnum("historyDetail", 41);
    public final static CrnObjectClassEnum historyDetailAgentService = new CrnObjectClassEnum("historyDetailAgentService", 42);
    public final static CrnObjectClassEnum historyDetailRelatedHistory = new CrnObjectClassEnum("historyDetailRelatedHistory", 43);
    public final static CrnObjectClassEnum historyDetailRelatedReports = new CrnObjectClassEnum("historyDetailRelatedReports", 44);
    public final static CrnObjectClassEnum historyDetailReportService = new CrnObjectClassEnum("historyDetailReportService", 45);
    public final static CrnObjectClassEnum historyDetailRequestArguments = new CrnObjectClassEnum("historyDetailRequestArguments", 46);
    public final static CrnObjectClassEnum importDeployment = new CrnObjectClassEnum("importDeployment", 47);
    public final static CrnObjectClassEnum indexDataService = new CrnObjectClassEnum("indexDataService", 48);
    public final static CrnObjectClassEnum indexSearchService = new CrnObjectClassEnum("indexSearchService", 49);
    public final static CrnObjectClassEnum indexUpdateService = new CrnObjectClassEnum("indexUpdateService", 50);
    public final static CrnObjectClassEnum indexUpdateTask = new CrnObjectClassEnum("indexUpdateTask", 51);
    public final static CrnObjectClassEnum installedComponent = new CrnObjectClassEnum("installedComponent", 52);
    public final static CrnObjectClassEnum jobDefinition = new CrnObjectClassEnum("jobDefinition", 53);
    public final static CrnObjectClassEnum jobService = new CrnObjectClassEnum("jobService", 54);
    public final static CrnObjectClassEnum jobStepDefinition = new CrnObjectClassEnum("jobStepDefinition", 55);
    public final static CrnObjectClassEnum logService = new CrnObjectClassEnum("logService", 56);
    public final static CrnObjectClassEnum memo = new CrnObjectClassEnum("memo", 57);
    public final static CrnObjectClassEnum metadataService = new CrnObjectClassEnum("metadataService", 58);
    public final static CrnObjectClassEnum metricsDataSourceETLTask = new CrnObjectClassEnum("metricsDataSourceETLTask", 59);
    public final static CrnObjectClassEnum metricsExportTask = new CrnObjectClassEnum("metricsExportTask", 60);
    public final static CrnObjectClassEnum metricsFileImportTask = new CrnObjectClassEnum("metricsFileImportTask", 61);
    public final static CrnObjectClassEnum metricsMaintenanceTask = new CrnObjectClassEnum("metricsMaintenanceTask", 62);
    public final static CrnObjectClassEnum metricsManagerService = new CrnObjectClassEnum("metricsManagerService", 63);
    public final static CrnObjectClassEnum mobileService = new CrnObjectClassEnum("mobileService", 64);
    /**
     * CrnPackage uses this as the only class in its default content-listing bundle, so listing a
     * package's content without other classes asks for models only.
     */
    public final static CrnObjectClassEnum model = new CrnObjectClassEnum("model", 65);
    public final static CrnObjectClassEnum modelView = new CrnObjectClassEnum("modelView", 66);
    public final static CrnObjectClassEnum monitorService = new CrnObjectClassEnum("monitorService", 67);
    public final static CrnObjectClassEnum mruFolder = new CrnObjectClassEnum("mruFolder", 68);
    public final static CrnObjectClassEnum namespace = new CrnObjectClassEnum("namespace", 69);
    public final static CrnObjectClassEnum namespaceFolder = new CrnObjectClassEnum("namespaceFolder", 70);
    public final static CrnObjectClassEnum nil = new CrnObjectClassEnum("nil", 71);
    public final static CrnObjectClassEnum output = new CrnObjectClassEnum("output", 72);
    /**
     * The field carries a leading underscore because package is a reserved word in Java, but the
     * name handed to the constructor is plain "package". CrnPackage.getObjectClassEnum returns
     * this constant, so getRawCrnClassEnum resolves it through fromValue("package").
     */
    public final static CrnObjectClassEnum _package = new CrnObjectClassEnum("package", 73);
    public final static CrnObjectClassEnum packageConfiguration = new CrnObjectClassEnum("packageConfiguration", 74);
    public final static CrnObjectClassEnum page = new CrnObjectClassEnum("page", 75);
    public final static CrnObjectClassEnum pageDefinition = new CrnObjectClassEnum("pageDefinition", 76);
    public final static CrnObjectClassEnum pagelet = new CrnObjectClassEnum("pagelet", 77);
    public final static CrnObjectClassEnum pageletFolder = new CrnObjectClassEnum("pageletFolder", 78);
    public final static CrnObjectClassEnum pageletInstance = new CrnObjectClassEnum("pageletInstance", 79);
    public final static CrnObjectClassEnum planningAdministrationConsoleService = new CrnObjectClassEnum("planningAdministrationConsoleService", 80);
    public final static CrnObjectClassEnum planningApplication = new CrnObjectClassEnum("planningApplication", 81);
    public final static CrnObjectClassEnum planningRuntimeService = new CrnObjectClassEnum("planningRuntimeService", 83);
    public final static CrnObjectClassEnum planningTask = new CrnObjectClassEnum("planningTask", 84);
    public final static CrnObjectClassEnum planningTaskService = new CrnObjectClassEnum("planningTaskService", 85);
    public final static CrnObjectClassEnum portal = new CrnObjectClassEnum("portal", 86);
    public final static CrnObjectClassEnum portalPackage = new CrnObjectClassEnum("portalPackage", 87);
    public final static CrnObjectClassEnum portalSkin = new CrnObjectClassEnum("portalSkin", 88);
    public final static CrnObjectClassEnum portalSkinFolder = new CrnObjectClassEnum("portalSkinFolder", 89);
    public final static CrnObjectClassEnum portlet = new CrnObjectClassEnum("portlet", 90);
    public final static CrnObjectClassEnum portletFolder = new CrnObjectClassEnum("portletFolder", 91);
    public final static CrnObjectClassEnum portletInstance = new CrnObjectClassEnum("portletInstance", 92);
    public final static CrnObjectClassEnum portletProducer = new CrnObjectClassEnum("portletProducer", 93);
    public final static CrnObjectClassEnum powerPlayCube = new CrnObjectClassEnum("powerPlayCube", 94);
    public final static CrnObjectClassEnum powerPlayReport = new CrnObjectClassEnum("powerPlayReport", 95);
    public final static CrnObjectClassEnum presentationService = new CrnObjectClassEnum("presentationService", 96);
    public final static CrnObjectClassEnum printer = new CrnObjectClassEnum("printer", 97);
    public final static CrnObjectClassEnum query = new CrnObjectClassEnum("query", 98);
    public final static CrnObjectClassEnum report = new CrnObjectClassEnum("report", 99);
    public final static CrnObjectClassEnum reportCache = new CrnObjectClassEnum("reportCache", 100);
    public final static CrnObjectClassEnum reportDataService = new CrnObjectClassEnum("reportDataService", 101);
    public final static CrnObjectClassEnum reportService = new CrnObjectClassEnum("reportService", 102);
    public final static CrnObjectClassEnum reportTemplate = new CrnObjectClassEnum("reportTemplate", 103);
    public final static CrnObjectClassEnum reportVersion = new CrnObjectClassEnum("reportVersion", 104);
    public final static CrnObjectClassEnum reportView = new CrnObjectClassEnum("reportView", 105);
    public final static CrnObjectClassEnum role = new CrnObjectClassEnum("role", 106);
    public final static CrnObjectClassEnum root = new CrnObjectClassEnum("root", 107);
    public final static CrnObjectClassEnum runTimeState = new CrnObjectClassEnum("runTimeState", 108);
    public final static CrnObjectClassEnum schedule = new CrnObjectClassEnum("schedule", 109);
    public final static CrnObjectClassEnum securedFeature = new CrnObjectClassEnum("securedFeature", 110);
    public final static CrnObjectClassEnum securedFunction = new CrnObjectClassEnum("securedFunction", 111);
    public final static CrnObjectClassEnum session = new CrnObjectClassEnum("session", 112);
    public final static CrnObjectClassEnum shortcut = new CrnObjectClassEnum("shortcut", 113);
    public final static CrnObjectClassEnum shortcutAgentRSSTask = new CrnObjectClassEnum("shortcutAgentRSSTask", 114);
    public final static CrnObjectClassEnum shortcutRSSTask = new CrnObjectClassEnum("shortcutRSSTask", 115);
    /**
     * The field and its name are both upper case. Name lookups through getEnum(String) and the
     * session factory receive exactly "SQL" as written here.
     */
    public final static CrnObjectClassEnum SQL = new CrnObjectClassEnum("SQL", 116);
    public final static CrnObjectClassEnum storedProcedureTask = new CrnObjectClassEnum("storedProcedureTask", 117);
    public final static CrnObjectClassEnum systemService = new CrnObjectClassEnum("systemService", 118);
    public final static CrnObjectClassEnum transientStateFolder = new CrnObjectClassEnum("transientStateFolder", 119);
    /**
     * As with SQL, the field and its name are both upper case, and "URL" is the string lookups
     * receive. urlRSSTask below is a separate constant with its own name.
     */
    public final static CrnObjectClassEnum URL = new CrnObjectClassEnum("URL", 120);
    public final static CrnObjectClassEnum urlRSSTask = new CrnObjectClassEnum("urlRSSTask", 121);
    public final static CrnObjectClassEnum webServiceTask = new CrnObjectClassEnum("webServiceTask", 122);
    public final static CrnObjectClassEnum powerPlay8Report = new CrnObjectClassEnum("powerPlay8Report", 123);
    public final static CrnObjectClassEnum powerPlay8ReportView = new CrnObjectClassEnum("powerPlay8ReportView", 124);
    /**
     * The field name ends in an s but the name string does not. A name lookup therefore needs
     * "interactiveReport", and fromValue also receives "interactiveReport"; the Java field name
     * plays no part in either.
     */
    public final static CrnObjectClassEnum interactiveReports = new CrnObjectClassEnum("interactiveReport", 125);

    
    /**
     * Passes the name and int straight to AbstractEnum, which holds them as the externalizable
     * name and internal value. The constructor is public, so code elsewhere can build instances
     * beyond the constants listed above.
     */
    public CrnObjectClassEnum(String aClassEnumValue, int aIntValue) {
        super(aClassEnumValue, aIntValue);
    }

    /**
     * Maps this wrapper to the session's own class enum for the same object class. The lookup runs
     * through the factory of the given session on every call, so the result belongs to that
     * session and nothing is cached here.
     */
    public IClassEnum getRawCrnClassEnum(ICognosSession aCognosSession) {
        // Calls aCognosSession.getFactory() directly, so a null session throws
        // NullPointerException before any lookup happens. CrnObjectClasses.getXpathFilterClause
        // calls this method for each bundled class. For the folder constant, fromValue("folder")
        // is asked for the session enum, and that enum's getValue() becomes the quoted text in the
        // clause.
        return aCognosSession.getFactory().classEnum().fromValue(getName());
    }
    
    /**
     * Returns an enum by name (value).
     * @see #getEnum(int)
     */
    public static CrnObjectClassEnum getEnum(String aValue){
        // Passing CrnObjectClassEnum.class keeps the search within this class's constants. The
        // cast narrows the general AbstractEnum result back to this type. For example,
        // getEnum("folder") yields the folder constant.
        return (CrnObjectClassEnum)AbstractEnum.getEnum(CrnObjectClassEnum.class, aValue);
    }
    
    /**
     * Returns an enum by its int value.
     * @see #getEnum(String)
     */
    public static CrnObjectClassEnum getEnum(int aValue) {
        // Lookup by the int value given in each constant's construction. For example, getEnum(37)
        // yields folder and getEnum(73) yields _package. The class key and cast work as in the
        // name overload.
        return (CrnObjectClassEnum)AbstractEnum.getEnum(CrnObjectClassEnum.class, aValue);
    }
}
