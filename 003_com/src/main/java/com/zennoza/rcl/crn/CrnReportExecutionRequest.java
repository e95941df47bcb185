package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.Guid;
import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.archive.IArchiveInstruction;
import com.zennoza.rcl.crn.exceptions.CognosOperationTimeoutException;
import com.zennoza.rcl.crn.exceptions.CognosWrappedException;
import com.zalvaza.cogfusion.ICognosFactory;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IParameterValue;
import com.zalvaza.cogfusion.IRoutingInfo;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportOutput;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportStatus;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.asynch.IAsynchSecondaryRequest;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IOutput;
import com.zalvaza.cogfusion.content.IReportVersion;
import com.zalvaza.cogfusion.enumeration.IAsynchReplyStatusEnum;
import com.zalvaza.cogfusion.enumeration.IOutputEncapsulationEnum;
import com.zalvaza.cogfusion.enumeration.IRunOptionEnum;
import com.zalvaza.cogfusion.enumeration.factory.IAsynchOptionEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IDataEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.enumeration.factory.IRunOptionEnumFactory;
import com.zalvaza.cogfusion.option.IOption;
import com.zalvaza.cogfusion.option.IRunOption;
import com.zalvaza.cogfusion.option.IRunOptionData;
import com.zalvaza.cogfusion.option.IRunOptionStringArray;
import com.zalvaza.cogfusion.service.IReportService;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The CrnReportExecutionRequest represents a single report execution request for the RCL. The request includes:
 * information about the report itself, desired output formats, data source qualifications and parameters to the report
 * - this class also delegates to RCL framework services for actual report execution/output retrieval/etc...
 */
public class CrnReportExecutionRequest implements Serializable {
    
    private static final Log log = LogFactory.getLog(CrnReportExecutionRequest.class);
    
    protected static final WaitObserver DEFAULT_WAIT_OBSERVER = new DefaultWaitObserver();
    
    private Guid id = Guid.createGuid();
    
    // required field
    private AbstractCrnBaseReport requestTarget;
    
    private List requestedFormats = new ArrayList(5);
    private List outputLocales = new ArrayList();
    private CrnParameterSet parameterSet = new CrnParameterSet();
    /**
     * Transient, so a deserialized request is given the default observer until setWaitObserver
     * is called.
     */
    private transient WaitObserver waitObserver = DEFAULT_WAIT_OBSERVER;
    private boolean isCancelled;
    
    /**
     * Null until the first qualifier is added. The map is keyed by data source name, so a second
     * qualifier for the same name replaces the first.
     */
    private Map<String, CrnDataSourceQualifier> qualifiedDataSources;
    
    private boolean saveOutputUnderTarget;
    
    /**
     * Defaults are read from RclEnvironment when the request is built, so later environment
     * changes do not affect it.
     */
    private int primaryWaitThreshold = RclEnvironment.getRerDefaultPrimaryWaitThreshold();
    private int secondaryWaitThreshold = RclEnvironment.getRerDefaultSecondaryWaitThreshold();
    private int maxExecutionTime = RclEnvironment.getDefaultExecutionTimeoutSecs();
    
    private String xslUrlRunOption = null;
    
    private boolean burst = false;
    
    private IOutputEncapsulationEnum outputEncapsulation;
    
    private String saveAsViewName;
    private String saveAsReportName;
    
    private List executionFailures = new ArrayList();
    
    private ErrorHandler errorHandler = new DefaultErrorHandler();
    
    /**
     * Content store paths created for this request; cleanUp deletes them and empties the list.
     */
    private List pathsToCleanUp = new ArrayList(3);
    
    private boolean isUseRunSpecification;
    
    public enum PreviewModeEnum {PREVIEW_NO_DATA, PREVIEW_DESIGN_MODE, ALL_DATA}
    
    ;
    
    private PreviewModeEnum previewMode;
    
    private ReportExecutionStyleEnum executionStyle = ReportExecutionStyleEnum.FULL_OUTPUT;
    private int rowsPerPage = RclEnvironment.getRerDefaultRowsPerPage();
    
    private boolean deleteTargetReportDuringCleanup;
    
    private IArchiveInstruction archiveInstruction;
    
    /**
     * True unless the environment asks to skip the eager release.
     */
    private boolean autoRelease = !RclEnvironment.getRerSkipEagerReleaseOfConversation();
    
    private String routingServerGroup = null;
    
    /**
     * Registers the supplied {@link CrnDataSourceQualifier} under the data source name it reports; the qualifier is
     * passed to the report as a parameter at execution time
     *
     * @param aDataSourceQualifier the {@link CrnDataSourceQualifier}
     */
    public void addDataSourceQualifier(CrnDataSourceQualifier aDataSourceQualifier) {
        Validate.notNull(aDataSourceQualifier, "the supplied dataSource qualifier cannot be null");
        
        String dataSourceName = aDataSourceQualifier.getDataSourceName();
        
        Validate.notNull(dataSourceName, "Could not determine dataSource name from the qualifier [" + aDataSourceQualifier + "]");
        
        // the map is created lazily on the first qualifier
        if (qualifiedDataSources == null) {
            qualifiedDataSources = new HashMap<String, CrnDataSourceQualifier>();
        }
        
        qualifiedDataSources.put(dataSourceName, aDataSourceQualifier);
    }
    
    Map<String, CrnDataSourceQualifier> getQualifiedDataSources() {
        return qualifiedDataSources;
    }
    
    /**
     * Never cancels and always asks for the next page, so paged runs read every page.
     */
    public static class DefaultWaitObserver
                    implements WaitObserver
    {
        public void onBeforeExecute(CrnReportExecutionRequest aRequest) {
        }
        
        public boolean shouldCancel(CrnReportExecutionRequest aRequest) {
            return false;
        }
        
        public void onBeforeWait(CrnReportExecutionRequest aRequest) {
        }
        
        public void onFinish(CrnReportExecutionRequest aRequest,
                             AbstractCrnReportExecutionResponse aSavedOutput)
        {
            
        }
        
        public boolean onSinglePageFinished(CrnReportExecutionRequest aRequest, int aPageNum,
                                            IAsynchDetailReportOutput aPageOutput)
        {
            
            return true;
        }
    }
    
    ;
    
    /**
     * Constructs a CrnReportExecutionRequest before running the request the following must also be set:
     *
     * <ul>
     * <li>{@link #addOutputFormat(OutputFormatEnum)}
     * </ul>
     * <p/>
     * An invocation to {@link #getId()} returns a guid which can be used to reference a particular request
     * <p/>
     * Either {@link #setSaveAsReportName(String)} or {@link #setSaveAsViewName(String)} should be used to override the
     * default after construction
     *
     * @param aTargetXpath the Xpath to fetch the query instructions
     * @param aCrnFacade   to use for calling CTS related API functions
     */
    public CrnReportExecutionRequest(String aTargetXpath, CrnFacade aCrnFacade)
        throws IllegalArgumentException
    {
        this(aTargetXpath, (OutputFormatEnum[]) null, aCrnFacade);
    }
    
    /**
     * Constructs a CrnReportExecutionRequest primarily used to simplify a call to this class
     * {@link #CrnReportExecutionRequest(String, CrnFacade)}
     * <p/>
     * An invocation to {@link #getId()} returns a guid which can be used to reference a particular request
     * <p/>
     * Either {@link #setSaveAsReportName(String)} or {@link #setSaveAsViewName(String)} should be used to override the
     * default after construction
     *
     * @param aTargetXpath         the Xpath to fetch the query instructions
     * @param aFormat              must be supported by Cognos Report Net and this specific report.
     * @param aCrnFacade           to use for calling CTS related API functions
     * @throws IllegalArgumentException if no report target could be resolved
     */
    public CrnReportExecutionRequest(String aTargetXpath, OutputFormatEnum aFormat, CrnFacade aCrnFacade)
        throws IllegalArgumentException
    {
        // A null format is ignored by addOutputFormat, which leaves the request with no formats.
        this(grabRequestTarget(aTargetXpath, aCrnFacade), new OutputFormatEnum[]{aFormat});
    }
    
    /**
     * Constructs a CrnReportExecutionRequest
     * <p/>
     * An invocation to {@link #getId()} returns a guid which can be used to reference a particular request
     * <p/>
     * Either {@link #setSaveAsReportName(String)} or {@link #setSaveAsViewName(String)} should be used to override the
     * default after construction
     *
     * @param aTargetXpath the Xpath to fetch the query instructions
     * @param aFormats     must be supported by Cognos Report Net and this specific report.
     * @param aCrnFacade   to use for calling CTS related API functions
     * @throws IllegalArgumentException if no report target could be resolved
     */
    public CrnReportExecutionRequest(String aTargetXpath, OutputFormatEnum[] aFormats, CrnFacade aCrnFacade)
        throws IllegalArgumentException
    {
        this(grabRequestTarget(aTargetXpath, aCrnFacade), aFormats);
    }
    
    private static AbstractCrnBaseReport grabRequestTarget(String aTargetXpath, CrnFacade aCrnFacade) {
        // The object found at the xpath must map to an AbstractCrnBaseReport, or the cast fails.
        return (AbstractCrnBaseReport) aCrnFacade.getRclObjectsFromBaseClass(aCrnFacade.queryForSingleObject(aTargetXpath));
    }
    
    /**
     * Constructs a CrnReportExecutionRequest an invocation to {@link #getId()} returns a guid which can be used to
     * reference a particular request
     * <p/>
     * Either {@link #setSaveAsReportName(String)} or {@link #setSaveAsViewName(String)} should be used to override the
     * default after construction
     *
     * @param aCrnReport the report for which output is desired
     */
    public CrnReportExecutionRequest(AbstractCrnBaseReport aCrnReport)
        throws IllegalArgumentException
    {
        this(aCrnReport, (OutputFormatEnum[]) null);
    }
    
    /**
     * Constructs a CrnReportExecutionRequest primarily used to simplify a call to this class
     * {@link #CrnReportExecutionRequest(AbstractCrnBaseReport)}
     * <p/>
     * An invocation to {@link #getId()} returns a guid which can be used to reference a particular request
     * <p/>
     * Either {@link #setSaveAsReportName(String)} or {@link #setSaveAsViewName(String)} should be used to override the
     * default after construction
     *
     * @param aCrnReport       the report for which output is desired to be retrieved
     * @param anOutputFormat   the type format in which output of the the aCrnReport is desired to be retrieved in
     * @throws IllegalArgumentException for any errors validating the report
     */
    public CrnReportExecutionRequest(AbstractCrnBaseReport aCrnReport, OutputFormatEnum anOutputFormat)
        throws IllegalArgumentException
    {
        this(aCrnReport, new OutputFormatEnum[]{anOutputFormat});
    }
    
    /**
     * Constructs a CrnReportExecutionRequest an invocation to {@link #getId()} returns a guid which can be used to
     * reference a particular request
     * <p/>
     * Either {@link #setSaveAsReportName(String)} or {@link #setSaveAsViewName(String)} should be used to override the
     * default after construction
     *
     * @param aCrnReport  the report for which output is desired
     * @param aFormats    the type of all formats in which output of the the aCrnReport is desired to be retrieved in
     * @throws IllegalArgumentException for any errors validating the report
     */
    public CrnReportExecutionRequest(AbstractCrnBaseReport aCrnReport, OutputFormatEnum[] aFormats)
        throws IllegalArgumentException
    {
        requestTarget = aCrnReport;
        validate();
        addOutputFormats(aFormats);
        // Default names embed the report name and this request's id. For a report named Sales, the
        // view is Sales-V-<id> and the report is Sales-<id>.
        saveAsViewName = getDefaultSaveAsViewName();
        saveAsReportName = getDefaultSaveAsFileName();
    }
    
    public CrnReportExecutionRequest(AbstractCrnBaseReport aCrnReport, OutputFormatEnum[] aFormats, Locale aLocale)
        throws IllegalArgumentException
    {
        requestTarget = aCrnReport;
        addOutputFormats(aFormats);
        addOutputLocale(aLocale);
        
        validate();
        
        saveAsViewName = getDefaultSaveAsViewName();
        saveAsReportName = getDefaultSaveAsFileName();
    }
    
    /**
     * An observer of the RER, which allows the caller to observe the various states of execution. One of the most
     * common uses is to cancel in-process RERs
     *
     * @param aWaitObserver the {@link WaitObserver}, null restores the default observer
     */
    public void setWaitObserver(WaitObserver aWaitObserver) {
        this.waitObserver = aWaitObserver != null ? aWaitObserver : DEFAULT_WAIT_OBSERVER;
    }
    
    private void readObject(ObjectInputStream anInput) throws IOException, ClassNotFoundException {
        anInput.defaultReadObject();
        waitObserver = DEFAULT_WAIT_OBSERVER;
    }
    
    /**
     * Validates that the request has a target report
     *
     * @throws IllegalArgumentException if there is no request target
     */
    private void validate() throws IllegalArgumentException {
        Validate.notNull(requestTarget);
    }
    
    public String toString() {
        StringBuilder buffer = new StringBuilder(400);
        
        buffer.append("                RER id : [").append(getId()).append("]\n");
        
        buffer.append("           Report Path : [")
                        .append((requestTarget.getSearchPath() != null) ? requestTarget.getSearchPath().getValue() : "transient")
                        .append("]\n");
        
        buffer.append("  primaryWaitThreshold : [").append(primaryWaitThreshold).append("]\n");
        buffer.append("secondaryWaitThreshold : [").append(secondaryWaitThreshold).append("]\n");
        
        buffer.append("        Output Formats : [").append(requestedFormats).append("]\n");
        
        if (parameterSet.getParameters().size() == 0) {
            buffer.append("            Parameters : (None)\n\n");
        } else {
            buffer.append("            Parameters : \n\n");
            for (Object o : parameterSet.getParameters()) {
                CrnParameter eachParam = (CrnParameter) o;
                
                buffer.append("\t\tname = [").append(eachParam.getName()).append("], value = ").append(eachParam.getValues()).append("\n");
            }
            
            buffer.append("\n");
        }
        
        if (qualifiedDataSources != null) {
            // The qualifier section appears only once the map has been created.
            buffer.append(" DataSource Qualifiers : ").append((qualifiedDataSources.size() == 0) ? "(None)" : "\n\n" + toStringQualifiers()).append("\n\n");
        }
        
        return (buffer.toString());
    }
    
    private String toStringQualifiers() {
        StringBuilder sb = new StringBuilder();
        
        for (String eachDataSourceName : qualifiedDataSources.keySet()) {
            sb.append("\t\t      DS Name : [").append(eachDataSourceName).append("]\n");
            sb.append("\t\t DS Qualifier : [").append(qualifiedDataSources.get(eachDataSourceName).getSearchPath()).append("]\n\n");
        }
        
        return sb.toString();
    }
    
    /**
     * Upon constructing a new RER, the RER is given a guid which uniquely identifies this request. It is also used to
     * build the default names under which the report and its output view are saved.
     *
     * @return the {@link Guid} of this request
     */
    public Guid getId() {
        return (this.id);
    }
    
    String getDefaultSaveAsViewName() {
        return getDefaultSaveAsViewName(requestTarget.getName(), id);
    }
    
    static String getDefaultSaveAsViewName(String aReportName, Guid aRequestId) {
        return aReportName + "-V-" + aRequestId;
    }
    
    String getDefaultSaveAsFileName() {
        return getDefaultSaveAsFileName(requestTarget.getName(), id);
    }
    
    static String getDefaultSaveAsFileName(String aReportName, Guid aRequestId) {
        return aReportName + "-" + aRequestId;
    }
    
    /**
     * Defaults to what is per {@link #getDefaultSaveAsFileName()}
     *
     * @return the save as report name
     */
    public String getSaveAsReportName() {
        return (this.saveAsReportName);
    }
    
    public void setSaveAsReportName(String aSaveAsReportName) {
        this.saveAsReportName = aSaveAsReportName;
    }
    
    /**
     * Defaults to what is per {@link #getDefaultSaveAsViewName()}
     *
     * @return the save as "view" name
     */
    public String getSaveAsViewName() {
        return (this.saveAsViewName);
    }
    
    public void setSaveAsViewName(String aSaveAsViewName) {
        this.saveAsViewName = aSaveAsViewName;
    }
    
    /**
     * Sets the primary wait threshold which is the amount of time to wait for the RER to finish producing output before
     * control is returned to the caller
     *
     * @param aPrimaryWaitThreshold the amount of time to wait before control is returned back to the caller
     */
    public void setPrimaryWaitThreshold(int aPrimaryWaitThreshold) {
        primaryWaitThreshold = aPrimaryWaitThreshold;
    }
    
    public int getPrimaryWaitThreshold() {
        return (this.primaryWaitThreshold);
    }
    
    /**
     * Sets the secondary wait threshold which is the amount of time to wait
     *
     * @param aSecondaryWaitThreshold
     */
    public void setSecondaryWaitThreshold(int aSecondaryWaitThreshold) {
        this.secondaryWaitThreshold = aSecondaryWaitThreshold;
    }
    
    public int getSecondaryWaitThreshold() {
        return (this.secondaryWaitThreshold);
    }
    
    /**
     * @param aAutoRelease true/false
     */
    public void setAutoRelease(boolean aAutoRelease) {
        autoRelease = aAutoRelease;
    }
    
    /**
     * See {@link #setAutoRelease(boolean)}
     *
     * @return the current setting for auto release
     */
    public boolean isAutoRelease() {
        return (this.autoRelease);
    }
    
    /**
     * When true, {@link #cleanUp()} also deletes the target report, provided it is not transient
     */
    public void setDeleteTargetReportDuringCleanup(boolean aDeleteTargetReportDuringCleanup) {
        deleteTargetReportDuringCleanup = aDeleteTargetReportDuringCleanup;
    }
    
    public boolean getDeleteTargetReportDuringCleanup() {
        return (deleteTargetReportDuringCleanup);
    }
    
    /**
     * Returns a readable list of the list of output formats the caller has requested
     *
     * @return the list of formats to generate
     * @see OutputFormatEnum
     */
    public List getRequestedFormats() {
        // A read-only view over the live list, so formats added later show through.
        return (Collections.unmodifiableList(this.requestedFormats));
    }
    
    /**
     * Sets the OutputFormat aOutputFormat to be added to the list of requested formats.
     * <p/>
     * If the aOutputFormat is not supported by the target report of the request, a warning is logged and the format
     * is not added
     *
     * @param aFormat the ouput format to add to the output list
     * @return true if format was added to the list and false otherwise
     */
    public boolean addOutputFormat(OutputFormatEnum aFormat) {
        // if it's null return false (don't do anything)
        if (aFormat == null) {
            return (false);
        }
        
        // if it's not compatible with this version of Cognos, return false (don't do anything)
        if (!isOutputFormatCompatible(aFormat)) {
            return (false);
        }
        
        // each format is only requested once
        if (!this.requestedFormats.contains(aFormat)) {
            // only do this check if the object supports it
            if (requestTarget instanceof CrnReport) {
                // make sure we always send a format the report supports
                if (aFormat.isSupported((CrnReport) requestTarget)) {
                    requestedFormats.add(aFormat);
                    
                    return (true);
                } else {
                    // An unsupported format is only logged, and the caller sees false.
                    log.warn("attempt to add output format [" + aFormat + "] to report which does not support it (probably has multiple queries)");
                }
            } else {
                requestedFormats.add(aFormat);
                
                return (true);
            }
        }
        
        return (false);
    }
    
    /**
     * Just does basic logic based on what this version of Cognos has deemed as acceptable output formats
     */
    private boolean isOutputFormatCompatible(OutputFormatEnum aFormat) {
        if (!aFormat.check()) {
            log.warn(aFormat + " is not a compatible format with this version of Cognos");
            return (false);
        } else {
            return (true);
        }
    }
    
    public List getOutputLocales() {
        return outputLocales;
    }
    
    public void setOutputLocales(List aOutputLocales) {
        // Replaces the list as given; its entries are passed to the language run option unchanged.
        outputLocales = aOutputLocales;
    }
    
    public boolean addOutputLocale(Locale aLocale) {
        if (aLocale == null) {
            return (false);
        }
        
        // Stored as the Cognos locale string, so duplicates are judged on that string.
        String locale = CrnUtil.toCrnLocaleString(aLocale);
        
        if (!outputLocales.contains(locale)) {
            outputLocales.add(locale);
            
            return (true);
        } else {
            return (false);
        }
    }
    
    public void addOutputFormats(Collection aFormats)
        throws ClassCastException
    {
        if (aFormats == null) {
            return;
        }
        
        Iterator it = aFormats.iterator();
        
        while (it.hasNext()) {
            // An element that is not an OutputFormatEnum throws ClassCastException, and the
            // elements before it stay added.
            OutputFormatEnum outputFormatEnum = (OutputFormatEnum) it.next();
            addOutputFormat(outputFormatEnum);
        }
    }
    
    public void addOutputFormats(OutputFormatEnum[] aFormats)
        throws ClassCastException
    {
        if (aFormats == null) {
            return;
        }
        
        for (int i = 0; i < aFormats.length; i++) {
            addOutputFormat(aFormats[i]);
        }
    }
    
    /**
     * Gets the parameter set for the request target. For details about how to add parameters to the set, see
     * {@link CrnParameterSet}.
     */
    public CrnParameterSet getParameterSet() {
        return parameterSet;
    }
    
    /**
     * This is to allow the caller to overload or change the parameter set on the request
     */
    public void setParameterSet(CrnParameterSet aParameterSet) {
        parameterSet = aParameterSet;
    }
    
    /**
     * The maximum amount of time that this request is allocated to be executed by Cognos
     *
     * @return max time as an int in seconds
     */
    public int getMaxExecutionTime() {
        return maxExecutionTime;
    }
    
    /**
     * Sets the maximum time that this request will be allowed to run<br> (DEFAULT:
     * {@link RclEnvironment#getDefaultExecutionTimeoutSecs})
     *
     * @param aMaxExecutionTime the maximum execution time in seconds, 0 or less for no limit
     */
    public void setMaxExecutionTime(int aMaxExecutionTime) {
        maxExecutionTime = aMaxExecutionTime;
    }
    
    public void setBurst(boolean aBurst) {
        this.burst = aBurst;
    }
    
    public void setArchiveInstruction(IArchiveInstruction aArchiveInstruction) {
        this.archiveInstruction = aArchiveInstruction;
    }
    
    public String getRoutingServerGroup() {
        return routingServerGroup;
    }
    
    public void setRoutingServerGroup(String aRoutingServerGroup) {
        routingServerGroup = aRoutingServerGroup;
    }
    
    private List<IOption> getExecuteRunOptions() {
        final ICognosSession cogSession = getCrnFacade().getCognosSession();
        final ICognosFactory cogFactory = cogSession.getFactory();
        final IRunOptionEnumFactory runOptionEnum = cogFactory.runOptionEnum();
        final IAsynchOptionEnumFactory asynchOptionEnum = cogFactory.asynchOptionEnum();
        
        List<IOption> runOptions = new ArrayList<IOption>();
        
        // the output format must always be supplied
        runOptions.add(getOutputFormatsRunOption());
        
        // whenever supplied, it must be passed in
        if (xslUrlRunOption != null) {
            runOptions.add(CrnUtil.createRunOptionAnyURI(runOptionEnum.XslURL(), xslUrlRunOption, cogSession));
        }
        
        // always have to set the run options to Prompt false
        runOptions.add(CrnUtil.createRunOptionBoolean(runOptionEnum.Prompt(), false, cogSession));
        
        // we have 3 diff. cases where the run option extra in here changes based on run option
        // RunSpecification
        // Paged - Same as run spec for now
        // Full / save no output
        if (isUseRunSpecification || ReportExecutionStyleEnum.PAGED_OUTPUT.equals(executionStyle)) {
            // Run-specification and paged runs get returnOutputWhenAvailable instead of a save
            // option. Styles other than these and FULL_OUTPUT get neither.
            IRunOptionEnum returnOutputWhenAvailable = CrnUtil.createRunOptionEnumIfSupported("returnOutputWhenAvailable", cogSession);
            
            // only added when the installed Cognos version supports it
            if (returnOutputWhenAvailable != null) {
                runOptions.add(CrnUtil.createRunOptionBoolean(returnOutputWhenAvailable, true, cogSession));
            }
        }
        // FULL_OUTPUT
        else if (ReportExecutionStyleEnum.FULL_OUTPUT.equals(executionStyle)) {
            IRunOption saveAsRunOption = getSaveAsRunOption();
            if (saveAsRunOption != null) {
                runOptions.add(saveAsRunOption);
            }
        }
        
        // Rows per page are sent on every run, not only on paged ones.
        runOptions.add(CrnUtil.createRunOptionInt(runOptionEnum.VerticalElements(), rowsPerPage, cogSession));
        
        if (outputEncapsulation != null) {
            runOptions.add(CrnUtil.createRunOptionOutputEncapsulation(outputEncapsulation, cogSession));
        } else {
            // When no encapsulation was set, None is sent explicitly.
            runOptions.add(CrnUtil.createRunOptionOutputEncapsulation(cogFactory.outputEncapsulationEnum().None(), cogSession));
        }
        
        // The primary wait is sent as an asynch option, while the secondary wait is sent as a run
        // option.
        runOptions.add(CrnUtil.createAsynchOptionInt(asynchOptionEnum.PrimaryWaitThreshold(), primaryWaitThreshold, cogSession));
        runOptions.add(CrnUtil.createRunOptionInt(runOptionEnum.SecondaryWaitThreshold(), secondaryWaitThreshold, cogSession));
        
		/*
         * This will tell cognos to add the asynch primary request to the secondary ones.
		 */
        runOptions.add(CrnUtil.createAsyncBooleanOption(asynchOptionEnum.AlwaysIncludePrimaryRequest(), true, cogSession));
        
        // Languages are sent only when at least one locale was added.
        if ((outputLocales != null) && (outputLocales.size() > 0)) {
            runOptions.add(CrnUtil.createRunOptionLanguageArray(outputLocales, cogSession));
        }
        
        if (burst) {
            runOptions.add(CrnUtil.createRunOptionBoolean(runOptionEnum.Burst(), true, cogSession));
        }
        
        if (archiveInstruction != null) {
            runOptions.addAll(archiveInstruction.toOptions(cogSession));
        }
        
        // A null preview mode is not ALL_DATA, so by default a data option with RunWithAllData is
        // still sent. Only an explicit ALL_DATA leaves the option out.
        if (PreviewModeEnum.ALL_DATA != previewMode) {
            final IDataEnumFactory dataEnum = cogFactory.dataEnum();
            IRunOptionData runOptionData = cogFactory.newRunOptionData();
            runOptionData.setName(runOptionEnum.Data());
            if (PreviewModeEnum.PREVIEW_NO_DATA == previewMode) {
                runOptionData.setValue(dataEnum.PreviewWithNoData());
            } else if (PreviewModeEnum.PREVIEW_DESIGN_MODE == previewMode) {
                runOptionData.setValue(dataEnum.PreviewWithLimitedData());
            } else {
                runOptionData.setValue(dataEnum.RunWithAllData());
            }
            
            runOptions.add(runOptionData);
        }
        
        // Selection based features are on only for targets whose search path contains the
        // interactive reports class name; a target without a search path gets false.
        if (requestTarget != null && requestTarget.getSearchPath() != null && requestTarget.getSearchPath().getValue().contains(CrnObjectClassEnum.interactiveReports.getName())) {
            runOptions.add(CrnUtil.createRunOptionBoolean(runOptionEnum.SelectionBasedFeatures(), true, cogSession));
        } else {
            runOptions.add(CrnUtil.createRunOptionBoolean(runOptionEnum.SelectionBasedFeatures(), false, cogSession));
        }
        
        return (runOptions);
    }
    
    private IRunOption getSaveAsRunOption() {
        final ICognosSession cogSession = getCrnFacade().getCognosSession();
        final ICognosFactory cogFactory = cogSession.getFactory();
        
        if (isUseRunSpecification) {
            // Run-specification output is never saved.
            return (CrnUtil.createRunOptionBoolean(cogFactory.runOptionEnum().SaveOutput(), false, cogSession));
        }
        
        // transient targets, targets saving under themselves and report views keep their output with SaveOutput;
        // everything else is saved as a report view in the user's temp folder, which is cleaned up afterwards
        if (requestTarget.isTransient() || saveOutputUnderTarget || (requestTarget instanceof CrnReportView)) {
            return (CrnUtil.createRunOptionBoolean(cogFactory.runOptionEnum().SaveOutput(), true, cogSession));
        } else {
            // For example, a temp folder path F and view name Sales-V-<id> give
            // F/reportView[@name='Sales-V-<id>'].
            ContentStorePath saveAsViewPath = new ContentStorePath(requestTarget.getCrnFacade().getUserTempFolder().getSearchPath().getValue() + "/reportView[@name='"
                            + saveAsViewName + "']");
            
            // Added on every call, so each execution, retries included, schedules this view path
            // for deletion.
            pathsToCleanUp.add(saveAsViewPath);
            
            return (CrnUtil.createRunOptionSaveAsView(requestTarget.getCrnFacade().getUserTempFolder().getSearchPath().getValue(), saveAsViewName, getCrnFacade()
                            .getCognosSession()));
        }
    }
    
    private IRunOptionStringArray getOutputFormatsRunOption() {
        List<String> formatNames = new ArrayList<String>(requestedFormats.size());
        
        for (int i = 0; i < requestedFormats.size(); i++) {
            // Formats are sent in the order they were added.
            formatNames.add(((OutputFormatEnum) requestedFormats.get(i)).getCognosValue());
        }
        
        return (CrnUtil.createRunOptionStringArray(getCrnFacade().getCognosSession().getFactory().runOptionEnum().OutputFormat(), formatNames, getCrnFacade().getCognosSession()));
    }
    
    public boolean isCancelled() {
        return isCancelled;
    }
    
    public void setIsCancelled(boolean aCancelled) {
        this.isCancelled = aCancelled;
    }
    
    public String getXslUrlRunOption() {
        return xslUrlRunOption;
    }
    
    public void setXslUrlRunOption(String aXslUrlRunOption) {
        xslUrlRunOption = aXslUrlRunOption;
    }
    
    public boolean getSaveOutputUnderTarget() {
        return saveOutputUnderTarget;
    }
    
    public void setSaveOutputUnderTarget(boolean aSaveOutputUnderTarget) {
        saveOutputUnderTarget = aSaveOutputUnderTarget;
    }
    
    /**
     * Runs the request target and returns references to its saved output in the requested formats.
     * <p/>
     * Failures are recorded in {@link #getExecutionFailures()}; the request is retried when the session expired or
     * when the {@link ErrorHandler} allows it
     *
     * @return the {@link CrnReportExecutionResponse} for the saved output
     */
    public CrnReportExecutionResponse execute() {
        // A full output run does not use runSpecification, whatever an earlier call set.
        isUseRunSpecification = false;
        executionFailures.clear();
        setExecutionStyle(ReportExecutionStyleEnum.FULL_OUTPUT);
        
        return ((CrnReportExecutionResponse) doExecute());
    }
    
    public CrnReportExecutionBurstResponse executeBurst() {
        executionFailures.clear();
        // burst stays true for all later executions of this request.
        this.burst = true;
        
        return ((CrnReportExecutionBurstResponse) doExecute());
    }
    
    public PagedCrnReportExecutionResponse executePaged(WaitObserver aObserver) {
        return (executePaged(rowsPerPage, aObserver));
    }
    
    public PagedCrnReportExecutionResponse executePaged(int aRowsPerPage, WaitObserver aObserver) {
        // Transient reports are paged through runSpecification, while saved reports are run by
        // their path.
        isUseRunSpecification = requestTarget.isTransient() ? true : false;
        
        executionFailures.clear();
        setExecutionStyle(ReportExecutionStyleEnum.PAGED_OUTPUT);
        rowsPerPage = aRowsPerPage;
        // Stored as given, without the null fallback of setWaitObserver.
        waitObserver = aObserver;
        
        return ((PagedCrnReportExecutionResponse) doExecute());
    }
    
    public RunSpecificationReportExecutionResponse executeSpecification() {
        // Defaults to 50 rows per page and an observer that never cancels.
        return (executeSpecification(50, DEFAULT_WAIT_OBSERVER));
    }
    
    public RunSpecificationReportExecutionResponse executeSpecification(int aRowsPerPage) {
        return (executeSpecification(aRowsPerPage, DEFAULT_WAIT_OBSERVER));
    }
    
    public RunSpecificationReportExecutionResponse executeSpecification(int aRowsPerPage, WaitObserver aObserver) {
        // More than one format is rejected; an empty format list passes this check.
        if (requestedFormats.size() > 1) {
            throw new IllegalStateException("executeSpecification only supports a single output format at a time");
        }
        
        isUseRunSpecification = true;
        executionFailures.clear();
        setExecutionStyle(ReportExecutionStyleEnum.FULL_OUTPUT);
        
        // Defaults to URLQueryString only when unset, and the value stays on the request
        // afterwards. With URL or URLQueryString, the stored output is deleted by cleanUp.
        if (outputEncapsulation == null) {
            outputEncapsulation = getCrnFacade().getCognosSession().getFactory().outputEncapsulationEnum().URLQueryString();
        }
        
        rowsPerPage = aRowsPerPage;
        // Stored as given, without the null fallback of setWaitObserver.
        waitObserver = aObserver;
        
        return ((RunSpecificationReportExecutionResponse) doExecute());
    }
    
    public void cleanUp() {
        if (log.isDebugEnabled()) {
            log.debug("cleaning up : " + pathsToCleanUp);
        }
        
        // The target is deleted only when asked, and never for a transient target.
        if (deleteTargetReportDuringCleanup && !requestTarget.isTransient()) {
            pathsToCleanUp.add(requestTarget.getSearchPath());
        }
        
        if (pathsToCleanUp.size() > 0) {
            // Every collected path is deleted in a single call.
            requestTarget.getCrnFacade().deleteObjects((ContentStorePath[]) pathsToCleanUp.toArray(new ContentStorePath[pathsToCleanUp.size()]), true);
            
            // the paths are deleted, so a later clean up does not try them again
            pathsToCleanUp.clear();
        }
    }
    
    /**
     * Runs the request against the report service, waiting on or paging through the reply until it is done
     *
     * @return the response for the selected execution style, or a cancelled response
     * @throws RuntimeException if there is any fatal error executing the request
     */
    protected AbstractCrnReportExecutionResponse doExecute() {
        
        CrnFacade crnFacade = requestTarget.getCrnFacade();
        ICognosFactory cogFactory = crnFacade.getCognosSession().getFactory();
        
        try {
            if (log.isDebugEnabled()) {
                log.debug("executing the following request via CrnFacade [" + crnFacade + "]\n\n" + this + "\n");
            }
            
            String userTempFolder = crnFacade.getUserTempFolder().getSearchPath().getValue();
            
            ContentStorePath contentStorePath = null;
            
            // a transient report run without runSpecification must first be saved to the user's temp folder
            if (!isUseRunSpecification && requestTarget.isTransient()) {
                // The temp report is named by saveAsReportName, which by default holds the request
                // id, for example Sales-<id> for a report named Sales.
                CrnReport tempReport = new CrnReport(userTempFolder + "/report[@name='" + saveAsReportName + "']",
                                                     crnFacade);
                tempReport.setSpecification(requestTarget.getSpecification());
                
                contentStorePath = (tempReport.getSearchPath());
                
                if (log.isDebugEnabled()) {
                    log.debug("saving transient report to temp location [" + contentStorePath + "]");
                }
                
                // won't REALLY replace b/c we give it a guid based name
                tempReport.saveToContentStore(getCrnFacade().getCognosSession().getFactory().updateActionEnum().Replace());
                // Registered for cleanUp so the saved copy is removed along with the output. A
                // retried run adds the path again.
                pathsToCleanUp.add(contentStorePath);
            } else {
                contentStorePath = requestTarget.getSearchPath();
            }
            
            // Qualifiers must be added before the parameters are converted, or they would not be
            // sent. Each execution, including a retry, adds them to the set again.
            qualifyDataSource(parameterSet);
            List<IParameterValue> operationParams = parameterSet.asParameterValueArray(getCrnFacade().getCognosSession());
            // Built again on each execution. For FULL_OUTPUT runs of saved reports, this also
            // registers the temp report view for clean up.
            List<IOption> operationOptions = getExecuteRunOptions();
            
            if (log.isDebugEnabled()) {
                if (isUseRunSpecification) {
                    log.debug("calling reportService.runSpecification for :\n\topts: \n\n" + CrnUtil.toString(operationOptions) + "\n\n...");
                } else {
                    log.debug("calling reportService.run for :\n\tpath: " + contentStorePath.getValue() + "\n\topts: \n\n" + CrnUtil.toString(operationOptions) + "\n\n...");
                }
            }
            
            // Read from a system property on every execution, default false, and handed to the
            // duplicated service port.
            boolean nullTrackingHeader = Boolean.parseBoolean(System.getProperty("rcl.rer.reset.tracking.header", "false"));
            
            // Each execution gets its own duplicated port, and the routing below is set on this
            // port's header.
            IReportService newReportService = crnFacade.getDuplicateRawReportServicePort(nullTrackingHeader);
            
            if (StringUtils.isNotEmpty(routingServerGroup)) {
                IRoutingInfo routingInfo = crnFacade.getCognosSession().getFactory().newRoutingInfo();
                routingInfo.setRoutingServerGroup(routingServerGroup);
                newReportService.getBiBusHeader().setRouting(routingInfo);
                log.debug("Routing Server group specified as for toolkit execution request [" + routingServerGroup + "]");
            }
            
            /**
             * If the primary wait threshold goes over the maxExecutionTime, we lose the ability to cancel the request
             * until the threshold has passed
             */
            if (((this.maxExecutionTime != 0) && ((primaryWaitThreshold == 0) || (primaryWaitThreshold > maxExecutionTime)))) {
                log.warn("The supplied primaryWaitThreshold time exceeds the ADF maxExecutionTime for " + "this request.  This may affect the system's ability to cancel a long running request" + "\n\n\t\t   primaryWaitThreshold : ["
                                + primaryWaitThreshold + "]\n" + "\t\t secondaryWaitThreshold : [" + secondaryWaitThreshold + "]\n" + "\t\t       maxExecutionTime : ["
                                + maxExecutionTime + "]");
            }
            
            // the Max Execution Time functionality needs to see when to cancel the RER based on the supplied threshold
            long cancelTime = maxExecutionTime > 0 ? System.currentTimeMillis() + (maxExecutionTime * 1000) : Long.MAX_VALUE;
            
            int waitRetryCount = 0;
            IAsynchReply reply;
            IAsynchSecondaryRequest nextPage = null;
            int pageNum = 0;
            AbstractCrnReportExecutionResponse response = null;
            
            waitObserver.onBeforeExecute(this);
            
            if (isUseRunSpecification) {
                reply = newReportService.runSpecification(CrnUtil.createReportServiceReportSpecification(requestTarget.getSpecification(),
                                                                                                          crnFacade.getCognosSession()),
                                                          operationParams,
                                                          operationOptions);
            } else {
                reply = newReportService.run(contentStorePath.getValue(), operationParams, operationOptions);
            }
            
            do {
                // The status values are looked up by name on every pass.
                IAsynchReplyStatusEnum working = cogFactory.asynchReplyStatusEnum().fromValue("working"),
                                stillWorking = cogFactory.asynchReplyStatusEnum().fromValue("stillWorking");
                
                // while the request is still working, wait and try again; any other status means it is done
                if (working.equals(reply.getStatus()) || stillWorking.equals(reply.getStatus())) {
                    // cancel when the observer asks for it or the maximum execution time has passed
                    if (waitObserver.shouldCancel(this)) {
                        if (log.isInfoEnabled()) {
                            log.info("\n\n\n    *** cancelling CrnReportExecutionRequest [" + getId() + "], for [" + contentStorePath + "]\n\n\n...");
                        }
                        
                        return handleRequestCancelled(AbstractCrnReportExecutionResponse.FailureCode.CANCELLED_BY_OBSERVER, "Canceled by WaitObserver", newReportService, reply);
                    } else if (System.currentTimeMillis() >= cancelTime) {
                        log.info("\n\n\n    *** Max Execution Time reached! Cancelling CrnReportExecutionRequest [" + getId() + "], at [" + contentStorePath + "]\n\n\n...");
                        return handleRequestCancelled(AbstractCrnReportExecutionResponse.FailureCode.CANCELLED_DUE_TO_TIMEOUT, "Cancelled due to timeout", newReportService, reply);
                    }
                    
                    // wait is only called when the reply offers secondary requests; otherwise the
                    // loop checks the same reply again.
                    if (reply.getSecondaryRequests().size() > 0) {
                        showValidSecondaryRequests(reply);
                        
                        try {
                            log.debug("RER, call wait() for [" + getId() + "]");
                            
                            waitObserver.onBeforeWait(this);
                            
                            reply = newReportService.wait(reply.getPrimaryRequest(), operationParams, operationOptions);
                        }
                        // errors whose code is in the wait retry list are retried a limited number of times
                        catch (Exception e) {
                            CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
                            
                            if ((toolkitException != null)
                                            && toolkitException.containsWaitRetryErrorCode()
                                            && (waitRetryCount < RclEnvironment.getRerWaitNumberOfRetries()))
                            {
                                waitRetryCount++;
                                log.info("\n\n\n *** Ignoring wait error since it was in the wait retry code list, this is retry #"
                                                + waitRetryCount
                                                + " of " + RclEnvironment.getRerWaitNumberOfRetries() + "\n\n\n...");
                                
                                // continue goes to the loop test and examines the same reply
                                // again. waitRetryCount is never reset within this call, so the
                                // limit covers all wait errors of the run together.
                                continue;
                            } else {
                                // Any other wait error is rethrown as a runtime exception. It
                                // reaches the outer catch, which records it and decides on a
                                // retry.
                                Util.rethrowAsRuntimeException(e);
                            }
                        }
                    }
                } else {
                    if (isUseRunSpecification
                                    || !ReportExecutionStyleEnum.FULL_OUTPUT.equals(executionStyle))
                    {
                        // A finished run-specification or paged reply may carry a status instead
                        // of output. ResponseReady means the output still has to be fetched, and
                        // Prompting means required parameters are missing.
                        IAsynchDetailReportStatus status = (IAsynchDetailReportStatus) CrnUtil.retrieveFromResponseDetails(reply, IAsynchDetailReportStatus.class, false);
                        
                        if (status != null) {
                            log.debug("status returned instead of output, status [" + status.getStatus().getValue() + "]");
                            
                            if (cogFactory.asynchDetailReportStatusEnum().ResponseReady().equals(status.getStatus())) {
                                // The output is fetched for the same primary request, with the
                                // same parameters and options as the run.
                                reply = newReportService.getOutput(reply.getPrimaryRequest(), operationParams, operationOptions);
                            } else if (cogFactory.asynchDetailReportStatusEnum().Prompting().equals(status.getStatus())) {
                                throw new RuntimeException("missing required parameters");
                            }
                        }
                        
                        IAsynchDetailReportOutput output = (IAsynchDetailReportOutput) CrnUtil.retrieveFromResponseDetails(reply,
                                                                                               IAsynchDetailReportOutput.class,
                                                                                               true);
                        
                        // A run-specification request on the FULL_OUTPUT style returns one
                        // output. executeSpecification sets that style before running.
                        if (isUseRunSpecification
                                        && ReportExecutionStyleEnum.FULL_OUTPUT.equals(executionStyle))
                        {
                            response = new RunSpecificationReportExecutionResponse(this, crnFacade, output);
                            
                            // output stored in the content store has to be removed during clean up
                            if (cogFactory.outputEncapsulationEnum().URL().equals(outputEncapsulation)
                                            || cogFactory.outputEncapsulationEnum().URLQueryString().equals(outputEncapsulation))
                            {
                                // Only the path of the first output object is scheduled for
                                // deletion.
                                pathsToCleanUp.add(new ContentStorePath(output.getOutputObjects().get(0).getSearchPath()));
                            }
                            
                            break;
                        } else {
                            // Pages are numbered from zero: for a three page report the observer
                            // sees 0, 1 and 2, and the response is built with page number 2. The
                            // last argument is true when paging ran out of pages and false when
                            // the observer stopped it.
                            if (waitObserver.onSinglePageFinished(this, pageNum, output)) {
                                nextPage = CrnUtil.getSecondaryRequest("nextPage", reply);
                                
                                if (nextPage != null) {
                                    pageNum++;
                                    
                                    log.debug("nextPage [" + pageNum + "]");
                                    
                                    // Another page is fetched only while the reply offers a
                                    // nextPage request.
                                    reply = newReportService.nextPage(reply.getPrimaryRequest(), operationParams, operationOptions);
                                } else {
                                    log.debug("the end, there were [" + (pageNum + 1) + "] total pages");
                                    
                                    response = new PagedCrnReportExecutionResponse(this,
                                                                                   crnFacade,
                                                                                   pageNum,
                                                                                   true);
                                    
                                    break;
                                }
                            } else {
                                log.debug("waitObserver returned false, done at page [" + pageNum + "]");
                                
                                response = new PagedCrnReportExecutionResponse(this, crnFacade, pageNum, false);
                                
                                break;
                            }
                        }
                    } else {
                        // Full output of a saved report is read back from the saved report
                        // version.
                        response = toResponse(reply);
                        
                        break;
                    }
                }
            } while (true);
            
            // Reached only on success. A cancelled request returns earlier, and a failed one
            // leaves through the catch.
            waitObserver.onFinish(this, response);
            
            return (response);
        }
        catch (Exception e) {
            CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            
            RuntimeException customException = (toolkitException == null ? new RuntimeException(e) : toolkitException);
            
            // Recorded before any retry decision, because isSessionExpired and the error handler
            // both count this list to limit retries.
            executionFailures.add(customException);
            
            // A timeout is thrown as is and never retried, although it stays recorded in
            // executionFailures.
            if (e instanceof CognosOperationTimeoutException) {
                throw (CognosOperationTimeoutException) e;
            }
            
            // Only the first recorded failure can count as an expired session, so this path
            // retries at most once between clears of the failure list.
            boolean sessionTimedOut = isSessionExpired(customException, crnFacade);
            
            // retry recursively if the session expired or the error handler considers the error fixable
            if (sessionTimedOut || ((errorHandler != null) && errorHandler.shouldRetry(this, e))) {
                // Retries by recursion, so the whole run starts again with a new reply. The local
                // wait retry count and page number start from zero, while executionFailures keeps
                // growing.
                return (doExecute());
            } else {
                log.error("exception occurred [" + e.getMessage() + "]", e);
                
                throw customException;
            }
        }
    }
    
    private AbstractCrnReportExecutionResponse toResponse(IAsynchReply aCrnResponse) {
        final IAsynchDetailReportOutput asynchDetailReportOutput = (IAsynchDetailReportOutput) CrnUtil.retrieveFromResponseDetails(aCrnResponse, IAsynchDetailReportOutput.class, true);
        // The first output object of the reply must be an IReportVersion, or the cast fails.
        final IReportVersion reportVersion = (IReportVersion) asynchDetailReportOutput.getOutputObjects().get(0);
        
        return toResponse(reportVersion);
    }
    
    /**
     * Builds the response for the supplied saved report version, as a burst response when bursting
     */
    protected AbstractCrnReportExecutionResponse toResponse(IReportVersion aReportVersion) {
        return (burst ? getBurstedSavedOutput(aReportVersion) : getSavedOutput(aReportVersion));
    }
    
    private void qualifyDataSource(CrnParameterSet aParameterSet) {
        // Runs on every execution and adds one parameter per qualifier to the supplied set;
        // nothing is added when no qualifier was registered.
        if ((qualifiedDataSources != null)
                        && (qualifiedDataSources.size() > 0))
        {
            for (CrnDataSourceQualifier eachQualifier : qualifiedDataSources.values()) {
                aParameterSet.addParameter(eachQualifier.createDataSourceQualifierParameter());
            }
        }
    }
    
    protected AbstractCrnReportExecutionResponse handleRequestCancelled(int aCancelFailureCode, String aCancelReason, IReportService aNewReportService, IAsynchReply anAsyncReply)
        throws RemoteException
    {
        // errors while cancelling are only logged, the caller still gets a cancelled response
        try {
            // Both the reply and the primary request on the service are cancelled. The request is
            // marked cancelled even if either call fails.
            anAsyncReply.cancel();
            aNewReportService.cancel(anAsyncReply.getPrimaryRequest());
        }
        catch (Exception e) {
            CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
            
            Exception loggedException = (toolkitException != null) ? toolkitException : e;
            
            log.error(loggedException.getMessage(), loggedException);
        }
        
        setIsCancelled(true);
        
        // The response type is chosen by the paged style first, then burst, then
        // isUseRunSpecification, so a burst run-specification request gets a burst response.
        return ReportExecutionStyleEnum.PAGED_OUTPUT.equals(executionStyle)
                        ? new PagedCrnReportExecutionResponse(aCancelFailureCode, aCancelReason)
                        : burst
                        ? new CrnReportExecutionBurstResponse(aCancelFailureCode, aCancelReason)
                        : isUseRunSpecification
                        ? new RunSpecificationReportExecutionResponse(aCancelFailureCode, aCancelReason)
                        : new CrnReportExecutionResponse(aCancelFailureCode, aCancelReason);
    }
    
    /**
     * Returns true only when the first recorded failure points to a stale stub and the ping
     * succeeds. A failed ping throws the original error wrapped in a RuntimeException, which ends
     * any retrying.
     */
    private boolean isSessionExpired(Exception anException, CrnFacade aCrnFacade) {
        boolean sessionTimedOut = false;
        
        // on the first failure that indicates a stale stub, ping the server to recover the session
        if ((executionFailures.size() == 1)
                        && (anException instanceof CognosWrappedException)
                        && CrnProxy.isExceptionWhichShouldCauseStubDump(((CognosWrappedException) anException), aCrnFacade.getCognosSession()))
        {
            try {
                aCrnFacade.getCrnProxy().pingCrn();
                
                sessionTimedOut = true;
            }
            catch (Exception loginException) {
                log.error("exception occurred while trying to dump and re-init stub, removing proxy from cache and re-throwing original " + "exception [" + anException.getMessage()
                                + "]", anException);
                
                throw new RuntimeException(anException);
            }
        }
        
        return (sessionTimedOut);
    }
    
    /**
     * The list is built only when debug logging is on.
     */
    private void showValidSecondaryRequests(IAsynchReply aRsr) {
        if (log.isDebugEnabled()) {
            final StringBuilder buff = new StringBuilder(32);
            List<IAsynchSecondaryRequest> secondaryRequests = aRsr.getSecondaryRequests();
            
            for (IAsynchSecondaryRequest eachRequest : secondaryRequests) {
                buff.append("\t\t").append(eachRequest.getName()).append("\n");
            }
            
            log.debug("valid secondary requests for RER [" + getId() + "] are [\n" + buff + "]");
        }
    }
    
    /**
     * Returns the response referencing one output per requested format under the specified reportVersion
     *
     * @param aReportVersion the saved reportVersion
     * @return the {@link CrnReportExecutionResponse} for the reportVersion
     * @throws RuntimeException         if anything goes wrong building the response
     * @throws IllegalArgumentException if the supplied aReportVersion is null or has a null searchPath
     */
    protected CrnReportExecutionResponse getSavedOutput(IReportVersion aReportVersion)
        throws RuntimeException, IllegalArgumentException
    {
        Validate.notNull(aReportVersion, "aReportVersion should not be null or empty");
        Validate.notNull(aReportVersion.getSearchPath(), "aReportVersion should not be null or empty");
        
        ContentStorePath reportVersionPath = new ContentStorePath(aReportVersion.getSearchPath());
        
        try {
            CrnReportExecutionResponse response = new CrnReportExecutionResponse(this,
                                                                                 reportVersionPath.getParent(),
                                                                                 reportVersionPath,
                                                                                 requestTarget.getCrnFacade());
            
            // each requested format is referenced by its output path under the report version
            Iterator itor = requestedFormats.iterator();
            OutputFormatEnum eachFormat = null;
            
            while (itor.hasNext()) {
                eachFormat = (OutputFormatEnum) itor.next();
                
                // One reference is added per requested format. For a format named F, the path is
                // <version>/output[@format='F'].
                response.addOutputReference(new ReportOutputReference(reportVersionPath.getValue() + "/output[@format='" + eachFormat.getName() + "']", eachFormat));
            }
            
            // The report version is deleted by cleanUp, and the outputs under it go with it.
            pathsToCleanUp.add(reportVersionPath);
            
            return (response);
        }
        catch (Exception e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Returns the burst response referencing every output found under the specified reportVersion, with its burst key
     * and recipients
     *
     * @param aReportVersion the saved reportVersion
     * @return the {@link CrnReportExecutionBurstResponse} for the reportVersion
     * @throws RuntimeException         if anything goes wrong querying for the outputs of the aReportVersion path
     * @throws IllegalArgumentException if the supplied aReportVersion is null or has a null searchPath
     */
    protected CrnReportExecutionBurstResponse getBurstedSavedOutput(IReportVersion aReportVersion)
        throws RuntimeException, IllegalArgumentException
    {
        Validate.notNull(aReportVersion, "aReportVersion should not be null or empty");
        Validate.notNull(aReportVersion.getSearchPath(), "aReportVersion should not be null or empty");
        
        ContentStorePath reportVersionPath = new ContentStorePath(aReportVersion.getSearchPath());
        
        try {
            CrnReportExecutionBurstResponse response = new CrnReportExecutionBurstResponse(this,
                                                                                           reportVersionPath.getParent(),
                                                                                           reportVersionPath,
                                                                                           requestTarget.getCrnFacade());
            
            CrnFacade crnFacade = requestTarget.getCrnFacade();
            
            log.debug("Retrieving output as " + crnFacade.getCrnCredentials().getUsername());
            
            final IPropEnumFactory propEnum = crnFacade.getCognosSession().getFactory().propEnum();
            // Unlike getSavedOutput, every stored output is listed, whatever formats were
            // requested.
            List<IBaseClass> outputObjects = crnFacade.query((reportVersionPath.getValue() + "/output"),
                                                             Arrays.asList(propEnum.SearchPath(),
                                                                           propEnum.StoreID(),
                                                                           propEnum.Format(),
                                                                           propEnum.BurstKey(),
                                                                           propEnum.Recipients(),
                                                                           propEnum.RecipientsEMail()));
            
            for (IBaseClass eachOutput : outputObjects) {
                IOutput output = (IOutput) eachOutput;
                String path = output.getSearchPath();
                OutputFormatEnum format = OutputFormatEnum.getEnum(output.getFormat());
                String burstKey = output.getBurstKey();
                
                ReportOutputReference reference = new ReportOutputReference(path, format, burstKey);
                Set<String> recipients = normalizeRecipients(output);
                reference.setRecipients(recipients);
                
                response.addOutputReference(reference);
            }
            
            pathsToCleanUp.add(reportVersionPath);
            
            return (response);
        }
        catch (Exception e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Recipient objects take precedence over e-mail addresses, which are used only when no
     * recipient objects exist. If both are empty, the set is empty; the set also drops duplicates.
     */
    private Set<String> normalizeRecipients(IOutput aOutput) {
        Set<String> recipients = new HashSet<String>();
        
        // sanity - hopefully one of them is always set
        if (!aOutput.getRecipients().isEmpty()) {
            Collection transformed = CollectionUtils.collect(aOutput.getRecipients(),
                                                             new Transformer()
                                                             {
                                                                 public Object transform(Object input) {
                                                                     IBaseClass uiObject = (IBaseClass) input;
                                                                     return (uiObject.getSearchPath());
                                                                 }
                                                             });
            
            recipients.addAll(transformed);
        } else if (!aOutput.getRecipientsEMail().isEmpty()) {
            recipients.addAll(aOutput.getRecipientsEMail());
        }
        
        return (recipients);
    }
    
    public int getNumberOfErrors() {
        return (this.executionFailures.size());
    }
    
    /**
     * @return the list of exceptions that the caller can inspect for any reason; without retries, this will be only
     *         one exception
     */
    public List getExecutionFailures() {
        return executionFailures;
    }
    
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }
    
    public void setErrorHandler(ErrorHandler aErrorHandler) {
        this.errorHandler = aErrorHandler;
    }
    
    private static class DefaultErrorHandler
                    implements ErrorHandler
    {
        
        private static final Log log = LogFactory.getLog(DefaultErrorHandler.class);
        
        public boolean shouldRetry(CrnReportExecutionRequest aRer, Exception anException) {
            CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(anException);
            
            return ((toolkitException != null) && checkAndWaitForRetry(aRer, toolkitException));
        }
        
        private boolean checkAndWaitForRetry(CrnReportExecutionRequest aRer, CognosWrappedException aToolkitException) {
            int numFailures = aRer.getExecutionFailures().size();
            
            // The failure being judged is already in the list. With a limit of 3, the first three
            // failures are retried and the fourth is thrown, which gives at most four attempts in
            // all.
            if (numFailures <= RclEnvironment.getRerDefaultErrorHandlerNumberOfRetries()) {
                if (aToolkitException.containsDefaultErrorHandlerRetryCode()) {
                    int sleepTime = RclEnvironment.getRerDefaultErrorHandlerSleepInterval();
                    
                    log.debug("\n\n*** sleeping for [" + sleepTime + "] seconds before retrying failed RER [" + aRer.getId()
                                    + "], since one of its error codes was in the list of retry codes\n\n...");
                    
                    try {
                        // The interval is in seconds, so 5 gives a 5000 ms sleep. An interrupted
                        // sleep means no retry.
                        Thread.sleep(sleepTime * 1000);
                        return (true);
                    }
                    catch (InterruptedException e) {
                        log.error(e);
                        
                        return (false);
                    }
                } else {
                    log.debug("will NOT retry RER [" + aRer.getId() + "], error code is not in retry list");
                    
                    return (false);
                }
            } else {
                log.info("\n\n   *** RER [" + aRer.getId() + "] has exceeded the maximum number of retries, giving up (exception will be propagated)\n\n...");
                
                return (false);
            }
        }
        
        public boolean shouldUpgrade(CrnReportExecutionRequest aRer, Exception anException) {
            int numFailures = aRer.getExecutionFailures().size();
            
            // An upgrade is considered only on the first recorded failure.
            if (numFailures <= 1) {
                CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(anException);
                
                return ((toolkitException != null) && toolkitException.containsDefaultErrorHandlerUpgradeCode());
            } else {
                return (false);
            }
        }
    }
    
    /**
     * Sets how much data the report is run with; unless {@link PreviewModeEnum#ALL_DATA} is set, a data run option is
     * sent with the request
     */
    public void setPreviewMode(PreviewModeEnum aPreviewMode) {
        this.previewMode = aPreviewMode;
    }
    
    public PreviewModeEnum getPreviewMode() {
        return previewMode;
    }
    
    /**
     * @return The style of output to return to the calling context of the RER. The default is
     *         {@link ReportExecutionStyleEnum#FULL_OUTPUT}
     */
    private ReportExecutionStyleEnum getExecutionStyle() {
        return executionStyle;
    }
    
    /**
     * Sets the executionStyle for the RER
     *
     * @param aExecutionStyle The style of output to return to the calling context of the RER. The default is
     *                        {@link ReportExecutionStyleEnum#FULL_OUTPUT}
     */
    private void setExecutionStyle(ReportExecutionStyleEnum aExecutionStyle) {
        executionStyle = aExecutionStyle;
    }
    
    public boolean isPagedExecution() {
        return (ReportExecutionStyleEnum.PAGED_OUTPUT.equals(executionStyle));
    }
    
    /**
     * The number of rows per page, passed to Cognos as the vertical elements run option
     */
    public int getRowsPerPage() {
        return rowsPerPage;
    }
    
    /**
     * @see #getRowsPerPage()
     */
    public void setRowsPerPage(int aRowsPerPage) {
        rowsPerPage = aRowsPerPage;
    }
    
    public CrnFacade getCrnFacade() {
        // Needs a target, because every Cognos call of this request goes through the target's
        // facade.
        return requestTarget.getCrnFacade();
    }
    
    public IOutputEncapsulationEnum getOutputEncapsulation() {
        return outputEncapsulation;
    }
    
    public void setOutputEncapsulation(IOutputEncapsulationEnum aOutputEncapsulation) {
        outputEncapsulation = aOutputEncapsulation;
    }
    
    /**
     * Decides whether a failed request should be retried
     */
    public interface ErrorHandler
        extends Serializable
    {
        public boolean shouldRetry(CrnReportExecutionRequest aRer, Exception anException);
        
        public boolean shouldUpgrade(CrnReportExecutionRequest aRer, Exception anException);
    }
    
    /**
     * Receives notifications about the states of a request's execution
     */
    public interface WaitObserver {
        /**
         * Called before the request is executed
         *
         * @param aRequest rer about to be executed
         */
        void onBeforeExecute(CrnReportExecutionRequest aRequest);
        
        /**
         * Should be used to notify if a RER should be cancelled
         *
         * @param aRequest rer to determine if cancelled
         * @return true if cancel ASAP is required
         */
        boolean shouldCancel(CrnReportExecutionRequest aRequest);
        
        /**
         * Called before the Rcl calls the Cognos wait()
         *
         * @param aRequest rer about to wait
         */
        void onBeforeWait(CrnReportExecutionRequest aRequest);
        
        /**
         * Called when the RER finishes successfully
         *
         * @param aRequest rer associated with the completed finish
         * @param aSavedOutput the response of the request
         */
        void onFinish(CrnReportExecutionRequest aRequest, AbstractCrnReportExecutionResponse aSavedOutput);
        
        /**
         * Called for each page retrieved when not running a full output
         *
         * @param aRequest fetching the page
         * @param aPageNum the zero based number of the page
         * @param aPageOutput the output of the page
         * @return true if the caller wants to grab the next page
         */
        boolean onSinglePageFinished(CrnReportExecutionRequest aRequest,
                                     int aPageNum,
                                     IAsynchDetailReportOutput aPageOutput);
    }
    
}
