/*
 * Wraps an authored report from the content store and keeps its report specification in one of two
 * forms: the raw specification string on the wrapped content object, or a parsed dom4j `Document`
 * cached in `document`. `getSpecification` writes any cached document back into the raw object and
 * clears the cache, and the two save hooks call it first so a save never misses edits made to the
 * document. Validation runs through `validate`, then `rawValidate`, which asks the report service
 * to check the specification, waits for the reply, and retries with sample parameter values when
 * the server is still prompting. Parameter metadata merges what the server reports with what
 * subclasses read from the specification, and the model and package path setters keep the metadata
 * model, the package and the specification's model path consistent.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.exceptions.CognosOperationTimeoutException;
import com.zennoza.rcl.crn.exceptions.CognosWrappedException;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IParameter;
import com.zalvaza.cogfusion.IParameterValue;
import com.zalvaza.cogfusion.IReportServiceSpecification;
import com.zalvaza.cogfusion.IRoutingInfo;
import com.zalvaza.cogfusion.asynch.IAsynchDetailParameters;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportObject;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportOutput;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportStatus;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportValidation;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.asynch.IAsynchSpecification;
import com.zalvaza.cogfusion.content.IAuthoredReport;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IBaseReport;
import com.zalvaza.cogfusion.content.IModel;
import com.zalvaza.cogfusion.content.IPackage;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;
import com.zalvaza.cogfusion.option.IAsynchOptionInt;
import com.zalvaza.cogfusion.option.IOption;
import com.zalvaza.cogfusion.option.IReportServiceQueryOptionBoolean;
import com.zalvaza.cogfusion.option.IReportServiceQueryOptionSpecificationFormat;
import com.zalvaza.cogfusion.option.IValidateOptionBoolean;
import com.zalvaza.cogfusion.option.IValidateOptionValidateSeverity;
import com.zalvaza.cogfusion.service.IReportService;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class AbstractCrnAuthoredReport extends AbstractCrnBaseReport {
    private static final Log log = LogFactory.getLog(AbstractCrnAuthoredReport.class);
    /**
     * Cached parsed specification. While it is non-null it takes precedence over the raw
     * specification string, until `getSpecification` serialises it back into the raw object and
     * clears it.
     */
    protected Document document;

    /**
     * Extends the base report property list with the authored-report properties, so one load of
     * these properties also fetches the specification text.
     */
    public static final CrnProperties getAllAuthoredReportProperties(ICognosSession aCognosSession) {
        IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();

        // the specification property is included on purpose
        return AbstractCrnBaseReport.getAllBaseReportProperties(aCognosSession)
            .add(propEnum.CanBurst(), propEnum.DefaultTriggerDescription(), propEnum.MetadataModel(),
                propEnum.Paths(), propEnum.Specification(), propEnum.TriggerDescription(), propEnum.TriggerName());
    }

    /**
     * Each constructor only hands its arguments to the base report class; this class adds no state
     * of its own beyond the cached document.
     */
    protected AbstractCrnAuthoredReport(IBaseReport aRawCrnObject, CrnFacade aCrnFacade) {
        super(aRawCrnObject, aCrnFacade);
    }

    protected AbstractCrnAuthoredReport(String aSearchPath, IAuthoredReport aCrnObject, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath) {
        super(aSearchPath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
    }

    protected AbstractCrnAuthoredReport(ContentStorePath aContentStorePath, IAuthoredReport aCrnObject, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath) {
        super(aContentStorePath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
    }

    protected AbstractCrnAuthoredReport() {
    }

    /**
     * Replaces the cached document only; the raw object keeps its old specification until the next
     * `getSpecification` or save writes this document into it.
     */
    public void setDocument(Document aDocument) {
        this.document = aDocument;
    }

    /**
     * The cached document is dropped here, otherwise the next `getSpecification` would serialise
     * the old document over the string just stored.
     */
    public void setSpecification(String aReportSpecXml) {
        getRawAuthoredReport().setSpecification(aReportSpecXml);
        document = null; // because we cached document will override spec
    }

    /**
     * Same effect as `setDocument`: the raw object is updated lazily on the next
     * `getSpecification` or save.
     */
    public void setSpecification(Document aReportSpecDocument) {
        this.document = aReportSpecDocument;
    }

    @Override
    @XmlTransient
    public String getSpecification() {
    	// A pending document is written back through `setSpecification(String)`, which also clears
    	// it. With no document, the specification property is loaded on demand from the content
    	// store.
    	IPropEnum specProp = getCognosSession().getFactory().propEnum().Specification();
        if (document != null) {
            setSpecification(CrnUtil.domDocumentToReportSpecXml(document));
            document = null; // we've now written document into raw report, null document so we always grab latest getSpecification()
        } else {
            super.ensurePropertyIsLoaded(specProp);
        }

        // Returns null when the specification property is still not populated after the load
        // attempt, rather than whatever default the raw object holds.
        return getRawAuthoredReport().isPropertyPopulated(specProp) ?
            getRawAuthoredReport().getSpecification() : null;
    }

    /**
     * validate the report with default threshold
     * @return ReportValidationResult
     */
    public ReportValidationResult validate() {
        // Starts from an empty parameter set, so `rawValidate` fills in sample values for required
        // parameters before its first call.
        return validate(new CrnParameterSet());
    }

    /**
     * validate the report with the specified parameters and the default threshold
     * @param aParamSet : parameter set
     * @return ReportValidationResult
     */
    public ReportValidationResult validate(CrnParameterSet aParamSet) {
        // The timeout and the fail-on-warning flag come from the environment defaults.
        return validate(aParamSet, RclEnvironment.getDefaultValidationTimeoutSeconds(), RclEnvironment.getValidationFailOnWarning());
    }

    /**
     * validate the report with specified threshold
     *
     * @param aTimeoutSecs : threshold in seconds for which we will wait for the Cognos engine.
     * @return ReportValidationResult.
     */
    public ReportValidationResult validate(CrnParameterSet aParamSet, long aTimeoutSecs, boolean aFailOnWarning) {
        // A null result means the reply held no validation details, and the code below treats that
        // as a timeout.
        IAsynchDetailReportValidation validationResult = rawValidate(aParamSet, aTimeoutSecs);
        ReportValidationResult reportValidationResult = null;
        
        // Reports that have no search path yet, for example ones never saved, are labelled
        // "transient" in the result.
        String xpath = getSearchPath() != null ? getSearchPath().getValue() : "transient";

        // `isValid` is false for a null result as well, so the null case is handled inside the
        // else branch.
        if (isValid(validationResult)) {
            reportValidationResult = new ReportValidationResult(xpath);
        } else {
            if (validationResult == null) {
                // A synthetic defects document stands in for the missing server reply, so callers
                // always receive a result that reports the timeout as a defect.
                reportValidationResult = new ReportValidationResult(xpath, "<defects>exceeded validation timeout threshold</defects>", aFailOnWarning);
            } else {
                reportValidationResult = new ReportValidationResult(xpath, validationResult.getDefects(), aFailOnWarning);
            }
        }

        // `rawValidate` may have added sample values to `aParamSet`, so the recorded set shows
        // what was actually sent, not only what the caller passed.
        reportValidationResult.setParametersUsed(aParamSet);
        log.debug("validation operation complete, result was [" + reportValidationResult + "]");

        return reportValidationResult;
    }

    /**
     * Because the parameter set is empty, sample values for required parameters are added before
     * the first call.
     */
    IAsynchDetailReportValidation rawValidate(long aTimeoutSeconds) {
        return rawValidate(new CrnParameterSet(), aTimeoutSeconds);
    }

    /**
     * validate the report with the parameters using Toolkit validation service.
     *
     * @param aParamSet       : the parameters to be used in validation.
     * @param aTimeoutSeconds : the time out in seconds for which we will wait on the Cognos engine to respond.
     * @return the IAsynchDetailReportValidation represents the response.
     */
    IAsynchDetailReportValidation rawValidate(CrnParameterSet aParamSet, long aTimeoutSeconds) {
        try {
            // Records whether sample values were added before the first call, so the prompting
            // retry below is not repeated with the same values.
            boolean eagerlyAddedRequiredParams = false;
            // Only an empty set gets sample values up front. A caller-supplied set is sent
            // unchanged first and gets samples added only if the server then prompts for more.
            if (aParamSet.getParameters().size() == 0) {
                addDummyValuesForRequiredParametersThatAreMissing(aParamSet);
                eagerlyAddedRequiredParams = true;
            }

            // The routing header set below is placed on the bus header of this port, which is the
            // one used for every validation call in this method.
            IReportService reportService = getCrnFacade().getDuplicateRawReportServicePort(true);
            
            // set advanced dispatcher routing info on the bibus header, if possible
            if(RclEnvironment.isRerEnableAdvancedDispatcherRouting()){
            	// The group is looked up from the report's package; an empty or null result leaves
            	// the header untouched.
            	String routingServerGroup = getAdvancedDispatcherRoutingServerGroup();
            	if(StringUtils.isNotEmpty(routingServerGroup)){
            		IRoutingInfo routingInfo = getCognosSession().getFactory().newRoutingInfo();
            		routingInfo.setRoutingServerGroup(routingServerGroup);
            		reportService.getBiBusHeader().setRouting(routingInfo);
            		log.debug("Routing Server group specified as for raw validation ["+routingServerGroup+"]");
            	}
            }

            List<IParameterValue> operationParams = aParamSet.asParameterValueArray(getCognosSession());

            // Thresholds come from system properties, defaulting to 180 and 60. A non-numeric
            // value makes `parseInt` throw, which lands in the catch block below.
            int primaryWaitValue = Integer.parseInt(System.getProperty("rcl.validate.primaryWaitThreshold", "180"));
            int secondaryWaitValue = Integer.parseInt(System.getProperty("rcl.validate.secondaryWaitThreshold", "60"));

            IAsynchOptionInt primaryWait = getCognosSession().getFactory().newAsynchOptionInt();
            primaryWait.setName(getCognosSession().getFactory().asynchOptionEnum().PrimaryWaitThreshold());
            primaryWait.setValue(primaryWaitValue);

            IAsynchOptionInt secondaryWait = getCognosSession().getFactory().newAsynchOptionInt();
            secondaryWait.setName(getCognosSession().getFactory().asynchOptionEnum().SecondaryWaitThreshold());
            secondaryWait.setValue(secondaryWaitValue);

            IValidateOptionBoolean checkUniqueMemberNames = getCognosSession().getFactory().newValidateOptionBoolean();
            checkUniqueMemberNames.setName(getCognosSession().getFactory().validateOptionEnum().CheckMemberUniqueNames());
            checkUniqueMemberNames.setValue(true);

            IValidateOptionValidateSeverity severity = getCognosSession().getFactory().newValidateOptionValidateSeverity();
            severity.setName(getCognosSession().getFactory().validateOptionEnum().Severity());
            severity.setValue(getCognosSession().getFactory().validateSeverityEnum().Error());

            // The same fixed-size option list is reused for every validation retry in this method.
            List<IOption> operationOptions = Arrays.asList(
                primaryWait,
                secondaryWait,
                checkUniqueMemberNames,
                severity);

            // Subclasses decide how the specification is wrapped for the service call.
            IReportServiceSpecification specificationInCrnWrapper = getSpecificationInCrnWrapper();

            log.debug("wait thresholds are [" + primaryWaitValue + "] and [" + secondaryWaitValue + "], parameters used for validation are :\n\n" + aParamSet + "\n\n...");
            IAsynchReply response = reportService.validateSpecification(
                specificationInCrnWrapper,
                operationParams,
                operationOptions);
            
            // Only this first wait is bounded by `aTimeoutSeconds`. The retries further down use
            // `waitUntilComplete`, which takes no timeout argument.
            response = CrnUtil.waitUntilCompleteOrTimeout(
                    response,
                    reportService,
                    operationParams,
                    operationOptions,
                    aTimeoutSeconds,
                    getCognosSession());            

            // check if in prompting state of not
            IAsynchDetailReportStatus status = (IAsynchDetailReportStatus) CrnUtil.retrieveFromResponseDetails(response, IAsynchDetailReportStatus.class, false);
            // First recovery step: if the server is prompting and no samples were added yet,
            // sample values for required parameters are added and validation is run again.
            if (status != null && getCognosSession().getFactory().asynchDetailReportStatusEnum().Prompting().equals(status.getStatus())) {
                if (eagerlyAddedRequiredParams) {
                    // already tried that, appears we couldn't get enough source data to resolve parameter values

                    log.debug("cognos is still prompting even though we eagerly supplied values for required params");
                } else {
                    log.debug("initial validation attempt resulted in Cognos prompting for additional parameters, will attempt to determine these and add sample values for them...");
                    // This mutates the caller's parameter set; existing values are kept and only
                    // missing required parameters get samples.
                    addDummyValuesForRequiredParametersThatAreMissing(aParamSet);

                    log.debug("parameters used for validation are :\n\n" + aParamSet + "\n\n...");
                    operationParams = aParamSet.asParameterValueArray(getCognosSession());
                    response = reportService.validateSpecification(specificationInCrnWrapper, operationParams, operationOptions);
                    response = CrnUtil.waitUntilComplete(response, reportService, getCognosSession());
                }
            }

            // The status is read again because `response` may now come from the retry.
            status = (IAsynchDetailReportStatus) CrnUtil.retrieveFromResponseDetails(response, IAsynchDetailReportStatus.class, false);
            IAsynchDetailReportValidation validationResult = (IAsynchDetailReportValidation) CrnUtil.retrieveFromResponseDetails(response, IAsynchDetailReportValidation.class, false);
            if (validationResult != null) {
                // bingo, got our result
                return validationResult;
            }

            // Second recovery step: parameters that the metadata did not reveal are found by
            // scanning the prompt pages the server returned.
            if (status != null && getCognosSession().getFactory().asynchDetailReportStatusEnum().Prompting().equals(status.getStatus())) {
                IAsynchDetailReportOutput promptPages = (IAsynchDetailReportOutput) CrnUtil.retrieveFromResponseDetails(response, IAsynchDetailReportOutput.class, false);
                for (int i = 0; i < promptPages.getOutputPages().size(); i++) {
                    String eachPromptPage = promptPages.getOutputPages().get(i);
                    log.debug("Cognos is still prompting, page is [" + eachPromptPage + "]");

                    // Matches from "gen" to the end of that line, because "." does not cross line
                    // breaks. The text must hold ("...", 'formWarpRequest', "..."; each `find`
                    // resumes after the previous match, so several references on one page are all
                    // visited.
                    Pattern paramJsReference = Pattern.compile("^?gen.*\\(\".*?\", 'formWarpRequest', \".*?\".*");
                    Matcher matcher = paramJsReference.matcher(eachPromptPage);
                    while (matcher.find()) {
                        String jsParamRef = matcher.group();
                        // For a match such as gen1("x", 'formWarpRequest', "Year", 'xsdInt') this
                        // yields "Year"; a match without the closing quote yields null and is only
                        // logged.
                        String paramName = StringUtils.substringBetween(jsParamRef, "'formWarpRequest', \"", "\"");
                        if (paramName != null) {
                            ParameterInfo parameterInfo = new ParameterInfo();
                            parameterInfo.setName(paramName);
                            parameterInfo.setOptional(false);

                            // if possible, grab the datatype from the prompts page,
                            // so later we can pass a sample value of the correct type
                            String dataType = StringUtils.substringBetween(jsParamRef, "\"" + paramName + "\", '", "'");
                            if (dataType != null && dataType.trim().length() > 0) {
                                parameterInfo.setDataType(dataType);
                            }

                            // The sample value is looked up with this report as context, so the
                            // data type set above can shape the value chosen.
                            String sampleValue = parameterInfo.getSampleValue(this);

                            if (StringUtils.isEmpty(sampleValue)) {
                                // The fallback "1" keeps the retry going even when no sample
                                // exists, at the cost of a value that may not suit the parameter's
                                // type.
                                sampleValue = "1";
                                log.warn("No sample value was found for [" + parameterInfo + "] will use [" + sampleValue + "]");
                            }

                            aParamSet.addParameter(parameterInfo.getName(), sampleValue);
                        } else {
                            log.info("failed to parse prompt page js param ref [" + jsParamRef + "]");
                        }
                    }
                }

                log.debug("parameters used for validation are :\n\n" + aParamSet + "\n\n...");
                operationParams = aParamSet.asParameterValueArray(getCognosSession());

                // Third and last call, again waited on without the caller's timeout.
                response = reportService.validateSpecification(specificationInCrnWrapper,
                    operationParams,
                    operationOptions);
                response = CrnUtil.waitUntilComplete(response, reportService, getCognosSession());
            }

            // Still no validation details after every recovery step: null is returned, and
            // `validate` reports it as a timeout.
            IAsynchDetailReportValidation validationDetails = (IAsynchDetailReportValidation) CrnUtil.retrieveFromResponseDetails(response, IAsynchDetailReportValidation.class, false);
            if (validationDetails != null) {
                return validationDetails;
            }

            // something unexpected happened...
            IAsynchDetailReportStatus reportStatus = (IAsynchDetailReportStatus) CrnUtil.retrieveFromResponseDetails(response, IAsynchDetailReportStatus.class, false);
            log.debug("this was in the response, we'll assume it took too long : [" + reportStatus + "]");
            // no validation details in the response - assume it took too long and return null
            return null;
        } catch(Exception e) {
            // timeouts are passed on unchanged
        	if(e instanceof CognosOperationTimeoutException){
            	// Timeouts are rethrown unwrapped so callers can tell them apart from other
            	// failures.
            	throw (CognosOperationTimeoutException)e;
            }
        	
        	// When wrapping succeeds, the method either returns a synthetic result or throws the
        	// wrapped exception, so only a null wrapper reaches the code after this block.
        	CognosWrappedException toolkitException = CognosWrappedException.createWrappedException(e);
        	if (toolkitException != null) {
        		// a report with invalid items may raise a runtime error instead of returning the error as a report defect,
                // so for these error codes a defect is created from the toolkit exception
                List crnErrorCodes = toolkitException.getCrnErrorCodes();
                // For either of the two listed error codes, the exception text becomes a CDATA
                // defect. `isValid` then sees non-empty defects and `validate` reports an invalid
                // report instead of propagating the error.
                if(CollectionUtils.containsAny(crnErrorCodes,Arrays.asList(new String[] { "PRS-BKP-0055", "QE-DEF-0260" }))){
                	IAsynchDetailReportValidation response = getCognosSession().getFactory().newAsynchDetailReportValidation();
                	String defects =  "<defects><![CDATA["+toolkitException.toString()+"]]></defects>";
                	response.setDefects(defects);
                	return response;
                }else{
                	throw toolkitException;
                }
        	}

            // Reached only when wrapping returned null, so `e` itself is logged and wrapped here.
            Exception realException = toolkitException == null ? e : toolkitException;
            log.error("exception occurred [" + realException.getMessage() + "]", realException);
            throw new RuntimeException(realException);
        }
    }
    
    /**
     * Gets the advanced dispatcher routing server group of the report's package, or returns null if none exists or if unknown.
     *
     * @return the routing server group.
     */
    public String getAdvancedDispatcherRoutingServerGroup(){
    	// Reads the package's RoutingServerGroup property through a single-object query on the
    	// derived package path.
    	String routingServerGroup = null;
    	
    	String packagePath = getRoutingServerGroupPackagePath();
    	if(StringUtils.isNotEmpty(packagePath)){
    		log.debug("Using package path ["+packagePath+"] to determine Advanced Dispatcher Routing Server Group");
    		List<IPropEnum> propEnumList = new ArrayList<IPropEnum>();
    		propEnumList.add(getCognosSession().getFactory().propEnum().RoutingServerGroup());
    		IBaseClass baseClassResult = getCrnFacade().queryForSingleObject(packagePath,propEnumList);

    		// Only a package result yields a group; any other result type or no result gives null.
    		if(baseClassResult != null && baseClassResult instanceof IPackage){
    			routingServerGroup = ((IPackage)baseClassResult).getRoutingServerGroup();
    			log.debug("Query Result for Routing Server Group is ["+routingServerGroup+"] for package ["+packagePath+"]");
    		}    	
    	}else{
    		log.debug("Could not determine the package path for this report. No routing server group will be returned");
    	}
    	return routingServerGroup;
    }
    
    private String getRoutingServerGroupPackagePath(){
    	  String packagePath = getPackagePath();
    	  if(StringUtils.isEmpty(packagePath)){
    		  packagePath = getSpecModelPath();
    	  }
    	  if(!StringUtils.isEmpty(packagePath) && packagePath.contains("/model[")){
    		  packagePath = StringUtils.substringBeforeLast(packagePath, "/model[");    		  
    	  }
    	  return packagePath;
    }
    
    /*
     * upgrades the report specification, optionally saving it to the content store
     *
     * @returns the upgraded specification
     */

    public String upgrade(boolean saveToContentStore) {
        // `getSearchPath()` is dereferenced without a null check, so this method expects a report
        // that already has a search path.
        log.debug("Attempting to upgrade report[" + getSearchPath().getValue() + "]");

        try {
            IReportService reportService = getCognosSession().newReportService();

            List<IOption> queryOpts = new ArrayList<IOption>(2);

            IReportServiceQueryOptionBoolean upgradeSpecFlag = getCognosSession().getFactory().newReportServiceQueryOptionBoolean();
            upgradeSpecFlag.setName(getCognosSession().getFactory().reportServiceQueryOptionEnum().Upgrade());
            upgradeSpecFlag.setValue(true);

            IReportServiceQueryOptionSpecificationFormat specFormat = getCognosSession().getFactory().newReportServiceQueryOptionSpecificationFormat();
            specFormat.setName(getCognosSession().getFactory().reportServiceQueryOptionEnum().SpecificationFormat());
            specFormat.setValue(getCognosSession().getFactory().specificationFormatEnum().Report());

            queryOpts.add(upgradeSpecFlag);
            queryOpts.add(specFormat);

            // Queries the report by its search path with no properties, asking for the upgraded
            // specification in report format.
            IAsynchReply response = reportService.query(
                getSearchPath().getValue(),
                Collections.emptyList(),
                queryOpts);
            response = CrnUtil.waitUntilComplete(response, reportService, getCognosSession());

            // Only the first report object among the reply details is used. Storing its
            // specification through the string setter also discards any cached document.
            for(int j = 0; j < response.getDetails().size(); j++) {
                if(response.getDetails().get(j) instanceof IAsynchDetailReportObject) {
                    setSpecification(((IAsynchDetailReportObject)response.getDetails().get(j)).getReport().getSpecification());
                    break;
                }
            }

            // Saving goes through `willSaveToContentStore`, which flushes any cached document
            // before the update.
            if (saveToContentStore) {
                saveToContentStore(getCognosSession().getFactory().updateActionEnum().Update());
            }
        } catch (RemoteRuntimeException e){
            log.error(e);
            throw new RuntimeException(e);
        }
        // If the reply held no report object, this returns the specification as it was before the
        // call.
        return getSpecification();
    }

    /**
     * add "dummy" sample values for parameters we don't have values for but are required to have values...
     * caveat with this is that we'll get back data but it won't necessarily be consistent with production data
     * which means there could be slow queries.
     *
     * @param aParamSet : the parameter pairs set.
     */
    public void addDummyValuesForRequiredParametersThatAreMissing(CrnParameterSet aParamSet) {
        // Uses the combined parameter info, which may make a parameter query against the server.
        Collection parameterInfo = this.getCombinedParameterInfo().values();

        for (Iterator itor = parameterInfo.iterator(); itor.hasNext(); ) {
            ParameterInfo eachParamInfo = (ParameterInfo) itor.next();
            // Optional parameters, and parameters that already have a value, are left untouched.
            if (eachParamInfo.isRequired() && !aParamSet.isParameterDefined(eachParamInfo.getName())) {
                String sampleValue = eachParamInfo.getSampleValue(this);

                if (StringUtils.isEmpty(sampleValue)) {
                    // Same "1" fallback as in the prompt-page scan, used when no sample value is
                    // found.
                    sampleValue = "1";
                    log.warn("No sample value was found for [" + eachParamInfo + "] will use [" + sampleValue + "]");
                }

                log.debug("adding dummy parameter for validation, [" + eachParamInfo.getName() + "] = [" + sampleValue + "]");

                aParamSet.addParameter(eachParamInfo.getName(), sampleValue);
            }
        }
    }

    protected abstract IReportServiceSpecification getSpecificationInCrnWrapper();

    /**
     * Null counts as invalid.
     */
    public static boolean isValid(IAsynchDetailReportValidation aValidateResult) {
        if (aValidateResult == null) {
            return false;
        }
        String defects = aValidateResult.getDefects();
        // Only the exact strings <defects/> and <defects></defects> count as valid, so any
        // whitespace, attributes or content inside the element makes the report invalid.
        return defects.equals("<defects/>") || defects.equals("<defects></defects>");
    }

    protected Document getReportSpecDocument() {
        // Parses lazily and caches the result in `document`, so later edits to the returned
        // document are written back by `getSpecification` or by a save.
        if (document == null) {
            try {
                InputSource is = new InputSource(new StringReader(getSpecification()));
                document = newSpecificationReader().read(is);
            } catch (DocumentException e) {
                log.error("exception occurred [" + e.getMessage() + "]", e);
                throw new RuntimeException(e);
            }
        }

        return document;
    }

    private static SAXReader newSpecificationReader() {
        SAXReader reader = new SAXReader();
        // Every external entity, including any DTD the specification declares, resolves to empty
        // input, so parsing never fetches an outside resource.
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String aPublicId, String aSystemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return reader;
    }

    @XmlTransient
    public boolean getCanBurst() {
        IAuthoredReport rawCrnObject = getRawAuthoredReport();
        // Loads the CanBurst property on demand before reading it from the raw object.
        super.ensurePropertyIsLoaded(getCognosSession().getFactory().propEnum().CanBurst());
        return rawCrnObject.getCanBurst();
    }

    public void setCanBurst(boolean aValue) {
        // Changes only the raw object; the change persists when the report is saved.
        getRawAuthoredReport().setCanBurst(aValue);
    }

    private IAuthoredReport getRawAuthoredReport() {
        return (IAuthoredReport) getRawCrnUiObject();
    }

    @Override
    protected void willSaveToContentStore() {
        // Writes any cached document into the raw report before it is saved.
        getSpecification(); // writes any cached document into the raw report before saving
        super.willSaveToContentStore();
    }

    @Override
    protected void willSaveAsToContentStore() {
        // Flushes the cached document for save-as for the same reason as for a plain save.
        getSpecification();
        super.willSaveAsToContentStore();
    }

    /**
     * Returns the ParameterInfo objects associated with this report.
     *
     * @return Map parameterName+the parameter info
     */
    public Map getParameterInfo() {
        // Delegates to the combined view, so the result can include both server-reported and
        // specification-derived parameters.
        return getCombinedParameterInfo();
    }

    public Map getParameterInfoFromSdk() {
        // Wait thresholds default to 15 seconds each and the overall timeout to 60, each
        // overridable through a system property.
        return getParameterInfoFromSdk(Integer.parseInt(System.getProperty("rcl.getParameterInfo.primaryWaitThreshold", "15")),
            Integer.parseInt(System.getProperty("rcl.getParameterInfo.secondaryWaitThreshold", "15")),
            Integer.parseInt(System.getProperty("rcl.getParameterInfo.defaultTimeoutSecs", "60")));
    }

    public Map getParameterInfoFromSdk(
        int aPrimaryWaitThreshold,
        int aSecondaryWaitThreshold,
        int aTimeoutSeconds) {
        try {
            IReportService reportService = getCognosSession().newReportService();

            // Asks for layout parameters and passes the caller's wait thresholds to the
            // asynchronous call.
            List<IOption> operationOptions = Arrays.asList(
                CrnUtil.createRunOptionBoolean(getCognosSession().getFactory().runOptionEnum().LayoutParameters(), true, getCognosSession()),
                CrnUtil.createAsynchOptionInt(getCognosSession().getFactory().asynchOptionEnum().PrimaryWaitThreshold(), aPrimaryWaitThreshold, getCognosSession()),
                CrnUtil.createAsynchOptionInt(getCognosSession().getFactory().asynchOptionEnum().SecondaryWaitThreshold(), aSecondaryWaitThreshold, getCognosSession()));

            log.debug(
                "getParameterInfoFromSdk() - Fetching params for this report via SDK call :\n"
                    + "    primaryWaitThreshold = [" + aPrimaryWaitThreshold + "]\n"
                    + "  secondaryWaitThreshold = [" + aSecondaryWaitThreshold + "]\n"
                    + "                 timeout = [" + aTimeoutSeconds + "]\n");

            IAsynchSpecification reportSpec = getSpecificationInCrnWrapper();
            IAsynchReply asyncReply = reportService.getParametersSpecification(
                reportSpec,
                Collections.emptyList(),
                operationOptions);

            // The wait is bounded by `aTimeoutSeconds`, unlike the retry waits in `rawValidate`.
            asyncReply = CrnUtil.waitUntilCompleteOrTimeout(
                asyncReply,
                reportService,
                Collections.emptyList(),
                operationOptions,
                aTimeoutSeconds,
                getCognosSession());

            // No parameter details in the reply results in an empty map.
            IAsynchDetailParameters paramDetails = (IAsynchDetailParameters) CrnUtil.retrieveFromResponseDetails(asyncReply, IAsynchDetailParameters.class);
            Map params = new HashMap();
            if (paramDetails != null) {
                for (int i = 0; i < paramDetails.getParameters().size(); i++) {
                    IParameter rawParam = paramDetails.getParameters().get(i);

                    ParameterInfo newParamInfo = new ParameterInfo(rawParam, getCrnFacade());
                    // Entries are keyed by parameter name, so a repeated name keeps only its last
                    // entry.
                    params.put(newParamInfo.getName(), newParamInfo);
                }
            }
            return params;
        } catch (RemoteRuntimeException af) {
            log.warn("AxisFault getting parameters for [" + getSearchPath() + "] : [" + af.getAxisFault().getMessage() + "]", af);
            return new HashMap();
        }
    }

    public abstract Map getParameterInfoFromSpec();

    public Map getCombinedParameterInfo() {
        Map combinedParameterInfo;
        // `parseBoolean` is true only for "true" in any case, so any other property value turns
        // off the server query.
        if (Boolean.parseBoolean(RclEnvironment.getProperty("rcl.dynamicPrompt.scanSdk", "true"))) {
            Map paramInfoFromSdk = getParameterInfoFromSdk();
            // The map is copied, but the entries are the same `ParameterInfo` objects, so the
            // merge below changes them in place.
            combinedParameterInfo = new HashMap(paramInfoFromSdk);
        } else {
            combinedParameterInfo = new HashMap();
        }
        Map paramInfoFromSpec = getParameterInfoFromSpec();

        for (Iterator itor = paramInfoFromSpec.values().iterator(); itor.hasNext(); ) {
            ParameterInfo specParamInfo = (ParameterInfo) itor.next();
            ParameterInfo sdkParamInfo = (ParameterInfo) combinedParameterInfo.get(specParamInfo.getName());
            // Parameters known only from the specification are added as they are.
            if (sdkParamInfo == null) {
                combinedParameterInfo.put(specParamInfo.getName(), specParamInfo);
            } else {
                // where the param name exists in both spec and sdk,
                // the sdk version must not be marked optional when the spec says it is required

                if (!specParamInfo.isOptional() && sdkParamInfo.isOptional()) {
                    sdkParamInfo.setOptional(false);
                }
                // The specification's model display item replaces the server's value whenever the
                // specification has one.
                if (specParamInfo.getModelDisplayItem() != null) {
                    sdkParamInfo.setModelDisplayItem(specParamInfo.getModelDisplayItem());
                }
            }
        }
        return combinedParameterInfo;
    }

    public abstract String getSpecModelPath();

    public abstract void setSpecModelPath(String aSpecModelPath);

    public abstract void setSpecModelPath(String aSpecModelPath, boolean aSynchronizePackagePath, boolean aSynchronizeModelPath);

    /**
     * Returns the model path for this report, if it could not be found it returns <code>null</code>.
     *
     * @return the model path if one exists.
     */
    public String getModelPath() {
        // Returns null when the MetadataModel property is not loaded, or when it is loaded but
        // empty.
        if (!getRawAuthoredReport().isPropertyPopulated(getCognosSession().getFactory().propEnum().MetadataModel())) {
            return null;
        }
        List<IBaseClass> modelProperty = getRawAuthoredReport().getMetadataModel();

        if (modelProperty.isEmpty()) {
            return null;
        }
        // Only the first model reference is reported.
        return modelProperty.get(0).getSearchPath();
    }

    /**
     * Ensures that the metaModel property and the modelPath element of the specification OR the packagePath property
     * are consistent.
     * <p/>
     * Also perform this for modelPath in specification...
     *
     * @param aModelPath The model path
     */
    public void setModelPath(String aModelPath) {
        setModelPath(aModelPath, true, true);
    }

    public void setModelPath(String aModelPath, boolean aSynchronizedPackagePath, boolean aSynchronizeSpecModelPath) {
        // A null path clears the metadata model and skips both synchronisations.
        if (aModelPath == null) {
            getRawAuthoredReport().setMetadataModel(null);
        } else {
            IModel model = getCognosSession().getFactory().newModel();
            model.setSearchPath(aModelPath);
            // The metadata model always holds exactly one model reference, built from the given
            // path.
            getRawAuthoredReport().setMetadataModel(Arrays.asList(new IBaseClass[]{model}));

            if (aSynchronizeSpecModelPath) {
                // The specification's model path is updated with both of its own sync flags off.
                setSpecModelPath(aModelPath, false, false);
            }

            if (aSynchronizedPackagePath) {
                // Derives the package path from the model path; see the method below for how it is
                // cut.
                syncPackagePathPropertyBasedOnModelPath(aModelPath);
            }
        }
    }

    public String getPackagePath() {
        // Mirrors `getModelPath`: null when the package property is not loaded or is empty,
        // otherwise the first entry's search path.
        if (!getRawAuthoredReport().isPropertyPopulated(getCrnFacade().getCognosSession().getFactory().propEnum().MetadataModelPackage())) {
            return null;
        }

        if (getRawAuthoredReport().getMetadataModelPackage().isEmpty()) {
            return null;
        }

        List<IBaseClass> propertyValue = getRawAuthoredReport().getMetadataModelPackage();
        return propertyValue.get(0).getSearchPath();
    }

    public void setPackagePath(String aPackagePath) {
        // Null clears the package reference; any other path becomes a single package reference.
        if (aPackagePath == null) {
            getRawAuthoredReport().setMetadataModelPackage(null);
        } else {
            IPackage cognosPackage = getCognosSession().getFactory().newPackage();
            cognosPackage.setSearchPath(aPackagePath);
            getRawAuthoredReport().setMetadataModelPackage(Arrays.asList(new IBaseClass[]{cognosPackage}));
        }
    }

    /**
     * Ensures that the metaModel property and the modelPath element of the specification OR the packagePath property
     * are consistent.
     * <p/>
     * Also perform this for modelPath in specification...
     *
     * @param aModelPath The model path
     */
    public void setModelAndPackagePaths(String aModelPath) {
        // Same as `setModelPath(aModelPath)`: both the package path and the specification model
        // path are synchronised.
        setModelPath(aModelPath, true, true);
    }

    public String syncPackagePathPropertyBasedOnModelPath(String aModelPath) {
        // Cuts at the last "/model": "/content/package[@name='S']/model[@name='m']" gives
        // "/content/package[@name='S']". A path without "/model" is kept whole, and null stays
        // null, which clears the package.
        String derivedPackagePath = StringUtils.substringBeforeLast(aModelPath, "/model");

        if (log.isDebugEnabled()) {
            log.debug("syncPackagePathPropertyBasedOnModelPath - for [" + getSearchPath() + "]\n\n"
                + "         updating the packagePath to [" + derivedPackagePath + "]\n"
                + "derived this from modelPath which is [" + aModelPath + "]\n\n");
        }
        setPackagePath(derivedPackagePath);
        return derivedPackagePath;
    }
    
    // points the spec model path at the latest model of its package
    public boolean updateMetaModelPackagePath(CrnFacade aCrnFacade){
    	// The escaped apostrophes are undone before querying. A path like
    	// "/content/package[@name=&apos;P&apos;]/model[@name=&apos;m&apos;]" becomes the query
    	// "/content/package[@name='P']/model[last()]".
    	String currentPath = StringUtils.replace(this.getSpecModelPath(),"&apos;", "'");
    	// `substringBefore` cuts at the first "/model", and the query then selects the last model
    	// under that package.
    	List<IBaseClass> model = aCrnFacade.query(StringUtils.substringBefore(currentPath, "/model") + "/model[last()]");
    	// With no matching model, the specification path is left unchanged and false is returned.
    	if(model != null && !model.isEmpty()){
    		String newPath = model.get(0).getSearchPath();
    		this.setSpecModelPath(newPath);
    		return true;
    	}    	    	
    	return false;    	
    }
}
