/*
 * Keeps query-item and report metadata: it seeds default query-item rows for a package from the
 * package model held in the reference-data cache, reads and saves single metadata records through
 * four injected DAOs, and moves metadata in and out as XML. Export wraps each package's stored
 * rows in a bundle. It adds the report metadata found under one fixed report path and writes
 * everything under a single metaDataArchive root. Import streams that XML through a dom4j SAX
 * reader whose ElementHandler keeps the current package, report and query as state, so that nested
 * elements attach to their parent. It saves each package or report when that element closes. Every
 * DAO must be set through its setter before the methods that use it are called.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportDataItemMetaData;
import com.zennoza.rcl.core.ReportMetaData;
import com.zennoza.rcl.core.ReportQueryMetaData;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.core.dao.IReportDataItemMetaDataDao;
import com.zennoza.rcl.core.dao.IReportMetaDataDao;
import com.zennoza.rcl.core.dao.IReportQueryMetaDataDao;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.metadata.AbstractMetaDataVisitor;
import com.zennoza.rcl.crn.metadata.MetaDataFolder;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.QueryItem;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;
import com.zennoza.rcl.metadata.MetaDataArchive;
import com.zennoza.rcl.metadata.PickParamValueHintEnum;
import com.zennoza.rcl.metadata.QueryItemMetaData;
import com.zennoza.rcl.metadata.QueryItemMetaDataBundle;
import com.zennoza.rcl.metadata.dao.IQueryItemMetaDataDao;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IMetaDataService;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * TODO: maybe rename this to ReportService instead
 */
public class MetaDataService implements IMetaDataService {
    /**
     * Holds the per-package query-item rows; seeding, single-row access, export and every import
     * lookup and save go through it.
     */
    private IQueryItemMetaDataDao queryItemMetaDataDao;
    
    /**
     * Export uses it to list reports under a path, and import uses it to resolve a reportPath
     * attribute to a Report.
     */
    private IReportDao reportDao;
    
    /**
     * Reads report-level metadata by owning report or by id; import saves through it when a
     * reportMd element closes.
     */
    private IReportMetaDataDao reportMetaDataDao;
    /**
     * Used only for the single-record get and save of query metadata; import reaches query
     * metadata through its ReportMetaData instead.
     */
    private IReportQueryMetaDataDao reportQueryMetaDataDao;
    /**
     * Used only for the single-record get and save of data item metadata; import reaches data
     * items through their query.
     */
    private IReportDataItemMetaDataDao reportDataItemMetaDataDao;


    private static final Log log = LogFactory.getLog(MetaDataService.class);
    
    /**
     * for brand new installations or for whenever a new package path is created, you
     * need to call this to insert a query item md row for every single QueryItem under that
     * package path.
     * 
     * If you want to customize the initial default behaviour, please call
     * {@link #createDefaultMetaData(CrnSettingsAndCredentials, String, com.zennoza.rcl.service.IMetaDataService.IMetaDataInitializer)}
     * instead.
     * 
     * @param aCrnSettingsAndCredentials
     * @param aPackagePath
     */
    @Override
    public void createDefaultMetaData(CrnSettingsAndCredentials aCrnSettingsAndCredentials, String aPackagePath) {
        // Delegates with a callback that leaves each new row untouched, so rows carry only what
        // the QueryItemMetaData constructor and the 'system' audit marks give them.
        createDefaultMetaData(aCrnSettingsAndCredentials, aPackagePath, new IMetaDataInitializer() {
            @Override
            public void initializeMetaData(QueryItem aQueryItem, QueryItemMetaData aMetaData) {
                // do nothing, essentially
            }
        });
    }
    
    @Override
    public void createDefaultMetaData(CrnSettingsAndCredentials aCrnSettingsAndCredentials, String aPackagePath, IMetaDataInitializer aInitializer) {
        // Rejects a null initializer with IllegalArgumentException before the delete below runs,
        // so a bad call leaves the package's existing rows in place.
        Validate.notNull(aInitializer);
        
        log.info("creating default metadata for [" + aPackagePath + "]");

        // first thing, delete all the existing QueryItemMetaData rows for that package
        queryItemMetaDataDao.deleteAllForPackage(aPackagePath);
        
        // now let's create them
        PackageMetaData crnPackageMetaData = ReferenceDataCache.getInstance().getPackageMetaData(
                aCrnSettingsAndCredentials,
                aPackagePath, 
                RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale().getJavaLocale());
        
        // The model comes from the cache in the locale of the current thread's session context, so
        // this depends on the thread carrying an RCL identity; the walk starts from the model's
        // root folder.
        MetaDataFolder mdRoot = crnPackageMetaData.getRootFolder();
        
        // The capacity of 400 only presizes the list; packages with more query items simply grow
        // it.
        final List qiMetaData = new ArrayList(400);
        
        // Only QueryItem nodes produce rows here, one row per query item reached from the root
        // folder.
        mdRoot.accept(new AbstractMetaDataVisitor() {
            public void visit(QueryItem aNode) {
                QueryItemMetaData qimd = new QueryItemMetaData(aPackagePath, aNode);
                
                // Both audit marks are set to 'system' before the initializer runs, so an
                // initializer can still overwrite them.
                qimd.markAsCreated("system");
                qimd.markAsUpdated("system");
                
                // The caller's hook receives the model node and the new row together and may
                // change the row before it is collected.
                aInitializer.initializeMetaData(aNode, qimd);
                
                qiMetaData.add(qimd);
            }
        });
        
        log.debug("saving [" + qiMetaData.size() + "] QueryItemMetaData instances to DB...");
        // Rows are written together only after the whole tree has been visited, through a single
        // saveAll call.
        queryItemMetaDataDao.saveAll(qiMetaData);
    }

    @Override
    public PackageMetaData getCrnModel(CrnSettingsAndCredentials aCrnSettingsAndCredentials, String aPackagePath) {
        // The same cache lookup that createDefaultMetaData uses, keyed by the session locale of
        // the current thread.
        return ReferenceDataCache.getInstance().getPackageMetaData(
                aCrnSettingsAndCredentials,
                aPackagePath, 
                RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale().getJavaLocale());
    }

    @Override
    public QueryItemMetaData getQueryItemMetaData(String aPackagepath, String aModelRef) {
        // Looks a row up by package path plus model reference; the import handler treats a null
        // result as no stored row yet.
        return queryItemMetaDataDao.selectByRef(aPackagepath, aModelRef);
    }
    
    @Override
    public void saveQueryItemMetaData(QueryItemMetaData aQueryItemMetaData) {
        // Every save through this method flags the row as manually edited, unlike rows created by
        // createDefaultMetaData, whose flag the initializer alone decides.
        aQueryItemMetaData.setHasBeenManuallyEdited(true);
        queryItemMetaDataDao.saveOrUpdate(aQueryItemMetaData);
    }

    // spring setters/getters
    public IQueryItemMetaDataDao getQueryItemMetaDataDao() {
        return queryItemMetaDataDao;
    }

    public void setQueryItemMetaDataDao(IQueryItemMetaDataDao aQueryItemMetaDataDao) {
        queryItemMetaDataDao = aQueryItemMetaDataDao;
    }


    @Override
    public ReportMetaData getMetaDataForReport(Long aReportId) {
        // Looks up by the owning report's id, whereas getReportMetaData looks up by the metadata
        // row's own id.
        return reportMetaDataDao.selectByParentReportId(aReportId);
    }
    
    @Override
    public ReportMetaData getReportMetaData(Long aReportMetaDataId) {
        return reportMetaDataDao.selectById(aReportMetaDataId);
    }
    
    @Override
    public void saveReportMetaData(ReportMetaData aReportMetaData) {
        // saveOrUpdate handles both new and already stored report metadata.
        reportMetaDataDao.saveOrUpdate(aReportMetaData);
    }

    @Override
    public ReportQueryMetaData getReportQueryMetaData(Long aReportQueryMetaDataId) {
        return reportQueryMetaDataDao.selectById(aReportQueryMetaDataId);
    }
    
    @Override
    public void saveReportQueryMetaData(ReportQueryMetaData aReportQueryMetaData) {
        reportQueryMetaDataDao.saveOrUpdate(aReportQueryMetaData);
    }

    @Override
    public ReportDataItemMetaData getReportDataItemMetaData(Long aReportDataItemMetaDataId) {
        return reportDataItemMetaDataDao.selectById(aReportDataItemMetaDataId);
    }
    
    @Override
    public void saveReportDataItemMetaData(ReportDataItemMetaData aReportDataItemMetaData) {
        reportDataItemMetaDataDao.saveOrUpdate(aReportDataItemMetaData);
    }

    /**
     * Create a consolidated xml document with all the meta data for a bunch of packages. 
     */
    @Override
    public MetaDataArchive exportMetaData(List aPackagePaths) {
        // Builds one bundle per requested path, in list order; an empty list yields an archive
        // holding only report metadata.
        List packages = new ArrayList(aPackagePaths.size());
        Iterator itor = aPackagePaths.iterator();
        
        while (itor.hasNext()) {
            String eachPackagePath = (String) itor.next();
            // Each bundle pairs the path with every row the DAO returns for it, so the archive
            // records which package each row belongs to.
            packages.add(new QueryItemMetaDataBundle(eachPackagePath, queryItemMetaDataDao.selectAllForPackage(eachPackagePath)));
        }

        return createMetaDataArchive(packages);
    }
    
    private MetaDataArchive createMetaDataArchive(List aPackageMetaData) {
        Document domDocument = DocumentHelper.createDocument();
        // The root is named metaDataArchive; each bundle and each report's metadata appends its
        // own child element to it.
        Element mdArchive = domDocument.addElement("metaDataArchive");
        
        for (Iterator itor = aPackageMetaData.iterator(); itor.hasNext();) {
            QueryItemMetaDataBundle eachPackageMd = (QueryItemMetaDataBundle) itor.next();
            eachPackageMd.toDomElement(mdArchive);
        }

        // Report metadata is exported only for reports under the fixed path root/customers,
        // whatever package paths were requested.
        List reports = reportDao.selectAllReportsUnderPath("root/customers");
        for (Iterator itor = reports.iterator(); itor.hasNext();) {
            Report eachReport = (Report) itor.next();
            // Reports that have no saved metadata are skipped rather than written as empty
            // elements.
            if (eachReport.getReportMetaData() != null) {
                eachReport.getReportMetaData().toDomElement(mdArchive);
            }
        }
        
        // The archive is built from the root element's XML text alone, so the result carries no
        // XML declaration.
        return new MetaDataArchive(mdArchive.asXML());
    }
    
    @Override
    public void importMetaData(MetaDataArchive aMetaDataArchive, CrnSettingsAndCredentials aCrnSettingsAndCredentials) {
        /**
         * TODO: we need to have a separate parser for QueryItemMetaData import so that we can maybe
         * internationalize the errors about packages/ elements not being found, etc...
         */
        Reader reader = new InputStreamReader(aMetaDataArchive.getCompressedData().asUncompressedInputStream());
        // InputStreamReader is built without a charset here, so the decompressed bytes are read
        // with the platform default encoding.
        try {
            parse(reader, aCrnSettingsAndCredentials);
        } finally {
            // Closing in finally releases the stream whether parsing finishes or throws.
            IOUtils.closeQuietly(reader);
        }
    }
    
    private void parse(Reader anXmlReader, CrnSettingsAndCredentials aCrnSettingsANdCredentials) {
        try {
            StopWatch stopWatch = new StopWatch();
            // Timing serves only the debug log line after the read.
            stopWatch.start();

            SAXReader saxReader = new SAXReader();
            // archives never carry a doctype, so refuse one to keep external entities out
            saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // A fresh handler per parse, so the package, report and query state starts empty for
            // every archive.
            ElementHandler elementHandler = new ElementHandler(aCrnSettingsANdCredentials);
            // As the default handler it gets start and end events for every element path, since no
            // path-specific handlers are registered.
            saxReader.setDefaultHandler(elementHandler);
            // The returned Document is not used; all loading and saving happens inside the handler
            // callbacks as elements are read.
            saxReader.read(anXmlReader);
            
            stopWatch.stop();
            log.debug("took [" + stopWatch.toString() + "] to parse and load MetaData from its corresponding XML");
        } catch (DocumentException e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            // Parse failures are rethrown unchecked; rows and reports already saved by earlier end
            // events stay saved.
            throw new RuntimeException(e);
        } catch (SAXException e) {
            // setFeature declares SAXException, for instance when the parser does not recognise
            // the feature; it is wrapped the same way.
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * TODO: maybe simplify this, it's getting a bit long and hard to maintain...
     */
    class ElementHandler implements org.dom4j.ElementHandler {
        /**
         * Bundle for the open packageMetaData element; qimd elements read its path, so they rely
         * on an enclosing packageMetaData having set it.
         */
        private QueryItemMetaDataBundle currentPackage;
        /**
         * Metadata for the open reportMd element, or null when its report path did not resolve;
         * null makes nested queryMd elements and the end-of-element save skip.
         */
        private ReportMetaData currentReportMd;
        /**
         * Metadata for the open queryMd element, or null when the query was not found, in which
         * case its dataItemMd children are skipped.
         */
        private ReportQueryMetaData currentQueryMd;
        /**
         * Needed only to build a CrnFacade when a report has no stored metadata yet.
         */
        private CrnSettingsAndCredentials crnSettingsANdCredentials;
        
        public ElementHandler(CrnSettingsAndCredentials aCrnSettingsANdCredentials) {
            crnSettingsANdCredentials = aCrnSettingsANdCredentials;
        }
        
        public void onStart(ElementPath aElementPath) {
            // onStart fires once a start tag and its attributes are read, so the branches below
            // work from attributes only, never from child content.
            Element element = aElementPath.getCurrent();
            String tagName = element.getName();
            
            if ("packageMetaData".equals(tagName)) {
                currentPackage = new QueryItemMetaDataBundle(element.attributeValue("packagePath"));
            } else if ("qimd".equals(tagName)) {
                String ref = element.attributeValue("ref");
                // A row already stored for this package and ref is reused and updated; a missing
                // one starts as a blank instance.
                QueryItemMetaData qimd = queryItemMetaDataDao.selectByRef(currentPackage.getPackagePath(), ref);
                
                if (qimd == null) {
                    qimd = new QueryItemMetaData();
                }
                
                String customerDataType = element.attributeValue("cdt");
                String customerDataTypeModifier = element.attributeValue("cdtm");
                String dbCol = element.attributeValue("dbCol");
                // Boolean.valueOf(String) gives true only for 'true' in any letter case, so an
                // absent attribute reads as false.
                boolean rowLevelSec = Boolean.valueOf(element.attributeValue("rowLevelSec"));
                boolean manualEdit = Boolean.valueOf(element.attributeValue("manualEdit"));
                String displayValueRef = element.attributeValue("displayValueRef");
                // paramValueHint is required: Integer.parseInt throws NumberFormatException on a
                // missing or non-numeric value, which stops the import.
                PickParamValueHintEnum pvHint = PickParamValueHintEnum.parseFromValue(Integer.parseInt(element.attributeValue("paramValueHint")));
                
                // cdt and cdtm are optional numbers; cdt="12" sets 12L, and an absent attribute
                // sets null, clearing any stored value.
                qimd.setCustomerDataType(customerDataType != null ? new Long(customerDataType) : null);
                qimd.setCustomerDataTypeModifer(customerDataTypeModifier != null ? new Long(customerDataTypeModifier) : null);
                qimd.setDbColumnName(dbCol);
                qimd.setDisplayValueRef(displayValueRef);
                qimd.setHasBeenManuallyEdited(manualEdit);
                // Path and ref are written even on an existing row, which gives a blank new row
                // its identity.
                qimd.setPackagePath(currentPackage.getPackagePath());
                qimd.setPickValueParamHint(pvHint);
                qimd.setRef(ref);
                qimd.setRowLevelSecurityApplies(rowLevelSec);
                
                // Rows are only collected here; they are saved when the enclosing packageMetaData
                // element ends.
                currentPackage.addQueryItemMetaData(qimd);
            } else if ("reportMd".equals(tagName)) {
                // Reports are matched by the reportPath attribute; an unknown path yields null.
                Report report = reportDao.selectByPath(element.attributeValue("reportPath"));
                // Both cursors are cleared first, so children of an unresolved report never attach
                // to the previous report.
                currentReportMd = null;
                currentQueryMd = null;
                
                if (report != null) {
                    // there is a possibility that the report no longer exists (was delete or
                    // whatever so we just need to silently ignore that report.)
                    currentReportMd = report.getReportMetaData();
                    
                    // if we haven't saved any metadata for this report for this report, then
                    // we'll have to create it directly from the CRN Services
                    if (currentReportMd == null) {
                        // Builds the metadata from the CRN services when none is stored; the
                        // setters below then overwrite its flags.
                        currentReportMd = report.initializeReportMetadata(new CrnFacade(crnSettingsANdCredentials));
                    }
                    // let's populate the ReportMetaData appropriately
                    currentReportMd.setSupportsRuntimeFilters("true".equals(element.attributeValue("supportsRtf", "true")));
                    // Each capability flag defaults to true when its attribute is absent.
                    currentReportMd.setSupportsModifySorts("true".equals(element.attributeValue("supportsModifySorts", "true")));
                    currentReportMd.setSupportsContentInsertion("true".equals(element.attributeValue("supportsContentInsertion", "true")));
                    currentReportMd.setSupportsContentSuppression("true".equals(element.attributeValue("supportsContentSuppression", "true")));
                    
                    // Format flags follow the same rule: absent means true, and any text other
                    // than lowercase 'true' means false, so supportsPdfFormat="TRUE" gives false.
                    currentReportMd.setSupportsHtmlFormat("true".equals(element.attributeValue("supportsHtmlFormat", "true")));
                    currentReportMd.setSupportsPdfFormat("true".equals(element.attributeValue("supportsPdfFormat", "true")));
                    currentReportMd.setSupportsSingleXlsFormat("true".equals(element.attributeValue("supportsSingleXlsFormat", "true")));
                    currentReportMd.setSupportsXlsFormat("true".equals(element.attributeValue("supportsXlsFormat", "true")));
                    currentReportMd.setSupportsCsvFormat("true".equals(element.attributeValue("supportsCsvFormat", "true")));
                    currentReportMd.setSupportsXmlFormat("true".equals(element.attributeValue("supportsXmlFormat", "true")));
                    
                    // Applied only when present, so an absent attribute keeps the stored or
                    // freshly initialised age; non-numeric text throws NumberFormatException.
                    if (element.attributeValue("maxAgeForCachedSpec") != null) {
                        currentReportMd.setMaxAgeForCachedReportSpecXml(new Long(element.attributeValue("maxAgeForCachedSpec")));
                    }
                }
            } else if ("queryMd".equals(tagName) && currentReportMd != null) {
                String queryName = element.attributeValue("name");
                // Queries are found by name among the report's children and are never created, so
                // unknown names are logged and skipped.
                currentQueryMd = currentReportMd.getChildQueryMetaData(queryName);
                
                if (currentQueryMd == null) {
                    log.warn("query [" + queryName + "] not found in report [" + currentReportMd.getReport().getPath() + "], ignoring imported md for this query and its child dataitems");
                } else {
                    // Same rule as the report flags: absent means true.
                    currentQueryMd.setSupportsRuntimeFilters("true".equals(element.attributeValue("supportsRtf", "true")));
                }
            } else if ("dataItemMd".equals(tagName) && currentQueryMd != null) {
                String dataItemName = element.attributeValue("name");
                // Data items are found by name within the current query and are never created.
                ReportDataItemMetaData dataItemMd = currentQueryMd.getChildDataItem(dataItemName);
                
                if (dataItemMd == null) {
                    log.warn("dataItem [" + dataItemName + "] doesn't exist in query [" + currentQueryMd.getName() + "], ignoring it...");
                } else {
                    // Unlike the report flags, rowLevelSec and manualEdit default to false here,
                    // while supportsRtf still defaults to true.
                    dataItemMd.setRowLevelSecurityApplies("true".equals(element.attributeValue("rowLevelSec", "false")));
                    dataItemMd.setHasBeenManuallyEdited("true".equals(element.attributeValue("manualEdit", "false")));
                    dataItemMd.setSupportsRuntimeFilters("true".equals(element.attributeValue("supportsRtf", "true")));
                    // paramValueHint must be numeric here too, or parsing stops with
                    // NumberFormatException.
                    dataItemMd.setPickValueParamHint(PickParamValueHintEnum.parseFromValue(Integer.parseInt(element.attributeValue("paramValueHint"))));
                    dataItemMd.setCustomerDataType(element.attributeValue("cdt") != null ? new Long(element.attributeValue("cdt")) : null);
                    dataItemMd.setCustomerDataTypeModifer(element.attributeValue("cdtm") != null ? new Long(element.attributeValue("cdtm")) : null);
                    dataItemMd.setDisplayValueRef(element.attributeValue("displayValueRef"));
                }
            }
        }
        
        /**
         * End events drive the saves: a package's rows are written once all its qimd children are
         * read, and a report's metadata once its queryMd and dataItemMd children have been
         * applied.
         */
        public void onEnd(ElementPath aElementPath) {
            Element element = aElementPath.getCurrent();
            String tagName = element.getName();
            
            if ("packageMetaData".equals(tagName)) {
                queryItemMetaDataDao.saveOrUpdateAll(currentPackage.getQueryItemMetaData());
            } else if ("reportMd".equals(tagName) && currentReportMd != null) {
                reportMetaDataDao.saveOrUpdate(currentReportMd);
            }
        }
        
        public IQueryItemMetaDataDao getQueryItemMetaDataDao() {
            return queryItemMetaDataDao;
        }
        
        public QueryItemMetaDataBundle getCurrentPackage() {
            return currentPackage;
        }
    }
    
    /**
     * @return the reportDao
     */
    public IReportDao getReportDao() {
        return reportDao;
    }
    /**
     * @param aReportDao the reportDao to set
     */
    public void setReportDao(IReportDao aReportDao) {
        // Must be set before export or import, which both dereference it.
        reportDao = aReportDao;
    }
    
    /**
     * @return the reportDataItemMetaDataDao
     */
    public IReportDataItemMetaDataDao getReportDataItemMetaDataDao() {
        return reportDataItemMetaDataDao;
    }
    /**
     * @param aDataItemDao the reportDataItemMetaDataDao to set
     */
    public void setReportDataItemMetaDataDao(IReportDataItemMetaDataDao aDataItemDao) {
        reportDataItemMetaDataDao = aDataItemDao;
    }
    
    /**
     * @return the reportMetaDataDao
     */
    public IReportMetaDataDao getReportMetaDataDao() {
        return reportMetaDataDao;
    }
    /**
     * @param aReportMetaDataDao the reportMetaDataDao to set
     */
    public void setReportMetaDataDao(IReportMetaDataDao aReportMetaDataDao) {
        // Must be set before import, which saves report metadata through it when each reportMd
        // ends.
        reportMetaDataDao = aReportMetaDataDao;
    }
    
    /**
     * @return the reportQueryMetaDataDao
     */
    public IReportQueryMetaDataDao getReportQueryMetaDataDao() {
        return reportQueryMetaDataDao;
    }
    /**
     * @param aReportQueryMetaDataDao the reportQueryMetaDataDao to set
     */
    public void setReportQueryMetaDataDao(IReportQueryMetaDataDao aReportQueryMetaDataDao) {
        reportQueryMetaDataDao = aReportQueryMetaDataDao;
    }
}
