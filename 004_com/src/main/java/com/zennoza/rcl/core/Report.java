/*
 * Represents one runnable report in the content tree, backed either by a report in the content
 * store (found through its search path) or, when wizard XML is set, by a report spec generated
 * from that wizard definition. As a report execution request target it supplies the spec XML, the
 * package path and the execution inputs, and it checks supplied inputs against the parameter info
 * it has registered. At most one ReportMetaData is kept, inside a set used for cascading delete.
 * updateReportMetadata compares the report and package versions in the content store with the
 * stored ones; when they differ, or an update is forced, it rebuilds the metadata and then rescans
 * the parameter info. Column definitions, fragment associations, reuse-algorithm settings and a
 * copy operation round out the node.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.adhoc.WizardReport;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnPackage;
import com.zennoza.rcl.crn.CrnProperties;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.ParameterInfo;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithmCriteria;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.crn.exceptions.CrnFatalException;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.ReportFragment;
import com.zennoza.rcl.reportservice.ReportFragmentAssociation;
import com.zennoza.rcl.reportservice.ReuseAlgorithmDeclaration;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.RclLocaleCache;
import org.json.JSONObject;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Mapped as an XML root element; getters marked XmlTransient stay out of the XML form, and the
 * content store path is written as the biPath attribute through ContentStoreReferenceAdapter.
 */
@XmlRootElement
public class Report extends AbstractExecutableContentNode implements IReportExecutionRequestTarget, IContentNodeWithContentStorePath {

    /**
     * Used for debug, info and warn messages about cached specs, metadata scans and possibly stale
     * caches.
     */
    private static final Log log = LogFactory.getLog(Report.class);

    /**
     * Search path of the backing report; non-wizard code uses it to load the spec, test existence
     * and check execute permission.
     */
    private ContentStorePath contentStorePath;

    //defines a single custom prompt that can be associated with this report
    private CustomPromptAssociation customPromptAssociation;

    //represents the invocation parameters to pass into the report
    private ReportExecutionInputs reportExecutionInputs = new ReportExecutionInputs();
    
    /**
     * Kept separate from reportExecutionInputs; its XML form is read and written in place through
     * the ...AsXml accessors.
     */
    private ReportExecutionInputs defaultReportExecutionInputs = new ReportExecutionInputs();

    //if this is null, it is in all other ways a normal CrnReport.  If not null, it holds the
    //wizard definition from which the report spec is generated.
    private String wizardXml;

    //the parameters defined by this report
    private Set<ReportParameterInfo> parameterInfo = new HashSet<ReportParameterInfo>();
    
    //privately manage the Set containing this objects ReportProfiles
    private Set<ReportProfile> reportProfiles = new HashSet<ReportProfile>();
    
    /**
     * Ordered list, so getReportColumnDefinitionByIndex can look entries up by position.
     */
    private List<ReportColumnDefinition> reportColumnDefinitions = new ArrayList<ReportColumnDefinition>();
    
    /**
     * Read and written through getIsShowColDefsInAppendix and setIsShowColDefsInAppendix; copy()
     * carries it over.
     */
    private boolean showColDefsInAppendix;
    
    /**
     * addReportFragment takes the current size of this set as the position of each new
     * association.
     */
    private Set<ReportFragmentAssociation> reportFragmentAssociations = new HashSet<ReportFragmentAssociation>();
    
    /**
     * Plain flag with a getter and setter.
     */
    private boolean offline;
    
    /**
     * Plain flag; copy() carries it to the new report.
     */
    private boolean drillInFrame;
    
    /**
     * Fully qualified class name of the reuse algorithm; the constructors that take a path set a
     * default, while the no-argument constructor leaves it null, which makes
     * getReuseAlgorithmDeclaration return null.
     */
    private String reUseAlgorithm;
    /**
     * Free-form parameters handed to ReuseAlgorithmDeclaration together with the algorithm name.
     */
    private String reUseAlgorithmParameters;

    /**
     * Plain string that copy() carries to the new report.
     */
    private String mnemonic;

    /**
     * setReportMetaData keeps this at one element by clearing it before adding; getReportMetaData
     * returns whichever element the iterator yields first.
     */
    @XmlTransient
    private Set reportMetadataForCascadingDelete = new HashSet();
    
    //default constructor

    public Report() {
        // Leaves reUseAlgorithm null and every collection at its empty default.
        super();
    }

    public Report(String aName,
                  ContentFolder aParentFolder,
                  ReportExecutionRequestFolder aRerFolder,
                  int aDisplaySequence,
                  IRclUser aOwner,
                  ContentStorePath aContentStorePath,
                  CustomPrompt aCustomPrompt,
                  String aExtraPromptParams,
                  RclLocale aRclLocale
    ) {
        // The superclass takes the name, folders, sequence, owner and locale; the fields specific
        // to a report are set after it returns.
        super(aName, aParentFolder, aRerFolder, aDisplaySequence, aOwner, aRclLocale);
        this.contentStorePath = aContentStorePath;
        // Default reuse algorithm, stored as a class name string; setReUseAlgorithm can replace
        // it.
        reUseAlgorithm = "com.zennoza.rcl.reportservice.NoRerReUseAlgorithm";
        // A custom prompt association exists only when a prompt is given; the extra prompt
        // parameters go on the association, not on the report.
        if (aCustomPrompt != null) {
            customPromptAssociation = new CustomPromptAssociation(this, aCustomPrompt);
            customPromptAssociation.setExtraPromptParams(aExtraPromptParams);
        }
    }

    public Report(String aName,
                  ContentFolder aParentFolder,
                  ReportExecutionRequestFolder aRerFolder,
                  int aDisplaySequence,
                  IRclUser aOwner,
                  ContentStorePath aContentStorePath,
                  RclLocale aRclLocale
    ) {
        // Delegates with no custom prompt and empty extra prompt parameters, so hasCustomPrompt is
        // false.
        this(aName, aParentFolder, aRerFolder, aDisplaySequence, aOwner, aContentStorePath, null, "", aRclLocale);
    }


    public Report(ContentFolder aParentFolder,
                  ReportExecutionRequestFolder aRerFolder,
                  int aDisplaySequence,
                  IRclUser aOwner,
                  ContentStorePath aContentStorePath, 
                  CustomPrompt aCustomPrompt, 
                  RclLocale aRclLocale
    ) {
        // Passes empty extra prompt parameters to the constructor that derives the name from the
        // path.
        this(aParentFolder, aRerFolder, aDisplaySequence, aOwner, aContentStorePath, aCustomPrompt, "", aRclLocale);
    }

    public Report(ContentFolder aParentFolder,
        ReportExecutionRequestFolder aRerFolder,
        int aDisplaySequence,
        IRclUser aOwner,
        ContentStorePath aContentStorePath,
        CustomPrompt aCustomPrompt, 
        RclLocale aRclLocale,
        RerProcessorChain aRerPreExecutionProcessorChain,
        RerProcessorChain aRerOutputExecutionProcessorChain,
        RerProcessorChain aRerPostExecutionProcessorChain)      {
        
        // The constructor chain runs first, then the three processor chains are set in pre,
        // output, post order.
        this(aParentFolder, aRerFolder, aDisplaySequence, aOwner, aContentStorePath, aCustomPrompt, "", aRclLocale);
        this.setRerPreExecutionProcessorsChain(aRerPreExecutionProcessorChain);
        this.setRerOutputExecutionProcessorsChain(aRerOutputExecutionProcessorChain);
        this.setRerPostExecutionProcessorsChain(aRerPostExecutionProcessorChain);
    }

    public Report(ContentFolder aParentFolder,
                        ReportExecutionRequestFolder aRerFolder,
                        int aDisplaySequence,
                        IRclUser aOwner,
                        ContentStorePath aContentStorePath, 
                        CustomPrompt aCustomPrompt,
                        String aExtraPromptParams,
                        RclLocale aRclLocale
    ) {
        // The name comes from the path; for example a path whose getName() gives "Sales" yields
        // the name "Sales", and a null path yields "Unnamed".
        this(aContentStorePath != null ? aContentStorePath.getName() : "Unnamed", aParentFolder, aRerFolder, aDisplaySequence, aOwner, aContentStorePath, aCustomPrompt, aExtraPromptParams, aRclLocale);
    }


    public Report(MLString aMLName,
            ContentFolder aParentFolder,
            ReportExecutionRequestFolder aRerFolder,
            int aDisplaySequence,
            IRclUser aOwner,
            ContentStorePath aContentStorePath, 
            CustomPrompt aCustomPrompt,
            String aExtraPromptParams
    ) {
        // Multilingual-name variant; the superclass gets no locale here, and otherwise the setup
        // matches the locale-based constructor.
        super(aMLName, aParentFolder, aRerFolder, aDisplaySequence, aOwner);
        this.contentStorePath = aContentStorePath;
        reUseAlgorithm = "com.zennoza.rcl.reportservice.NoRerReUseAlgorithm";
        if (aCustomPrompt != null) {
            customPromptAssociation = new CustomPromptAssociation(this, aCustomPrompt);
            customPromptAssociation.setExtraPromptParams(aExtraPromptParams);
        }
    }

    public Report(MLString aMLName,
            ContentFolder aParentFolder, ReportExecutionRequestFolder aRerFolder, int aDisplaySequence,
            IRclUser aOwner, ContentStorePath aContentStorePath 
    ) {
        // Delegates with no custom prompt and empty extra parameters; copy() uses this overload.
        this(aMLName, aParentFolder, aRerFolder, aDisplaySequence, aOwner, aContentStorePath, null, "");
    }


    /**
     * @return Returns the customPromptAssociation.
     */
    @XmlTransient
    public CustomPromptAssociation getCustomPromptAssociation() {
        return customPromptAssociation;
    }

    /**
     * @param aCustomPromptAssociation The customPromptAssociation to set.
     */
    public void setCustomPromptAssociation(CustomPromptAssociation aCustomPromptAssociation) {
            // Replaces the association without changing which report the association itself points
            // to.
            customPromptAssociation = aCustomPromptAssociation;
    }

    public String getMnemonic(){
    	return mnemonic;
    }

    public void setMnemonic(String aMnemonic){
    	mnemonic = aMnemonic;
    }

    @Override
    @XmlAttribute(name = "biPath")
    @XmlJavaTypeAdapter(ContentStoreReferenceAdapter.class)
    public ContentStorePath getContentStorePath() {
        // Exposed to XML as the biPath attribute, converted by ContentStoreReferenceAdapter.
        return contentStorePath;
    }

    @Override
    public void setContentStorePath(ContentStorePath aContentStorePath) {
            this.contentStorePath = aContentStorePath;
    }

    @Override
    public void accept(IContentNodeVisitor aVisitor, RclLocale aRclLocale) {
        // Visits this node with the given locale.
        aVisitor.visit(this, aRclLocale);
    }

    @Override
    public void acceptVisible(IContentNodeVisitor aVisitor, RclLocale aRclLocale) {
        // Calls the same visit overload as accept, so visible and full traversals treat a report
        // alike.
        aVisitor.visit(this, aRclLocale);
    }

    @Override
    public ContentNodeTypeEnum getNodeType(){
        // A report whose wizardXml is set reports itself as WIZARD_REPORT, so the node type
        // changes as soon as setWizardXml is called.
        return isWizardReport() ? ContentNodeTypeEnum.WIZARD_REPORT : ContentNodeTypeEnum.REPORT;
    }

    public boolean hasParameters(){
    	// False both when the set is null (possible after setParameterInfo(null)) and when it is
    	// empty.
    	return parameterInfo != null && parameterInfo.size() > 0;
    }

    public boolean hasCustomPrompt(){
    	// True only while an association is set, whether from a constructor or from
    	// setCustomPromptAssociation.
    	return getCustomPromptAssociation() != null;
    }

    /**
     * @return Returns the name.
     */
    @Override
    public String toString() {
        // Always uses the system default locale, whatever locale the caller is working in.
        return getName(RclLocaleCache.getSystemDefaultLocale());
    }

    /**
     * @param aSeconds
     */
    @XmlTransient
    public void setMaxExecutionTime(Integer aSeconds) {
            // The value lives in reportExecutionInputs, so replacing that object through
            // setReportExecutionInputs also replaces this setting.
            this.reportExecutionInputs.setMaxExecutionTime(aSeconds);
    }

    /**
     * @return
     */
    public Integer getMaxExecutionTime() {
        return this.reportExecutionInputs.getMaxExecutionTime();
    }

    ////////////////////////////////////////////////////////////////

    @XmlTransient
    protected Set getReportProfiles() {
        // Raw, live set handed out without copying; subclasses and persistence code see the same
        // instance.
        return reportProfiles;
    }

    protected void setReportProfiles(Set aReportProfiles) {
            reportProfiles = aReportProfiles;
    }

    ////////////////////////////////////////////////////////////////


    /**
     * @param aReportExecutionInputs The reportExecutionInputs to set.
     */
    public void setReportExecutionInputs(ReportExecutionInputs aReportExecutionInputs) {
            // Stores the given object itself, so later changes the caller makes to it show up
            // here.
            this.reportExecutionInputs = aReportExecutionInputs;
    }
    
    public void setReportExecutionInputs(ReportExecutionInputs aReportExecutionInputs, boolean aDeepCopyAndTranslate) {
        // Builds a fresh inputs object from the XML form of the argument, so later changes to the
        // argument do not reach this report.
        reportExecutionInputs = new ReportExecutionInputs();
        reportExecutionInputs.setReiAsXml(aReportExecutionInputs.getReiAsXml());
        // Runs only after the XML is loaded, with this report passed in as context for any
        // translation the inputs need.
        reportExecutionInputs.translateIfNeccessary(this);
    }

    /**
     * @return
     */
    public boolean isWizardReport() {
        // The only test used across this class to choose between the wizard path and the content
        // store path.
        return wizardXml != null;
    }

    /**
     * @return Returns the parameters.
     */
    public Set<ReportParameterInfo> getParameterInfo() {
        // Live set; callers that change it change this report's registered parameters.
        return parameterInfo;
    }

    /**
     * @param aParameterInfo The parameters to set.
     */
    public void setParameterInfo(Set<ReportParameterInfo> aParameterInfo) {
            this.parameterInfo = aParameterInfo;
    }

    /**
     * 
     * @param aParamName
     * @return
     */
    public ReportParameterInfo getParameterInfoByName(String aParamName) {
        // Returns the first element matching the name predicate, or null when none match; in this
        // HashSet the iteration order is unspecified.
        return (ReportParameterInfo) CollectionUtils.find(
                parameterInfo,
                new ReportParameterInfo.ByNamePredicate(aParamName)
        );
    }

    /**
     * @param aInputs
     * @return
     */
    public RerPreSubmissionTestResult testIfInputsSatisfyRequirements(ReportExecutionInputs aInputs) {
        // Checks only parameters this report registers; inputs that name unknown parameters are
        // ignored, and each registered parameter can add up to two failures.
        RerPreSubmissionTestResult result = new RerPreSubmissionTestResult();
        for (Iterator itor = parameterInfo.iterator(); itor.hasNext();) {
            ReportParameterInfo eachParamInfo = (ReportParameterInfo) itor.next();
            // aInputs must have a non-null parameter set; a parameter not supplied comes back as
            // null here.
            IReportParameter eachInputParam = aInputs.getParameterSet().getParameter(eachParamInfo.getName());
            // Failure code 0: a required parameter such as "region" has no input and is not
            // injected at runtime.
            if (eachParamInfo.isRequired() &&
                    eachInputParam == null &&
                    !isImplicitParameterSuppliedAtRuntime(eachParamInfo)
            ) {
                result.addFailure(eachParamInfo, "Missing Required Parameter (" + eachParamInfo.getName() + ")", 0);
            }
            // Failure code 1: a single-valued parameter such as "year" was given two values, for
            // example 2021 and 2022; the message lists every supplied value.
            if (!eachParamInfo.isMultiValue() &&
                    eachInputParam != null &&
                    eachInputParam.getValues().size() > 1)
            {
                result.addFailure(eachParamInfo, "Trying to supply multiple values for a single-valued parameter [" + eachParamInfo.getName() + "], values were [" + ArrayUtils.toString(eachInputParam.getStringValues()) +"]", 1);
            }
        }
        return result;
    }

    /**
     * Check to see if this is an implicit parameter that will be injected at runtime.
     * <p/>
     * Currently, the only implicit injected runtime parameter is "rerId".
     *
     * @param aEachParamInfo
     * @return true if the parameter will be injected at runtime, false otherwise
     */
    private boolean isImplicitParameterSuppliedAtRuntime(ReportParameterInfo aEachParamInfo) {
        // Compares by exact, case-sensitive name, so "rerId" matches and "RerId" does not.
        return "rerId".equals(aEachParamInfo.getName());
    }

    /**
     * @param aCrnFacade
     * @return
     */
    public RerPreSubmissionTestResult testTargetReportPermissions(CrnFacade aCrnFacade) {
        // Starts empty, so a wizard report, which has no content store object to check, always
        // passes.
        RerPreSubmissionTestResult result = new RerPreSubmissionTestResult();
        if (!isWizardReport()) {
            try {
                if (!aCrnFacade.hasPermission("execute", getContentStorePath())) {
                    // Failure code 2 when the content store denies execute permission on the
                    // search path.
                    result.addFailure("Execute permission denied", 2);
                }
            } catch (CrnFatalException e) {
                // A fatal content store error becomes a failure with code -1 carrying the
                // exception message.
                result.addFailure(e.getMessage(), -1);
                return result;
            }
        }        

        return result;
    }


    /**
     * @param aCrnFacade
     * @return
     */
    public CrnReport getCrnReport(CrnFacade aCrnFacade) {
        // Three ways to get the report: a transient report with the spec generated from the wizard
        // XML, a transient report built from the cached spec, or a report loaded from the content
        // store.
        if (isWizardReport()) {
            WizardReport wizardReport = WizardReport.createFromXml(getWizardXml());
            // The transient wizard report is named with the system default locale name of this
            // report.
            CrnReport wizardCrnReport = CrnReport.createTransientInstance(getName(RclLocaleCache.getSystemDefaultLocale()), aCrnFacade);
            wizardCrnReport.setSpecification(wizardReport.getReportSpecXml());
            return wizardCrnReport;
        }

        ReportMetaData reportMd = getReportMetaData();
        // The cache is used only when the environment enables it, metadata exists and it holds a
        // cached spec; if any of these is missing, the report is loaded from the content store.
        if (RclEnvironment.useReportMetadataCache() && reportMd != null && reportMd.isCachedReportSpecAvailable()) {
            if (log.isDebugEnabled()) {
                // The date format is built only when debug logging is on, so the normal path does
                // no formatting work.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                log.debug("using cached spec for report [" + getDefaultName() + "], reportSpecVersion = [" + reportMd.getReportSpecVersion() + "], packageVersion = [" + reportMd.getPackageVersion() + "], cached at [" + (reportMd.getCachedReportSpecAt() != null ? format.format(reportMd.getCachedReportSpecAt()) : "null") + "], id = [" + reportMd.getId() + "]");
            }
            CrnReport crnReport = CrnReport.createTransientInstance(contentStorePath.getName(), aCrnFacade);
            // The transient report gets this report's search path and the cached package path, so
            // it matches a loaded report without a content store call for the spec.
            crnReport.setSearchPath(contentStorePath);
            crnReport.setPackagePath(reportMd.getPackagePath());
            crnReport.setSpecification(reportMd.getCachedReportSpecXml());
            return crnReport;
        }
        // Fallback load that asks for the default properties plus the specification.
        return CrnReport.loadFromCrn(getContentStorePath().getValue(), aCrnFacade, CrnReport.getDefaultInitialPropertiesWithSpec(aCrnFacade.getCognosSession()));
    }

    /**
     * Scans the report defined by this object to ascertain that there have been
     * no changes to the parameters required, and updates the registered set
     * if it has changed.
     *
     * @param aCrnFacade
     * @return true if the parameters have been updated
     */
    protected boolean updateParameterInfoFromReportSpec(CrnFacade aCrnFacade) {
        // Returns true only when the set of parameters in the spec differs from the registered
        // set; in that case the registered set is replaced.
        log.debug("scanning content store for changes to parameters on [" + getName(RclLocaleCache.getEnglishLocale()) + "], id [" + getId() + "]");

        CrnReport crnReport;
        if (isWizardReport()) {
            WizardReport wizardReport = WizardReport.createFromXml(getWizardXml());
            // Wizard reports have no content store object, so the spec generated from the wizard
            // XML is parsed instead.
            crnReport = CrnReport.createTransientInstance("transient", aCrnFacade);
            crnReport.setSpecification(wizardReport.getReportSpecXml());
        } else {
            crnReport = new CrnReport(contentStorePath, aCrnFacade);
            // A report missing from the content store leaves the registered parameters untouched
            // and reports no change.
            if (!crnReport.exists()) {
                log.info("registered report [" + getId() + "] does NOT exist in Content Store, skipping scan.  Search Path is [" + contentStorePath + "]");
                return false;
            }
        }


        // Keyed by parameter; only the values are compared and used below.
        Map rawParameterInfo = crnReport.getParameterInfo();
        // this transformer is used to simplify the resulting collection
        // so the actual equality check can be performed with ParameterInfo's
        // implementation of equals() instead of a one-off hybrid implementation
        // that takes into account the nature of this particular comparison
        Collection currentParamInfo = CollectionUtils.collect(
                parameterInfo,
                new Transformer() {
                    public Object transform(Object anInput) {
                        return ((ReportParameterInfo) anInput).getRawParameterInfo();
                    }
                }
        );
        // Compares element counts irrespective of order; for example registered {A, B} and spec
        // {B, A} are equal, while {A, B} against {A, B, C} triggers a rebuild.
        if (CollectionUtils.isEqualCollection(rawParameterInfo.values(), currentParamInfo)) {
            log.debug("parameter info has NOT changed for [" + getName(RclLocaleCache.getEnglishLocale()) + "]");
            return false;
        } else {
            log.debug("parameter info has changed for [" + getName(RclLocaleCache.getEnglishLocale()) + "], updating accordingly");
            // capturing this via closure just for convenience
            final Report thisReport = this;
            // updated parameters are detected, so rebuild the set
            parameterInfo.clear();
            parameterInfo.addAll(
                    CollectionUtils.collect(
                            rawParameterInfo.values(),
                            new Transformer() {
                                public Object transform(Object anInput) {
                                    // Each new entry is bound to this report and wraps the raw
                                    // info from the spec.
                                    return new ReportParameterInfo(thisReport, (ParameterInfo) anInput);
                                }
                            }
                    )
            );
            return true;
        }
    }

    /**
     * @return Returns the wizardXml.
     */
    @XmlTransient
    public String getWizardXml() {
        return wizardXml;
    }

    /**
     * @param aWizardXml The wizardXml to set.
     */
    public void setWizardXml(String aWizardXml) {
            // A non-null value turns this into a wizard report, which changes the node type, the
            // source of the spec and the permission check; null turns it back.
            wizardXml = aWizardXml;
    }
    

    @XmlTransient
    public String getDefaultReportExecutionInputsAsXml() {
        // XML form of the default inputs, separate from the inputs used for execution.
        return defaultReportExecutionInputs.getReiAsXml();
    }
    
    /**
     * @param aReiXml
     */
    public void setDefaultReportExecutionInputsAsXml(String aReiXml) {
        // Updates the existing default inputs object in place instead of replacing it.
        defaultReportExecutionInputs.setReiAsXml(aReiXml);
    }

    /**
     * @return Returns the defaultReportExecutionInputs.
     */
    @Override
    @XmlTransient
    public ReportExecutionInputs getDefaultReportExecutionInputs() {
        return defaultReportExecutionInputs;
    }

    /**
     * 
     * @param aDefaultReportExecutionInputs
     */
    public void setDefaultReportExecutionInputs(ReportExecutionInputs aDefaultReportExecutionInputs) {
            // Stores the given object itself, without copying it.
            this.defaultReportExecutionInputs = aDefaultReportExecutionInputs;
    }





    ////////////////////////////////////////////////////////////////
    // IReportExecutionRequestTarget implementation
    ////////////////////////////////////////////////////////////////

    @Override
    public String getReportName(RclLocale aRclLocale) {
        // Delegates to the localized node name.
        return getName(aRclLocale);
    }

    /** {@inheritDoc} **/
    @Override
    public String getReportSpecXml(CrnFacade aFacade) {
        // Bypasses the cache whenever the environment disables the report metadata cache.
        return getReportSpecXml(aFacade, !RclEnvironment.useReportMetadataCache());
    }

    /** {@inheritDoc} **/
    @Override
    public String getReportSpecXml(CrnFacade aFacade, boolean aBypassCachedSpecIfPresent) {
        // Wizard reports generate their spec again from the wizard XML on every call; no cache is
        // consulted.
        if (isWizardReport()) {
            WizardReport wizardReport = WizardReport.createFromXml(getWizardXml());
            return wizardReport.getReportSpecXml();
        }

        ReportMetaData reportMd = getReportMetaData();
        // Unlike getCrnReport, this overload does not read the environment flag itself; the
        // caller's bypass flag decides, along with whether metadata and a cached spec are present.
        if (!aBypassCachedSpecIfPresent && reportMd != null && reportMd.isCachedReportSpecAvailable()) {
            if (log.isDebugEnabled()) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                log.debug("Returning cached spec for report [" + getDefaultName() + "], reportSpecVersion = [" + reportMd.getReportSpecVersion() +
                        "], packageVersion = [" + reportMd.getPackageVersion() + "], cached at [" + (reportMd.getCachedReportSpecAt() != null ? format.format(reportMd.getCachedReportSpecAt()) : "null") + "], id = [" + reportMd.getId() + "]");
            }
            return reportMd.getCachedReportSpecXml();
        } else {
            log.debug("cached spec not available, retrieving it now from Cognos");
            // Loads with the default properties plus the spec, and returns just the specification
            // text.
            CrnReport crnReport = CrnReport.loadFromCrn(getContentStorePath().getValue(), aFacade, CrnReport.getDefaultInitialPropertiesWithSpec(aFacade.getCognosSession()));
            return crnReport.getSpecification();
        }
    }

    /**
     * Convenience accessor
     *
     * @param aCrnFacade
     * @return
     */
    @Override
    public String getPackagePath(CrnFacade aCrnFacade) {
        // Builds a transient report from the spec (cached or loaded, per the one-argument
        // overload) and derives the package path from the model path named inside that spec.
        CrnReport report = CrnReport.createTransientInstance("transient", getReportSpecXml(aCrnFacade), aCrnFacade);
        return report.syncPackagePathPropertyBasedOnModelPath(report.getSpecModelPath());
    }

    /**
     * {@inheritDoc}
     *
     * @return <code>ReportExecutionRequestTargetTypeEnum.REPORT</code>
     */
    @Override
    public ReportExecutionRequestTargetTypeEnum getTargetType() {
        // Always REPORT, including for wizard reports.
        return ReportExecutionRequestTargetTypeEnum.REPORT;
    }

    /**
     * {@inheritDoc}
     *
     * @return the value of reportExecutionInputs field from this instance.
     */
    @Override
    @XmlTransient
    public ReportExecutionInputs getReportExecutionInputs() {
        return reportExecutionInputs;
    }

    /**
     * {@inheritDoc}
     *
     * @return <code>this</code>
     */
    @Override
    public Report getTargetReport() {
        // A report is its own execution target.
        return this;
    }

    /**
     * {@inheritDoc}
     *
     * @return reference of this instance.
     */
    @Override
    public IContentNode getTargetContentNode() {
        // The same instance serves as the content node behind the request.
        return this;
    }

    /**
     * @return
     */
    public List<ReportColumnDefinition> getReportColumnDefinitions() {
        // Live list; changes made through it change this report's definitions.
        return reportColumnDefinitions;
    }

    /**
     * 
     * @param aReportColumnDefinitions
     */
    public void setReportColumnDefinitions(List<ReportColumnDefinition> aReportColumnDefinitions) {
        reportColumnDefinitions = aReportColumnDefinitions;
    }
    /**
     * 
     * @param aDefinition
     */
    public void addReportColumnDefinition(ReportColumnDefinition aDefinition) {
        // Appends, so the new definition gets the next index.
        reportColumnDefinitions.add(aDefinition);
    }
    
    /**
     * 
     * @param anIndex
     * @return
     */
    public ReportColumnDefinition getReportColumnDefinitionByIndex(int anIndex) {
        // Plain list index; an index outside 0 to size()-1 throws IndexOutOfBoundsException.
        return reportColumnDefinitions.get(anIndex);
    }
    
    /**
     * Linear scan for the first definition whose column equals the given name; returns null when
     * none match.
     */
    public ReportColumnDefinition getReportColumnDefinitionByColumnName(String aColumnName) {
        Iterator iter = reportColumnDefinitions.iterator();
        while (iter.hasNext()) {
            ReportColumnDefinition reportColumnDefinition = (ReportColumnDefinition)iter.next();
            // StringUtils.equals is null-safe, so a null name matches a definition whose column is
            // also null.
            if (StringUtils.equals(reportColumnDefinition.getReportColumn(), aColumnName)) {
                return reportColumnDefinition;
            }
        }
        return null;
    }
    
    /**
     * @return
     */
    public boolean getIsShowColDefsInAppendix() {
        return showColDefsInAppendix;
    }
    
    /**
     * 
     * @param aShowColDefsInAppendix
     */
    public void setIsShowColDefsInAppendix(boolean aShowColDefsInAppendix) {
        showColDefsInAppendix = aShowColDefsInAppendix;
    }


    /**
     * Remove all fragments
     */
    public void removeAllFragments() {
    	
    	// Iterates over a copy of the set, so the loop is unaffected by any change clear() makes
    	// to it; the set itself is emptied afterward.
    	for ( Iterator itor = new ArrayList(reportFragmentAssociations).iterator(); itor.hasNext(); ) {
    		ReportFragmentAssociation assoc = (ReportFragmentAssociation)itor.next();
    		assoc.clear();
    	}
		reportFragmentAssociations.clear();
	}
        
    public void removeFragmentAssociation(ReportFragmentAssociation aReportFragmentAssociation){
    	// Removes by set equality; the association object itself is not cleared here.
    	reportFragmentAssociations.remove(aReportFragmentAssociation);
    }

    /**
     * 
     * @return
     */
    public boolean isOffline() {
        // Plain flag with no logic attached in this class.
        return offline;
    }
    
    /**
     * 
     * @param aOffline
     */
    public void setOffline(boolean aOffline) {
        offline = aOffline;
    }
    
    public String getReUseAlgorithm() {
        // Class name string of the reuse algorithm, or null after the no-argument constructor.
        return reUseAlgorithm;
    }
    
    public void setReUseAlgorithm(String aReUseAlgorithm) {
        // Takes any string; nothing here checks that it names a class.
        reUseAlgorithm = aReUseAlgorithm;
    }
    
    public String getReUseAlgorithmParameters() {
        // Parameters passed with the algorithm name when the declaration is built.
        return reUseAlgorithmParameters;
    }

    public void setReUseAlgorithmParameters(String aReUseAlgorithmParameters) {
        // Plain setter; the value is only read when a declaration is built.
        reUseAlgorithmParameters = aReUseAlgorithmParameters;
    }
    
    public ReuseAlgorithmDeclaration getReuseAlgorithmDeclaration() {
        // Builds a new declaration on each call; the parameters may be null while the name is set.
        return reUseAlgorithm != null ? new ReuseAlgorithmDeclaration(reUseAlgorithm, reUseAlgorithmParameters) : null; 
    }
    

    /**
     * Fragment Association
     */
    @XmlTransient
    public Set<ReportFragmentAssociation> getReportFragmentAssociations() {
        // Live set of fragment associations, handed out without copying.
        return reportFragmentAssociations;
    }

    public void setReportFragmentAssociations(Set<ReportFragmentAssociation> aReportFragmentAssociations) {
        // Stores the given set itself, so later changes the caller makes to it show up here.
        reportFragmentAssociations = aReportFragmentAssociations;
    }
    public void addReportFragmentAssociation(ReportFragmentAssociation aReportFragmentAssociation) {
    	// Copies this report's current id onto the association before adding it.
    	aReportFragmentAssociation.setReportId(this.getId());
        reportFragmentAssociations.add(aReportFragmentAssociation);
    }
    public ReportFragmentAssociation addReportFragment(ReportFragment aReportFragment) {
        // The position is the count before adding; for example with two associations present the
        // new one gets position 2.
        ReportFragmentAssociation assoc = new ReportFragmentAssociation(this, aReportFragment, reportFragmentAssociations.size());
    	reportFragmentAssociations.add(assoc);
    	return assoc;
    }
    
    public boolean removeReportFragment(Long aReportFragmentId){
    	// Removes the first association whose fragment id matches and returns the result of that
    	// removal; false when none match.
    	for (Iterator itor = reportFragmentAssociations.iterator(); itor.hasNext(); ){
    		ReportFragmentAssociation eachAssociation = (ReportFragmentAssociation)itor.next();
    		// aReportFragmentId must be non-null, since equals is called on it.
    		if (aReportFragmentId.equals(eachAssociation.getReportFragmentId())){
    			return reportFragmentAssociations.remove(eachAssociation);
    		}
    	}
    	return false;
    }

    ////////////////////////////////////////////////////////////////
    // metadata associations
    ////////////////////////////////////////////////////////////////
    
    @XmlTransient
    protected Set getReportMetaDataForCascadingDelete() {
        // Raw set holding the metadata; see getReportMetaData for how the single entry is read.
        return reportMetadataForCascadingDelete;
    }

    /**
     * @param aReportMetadataForCascadingDelete
     */
    protected void setReportMetaDataForCascadingDelete(Set aReportMetadataForCascadingDelete) {
            // Replaces the whole set, bypassing the clear-then-add done by setReportMetaData.
            this.reportMetadataForCascadingDelete = aReportMetadataForCascadingDelete;
    }

    /**
     * Brings the report metadata up to date by tracking the version of the report and package,
     * replacing the held metadata with a new object when either has changed.
     *
     * @param aCrnFacade
     * @return true only if an update was performed.
     */
    public boolean updateReportMetadata(CrnFacade aCrnFacade) {
        // Report execution for metadata generation follows the environment setting, and the update
        // is not forced.
        return updateReportMetadata(aCrnFacade, RclEnvironment.isReportExecutionAllowedForMetaDataGeneration(), false);
    }

    /**
     * Brings the report metadata up to date by tracking the version of the report and package,
     * replacing the held metadata with a new object when either has changed or an update is forced.
     *
     * @param aCrnFacade
     * @param aAllowReportExecution
     * @param aForceUpdate
     * @return true if an update was performed
     */
    public boolean updateReportMetadata(CrnFacade aCrnFacade, boolean aAllowReportExecution, boolean aForceUpdate) {
        // Existence is checked before the wizard check, so even a wizard report returns false here
        // when its search path is missing.
        if (!existsInContentStore(aCrnFacade)) {
            log.info("registered report [" + getId() + "] does NOT exist in Content Store, skipping scan.  Search Path is [" + contentStorePath + "]");
            return false;
        }

        if (isWizardReport()) {
            // if this is not a Cognos report, don't do anything here
            log.info("skipping updateReportMetadata for wizard report");
            return false;
        }

        // Supplies the property keys for the metadata model package and model, requested along
        // with the search path and version.
        IPropEnumFactory propEnum = aCrnFacade.getCognosSession().getFactory().propEnum();

        CrnReport crnReport = CrnReport.loadFromCrn(
                contentStorePath,
                aCrnFacade,
                (CrnProperties.getSearchPathAndVersion(aCrnFacade.getCognosSession()))
                        .add(new IPropEnum[]{propEnum.MetadataModelPackage(),
                                propEnum.MetadataModel()})
        );
        // A null load is logged with the credentials in use, since missing access and a missing
        // object look the same here.
        if (crnReport == null) {
            // the report is missing or the user has no access to see it; log it and abort
            log.info("registered report [" + getId() + "] does NOT exist in Content Store (or user [" + aCrnFacade.getCrnCredentials() + "] doesn't have access to see it, skipping scan.  Search Path is [" + contentStorePath + "]");
            return false;
        }
        // The raw version becomes a Long so it can be compared with the stored report spec
        // version.
        Long reportVersion = crnReport.getRawCrnObject().getVersion().longValue();
        String reportPackagePath = crnReport.getPackagePath();

        String reportModelPath = crnReport.getModelPath();
        // Without a package path, the model path is taken from the report or, failing that, from
        // its spec; setting it on the report lets getPackagePath be read again.
        if (reportPackagePath == null) {
            // if we were not able to get the package Path, fall back to reflecting on spec
            if (reportModelPath == null) {
                reportModelPath = crnReport.getSpecModelPath();
            }
            crnReport.setModelPath(reportModelPath, true, false);
            reportPackagePath = crnReport.getPackagePath();
        }

        // the package is loaded separately from the report
        CrnPackage crnPackage = CrnPackage.loadPackageFromCrn(
                reportPackagePath,
                aCrnFacade,
                CrnProperties.getSearchPathAndVersion(aCrnFacade.getCognosSession())
        );

        // the package can come back null
        Long packageVersion = null;
        if (crnPackage == null) {
            log.info("warning, package [" + reportPackagePath + "] does not appear to exist here [" + aCrnFacade.getCrnSettingsAndCredentials() + "]");
        } else {
            // Set only when the package loaded; a null version skips the package comparison below.
            packageVersion = crnPackage.getRawCrnPackage().getVersion().longValue();
        }

        ReportMetaData currentMd = getReportMetaData();
        // First scan: metadata is created, parameter info is rescanned, and the call reports an
        // update.
        if (currentMd == null) {
            log.debug("creating initial ReportMetaData for [" + getContentStorePath() + "], reportVersion = [" + reportVersion + "], packageVersion = [" + packageVersion + "]");
            setReportMetaData(ReportMetaData.newInstance(this, crnReport, reportVersion,  crnPackage, packageVersion, aAllowReportExecution));
            updateParameterInfoFromReportSpec(aCrnFacade);
            return true;
        } else {
            // Rebuilds when forced, when the report version changed, or when a known package
            // version changed; for example stored report version 5 against loaded version 6
            // triggers a rebuild.
            if (aForceUpdate
              || !reportVersion.equals(currentMd.getReportSpecVersion())
              || (packageVersion != null && !packageVersion.equals(currentMd.getPackageVersion()))) {
                ReportMetaData updatedMd = ReportMetaData.newInstance(this, crnReport, reportVersion, crnPackage, packageVersion, aAllowReportExecution);
                // Manual edits from the old metadata carry over, and the old object is unlinked
                // from this report before it is replaced.
                updatedMd.mergeInManualEdits(currentMd);
                currentMd.setReport(null);
                setReportMetaData(updatedMd);
                //set report meta data clears the contents of the set before adding the reference
                updateParameterInfoFromReportSpec(aCrnFacade);
                return true;
            }
            log.debug("it looks like the ReportMetaData for [" + getContentStorePath() + "], reportId [" + getId() + "] is up to date, reportVersion = [" + reportVersion + "], packageVersion = [" + packageVersion + "]");
            // do a sanity check on the Last modified date on the object after we return
            sanityCheckModificationTime(crnReport, currentMd);

            return false;
        }
    }


    /**
     * Looks for cases where the cached report spec may be stale: warns if the report
     * was modified after its spec was last cached.
     *
     * @param aCrnReport
     * @param aCurrentMd
     * @return false if the cached spec may be stale, true otherwise
     */
    boolean sanityCheckModificationTime(CrnReport aCrnReport, ReportMetaData aCurrentMd) {
        // Requires a non-null cached time, since Calendar.setTime dereferences the Date it is
        // given.
        Calendar lastMod = aCrnReport.getRawCrnObject().getModificationTime();
        Calendar lastCached = Calendar.getInstance();
        lastCached.setTime(aCurrentMd.getCachedReportSpecAt());
        // For example a report modified at 10:05 whose spec was cached at 10:00 logs a warning and
        // returns false; equal times count as fresh.
        if (lastMod.after(lastCached)) {
            DateFormat format = SimpleDateFormat.getInstance();
            log.warn(getContentStorePath() +
                    " was last modified at [" +
                    format.format(lastMod.getTime()) +
                    "] which is after the last time it was cached [" +
                    format.format(lastCached.getTime()) +
                    "]. There will be no cache update - the report could be stale. ");
            return false;
        } else {
            return true;
        }
    }

    public boolean existsInContentStore(CrnFacade aCrnFacade) {
        // A fresh content store lookup on each call; nothing here caches the result.
        CrnReport crnReport = new CrnReport(contentStorePath, aCrnFacade);

        return crnReport.exists();
    }

    /**
     * Initializes the report metadata, allowing report execution if the environment permits it.
     * @param aCrnFacade
     * @return
     */
    public ReportMetaData initializeReportMetadata(CrnFacade aCrnFacade) {
        // Report execution follows the environment setting, as in the one-argument
        // updateReportMetadata.
        return initializeReportMetadata(aCrnFacade, RclEnvironment.isReportExecutionAllowedForMetaDataGeneration());
    }

    /**
     * Initializes the report metadata.
     *
     * @param aCrnFacade
     * @param aAllowReportExecution
     * @return
     */
    public ReportMetaData initializeReportMetadata(CrnFacade aCrnFacade, boolean aAllowReportExecution) {
            // The update result is ignored; the metadata returned can be null, for example for a
            // wizard report that has never had metadata, or for a report missing from the content
            // store.
            updateReportMetadata(aCrnFacade, aAllowReportExecution, false);
            return getReportMetaData();
    }

    /**
     * Rebuilds the report metadata even if it appears to be up to date.
     * @param aCrnFacade
     * @return
     */
    public ReportMetaData forceMetadataUpdate(CrnFacade aCrnFacade) {
            // Forces the rebuild even when the versions match, then returns the metadata now held.
            updateReportMetadata(aCrnFacade, RclEnvironment.isReportExecutionAllowedForMetaDataGeneration(), true);
            return getReportMetaData();
    }

    @XmlTransient
    public ReportMetaData getReportMetaData() {
        // Returns null when the set is null or empty, otherwise its first element.
        Set childReportMd = getReportMetaDataForCascadingDelete();
        return (ReportMetaData) (childReportMd != null && childReportMd.size() > 0 ? childReportMd.iterator().next() : null);
    }

    public void setReportMetaData(ReportMetaData aReportMd) {
        // Clearing first keeps at most one metadata object per report; a null argument is still
        // added as the single element.
        reportMetadataForCascadingDelete.clear();
        reportMetadataForCascadingDelete.add(aReportMd);
    }


    @Override
    public ReportExecutionRequestFolder getRerFolder() {
        // These overrides only call the superclass and add no behaviour.
        return super.getRerFolder();
    }

    @Override
    @XmlTransient
    protected Set getRersForCascadingDelete() {
        return super.getRersForCascadingDelete();
    }

    @Override
    public RerProcessorChain getRerPreExecutionProcessorsChain() {
        return super.getRerPreExecutionProcessorsChain();
    }

    @Override
    public RerProcessorChain getRerOutputExecutionProcessorsChain() {
        return super.getRerOutputExecutionProcessorsChain();
    }

    @Override
    public RerProcessorChain getRerPostExecutionProcessorsChain() {
        return super.getRerPostExecutionProcessorsChain();
    }

    public boolean isDrillInFrame() {
        // Plain flag; copy() carries it to the new report.
        return drillInFrame;
    }
    
    public void setDrillInFrame(boolean aDrillInFrame) {
        drillInFrame = aDrillInFrame;
    }

    /**
     * Creates JSON representation of a report
     *
     * @return JSONObject
     * @throws Exception
     */
    public JSONObject toJSONObject() throws Exception {

        JSONObject jsonObject = new JSONObject();

        // Picks a server instance through the routing algorithm, using this report as the content
        // node criterion.
        ICognosRoutingAlgorithm cognosRoutingAlgorithm = super.getCognosRoutingAlgorithm();

        ICognosRoutingAlgorithmCriteria routingAlgorithmContext = cognosRoutingAlgorithm.createCriteria().addProperty("service.contentNode", this);

        ICognosRoutingDecision routingDecision = cognosRoutingAlgorithm.chooseCognosInstance(routingAlgorithmContext);

        // Refreshes metadata with the chosen instance's settings and service account credentials
        // before serialising, so a stale report may be rescanned as a side effect.
        boolean updated = updateReportMetadata(new CrnFacade(
                routingDecision.getCrnSettings(),
                routingDecision.getServiceAccountCredentials()
        ));

        if (updated) {
            log.debug("ReportMD WAS updated for [" + getDefaultName() + "]");
        }

        ReportMetaData reportMetaData = getReportMetaData();

        jsonObject.put("defaultName", getDefaultName());
        // Falls back to the default flags when no metadata exists, for example when the report is
        // missing from the content store.
        jsonObject.put("reportMetaData", reportMetaData != null ? reportMetaData.toJSONObject() : generateDefaultMetaDataJSON());

        return jsonObject;
    }


    @Override
    public String getPreExecuteQueueName() {
        // These queue name overrides only call the superclass; copy() reads them to carry the
        // names to the new report.
        return super.getPreExecuteQueueName();
    }

    @Override
    public String getExecuteQueueName() {
        return super.getExecuteQueueName();
    }

    @Override
    public String getDownloadQueueName() {
        return super.getDownloadQueueName();
    }

    @Override
    public String getPostExecuteQueueName() {
        return super.getPostExecuteQueueName();
    }


    /**
     * Default ReportMetaData if not available
     *
     * @return JSONObject
     * @throws Exception
     */
    public JSONObject generateDefaultMetaDataJSON() throws Exception {


        // Every output format and rendering flag is set true, so a client with no metadata treats
        // all options as available.
        JSONObject defaultJSON = new JSONObject();

        defaultJSON.put("supportsHtmlOutput", true);
        defaultJSON.put("supportsCsvOutput", true);
        defaultJSON.put("supportsSingleXlsOutput", true);
        defaultJSON.put("supportsPdfOutput", true);
        defaultJSON.put("supportsSpreadsheetMLOutput", true);
        defaultJSON.put("supportsXlsOutput", true);
        defaultJSON.put("supportsXmlOutput", true);
        defaultJSON.put("supportsLayoutDataXmlOutput", true);
        defaultJSON.put("supportsPagedHtmlOutput", true);
        defaultJSON.put("supportsXhtmlOutput", true);
        defaultJSON.put("supportsHtmlFragmentOutput", true);
        defaultJSON.put("supportsXlwaOutput", true);
        defaultJSON.put("supportsMhtmlOutput", true);
        defaultJSON.put("supportsXlsxDataOutput", true);
        defaultJSON.put("supportsLayoutDataXmlOutput", true);

        //render flags

        defaultJSON.put("supportsContentInsertion", true);
        defaultJSON.put("supportsContentSuppression", true);
        defaultJSON.put("supportsRuntimeFilters", true);
        defaultJSON.put("supportsModifySorts", true);

        return defaultJSON;
    }


	@Override
	public AbstractContentNode copy(ContentFolder aDestination) {
		
		// Built with the multilingual name and the same path, folder, sequence and owner; this
		// constructor sets the default reuse algorithm, which is replaced further down.
		Report copy = new Report(
				getMultiLingualName(),
				aDestination,
				getRerFolder(),
				getDisplaySequence(),
				getOwner(),
				getContentStorePath()
		);
		log.debug("Copying [" + getPath() + "] to [" + copy.getPath() + "]");
		// Common node state is copied first, then column definitions, before the fields specific
		// to a report.
		copyCommon(copy);
		copyReportColumnDefinitions(this, copy);
		// Passes the same association object, not a new one bound to the copy.
		copy.setCustomPromptAssociation(getCustomPromptAssociation());
		copy.setMnemonic(getMnemonic());
		// Parameter info is rebuilt as new entries bound to the copy, unlike the default inputs
		// and processor chains, which are passed as the same objects.
		copyReportParameterInfo(copy);
		copy.setWizardXml(getWizardXml());
		copy.setDefaultReportExecutionInputs(getDefaultReportExecutionInputs());
		copy.setIsShowColDefsInAppendix(getIsShowColDefsInAppendix());
		copy.setReUseAlgorithm(getReUseAlgorithm());
		copy.setReUseAlgorithmParameters(getReUseAlgorithmParameters());
		copy.setRerPreExecutionProcessorsChain(getRerPreExecutionProcessorsChain());
		copy.setRerPostExecutionProcessorsChain(getRerPostExecutionProcessorsChain());
		copy.setRerOutputExecutionProcessorsChain(getRerOutputExecutionProcessorsChain());
		copy.setDrillInFrame(isDrillInFrame());
		copy.setPreExecuteQueueName(getPreExecuteQueueName());
		copy.setExecuteQueueName(getExecuteQueueName());
		copy.setDownloadQueueName(getDownloadQueueName());
		copy.setPostExecuteQueueName(getPostExecuteQueueName());

		// The copy is attached to the destination folder only after all its fields are set.
		aDestination.addChild(copy);
		return copy;
	}

	/**
	 * @param aCopy
	 */
	private void copyReportParameterInfo(final Report aCopy) {
		// Each entry becomes a new ReportParameterInfo for aCopy that wraps the same raw parameter
		// info.
		CollectionUtils.forAllDo(getParameterInfo(), new Closure(){
			public void execute(Object input) {
				ReportParameterInfo info = (ReportParameterInfo)input;
				ReportParameterInfo infoCopy = new ReportParameterInfo(aCopy, info.getRawParameterInfo());
				aCopy.addReportParameterInfo(infoCopy);
			}
		});
	}


	private void addReportParameterInfo(ReportParameterInfo aParameterInfo){
		// Adds directly to the field, so the copy does not go through setParameterInfo.
		parameterInfo.add(aParameterInfo);
	}
}
