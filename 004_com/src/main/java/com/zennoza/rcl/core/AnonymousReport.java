/*
 * Holds an ad-hoc report defined by a report specification XML string, optionally derived from a
 * ReportProfile, and acts as a report execution request target. When originatedFromProfile is set,
 * target lookups (report, content node, routing algorithm, execution inputs, folder id and name,
 * path) delegate to that profile; without one they fall back to local fields or null. Names are
 * stored per locale in an MLString and resolved through a fallback chain. Package path and
 * CrnReport are derived by building a transient CrnReport from the stored spec XML, so those calls
 * need a CrnFacade, passed in or built from the current thread's authentication.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.base.AbstractOwnableEntity;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XmlRootElement
public class AnonymousReport extends AbstractOwnableEntity implements
        IReportExecutionRequestTarget {
    
    private static final Log log = LogFactory.getLog( AnonymousReport.class );
    
    public AnonymousReport() {
    }

    private Long id;
    private ReportProfile originatedFromProfile;
    private String reportSpecXml;
    
    /**
     * Initialized eagerly so setName and setMultiLingualName can write into it on a freshly built
     * instance.
     */
    private MLString multiLingualName = new MLString();
    private String defaultName;
    
    private ReportExecutionRequestFolder rerFolder;
    private RerProcessorChain rerPreExecutionProcessorsChain;
    private RerProcessorChain rerOutputExecutionProcessorsChain;
    private RerProcessorChain rerPostExecutionProcessorsChain;
    /**
     * Used only when there is no originatedFromProfile; with a profile, both input getters return
     * the profile's inputs instead.
     */
    private ReportExecutionInputs reportExecutionInputs = new ReportExecutionInputs();
    
    private Set rersForCascadingDelete;
    
    /**
     * The name is stored twice: as the localized value for aRclLocale and as defaultName, which
     * getPath and getReportName use when no profile applies.
     */
    public AnonymousReport(String aName, String aReportSpecXml, IRclUser aCreatedBy, RclLocale aRclLocale) {
        super( aCreatedBy );
        setName( aName, aRclLocale );
        defaultName = aName;
        reportSpecXml = aReportSpecXml;
    }
    
    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        id = aId;
    }

    public MLString getMultiLingualName ()
    {
        return multiLingualName;
    }
    
    /**
     * Hands aMLName's values to the existing MLString through setValues rather than replacing the
     * field; the protected pair below swaps the whole instance. A null argument throws
     * NullPointerException.
     */
    public void setMultiLingualName( MLString aMLName )
    {
        multiLingualName.setValues(aMLName.getValues());
    }
    
    /**
     * Protected accessors that read and replace the field itself, unlike the public setter, which
     * writes into the current instance.
     */
    protected MLString getHibernateMultiLingualName ()
    {
        return multiLingualName;
    }
    
    protected void setHibernateMultiLingualName( MLString aMLName )
    {
        multiLingualName = aMLName;
    }
    
    /**
     * Resolves through getStringValueFromMLString, so a null locale throws instead of returning
     * null.
     */
    public String getName( RclLocale aRclLocale )
    {
        return this.getStringValueFromMLString(multiLingualName, aRclLocale);
    }
    
    public void setName (String aName, RclLocale aRclLocale)
    {
        multiLingualName.addOrUpdateMLStringValue(aName, aRclLocale);
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String aDefaultName) {
        this.defaultName = aDefaultName;
    }
    
    /**
     * Fallback order: the requested locale, its parent language, the system default locale, then
     * any stored value. For example, a request for a regional locale with no entry but a
     * parent-language entry returns the parent's text.
     */
    protected String getStringValueFromMLString(MLString aMlString, RclLocale aRclLocale)
    {
        if (aRclLocale == null) {
            throw new RuntimeException( "locale is null" );
        }
        
        MLStringValue vals = aMlString.getMLStringValue(aRclLocale);
        if (vals != null) {
            return vals.getValue();
        }
        
        // The parent lookup is skipped when the locale has no parent or is its own parent
        // language.
        if ((aRclLocale.getParentLanguage() != null)
                && (aRclLocale.getId() != aRclLocale.getParentLanguage().getId())) {
            vals = aMlString.getMLStringValue(aRclLocale.getParentLanguage());
        }
        // vals is still null here if the parent lookup was skipped, so the chain moves on to the
        // system default.
        if (vals != null) {
            return vals.getValue();
        }
        
        vals = aMlString.getMLStringValue(RclLocaleCache.getSystemDefaultLocale());
        if (vals != null) {
            return vals.getValue();
        }
        
        // Last resort: a value in whatever locale the MLString holds.
        return aMlString.getAnyMLStringValue().getValue();
    }

    /**
     * Profile-derived reports report the profile's path; standalone ones report their default
     * name.
     */
    public String getPath()
    {
        ReportProfile aprofile = this.getOriginatedFromProfile();
        return (aprofile != null? aprofile.getPath(): defaultName);
    }
    
    public ReportProfile getOriginatedFromProfile() {
        return originatedFromProfile;
    }

    public void setOriginatedFromProfile(ReportProfile aOriginatedFromProfile) {
        originatedFromProfile = aOriginatedFromProfile;
    }

    public String getReportSpecXml()
    {
    	return reportSpecXml;
    }
    
    public void setReportSpecXml(String aReportSpecXml)
    {
    	reportSpecXml = aReportSpecXml;
    }
        
    /**
     * The spec is held on this object, so this overload and the two-argument one both return the
     * stored XML.
     */
    public String getReportSpecXml(CrnFacade aFacade) {
        return getReportSpecXml();
    }

    /**
     * Must run on a thread with a current RclAuthentication, because its CRN settings and
     * credentials build the facade used for the lookup.
     */
    public String getPackagePath()
    {
        RclAuthentication auth = RclAuthentication.getCurrentThreadIdentity();
        CrnFacade f = new CrnFacade(auth.getCrnSettingsAndCredentials());
        return getPackagePath(f);
    }
    
    public String getReportSpecXml(CrnFacade aFacade, boolean bypassCachedSpecIfPresent )
    {
    	return getReportSpecXml();
    }

    /**
     * Wraps the stored spec in a transient CrnReport named "transient" and derives the package
     * path from the model path recorded in that spec.
     */
    public String getPackagePath(CrnFacade aCrnFacade)
    {
    	CrnReport myCrnReport = CrnReport.createTransientInstance("transient", this.getReportSpecXml(), aCrnFacade);
    	return myCrnReport.syncPackagePathPropertyBasedOnModelPath(myCrnReport.getSpecModelPath());
    }

    /**
     * Fallback chain: localized name, then defaultName, then a label built from the profile's
     * target report, then a fixed label. With no name found, no defaultName and a profile present,
     * the result is "Customization of " followed by the target report's name in the same locale.
     */
    public String getReportName(RclLocale aRclLocale)
    {
        String nameVal = this.getName(aRclLocale);
        if (nameVal != null) {
            return nameVal;
        }
        
        if (defaultName != null) {
            return defaultName;
        }
        
        return (originatedFromProfile != null? "Customization of " + originatedFromProfile.getTargetReport().getName(aRclLocale): "Anonymous Report");
    }

    /**
     * The folder and the three processor chains are excluded from XML binding.
     */
    @XmlTransient
    public ReportExecutionRequestFolder getRerFolder() {
        return rerFolder;
    }

    public void setRerFolder(ReportExecutionRequestFolder aRerFolder) {
        this.rerFolder = aRerFolder;
    }

    @XmlTransient
    public RerProcessorChain getRerPreExecutionProcessorsChain() {
        return rerPreExecutionProcessorsChain;
    }

    public void setRerPreExecutionProcessorsChain(RerProcessorChain aRerPreExecutionProcessorsChain) {
        this.rerPreExecutionProcessorsChain = aRerPreExecutionProcessorsChain;
    }

    @XmlTransient
    public RerProcessorChain getRerOutputExecutionProcessorsChain() {
        return rerOutputExecutionProcessorsChain;
    }

    public void setRerOutputExecutionProcessorsChain(RerProcessorChain aRerOutputExecutionProcessorsChain) {
        this.rerOutputExecutionProcessorsChain = aRerOutputExecutionProcessorsChain;
    }

    @XmlTransient
    public RerProcessorChain getRerPostExecutionProcessorsChain() {
        return rerPostExecutionProcessorsChain;
    }

    public void setRerPostExecutionProcessorsChain(RerProcessorChain rerPostExecutionProcessorsChain) {
        this.rerPostExecutionProcessorsChain = rerPostExecutionProcessorsChain;
    }

    /**
     * Each of the next three targets comes from the profile and is null for a standalone report.
     */
    public Report getTargetReport() {
        return (originatedFromProfile != null? originatedFromProfile.getTargetReport(): null);
    }

    public IContentNode getTargetContentNode() {
        return (originatedFromProfile != null? originatedFromProfile.getTargetContentNode(): null);
    }

    public ICognosRoutingAlgorithm getCognosRoutingAlgorithm() {
        return (originatedFromProfile != null? originatedFromProfile.getCognosRoutingAlgorithm(): null);
    }

    /**
     * The type is fixed, whether or not the report came from a profile.
     */
    public ReportExecutionRequestTargetTypeEnum getTargetType() {
        return ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT;
    }

    /**
     * Returns the profile's inputs object when there is a profile, so changes made through it
     * affect the profile's inputs.
     */
    public ReportExecutionInputs getReportExecutionInputs() {
        return (originatedFromProfile != null? originatedFromProfile.getReportExecutionInputs(): this.reportExecutionInputs);
    }

    public ReportExecutionInputs getDefaultReportExecutionInputs() {
        return (originatedFromProfile != null? originatedFromProfile.getDefaultReportExecutionInputs(): this.reportExecutionInputs);
    }

    public void willRun() {
        return; 
    }

    public ContentStorePath getContentStorePath() {
        return null;
    }

    /**
     * With a profile present, its parent folder must be set, or this and the folder-name lookup
     * throw NullPointerException.
     */
    public Long getExecutedFromFolderId() {
        return ( originatedFromProfile != null? originatedFromProfile.getParentFolder().getId(): null );
    }

    public String getExecutedFromFolderName(RclLocale aRclLocale) {
        return ( originatedFromProfile != null? originatedFromProfile.getParentFolder().getName(aRclLocale): null );
    }

    /**
     * A new empty set on each call, so no roles are reported.
     */
    public Set getPermittedRoles() {
        return new HashSet();
    }

    /**
     * Each of the four queue-name getters returns null.
     */
    public String getPreExecuteQueueName() {
        return null;
    }

    public String getExecuteQueueName() {
        return null;
    }

    public String getDownloadQueueName() {
        return null;
    }

    public String getPostExecuteQueueName() {
        return null;
    }

    /**
     * Compares the superclass state plus names, profile, folder and the three chains; id,
     * reportSpecXml and the local execution inputs take no part.
     */
    public boolean equals(Object anObject)
    {
        if (this == anObject) return true;
        if ((anObject == null) || !(anObject instanceof AnonymousReport)) return false;
        if (!super.equals(anObject)) return false;
        
        AnonymousReport that = (AnonymousReport) anObject;
        
        if (defaultName != null? !defaultName.equals(that.defaultName): that.defaultName != null) return false;
        if (multiLingualName != null? !multiLingualName.equals(that.multiLingualName): that.multiLingualName != null) return false;
        if (originatedFromProfile != null? !originatedFromProfile.equals(that.originatedFromProfile): that.originatedFromProfile != null) return false;
        if (rerFolder != null? !rerFolder.equals(that.rerFolder): that.rerFolder != null) return false;
        if (rerOutputExecutionProcessorsChain != null? !rerOutputExecutionProcessorsChain
                .equals(that.rerOutputExecutionProcessorsChain): that.rerOutputExecutionProcessorsChain != null) return false;
        if (rerPostExecutionProcessorsChain != null? !rerPostExecutionProcessorsChain
                .equals(that.rerPostExecutionProcessorsChain): that.rerPostExecutionProcessorsChain != null) return false;
        if (rerPreExecutionProcessorsChain != null? !rerPreExecutionProcessorsChain
                .equals(that.rerPreExecutionProcessorsChain): that.rerPreExecutionProcessorsChain != null) return false;
        
        return true;
    }

    /**
     * Hashes the same fields that equals compares, so equal instances get equal hashes provided
     * the superclass keeps the same rule.
     */
    public int hashCode()
    {
        int result = super.hashCode();
                
        result = 31 * result + (originatedFromProfile != null? originatedFromProfile.hashCode(): 0);
        result = 31 * result + (multiLingualName != null? multiLingualName.hashCode(): 0);
        result = 31 * result + (defaultName != null? defaultName.hashCode(): 0);
        result = 31 * result + (rerFolder != null? rerFolder.hashCode(): 0);
        result = 31 * result + (rerPreExecutionProcessorsChain != null? rerPreExecutionProcessorsChain.hashCode(): 0);
        result = 31 * result + (rerOutputExecutionProcessorsChain != null? rerOutputExecutionProcessorsChain.hashCode(): 0);
        result = 31 * result + (rerPostExecutionProcessorsChain != null? rerPostExecutionProcessorsChain.hashCode(): 0);
        
        return result;
    }

    /**
     * Requires a profile: without one getTargetReport returns null and the next step throws
     * NullPointerException. The target report's defaults are merged into the inputs returned by
     * getReportExecutionInputs, changing that object, before the merged inputs are tested.
     */
    public RerPreSubmissionTestResult parametersSatisfied()
    {
	    ReportExecutionInputs rei = this.getReportExecutionInputs();
	    Report r = getTargetReport();
	
	    rei.mergeWithDefaults(r.getDefaultReportExecutionInputs()); 
	    return r.testIfInputsSatisfyRequirements(rei);
    }

    /**
     * Stores a new ReportExecutionInputs filled from the argument's XML form rather than keeping
     * the argument object; a null argument throws NullPointerException.
     */
    public void setReportExecutionInputs(ReportExecutionInputs aReportExecutionInputs) {
        this.reportExecutionInputs = new ReportExecutionInputs();
        this.reportExecutionInputs.setReiAsXml(aReportExecutionInputs.getReiAsXml());
    }

    @XmlTransient
    protected Set getRersForCascadingDelete() {
        return rersForCascadingDelete;
    }

    protected void setRersForCascadingDelete(Set aRersForCascadingDelete) {
        this.rersForCascadingDelete = aRersForCascadingDelete;
    }
    
    /**
     * The transient report is named with the system-default-locale name and built from the stored
     * spec.
     */
    public CrnReport getCrnReport(CrnFacade aCrnFacade)
    {
        return CrnReport.createTransientInstance( this.getName(RclLocaleCache.getSystemDefaultLocale()), reportSpecXml, aCrnFacade );
    }

}
