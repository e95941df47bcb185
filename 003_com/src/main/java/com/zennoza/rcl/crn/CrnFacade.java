/*
 * Gives callers one entry point to a Cognos server: content store queries, copy, move and delete,
 * report and metadata runs, user preferences, roles and archive locations, all built on SDK
 * services reached through a CrnProxy. Server access goes through getCrnProxy, which swaps in a
 * new proxy built from the same settings and credentials when the current one is flagged bad, so
 * that proxy is the only mutable state an instance holds. Remote failures are logged and then
 * rethrown as a CognosWrappedException when the wrapper factory yields one, otherwise as a
 * RuntimeException. The search, copy and move methods instead return a ContentManagerResult that
 * carries the error. The metadata methods build request XML by concatenating strings, run it on a
 * report service, wait for completion and parse the reply. The static initializeCognosClient
 * builds one throw-away facade per JVM under the class lock.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.archive.ArchiveDestination;
import com.zennoza.rcl.crn.exceptions.CognosWrappedException;
import com.zennoza.rcl.crn.metadata.AbstractMetaDataNode;
import com.zennoza.rcl.crn.metadata.IPackageMetaDataNode;
import com.zennoza.rcl.crn.metadata.MetaDataFolder;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zalvaza.cogfusion.IAddOptions;
import com.zalvaza.cogfusion.IBiBusHeader;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.ICopyOptions;
import com.zalvaza.cogfusion.IDeleteOptions;
import com.zalvaza.cogfusion.IMoveOptions;
import com.zalvaza.cogfusion.IParameterValue;
import com.zalvaza.cogfusion.IQueryOptions;
import com.zalvaza.cogfusion.IReportServiceMetadataSpecification;
import com.zalvaza.cogfusion.ISort;
import com.zalvaza.cogfusion.IUserPreferenceVar;
import com.zalvaza.cogfusion._IFusionObject;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportMetadata;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.content.IAnalysis;
import com.zalvaza.cogfusion.content.IArchiveLocation;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IBaseReport;
import com.zalvaza.cogfusion.content.IFolder;
import com.zalvaza.cogfusion.content.IModel;
import com.zalvaza.cogfusion.content.IOutput;
import com.zalvaza.cogfusion.content.IPackage;
import com.zalvaza.cogfusion.content.IQuery;
import com.zalvaza.cogfusion.content.IReport;
import com.zalvaza.cogfusion.content.IReportView;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IOrderEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.exception.QueryDeserializationException;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;
import com.zalvaza.cogfusion.option.IOption;
import com.zalvaza.cogfusion.service.ICognosService;
import com.zalvaza.cogfusion.service.IContentManagerService;
import com.zalvaza.cogfusion.service.IReportService;
import com.zalvaza.cogfusion10_1.content.IInteractiveReport10_1;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.apache.axis.AxisFault;
import org.apache.commons.collections.Predicate;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class CrnFacade implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(CrnFacade.class);
    /**
     * Current proxy, read without locking by every server call. It is volatile so that a
     * replacement made under the instance lock in getCrnProxy is seen by other threads. It is set
     * in the constructor and is never reassigned to null afterwards.
     */
    private volatile CrnProxy _crnProxy;
    /**
     * Guarded by the class lock of initializeCognosClient. Once true it stays true for the life of
     * the JVM, even when the first attempt failed, so initialization is tried at most once.
     */
    private static boolean hasInitializedCognosClient;
    
    /**
     * Runs the one-time static initialization with this facade's own settings and credentials. It
     * does nothing if any facade has already run it.
     */
    public void initializeCognosClinet() {
        initializeCognosClient(getCrnSettingsAndCredentials());
    }
    
    /**
     * Static and synchronized, so concurrent callers queue on the class lock and only the first
     * one builds a facade. Every later call only logs at debug level.
     */
    public static synchronized void initializeCognosClient(CrnSettingsAndCredentials aSettingsAndCredentials) {
        if (hasInitializedCognosClient) {
            log.debug("cognos client has already been initialized...");
        } else {
            try {
                // The flag is set before the throw-away facade is built, so an exception from
                // proxy creation is logged and swallowed, and no later call retries.
                hasInitializedCognosClient = true;
                log.debug("\n\n\tforcing initialization of non-threadsafe Axis code\n\n.");
                // creating a throw-away facade forces the Axis client code to initialize once
                CrnFacade crnFacade = new CrnFacade(aSettingsAndCredentials);
                log.debug("finished forcing initialization of non-threadsafe Axis code [" + crnFacade.getCrnSettingsAndCredentials() + "]...");
            } catch (Exception e) {
                log.error(e);
            }
        }
    }

    /**
     * Passes the thread limit on to CrnProxy. getAllRoles takes a permit from CrnProxy's
     * security-principal semaphore around its queries.
     */
    public static synchronized void initializeSecurityPrincipalConcurrency(int aMaxThreads ) {
        CrnProxy.initializeSecurityPrincipalConcurrency(aMaxThreads);
    }

    /**
     * Checks connection info without building a facade. Both overloads delegate to the same
     * CrnProxy check and return its CrnLoginResult unchanged.
     */
    public static CrnLoginResult isValidConnectionInfo(CrnSettingsAndCredentials aCrnSettingsAndCredentials) {
        return CrnProxy.isValidConnectionInfo(aCrnSettingsAndCredentials.getCrnSettings(), aCrnSettingsAndCredentials.getCrnCredentials());
    }

    public static CrnLoginResult isValidConnectionInfo(CrnSettings aCrnSettings, CrnCredentials aCrnCredentials) {
        return CrnProxy.isValidConnectionInfo(aCrnSettings, aCrnCredentials);
    }
    
    public CrnFacade(CrnSettings aSettings, CrnCredentials aCredentials) {
        this(new CrnSettingsAndCredentials(aSettings, aCredentials));
    }
    
    /**
     * The proxy is created eagerly, so any exception from CrnProxy.createProxy propagates out of
     * the constructor and no facade is produced.
     */
    public CrnFacade(CrnSettingsAndCredentials aSettingsAndCredentials) {
            _crnProxy = CrnProxy.createProxy(aSettingsAndCredentials);
    }
    
    public IContentManagerService getContentManagerService() {
        return getCrnProxy().getContentManagerService();
    }
    
    public IReportService getReportService() {
        return getCrnProxy().getReportService();
    }

    /**
     * Package-private. It returns the proxy's real report service stub rather than the service
     * that getReportService returns.
     */
    IReportService getUnderlyingReportServiceStub() {
        return getCrnProxy().getRealReportServiceStub();
    }
    
    public CrnCredentials getCrnCredentials() {
        return getCrnProxy().getCrnCredentials();
    }
    
    public CrnSettings getCrnSettings() {
        return getCrnProxy().getCrnSettings();
    }
    
    public CrnSettingsAndCredentials getCrnSettingsAndCredentials() {
        return getCrnProxy().getCrnSettingsAndCredentials();
    }

    /**
     * Double-checked replacement: the bad flag is read once without the lock and read again under
     * the instance lock before swapping. The log line sits outside the lock, so several threads
     * that see the flag at the same moment may each log it.
     */
    public CrnProxy getCrnProxy() {
        if (_crnProxy.isBad()){
            log.info("\n\n\n*** crnProxy [" + System.identityHashCode(_crnProxy) + "] is flagged as BAD for credentialsAndSettings [" + _crnProxy.getCrnSettingsAndCredentials() + "], switching to fresh proxy...\n\n\n");
            synchronized(this) {
                // This second check means that when several threads race, only the first creates a
                // new proxy, and the rest return the one it stored.
                if (_crnProxy.isBad()) {
                    // The replacement is built from the bad proxy's own settings and credentials,
                    // so equals and hashCode give the same results after the swap.
                    _crnProxy = CrnProxy.createProxy(_crnProxy.getCrnSettingsAndCredentials());
                }
            }
        }
        return _crnProxy;
    }

    public void cleanupTempFolders(int aNumberOfDaysInPastToRetain) {
        log.info("cleaning up all temp folders which are older than [" + aNumberOfDaysInPastToRetain + "] days in the past");
        // Example: with aNumberOfDaysInPastToRetain of 2, the names for today, yesterday and the
        // day before are kept, and every other folder is deleted.
        List retainThese = determineTempFoldersToRetain(new Date(), aNumberOfDaysInPastToRetain);
        
        // The root is taken from RclEnvironment and bound to this facade, so the listing and the
        // deletes run with this facade's credentials.
        CrnFolder tempFolderRoot = new CrnFolder(RclEnvironment.getContentStoreRootForTempFolders(), this);
        // Only the direct subfolders of the temp root are examined. Any subfolder whose name is
        // not one of the retained date strings is removed, including names that are not dates at
        // all.
        Collection dailyTempFolders = tempFolderRoot.getSubFolders();
        Iterator itor = dailyTempFolders.iterator();
        while (itor.hasNext()) {
            CrnFolder eachFolder = (CrnFolder) itor.next();
            if (retainThese.contains(eachFolder.getName())) {
                log.debug("skipping [" + eachFolder.getSearchPath() + "] since its not old enough...");
                continue;
            }
            log.info("deleting folder [" + eachFolder.getSearchPath() + "]");
            // Folders are handled one at a time with no catch, so an exception from rmDir stops
            // the remaining deletions and propagates to the caller.
            eachFolder.rmDir(true);
        }
    }

    
    /**
     * Returns today's folder name plus one name for each earlier day, aNumberOfDaysInPast + 1
     * names in total, all formatted with CrnProxy.tempFolderDateFormat. With 0 or a negative count
     * the loop does not run and only today is kept. Calendar.add on DAY_OF_YEAR carries across
     * month and year ends, so a run on 1 January still yields the last days of December. It takes
     * the current time as a parameter rather than reading the clock.
     */
    List determineTempFoldersToRetain(Date aCurrentTime, int aNumberOfDaysInPast) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(aCurrentTime);
        String currentDayFolderName = CrnProxy.tempFolderDateFormat.format(aCurrentTime);
        List foldersToRetain = new ArrayList();
        foldersToRetain.add(currentDayFolderName);
        
        for (int i = 0; i < aNumberOfDaysInPast; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            foldersToRetain.add(CrnProxy.tempFolderDateFormat.format(calendar.getTime()));
        }
        return foldersToRetain;
    }

    
    /**
     * Returns the current user's temp folder from the proxy. The overload that takes a date asks
     * the proxy to create the folder for that date instead.
     */
    public CrnFolder getUserTempFolder() {
        return getCrnProxy().getUserTempFolder(this);
    }
    
    public CrnFolder getUserTempFolder(Date aFutureDate) {
        return getCrnProxy().createUserTempFolder(aFutureDate, this);
    }
    
    public CrnFolder createFolder(String aFolderXpath) {
        return createFolder(new ContentStorePath(aFolderXpath));
    }
    
    /**
     * Builds a folder handle bound to this facade and calls mkDirs on it before returning it.
     */
    public CrnFolder createFolder(ContentStorePath aFolderXpath) {
        CrnFolder crnFolder = new CrnFolder(aFolderXpath, this);
        crnFolder.mkDirs();
        return crnFolder;
    }

    /**
     * Both arguments must be non-empty, otherwise Validate throws IllegalArgumentException before
     * any server call. A CrnReport is built for the path, its specification is replaced, and it is
     * saved back to the content store.
     */
    public void updateReportSpec(String aReportSearchPath, String aNewReportSpec) throws IllegalArgumentException {
        Validate.notEmpty(aReportSearchPath);
        Validate.notEmpty(aNewReportSpec);
        
        CrnReport report = new CrnReport(aReportSearchPath, this);
        report.setSpecification(aNewReportSpec);
        report.saveToContentStore();
    }
    
    /**
     * Starts at the package root, shown by the empty start path, and uses the JVM default locale
     * as converted by CrnUtil.
     */
    public MetaDataFolder queryMetaData(String aPackagePath) {
        return queryMetaData(aPackagePath, "");
    }
    
    public MetaDataFolder queryMetaData(String aPackagePath, String aStartAtPath) {
        return queryMetaData(aPackagePath, aStartAtPath, CrnUtil.toCrnLocaleString(Locale.getDefault()));
    }

    
    public List<String> getPackageDataSourceReferences(String aPackagePath){
        // aPackagePath goes into the connection attribute as it stands. Unlike queryMetaDataNode,
        // this method does not escape "& ".
        String mdRequest=
        "<metadataRequest connection=\"" + aPackagePath + "\">\n" +
        "<Metadata Depth='0'>\n" +
        "<Properties>\n" +
        "   <Property name='*/@name'/>\n" + 
        "   <Property name='./dataSource'/>\n" +
        "</Properties>\n" +
        "</Metadata>\n" +
        "</metadataRequest>";
        
        // Runs through executeMetaDataRequest, which uses the proxy's shared report service and
        // wraps any server failure before parsing is reached.
        final String responseXml = executeMetaDataRequest(mdRequest);
        try {
            SAXReader reader = new SAXReader();
            // Rejects any DOCTYPE in the reply, so the parser loads no DTD or external entity.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = reader.read(new StringReader(responseXml));
            // Only dataSource elements directly under ResponseRoot are read. Each one adds its
            // name attribute, which is null when the attribute is absent. An empty list is
            // returned when there are none.
            List dataSourceRefs = doc.selectNodes("/ResponseRoot/dataSource");
            List<String> results = new ArrayList<String>(dataSourceRefs.size());
            for (Object eachElement : dataSourceRefs) {
                results.add( ((Element) eachElement).attributeValue("name"));
            }
            return results;
        }catch(Throwable e){
            String errMessage = 
                "error [" + e.getMessage() + "] while trying to parse MD response: \n\n" + 
                 (( responseXml != null && responseXml.length() < 32768 ) ? responseXml : "ommitted due to large size [" + responseXml.length() + "]") + 
                "\n\n";
            log.error(errMessage, e);
            throw new RuntimeException(e);
        }
    }
    public String executeMetaDataRequest(final String aMetaDataRequest) {
        try {                        
            log.debug("issuing MD request : \n\n" + aMetaDataRequest + "\n\n");

            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            
            // A fresh metadata specification comes from the session factory and holds the caller's
            // request XML verbatim.
            IReportServiceMetadataSpecification mdSpec = getCognosSession().getFactory().newReportServiceMetadataSpecification();
            mdSpec.setValue(aMetaDataRequest);
            // Runs on the proxy's shared report service with no parameters or options. The first
            // reply may not be finished, so waitUntilComplete continues with the same service, the
            // same empty lists and the same session.
            IAsynchReply mdResponse =  getCrnProxy().getReportService().runSpecification(mdSpec, Collections.<IParameterValue>emptyList(), Collections.<IOption>emptyList());            
            mdResponse = CrnUtil.waitUntilComplete(mdResponse, getCrnProxy().getReportService(), Collections.<IParameterValue>emptyList(), Collections.<IOption>emptyList(), getCognosSession());            
            // The cast assumes the detail found in the completed reply is the report metadata
            // detail. The true argument is passed through to retrieveFromResponseDetails.
            IAsynchDetailReportMetadata crnMetaData = (IAsynchDetailReportMetadata) CrnUtil.retrieveFromResponseDetails(mdResponse, IAsynchDetailReportMetadata.class, true);
            String result = crnMetaData.getMetadata();

            stopWatch.stop();
            log.debug("took [" + stopWatch + "] to execute MD request");

            return result;
            
        } catch(Exception e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            // createWrappedException may return null. In that case a plain RuntimeException around
            // the original is thrown instead, and the same rule is used throughout the class.
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            throw toolkitException == null ? new RuntimeException(e) : toolkitException;
        }
    }

    /**
     * Casts the root node to MetaDataFolder, so a ClassCastException results if the parse produced
     * a different node type. Both metadata-query methods are synchronized on the facade, so one
     * facade runs only one of them at a time.
     */
    public synchronized MetaDataFolder queryMetaData(final String aPackagePath, final String aStartAtPath, String locale) {
        return (MetaDataFolder) queryMetaDataNode(aPackagePath, aStartAtPath, locale);
    }
    
    /**
     * Builds a Depth 0 request rooted at aStartAtPath. It runs the request on a separate report
     * service port that carries the requested content locale, saves the reply to a temp file, and
     * streams it through a SAX handler to build the node tree. The root node is returned.
     */
    public synchronized IPackageMetaDataNode queryMetaDataNode(final String aPackagePath, final String aStartAtPath, String locale) {
        String path = aPackagePath;
        // Only an ampersand followed by a space is escaped for the XML attribute it is placed in.
        // For example, "Sales & Marketing" becomes "Sales &amp; Marketing".
        if (path.contains("& ")) {
            path = path.replaceAll("& ", "&amp; ");
        }
        // aStartAtPath goes into start_atPath without escaping. The authoring locale is fixed to
        // en-us, while the locale parameter reaches the server only through the contentLocale
        // preference set below.
        final String mdRequest =
        "<request>\n" +
        "   <metadataRequest connection=\"" + path + "\">\n" + 
        "      <Metadata authoringLocale=\"en-us\" xml:lang=\"\" Depth=\"0\" start_atPath=\"" + aStartAtPath + "\" no_collections=\"1\" _enumLabels=\"1\">\n" +
        "         <Properties>\n" +
        "            <Property name=\"./folder\"/>\n" +
        "            <Property name=\"./measureFolder\"/>\n" +
        "            <Property name=\"./querySubject\"/>\n" +
        "            <Property name=\"./queryItem\"/>\n" +
        "            <Property name=\"./queryItemFolder\"/>\n" +
        "            <Property name=\"./filter\"/>\n" +
        "            <Property name=\"./namespace\"/>\n" +
        "            <Property name=\"./calculation\"/>\n" +
        "            <Property name=\"./dimension\"/>\n" +
        "            <Property name=\"./hierarchy\"/>\n" +
        "            <Property name=\"./hierarchyFolder\"/>\n" +
        "            <Property name=\"./member\"/>\n" +
        "            <Property name=\"./level\"/>\n" +
        "            <Property name=\"./measure\"/>\n" +
        "            <Property name=\"*/@name\"/>\n" +
        "            <Property name=\"*/@_path\"/>\n" +
        "            <Property name=\"*/@_ref\"/>\n" +
        "            <Property name=\"*/@description\"/>\n" +
        "            <Property name=\"*/@screenTip\"/>\n" +
        "            <Property name=\"*/@isNamespace\"/>\n" +
        "            <Property name=\"*/@calcType\"/>\n" +
        "            <Property name=\"*/@parentChild\"/>\n" +
        "            <Property name=\"*/@format\"/>\n" +
        "            <Property name=\"*/@_RootMembers\"/>\n" +
        "            <Property name=\"*/@memberUniqueName\"/>\n" +
        "            <Property name=\"*/@memberCaption\"/>\n" +
        "            <Property name=\"*/@levelUniqueName\"/>\n" +
        "            <Property name=\"*/@levelNumber\"/>\n" +
        "            <Property name=\"*/@levelLabel\"/>\n" +
        "            <Property name=\"*/@parentUniqueName\"/>\n" +
        "            <Property name=\"*/@datatype\"/>\n" +
        "            <Property name=\"*/@usage\"/>\n" +
        "            <Property name=\"*/@regularAggregate\"/>\n" +
        "            <Property name=\"*/@precision\"/>\n" +
        "            <Property name=\"*/@size\"/>\n" +
        "            <Property name=\"*/@semiAggregate\"/>\n" +
        "            <Property name=\"calculation/@usage\"/>\n" +
        "            <Property name=\"calculation/@regularAggregate\"/>\n" +
        "            <Property name=\"dimension/@type\"/>\n" +
        "            <Property name=\"filter/@expression\"/>\n" +
        "            <Property name=\"queryItem/@expression\"/>\n" +
        "            <Property name=\"*/@_IntrinsicPropertiesOff\"/>\n" +
        "            <Property name=\"./@_RootMembers\"/>\n" +
        "         </Properties>\n" +
        "      </Metadata>\n" +
        "   </metadataRequest>\n" +
        "</request>";
        

        IPackageMetaDataNode rootNode = null;        

        try {                        

            log.info("querying for metadata : \n\n" + mdRequest + "\n\n");

            // The port's tracking header is nulled only when the system property
            // rcl.rer.reset.tracking.header parses as true; when it is absent the default is
            // "false".
            boolean nullTrackingHeader = Boolean.parseBoolean(System.getProperty("rcl.rer.reset.tracking.header", "false"));
            IReportService newReportService = getDuplicateRawReportServicePort(nullTrackingHeader);
            // setUserPreference only updates a contentLocale var that is already present in this
            // port's header. Its boolean result is ignored, so a missing var passes silently.
            setUserPreference(newReportService, "contentLocale", locale);

            StopWatch stopWatch = new StopWatch();
            stopWatch.start();


            IReportServiceMetadataSpecification mdSpec = getCognosSession().getFactory().newReportServiceMetadataSpecification();
            mdSpec.setValue(mdRequest);
            
            // The run and the wait below both use this new port rather than the proxy's shared
            // report service.
            IAsynchReply mdResponse =  newReportService.runSpecification(mdSpec, Collections.<IParameterValue>emptyList(), Collections.<IOption>emptyList());
            
            mdResponse = CrnUtil.waitUntilComplete(mdResponse, newReportService, Collections.<IParameterValue>emptyList(), Collections.<IOption>emptyList(), getCognosSession());
            
            IAsynchDetailReportMetadata crnMetaData = (IAsynchDetailReportMetadata) CrnUtil.retrieveFromResponseDetails(mdResponse, IAsynchDetailReportMetadata.class, true);
            // The temp file goes in the default temp directory with an md-response prefix and an
            // .xml suffix.
            File tempFile = File.createTempFile("md-response", ".xml", null);

            // The reply text is encoded as UTF-8 and copied to the temp file through a 4096-byte
            // buffer.
            Util.copyStream(new ByteArrayInputStream(crnMetaData.getMetadata().getBytes("UTF-8")), new FileOutputStream(tempFile), new byte[4096], true, true);
            // Clearing the metadata drops the reply's reference to the possibly large string
            // before the file is parsed.
            crnMetaData.setMetadata(null);

            
            stopWatch.stop();
            log.debug("took [" + stopWatch + "] to pull down package md for [" + aPackagePath + "]");

            // The stopwatch is reset here so that the second timing covers parsing only, not the
            // server round trip.
            stopWatch.reset();
            stopWatch.start();



            final FileInputStream localMdStream = new FileInputStream(tempFile);
            try {
                SAXReader saxReader = new SAXReader();
                saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                // PackageMetaData.ElementHandler, set as the SAX default handler, builds the tree
                // while it streams from the file, so no dom4j Document of the whole reply is
                // created.
                PackageMetaData.ElementHandler elementHandler = new PackageMetaData.ElementHandler();
                saxReader.setDefaultHandler(elementHandler);
                saxReader.read(localMdStream);
                rootNode = elementHandler.getRoot();

                stopWatch.stop();
                log.debug("took [" + stopWatch.toString() + "] parse package md for [" + aPackagePath + "]");
            } finally {
                // The stream is closed before any delete is attempted. When
                // rcl.queryMetaData.debugResponse is exactly "true", the file is kept and its path
                // is logged. Otherwise the file is deleted now, or marked for deletion at JVM exit
                // if that delete fails.
                IOUtils.closeQuietly(localMdStream);
                if ("true".equals(System.getProperty("rcl.queryMetaData.debugResponse", "false"))) {
                    log.info("left queryMetaData response here (for debugging) : [" + tempFile.getCanonicalPath() + "]");
                } else if (!tempFile.delete()) {
                    tempFile.deleteOnExit();
                }
            }
            return rootNode;
            
        } catch (Exception e) {
            // Any failure, from the server call through temp file I/O to parsing, is logged and
            // wrapped the same way as the other remote errors.
            log.error("exception occurred [" + e.getMessage() + "]", e);
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            throw toolkitException == null ? new RuntimeException(e) : toolkitException;
        }
    }
    
    /**
     * Reads the preference from the real report service stub's header. It returns null when the
     * name is null or when no preference has that name.
     */
    public String getUserPreference(String aUserPreferenceName) {
        return getUserPreference(getCrnProxy().getRealReportServiceStub(), aUserPreferenceName);
    }
    
    /**
     * Not synchronized, and it runs on the proxy's shared report service rather than on a separate
     * port. Depth 2 with member and level properties gives the members below aStartAtPath. The
     * package path is escaped by the same "& " rule.
     */
    public IPackageMetaDataNode queryMetaDataMembers(final String aPackagePath, final String aStartAtPath) {
        String path = aPackagePath;
        if (path.contains("& ")) {
            path = path.replaceAll("& ", "&amp; ");
        }
        final String mdRequest =
        "<request>\n" +
        "   <metadataRequest connection=\"" + path + "\">\n" + 
        "      <Metadata authoringLocale=\"en-us\" xml:lang=\"\" Depth=\"2\" start_atPath=\"" + aStartAtPath + "\" no_collections=\"1\" _enumLabels=\"1\">\n" +
        "         <Properties>\n" +
        "         <Property name=\"./folder\"/>\n" +
        "         <Property name=\"./dimension\"/>\n" +
        "         <Property name=\"./hierarchy\"/>\n" +
        "         <Property name=\"./hierarchyFolder\"/>\n" +
        "         <Property name=\"./level\"/>\n" +
        "         <Property name=\"./member\"/>\n" +
        "         <Property name=\"./@_RootMembers\"/>\n" +
        "         <Property name=\"*/@name\"/>\n" +
        "         <Property name=\"*/@_path\"/>\n" +
        "         <Property name=\"*/@_ref\"/>\n" +
        "         <Property name=\"*/@memberUniqueName\"/>\n" +
        "         <Property name=\"*/@memberCaption\"/>\n" +
        "         <Property name=\"*/@levelUniqueName\"/>\n" +
        "         <Property name=\"*/@levelNumber\"/>\n" +
        "         <Property name=\"*/@levelLabel\"/>\n" +
        "         <Property name=\"*/@parentUniqueName\"/>\n" +
        "         <Property name=\"*/@currencyCode\"/>\n" +
        "         <Property name=\"*/@_IntrinsicPropertiesOff\"/>\n" +
        "         <Property name=\"*/@parentChild\"/>" +
        "            <Property name=\"*/@description\"/>\n" +
        "            <Property name=\"*/@screenTip\"/>\n" +
        "            <Property name=\"*/@isNamespace\"/>\n" +
        "         </Properties>\n" +
        "      </Metadata>\n" +
        "   </metadataRequest>\n" +
        "</request>";

        IPackageMetaDataNode memberFolder = null;
        try {                        
            log.info("querying for metadata members : \n\n" + mdRequest + "\n\n");

            IReportServiceMetadataSpecification mdSpec = getCognosSession().getFactory().newReportServiceMetadataSpecification();
            mdSpec.setValue(mdRequest);
            
            IAsynchReply mdResponse =  getCrnProxy().getReportService().runSpecification(mdSpec, Collections.<IParameterValue>emptyList(), Collections.<IOption>emptyList());
            
            mdResponse = CrnUtil.waitUntilComplete(mdResponse, getCrnProxy().getReportService(), Collections.<IParameterValue>emptyList(), Collections.<IOption>emptyList(), getCognosSession());
            
            IAsynchDetailReportMetadata crnMetaData = (IAsynchDetailReportMetadata) CrnUtil.retrieveFromResponseDetails(mdResponse, IAsynchDetailReportMetadata.class, true);
            
            SAXReader reader = new SAXReader();
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // The whole reply is parsed in memory into a dom4j Document and also logged at debug
            // level, so memory use grows with the size of the reply.
            final ByteArrayInputStream memStream = new ByteArrayInputStream(crnMetaData.getMetadata().getBytes("UTF-8"));
            Document responseDoc = reader.read(memStream);
            log.debug("\n\n\n" + responseDoc.asXML() + "\n\n\n...");
            // The first element in document order that has a _path attribute, at any depth,
            // becomes the start node passed to AbstractMetaDataNode.parse. If no element has one,
            // null is passed.
            Element startAt = (Element) responseDoc.getRootElement().selectSingleNode("//*[@_path]");
            memberFolder = AbstractMetaDataNode.parse(startAt);
            return memberFolder;
        } catch(Exception e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            throw toolkitException == null ? new RuntimeException(e) : toolkitException;
        }
    }

    /**
     * Returns null for a null name. Otherwise it returns the value of the first preference var
     * whose name matches exactly, case included, or null when none matches.
     */
    public String getUserPreference(ICognosService aStub, String aUserPreferenceName) {
     if (aUserPreferenceName == null) return null;
     // Builds the typed header by passing the stub's raw header object to _newInstance on a header
     // made by the stub's factory.
     final Object rawHeader = ((_IFusionObject) aStub.getBiBusHeader())._getCognosObject();    
     IBiBusHeader bibusHeader = (IBiBusHeader) ((_IFusionObject) aStub.getFactory().newBiBusHeader())._newInstance(rawHeader);
     
     final List<IUserPreferenceVar> userPreferenceVars = bibusHeader.getUserPreferenceVars();
     for (IUserPreferenceVar userPreferenceVar : userPreferenceVars) {
         if (aUserPreferenceName.equals(userPreferenceVar.getName())) {
             return userPreferenceVar.getValue();
         }
     }
        return null;
    }
    
    /**
     * Sets the value on the report, job and content manager stubs, in that order. The && operator
     * stops at the first stub that lacks the preference and leaves the later stubs untouched. The
     * result is true only when all three stubs already held it.
     */
    public boolean setUserPreference(String aUserPreferenceName, String aUserPreferenceValue) {
        return setUserPreference(getCrnProxy().getRealReportServiceStub(), aUserPreferenceName, aUserPreferenceValue)     && 
               setUserPreference(getCrnProxy().getRealJobServiceStub(), aUserPreferenceName, aUserPreferenceValue)        &&
               setUserPreference(getCrnProxy().getRealContentManagerServiceStub(), aUserPreferenceName, aUserPreferenceValue);
    }

    /**
     * Changes only an existing var with the exact name and never adds one. False means the name
     * was null or the header had no such var. When names are duplicated, only the first var is
     * updated.
     */
    public boolean setUserPreference(ICognosService aStub, String aUserPreferenceName, String aUserPreferenceValue) {
     if (aUserPreferenceName == null) return false;
     final Object rawHeader = ((_IFusionObject) aStub.getBiBusHeader())._getCognosObject();    
     IBiBusHeader bibusHeader = (IBiBusHeader) ((_IFusionObject) aStub.getFactory().newBiBusHeader())._newInstance(rawHeader);
     
     final List<IUserPreferenceVar> userPreferenceVars = bibusHeader.getUserPreferenceVars();
     for (IUserPreferenceVar userPreferenceVar : userPreferenceVars) {
         if (aUserPreferenceName.equals(userPreferenceVar.getName())) {
             userPreferenceVar.setValue(aUserPreferenceValue);
             return true;
         }
     }
     return false;
    }
    
    
    public List<IBaseClass> query(String aSearchPath, CrnObjectClasses aFilterByClasses) {
        // Uses the default name and search-path properties from CrnProperties.
        return query(aSearchPath, aFilterByClasses, CrnProperties.getDefaultNameAndSearchPaths(getCognosSession()));
    }
    
    public List<IBaseClass> query(String aSearchPath, CrnObjectClasses aFilterByClasses, CrnProperties aProperties) {
        return query((aSearchPath + "[" + aFilterByClasses.getXpathFilterClause(getCognosSession()) + "]"), aProperties.getProps());
    }
    
    public List<IBaseClass> query(String aSearchPath, CrnProperties aProperties, IQueryOptions aQueryOptions) {
        return query(aSearchPath, aProperties, java.util.Collections.<ISort>emptyList(), aQueryOptions);
    }

    public List<IBaseClass> query(String aSearchPath, CrnProperties aProperties, List<ISort> aSort) {
        // Uses new default query options from the session factory.
        return query(aSearchPath, aProperties, aSort, getCognosSession().getFactory().newQueryOptions());    
    }

    /**
     * Remote faults are wrapped. A reply that cannot be deserialized is rethrown as a plain
     * RuntimeException.
     */
    public List<IBaseClass> query(String aSearchPath, CrnProperties aProperties, List<ISort> aSort, IQueryOptions aQueryOptions) {
        try {
            return getContentManagerService().query(aSearchPath, aProperties.getProps(), aSort, aQueryOptions);
        } catch (RemoteRuntimeException e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            throw toolkitException == null ? new RuntimeException(e) : toolkitException;
        } catch (QueryDeserializationException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }


    public List<IBaseClass> query(String aSearchPath) {       
        // The default properties come from the proxy's session, which is the same session that
        // getCognosSession returns.
        return query(aSearchPath, CrnProperties.getDefaultNameAndSearchPaths(getCrnProxy().getCognosSession()).getProps());
    }
    
    /**
     * Always sorts by usage and then by name, both ascending, with default query options. Callers
     * that need another order use the overloads that take a sort list.
     */
    public List<IBaseClass> query(String aSearchPath, List<IPropEnum> aProps) {
        try {
            ICognosSession cognosSession = getCrnProxy().getCognosSession();
            ISort usageSort = cognosSession.getFactory().newSort();
            usageSort.setPropName(cognosSession.getFactory().propEnum().Usage());
            usageSort.setOrder(cognosSession.getFactory().orderEnum().Ascending());
            

            ISort nameSort = cognosSession.getFactory().newSort();
            nameSort.setPropName(cognosSession.getFactory().propEnum().Name()); 
            nameSort.setOrder(cognosSession.getFactory().orderEnum().Ascending());

            List<ISort> defaultSort = java.util.Arrays.asList(usageSort, nameSort);
 
            // The content manager service is read through getCrnProxy on each call, so a proxy
            // replaced in the meantime is picked up.
            return getContentManagerService().query(aSearchPath, aProps, defaultSort, cognosSession.getFactory().newQueryOptions());
        } catch (RemoteRuntimeException e) {
            log.error("exception occurred during SDK query method [" + e.getMessage() + "]", e);
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            throw toolkitException == null ? new RuntimeException(e) : toolkitException;
        } catch (QueryDeserializationException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }
    
    public IBaseClass queryForSingleObject(ContentStorePath aSearchPath) throws IllegalStateException {
     // The ContentStorePath and String overloads all end in the three-argument form with default
     // name and search-path properties and fresh options.
     return queryForSingleObject(aSearchPath.getValue(), CrnProperties.getDefaultNameAndSearchPaths(getCognosSession()));
    }

    public IBaseClass queryForSingleObject(String aSearchPath) throws IllegalStateException {
        return queryForSingleObject(aSearchPath, CrnProperties.getDefaultNameAndSearchPaths(getCognosSession()));
    }

    public IBaseClass queryForSingleObject(String aSearchPath, List<IPropEnum> aProps) throws IllegalStateException {
     return queryForSingleObject(aSearchPath, aProps, getCognosSession().getFactory().newQueryOptions());
    }

    public IBaseClass queryForSingleObject(String aSearchPath, CrnProperties aProps) throws IllegalStateException {
        return queryForSingleObject(aSearchPath, aProps.getProps(), getCognosSession().getFactory().newQueryOptions());
    }

    public IBaseClass queryForSingleObject(ContentStorePath aSearchPath, CrnProperties aProps) throws IllegalStateException {
        return queryForSingleObject(aSearchPath.getValue(), aProps.getProps(), getCognosSession().getFactory().newQueryOptions());
    }
    
    /**
     * Returns the single object matching the path, or null when nothing matches.
     */
    public IBaseClass queryForSingleObject(String aSearchPath, List<IPropEnum> aProps, IQueryOptions aQueryOptions) throws IllegalStateException {
        try {
            if (aQueryOptions == null) {
                aQueryOptions = getCognosSession().getFactory().newQueryOptions();
            }
            // Schema info is switched on in whichever options object is used, including one passed
            // in by the caller, which stays changed after the call.
            aQueryOptions.setSchemaInfo(true);
            // No sort is requested, because at most one result is accepted.
            List<IBaseClass> baseClasses = this.getContentManagerService().query(aSearchPath, aProps, java.util.Collections.<ISort>emptyList(), aQueryOptions);
            // A null list or zero matches gives null. More than one match throws
            // IllegalArgumentException naming the count, so callers get either null or exactly one
            // object.
            if (baseClasses == null || baseClasses.size() == 0) {
                log.info("query for [" + aSearchPath + "] returned no objects...");
                return null;
            } else if (baseClasses.size() > 1) {
                throw new IllegalArgumentException("query [" + aSearchPath + "] should've returned 1 object, but it returned " + baseClasses.size() + " instead...");
            }
            return baseClasses.get(0);
        } catch (QueryDeserializationException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        } catch (RemoteRuntimeException e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            throw toolkitException == null ? new RuntimeException(e) : toolkitException;
        }
    }

    public ContentManagerResult search(String aSearchString, String aCriteria, List anObjectList) {
        // Searches everywhere under /content.
        return search(aSearchString, "/content", aCriteria, anObjectList);
    }

    public ContentManagerResult search(String aSearchString, String aParentFolder, String aCriteria, List anObjectList) {
        String name;
        // With "equals" the name must match exactly: searching O'Brien gives [@name='O''Brien'].
        // Any other criteria string is used as an XPath function name, so "contains" gives
        // [contains(@name, 'O''Brien')]. The criteria string itself is neither checked nor quoted.
        if ("equals".equals(aCriteria)) {
            name = "[@name='" + quoteLiteralContent(aSearchString) + "']";
        } else {
            name = "[" + aCriteria + "(@name, '" + quoteLiteralContent(aSearchString) + "')]";
        }
        
        // One path is built per entry of anObjectList, each turned into text by toString, and the
        // paths are joined with " | ". For example, parent /content with entries report and query
        // gives /content//report[...] | /content//query[...]. An empty list produces an empty
        // query string.
        StringBuffer queryString = new StringBuffer();
        for (int i = 0; i < anObjectList.size(); i++) {
            if (queryString.length() > 0) {
                queryString.append(" | ");
            }
            queryString.append(aParentFolder)
                    .append("//")
                    .append(anObjectList.get(i).toString())
                    .append(name);
        }
        
        log.debug("Search Query: " + queryString.toString());
        try {
            // The one-argument query sorts the results by usage and then by name.
            List<IBaseClass> resultArray = query(queryString.toString());
            return new ContentManagerResult(resultArray);
        } catch (Exception e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            return new ContentManagerResult(e.getMessage(), e);
        }
    }


    public String getCamPassportId() {
        return getCrnProxy().getCamPassportId();
    }

    public DeleteResult deleteObject(ContentStorePath aTargetPath, boolean aRecurseFolders) {
        return deleteObjects(new ContentStorePath[] {aTargetPath}, aRecurseFolders);
    }
    
    
    /**
     * A null or empty array returns a zero result without contacting the server. Deletion is
     * always forced, and aRecurseFolders sets the recursive option. The count is the one the
     * server reports, while the result also carries every target built from the paths.
     */
    public DeleteResult deleteObjects(ContentStorePath[] aTargetPaths, boolean aRecurseFolders) {
        if (aTargetPaths == null || aTargetPaths.length == 0) {
            return new DeleteResult(0, java.util.Collections.<IBaseClass>emptyList());
        }
        // The paths are turned into SDK objects by ContentStorePath.toCrnObjects before anything
        // is sent.
        List<IBaseClass> targets = ContentStorePath.toCrnObjects(aTargetPaths, getCognosSession());
        int itemsDeleted = 0;
        log.info("deleting the following repository objects [" + java.util.Arrays.asList(aTargetPaths) + "]");

        try {
            IDeleteOptions deleteOpts = getCognosSession().getFactory().newDeleteOptions();
            deleteOpts.setRecursive(aRecurseFolders);
            deleteOpts.setForce(true);
            
            itemsDeleted = getContentManagerService().delete(targets, deleteOpts);
            log.info("" + itemsDeleted + " objects were deleted");
        } catch(Exception e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            throw toolkitException == null ? new RuntimeException(e) : toolkitException;
        }
        return new DeleteResult(itemsDeleted, targets);
    }
    
    public ContentManagerResult copyObject(ContentStorePath aSourcePath, ContentStorePath aDestinationPath, boolean aRecurseFolders) {
        return copyObjects(new ContentStorePath[] {aSourcePath}, aDestinationPath, aRecurseFolders);
    }

    /**
     * A null or empty source array, or a null destination, returns an empty result without
     * contacting the server.
     */
    public ContentManagerResult copyObjects(ContentStorePath[] aSourcePaths, ContentStorePath aDestinationPath, boolean aRecurseFolders) {
        if (aSourcePaths == null || aSourcePaths.length == 0 || aDestinationPath == null) {
            return new ContentManagerResult();
        }
        List<IBaseClass> source = ContentStorePath.toCrnObjects(aSourcePaths, getCognosSession());        
        ICopyOptions options = getCognosSession().getFactory().newCopyOptions();
        // Recursive copy is always on. aRecurseFolders instead chooses the update action: Replace
        // when true, Fail when false.
        options.setRecursive(true);
        if (aRecurseFolders) {
            options.setUpdateAction(getCognosSession().getFactory().updateActionEnum().Replace());
        } else{
            options.setUpdateAction(getCognosSession().getFactory().updateActionEnum().Fail());
        }

        log.debug("copy:  destination [" + aDestinationPath.getValue() + "]  objects: [" + java.util.Arrays.asList(aSourcePaths) + "]");
        try {
            List<IBaseClass> results;
            results = getContentManagerService().copy(source, aDestinationPath.getValue(), options);
            // The copy counts as a full success only when the server returns as many objects as
            // were sent. Any other count gives a result with a message and whatever objects came
            // back.
            if (results.size() == aSourcePaths.length) {
                return new ContentManagerResult(results);
            } else {
                return new ContentManagerResult("Some objects were not copied. results contain those that were copied.", results);
            }
        } catch (Exception e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            return new ContentManagerResult(e.getMessage(), toolkitException == null ? e : toolkitException);
        }
    }

    public ContentManagerResult copyRenameObject(ContentStorePath aSourcePath, ContentStorePath aDestinationPath, String aNewName, boolean aRecurseFolders) {
        return copyRenameObjects(new ContentStorePath[] {aSourcePath}, aDestinationPath, java.util.Arrays.asList(aNewName), aRecurseFolders);
    }

    /**
     * Uses the same options as copyObjects, and aNewNames is passed to copyRename together with
     * the sources. On failure the raw exception is returned, without wrapping.
     */
    public ContentManagerResult copyRenameObjects(ContentStorePath[] aSourcePaths, ContentStorePath aDestinationPath, List<String> aNewNames, boolean aRecurseFolders) {
        if (aSourcePaths == null || aSourcePaths.length == 0 || aDestinationPath == null) {
            return new ContentManagerResult();
        }
        List<IBaseClass> source = ContentStorePath.toCrnObjects(aSourcePaths, getCognosSession());
        ICopyOptions options = getCognosSession().getFactory().newCopyOptions();
        options.setRecursive(true);
        if (aRecurseFolders) {
            options.setUpdateAction(getCognosSession().getFactory().updateActionEnum().Replace());
        } else {
            options.setUpdateAction(getCognosSession().getFactory().updateActionEnum().Fail());
        }
        log.debug("copyRename:  destination [" + aDestinationPath.getValue() + "]  objects: [" + java.util.Arrays.asList(aSourcePaths) + "] names: [" + java.util.Arrays.asList(aNewNames) + "]");
        try {
            List<IBaseClass> results = getContentManagerService().copyRename(source, aDestinationPath.getValue(), aNewNames, options);
            if (results.size() == aSourcePaths.length){
                return new ContentManagerResult(results);
            } else {
                return new ContentManagerResult("Some objects were not copied. results contain those that were copied.", results);
            }
        } catch (Exception e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            return new ContentManagerResult(e.getMessage(), e);
        }
    }

    public ContentManagerResult moveObject(ContentStorePath aSourcePath, ContentStorePath aDestinationPath, boolean aRecurseFolders) {
        return moveObjects(new ContentStorePath[] {aSourcePath}, aDestinationPath, aRecurseFolders);
    }

    /**
     * Move options have no recursive setting here. aRecurseFolders only chooses between the
     * Replace and Fail update actions.
     */
    public ContentManagerResult moveObjects(ContentStorePath[] aSourcePaths, ContentStorePath aDestinationPath, boolean aRecurseFolders) {
        if (aSourcePaths == null || aSourcePaths.length == 0 || aDestinationPath == null) {
            return new ContentManagerResult();
        }
        List<IBaseClass> source = ContentStorePath.toCrnObjects(aSourcePaths, getCognosSession());
        IMoveOptions options = getCognosSession().getFactory().newMoveOptions();
        if (aRecurseFolders) {
            options.setUpdateAction(getCognosSession().getFactory().updateActionEnum().Replace());
        } else {
            options.setUpdateAction(getCognosSession().getFactory().updateActionEnum().Fail());
        }

        log.debug("move:  destination [" + aDestinationPath.getValue() + "]  objects: [" + java.util.Arrays.asList(aSourcePaths) + "]");
        try {
            List<IBaseClass> results = getContentManagerService().move(source, aDestinationPath.getValue(), options);
            // Success is judged from the first returned object alone: it counts if that object has
            // a store ID, a default name or a search path. An empty list, or a first object with
            // none of the three, gives the partial-move message.
            if (!results.isEmpty() && (results.get(0).getStoreID() != null || results.get(0).getDefaultName() != null || results.get(0).getSearchPath()!= null)) {
                return new ContentManagerResult(results);
            } else  {
                return new ContentManagerResult("Some objects were not moved. results contain those that were moved.", results);
            }
        } catch (RemoteRuntimeException e) {
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            return new ContentManagerResult(e.getMessage(), toolkitException == null ? e : toolkitException);
        }
    }

    public byte[] retrieveOutputData(ReportOutputReference anOutputReference) {
        log.debug("retrieving data for outputReference [" + anOutputReference + "]");
        final IPropEnumFactory propEnum = getCognosSession().getFactory().propEnum();
        // Requests the data itself, its size and type, the format and the search path, in a single
        // query.
        List<IPropEnum> properties = java.util.Arrays.asList(
                propEnum.SearchPath(),
                propEnum.Format(),
                propEnum.Data(),
                propEnum.DataSize(),
                propEnum.DataType()
        );
        // The path must match at most one object. More than one makes queryForSingleObject throw
        // IllegalArgumentException, and none makes this method throw IllegalStateException. The
        // cast assumes the match is an output.
        IOutput output = (IOutput) this.queryForSingleObject(anOutputReference.getPath().getValue(), properties);
        if (output == null) {
            throw new IllegalStateException("no output found for outputReference [" + anOutputReference + "]");
        }
        log.debug("retrieved output of size [" + output.getDataSize() + "] that is of type [" + output.getDataType() + "]");
        return output.getData();
    }
    
    /**
     * Converts one SDK object. It returns the converted object, or null when the object's type is
     * not recognized.
     */
    public AbstractCrnObject getRclObjectsFromBaseClass(IBaseClass aRawCrnSdkObject) {
        final List results = this.getRclObjectsFromBaseClasses(java.util.Arrays.asList(aRawCrnSdkObject), null);
        return (AbstractCrnObject) ((results != null && results.size() > 0) ? results.get(0) : null);
    }
    
    public List getRclObjectsFromBaseClasses(List<IBaseClass> aRawCrnSdkObjects){
        return getRclObjectsFromBaseClasses(aRawCrnSdkObjects, null);
    }

    /**
     * Wraps each SDK object in the facade's matching type, in input order. Objects rejected by
     * aFilter are dropped, and a null filter keeps every object.
     */
    public List getRclObjectsFromBaseClasses(List<IBaseClass> aResults, Predicate aFilter) {
        final List rclObjects = new ArrayList();
        for (IBaseClass eachRawResult : aResults) {
            if (aFilter != null) {
                if (!aFilter.evaluate(eachRawResult)) {
                    continue;
                }
            }
            AbstractCrnObject eachRclObject = null;

            // The package check stands alone and the chain below starts with a new if. A package
            // that is none of the later types therefore reaches the final else, which logs a
            // warning but leaves the CrnPackage in place.
            if (eachRawResult instanceof IPackage) {
                eachRclObject = new CrnPackage((IPackage) eachRawResult, this);
            }
            if (eachRawResult instanceof IFolder) {
                eachRclObject = new CrnFolder((IFolder) eachRawResult, this);
            } else if (eachRawResult instanceof IReport || eachRawResult instanceof IInteractiveReport10_1) {
                eachRclObject = new CrnReport((IBaseReport) eachRawResult, this);
            } else if (eachRawResult instanceof IQuery) {
                eachRclObject = new CrnQuery((IQuery) eachRawResult, this);
            } else if (eachRawResult instanceof IReportView) {
                eachRclObject = new CrnReportView((IReportView) eachRawResult, this);
            } else if (eachRawResult instanceof IModel) {
                eachRclObject = new CrnModel((IModel) eachRawResult, this);
            } else if (eachRawResult instanceof IAnalysis) {
                eachRclObject = new CrnAnalysis((IAnalysis) eachRawResult, this);
            } else {
                log.warn("\n\n\n\n\n\n\n\n\n    *** CrnFacade.getRclObjectsFromBaseClasses is not implemented for object of type [" + eachRawResult.getClass().getName() + "], ignoring this item... \n\n\n");
            }

            // Added even when null, so an unrecognized type keeps a null slot at its position.
            // Only filtered-out objects are left out entirely.
            rclObjects.add(eachRclObject);
        }

        return rclObjects;
    }
    public List getRoles() {
        return getCrnProxy().getRoles();
    }

    public List getAllRoles(String aNamespace) {
        return getAllRoles(aNamespace, null, null);
    }

    /**
     * Returns names of the form namespace:defaultName, first from the built-in namespace and then
     * from aNamespace, as one page defined by the skip count and maximum size across both.
     */
    public List getAllRoles(String aNamespace, Integer aSkipCount, Integer aMaxSize) {
        final List roles = new ArrayList();
        int needToSkip = 0;
        // The semaphore limits how many threads run these principal queries at once.
        final Semaphore semaphore = CrnProxy.getSecurityPrincipalSemaphore();
        boolean permitAcquired = false;
        List<IBaseClass> results;
        int skipCount = 0;
        int maxSize = Integer.MAX_VALUE;
        // A null skip count means 0 and a null maximum means Integer.MAX_VALUE. The
        // BigInteger.valueOf(...).longValue() calls below give the same value as plain widening to
        // long.
        if (aSkipCount != null) skipCount = aSkipCount;
        if (aMaxSize != null) maxSize = aMaxSize;
        try {                        
            semaphore.acquire();
            // permitAcquired ensures the finally block releases only a permit that was actually
            // taken, so an interrupt while waiting releases nothing.
            permitAcquired = true;

            IPropEnumFactory propEnum = getCognosSession().getFactory().propEnum();

            ISort nameSort = getCognosSession().getFactory().newSort();
            nameSort.setPropName(propEnum.DefaultName()); 
            nameSort.setOrder(getCognosSession().getFactory().orderEnum().Ascending());
            List<ISort> sorts = java.util.Arrays.asList(nameSort);
            
            IQueryOptions queryOptions = getCognosSession().getFactory().newQueryOptions();
            List<IPropEnum> props = java.util.Arrays.asList(
                    propEnum.SearchPath(),
                    propEnum.DefaultName()
            );

            queryOptions.setSkipObjects(BigInteger.valueOf(skipCount).longValue());
            queryOptions.setMaxObjects(BigInteger.valueOf(maxSize).longValue());

            // The built-in namespace, CAMID(":"), is read first. Its entries get the prefix
            // Cognos, which matches the Cognos-to-":" mapping in isValidGroupOrRole.
            results = this.getContentManagerService().query("CAMID(\":\")//role | CAMID(\":\")//group", props, sorts, queryOptions);

            roles.addAll(convertToRclRoles(results, "Cognos"));

            // The named namespace is queried only when no maximum was given or the page is not yet
            // full.
            if (aMaxSize == null || roles.size() < aMaxSize) {
                // If the first page came back empty, the skip went past every built-in entry, so
                // their count is subtracted: a skip of 30 with 12 built-ins skips 18 in the
                // namespace. If the first page had entries, the namespace is read from its start,
                // and the maximum shrinks by what was already found: a maximum of 25 with 10 found
                // asks for 15 more.
                if (roles.size() == 0) {
                    // count the built-in roles and groups so they can be skipped in the namespace query
                    results = this.getContentManagerService().query("CAMID(\":\")//role | CAMID(\":\")//group", Collections.<IPropEnum>emptyList(), Collections.<ISort>emptyList(), getCognosSession().getFactory().newQueryOptions());
                    needToSkip=skipCount - results.size();
                } else {
                    needToSkip = 0;
                }
                queryOptions.setSkipObjects(BigInteger.valueOf(needToSkip).longValue());
                queryOptions.setMaxObjects(BigInteger.valueOf(maxSize - roles.size()).longValue());
                // aNamespace is placed inside single quotes without doubling its quotes. The same
                // name sort and the adjusted options apply, and the results get aNamespace as
                // their prefix.
                results = this.getContentManagerService().query("CAMID('" + aNamespace + "')//*[@objectClass=\"role\" or @objectClass=\"group\"]", props, sorts, queryOptions);

                roles.addAll(convertToRclRoles(results, aNamespace));
            }

        } catch (RemoteRuntimeException e) {
            log.error(e);
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            throw toolkitException == null ? new RuntimeException(e) : toolkitException;
        } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        } catch (QueryDeserializationException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        } finally {
            if (permitAcquired) {
                semaphore.release();
            }
        }

        return roles;
    }

    /**
     * Splits at the first colon, so "Cognos:Admins" gives namespace Cognos and name Admins. With
     * no colon, the whole string becomes the namespace and the name is empty.
     */
    public boolean isValidGroupOrRole(String aQualifiedName){
     String namespace = StringUtils.substringBefore(aQualifiedName, ":");
     String groupOrRoleName = StringUtils.substringAfter(aQualifiedName, ":");
     return isValidGroupOrRole(namespace, groupOrRoleName);
    }
    public boolean isValidGroupOrRole(String aNameSpace, String aGroupOrRole) {
        List<IBaseClass> results;

        try {
            IQueryOptions queryOptions = getCognosSession().getFactory().newQueryOptions();
            List<IPropEnum> props = java.util.Arrays.asList(
                    getCognosSession().getFactory().propEnum().SearchPath(),
                    getCognosSession().getFactory().propEnum().DefaultName()
            );

            // Cognos is the prefix getAllRoles gives the built-in namespace, and its CAMID is ":".
            if ("Cognos".equals(aNameSpace)) {
                aNameSpace = ":";
            }

            // The namespace goes into the double-quoted CAMID as it stands; only the role or group
            // name gets quote doubling.
            String camId = "CAMID(\"" + aNameSpace + "\")";

            String quotedGroupOrRole = quoteLiteralContent(aGroupOrRole);
            // Matches defaultName exactly among both roles and groups.
            String searchPath = camId + "//role[@defaultName='" + quotedGroupOrRole + "'] | " + camId + "//group[@defaultName='" + quotedGroupOrRole + "']";
            log.debug("validating searchPath to group or role [" + searchPath + "]");

            results = this.getContentManagerService().query(searchPath, props, Collections.<ISort>emptyList(), queryOptions);


        } catch (QueryDeserializationException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        } catch (RemoteRuntimeException e) {
            log.error(e);
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            throw toolkitException == null ? new RuntimeException(e) : toolkitException;
        }

        // True only for exactly one match, so a name shared by a role and a group, or by several
        // entries, counts as invalid.
        return results != null && results.size() == 1;
    }


    /**
     * Doubles each single quote for an XPath literal wrapped in single quotes, so O'Brien becomes
     * O''Brien. A null value gives null.
     */
    private static String quoteLiteralContent(String aValue) {
        return StringUtils.replace(aValue, "'", "''");
    }

    /**
     * Turns each object into namespace:defaultName, such as Cognos:Authors. A null list gives an
     * empty list.
     */
    private Collection convertToRclRoles(List<IBaseClass> aRolesOrGroupsArray, String aNamespace){
     if (aRolesOrGroupsArray == null) return new ArrayList();
        List roles = new ArrayList(aRolesOrGroupsArray.size());
        for (IBaseClass eachBaseClass : aRolesOrGroupsArray) {
            String roleOrGroupName = aNamespace + ":" + eachBaseClass.getDefaultName();
            roles.add(roleOrGroupName);
        }
        return roles;
    }

    /**
     * Runs the report at the path and returns the reply after CrnUtil.waitUntilComplete. The
     * report name derived from the path is used only in logging.
     */
    public IAsynchReply executeReportByPath(ContentStorePath aPath,
            List<IParameterValue> aParams,
            List<IOption> aRunOpts) {

        try {
            final String reportName = CrnUtil.getReportNameFromXpath(aPath.getValue());
            log.debug("executing report [" + reportName + "] at path [" + aPath + "]");


            // Each run gets a new report service port with its tracking header nulled, and the
            // wait below uses that same port together with the same parameters and options.
            IReportService reportService = getDuplicateRawReportServicePort(true);
            
            IAsynchReply rsr = reportService.run(aPath.getValue(), aParams, aRunOpts);
            return CrnUtil.waitUntilComplete(rsr, reportService, aParams, aRunOpts, getCognosSession());
        } catch (Exception e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            throw toolkitException == null ? new RuntimeException(e) : toolkitException;
        }
    }

     public String convertSearchPathToSearchPathForUrl(String aSearchPath) {
         // Resolves a search path to its store ID by querying only that property. More than one
         // match makes Validate throw IllegalArgumentException, and no match returns null.
         List<IBaseClass> results = query(aSearchPath, java.util.Arrays.asList(getCognosSession().getFactory().propEnum().StoreID()));
         Validate.isTrue(results.size() <= 1, "the supplied search path must match 0 or 1 items from the content store (it matched [" + results.size() + "])");
         return results.size() == 1 ? results.get(0).getStoreID() : null;
     }

    public String convertSearchPathToSearchPathForUrl(ContentStorePath aSearchPath) {
        return convertSearchPathToSearchPathForUrl(aSearchPath.getValue());
    }

     /**
      * The reverse lookup: the given path is queried for its search path, under the same rule of
      * zero or one match.
      */
     public String convertSearchPathForUrlToSearchPath(String aSearchPathForURL) {
         List<IBaseClass> results = query(aSearchPathForURL, java.util.Arrays.asList(getCrnProxy().getCognosSession().getFactory().propEnum().SearchPath()));
         Validate.isTrue(results.size() <= 1, "the supplied search path must match 0 or 1 items from the content store (it matched [" + results.size() + "])");
         return results.size() == 1 ? results.get(0).getSearchPath() : null;
     }

    public boolean hasPermission(CrnPermission aPermission, ContentStorePath aSearchPath) {
        return hasPermission(new CrnPermission[] {aPermission}, aSearchPath);
    }

    /**
     * The permission names are joined with commas and the trailing comma is removed. This needs at
     * least one permission, because with an empty array deleteCharAt(-1) throws.
     */
    public boolean hasPermission(CrnPermission[] aPermissions, ContentStorePath aSearchPath) {
       StringBuffer csList = new StringBuffer(32);
       for (int i = 0; i < aPermissions.length; i++) {
           csList.append(aPermissions[i].getPermissionName()).append(",");
       }
       csList.deleteCharAt(csList.length() - 1);
       return hasPermission(csList.toString(), aSearchPath);
    }

    public boolean hasPermission(String aCommaSeparatedListOfPermissions, ContentStorePath aSearchPath) {

        String filterClause = CrnPermission.getXpathFilterClause(aCommaSeparatedListOfPermissions);
        String updatedXPath = StringUtils.substringBeforeLast(aSearchPath.getValue(), "]") + " and " + filterClause + "]";
        return (queryForSingleObject(updatedXPath) != null);

    }

    /**
     * Two facades are equal when their current settings and credentials are equal, with two nulls
     * counting as equal. The lookup goes through getCrnProxy, so comparing may replace a bad proxy
     * as a side effect. hashCode and toString use the same value.
     */
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject == null || getClass() != anObject.getClass()) {
            return false;
        }
        
        CrnFacade rhs = (CrnFacade) anObject;
        CrnSettingsAndCredentials lhsSettingsAndCreds = getCrnSettingsAndCredentials();
        CrnSettingsAndCredentials rhsSettingsAndCredentials = rhs.getCrnSettingsAndCredentials();
        
        return (lhsSettingsAndCreds == null) ? (rhsSettingsAndCredentials == null) : lhsSettingsAndCreds.equals(rhsSettingsAndCredentials);
    }
    
    public int hashCode() {
        final CrnSettingsAndCredentials crnSettingsAndCredentials = getCrnSettingsAndCredentials();
        return crnSettingsAndCredentials != null ? crnSettingsAndCredentials.hashCode(): 0;
    }

    public String toString() {
        final CrnSettingsAndCredentials crnSettingsAndCredentials = getCrnSettingsAndCredentials();
        return crnSettingsAndCredentials != null ? crnSettingsAndCredentials.toString(): null;
    }


    /**
     * Returns a new report service port from the session on every call. With true, its tracking
     * header is set to null before the port is returned.
     */
    public IReportService getDuplicateRawReportServicePort(boolean aNullOutHeader) {
        IReportService newRs = getCognosSession().newReportService();
        if (aNullOutHeader) {
            newRs.getBiBusHeader().setTracking(null);
        }
        return newRs;
    }


    Locale getContentLocale() {
        return getCrnProxy().getContentLocale();
    }
    
    Locale getProductLocale() {
        return getCrnProxy().getContentLocale();
    }
    
    public DispatcherVersion getDispatcherVersion() {
        return getCrnProxy().getDispacherVersion();
    }

    public ICognosSession getCognosSession() {
        return getCrnProxy().getCognosSession();
    }

    /**
     * Finds one archive location by name or by full search path, or returns null when none exists.
     */
    public ArchiveDestination getArchiveDestination(String searchString) {
        String searchPathObject = null;
        // Input containing /configuration/archiveLocation[@name= in any letter case is used as a
        // full search path. Anything else is treated as a name, quoted, and searched at any depth
        // below /configuration.
        if (StringUtils.containsIgnoreCase(searchString, "/configuration/archiveLocation[@name=")) {
            searchPathObject = searchString;
        } else {
            searchPathObject = "/configuration//archiveLocation[@name='" + quoteLiteralContent(searchString) + "']";
        }
        
        IPropEnumFactory propEnum = getCognosSession().getFactory().propEnum();
        IOrderEnumFactory orderEnum = getCognosSession().getFactory().orderEnum();

        ISort usageSort = getCognosSession().getFactory().newSort();
        usageSort.setPropName(propEnum.Usage());
        usageSort.setOrder(orderEnum.Ascending());
        
        ISort nameSort = getCognosSession().getFactory().newSort();
        nameSort.setPropName(propEnum.Name());
        nameSort.setOrder(orderEnum.Ascending());

        List<ISort> defaultSort = java.util.Arrays.asList(usageSort, nameSort);

        try {
            ArchiveDestination destination ;
            // With several matches, only the first in usage and then name order is used. No match
            // logs a warning and returns null.
            List<IBaseClass> nameResults = getContentManagerService().query(searchPathObject, CrnProperties.getArchiveLocationProps(getCognosSession()).getProps(), defaultSort, getCognosSession().getFactory().newQueryOptions());
            if (nameResults.isEmpty()) {
                log.warn("Could not find any archive locations with search string [" + searchString + "].");
                destination = null;
            } else {
                destination = new ArchiveDestination((IArchiveLocation) nameResults.get(0));
            }
            return destination;
        } catch (QueryDeserializationException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        } catch (RemoteRuntimeException ex) {
            log.error("exception occured [" + ex.getMessage() + "]", ex);
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(ex);
            throw toolkitException == null ? new RuntimeException(ex) : toolkitException;
        }
    }
    public ArchiveDestination createArchiveDestination(String locationName, String outputUri) {
        return createArchiveDestination(locationName, outputUri, null);
    }

    /**
     * Adds an archive location with the given name and URI and returns a destination that carries
     * the search path the server assigned.
     */
    public ArchiveDestination createArchiveDestination(String locationName, String outputUri, String searchPath) {
        IArchiveLocation location = getCognosSession().getFactory().newArchiveLocation();
        IAddOptions addOpts = getCognosSession().getFactory().newAddOptions();
        // The Update update action is passed along with the add.
        addOpts.setUpdateAction(getCognosSession().getFactory().updateActionEnum().Update());
        location.setDefaultName(locationName);
        location.setUri(outputUri);
        
        List<IBaseClass> results; 
        try {
            // A non-empty searchPath serves both as the parent path for the add and as the
            // location's own search path. Otherwise the location is added under /configuration
            // with no search path.
            if (StringUtils.isNotEmpty(searchPath)) {
                location.setSearchPath(searchPath);
                results = getContentManagerService().add(searchPath, java.util.Arrays.asList((IBaseClass) location), addOpts);
            } else {
                location.setSearchPath(null);
                results = getContentManagerService().add("/configuration", java.util.Arrays.asList((IBaseClass) location), addOpts);
            }
            // An empty reply throws RuntimeException. It is not a RemoteRuntimeException, so it
            // passes the catch below untouched.
            if (results.isEmpty()) {
                throw new RuntimeException("Could not create Archive Destination with parameters [" + locationName + "|" + outputUri + "|" + searchPath + "].");    
            }
        } catch (RemoteRuntimeException e) {
            // A remote error that carries an AxisFault is wrapped. One without an AxisFault is
            // logged and rethrown as a plain RuntimeException.
            if (e.getAxisFault() instanceof AxisFault) {
                log.error(e);
                final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
                throw toolkitException == null ? new RuntimeException(e) : toolkitException;
            }
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }

        // The returned destination holds the given name and URI plus the search path of the first
        // object the server returned.
        ArchiveDestination destination = new ArchiveDestination(locationName, outputUri);
        destination.setSearchPath(results.get(0).getSearchPath());
        return destination;
    }

    /**
     * Looks the location up first. It returns 0 when nothing matches, otherwise the delete count
     * from the server.
     */
    public int deleteArchiveDestination(String searchString) {
        ArchiveDestination destination = getArchiveDestination(searchString);
        return destination == null ? 0 : deleteArchiveDestination(destination);
    }

    public int deleteArchiveDestination(ArchiveDestination destination) {
        // The location object is rebuilt from the destination. The delete is forced and not
        // recursive, and it returns the server's count.
        IArchiveLocation location = destination.createBaseClass(getCognosSession());
        IDeleteOptions deleteOptions = getCognosSession().getFactory().newDeleteOptions();
        deleteOptions.setRecursive(false);
        deleteOptions.setForce(true);
        try {
            return getContentManagerService().delete(java.util.Arrays.asList((IBaseClass) location), deleteOptions);
        } catch (RemoteRuntimeException ex) {
            log.error("exception occured [" + ex.getMessage() + "]", ex);
            final CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(ex);
            throw toolkitException == null ? new RuntimeException(ex) : toolkitException;
        }
    }


}
