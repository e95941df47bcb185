package com.zennoza.rcl.core;

import com.zennoza.rcl.core.dao.hibernate.ContentNodeReferenceAdapter;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.security.IRclUser;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XmlRootElement
public class ReportProfile extends AbstractExecutableContentNode implements IReportExecutionRequestTarget {
	
	public static final Log log = LogFactory.getLog(ReportProfile.class);
	
	private ReportExecutionInputs reportExecutionInputs;
	private Report targetReport;
	private Set softLinks = new HashSet();
	private Set <CompositeAssociation> compositeAssociations = new HashSet<CompositeAssociation>();
	
	/**
	 * Leaves the target report and inputs unset; only the two collections are initialized.
	 */
	ReportProfile() {
	}
	
	public ReportProfile(MLString aMLName, ContentFolder aParentFolder, ReportExecutionRequestFolder aRerFolder, 
			     		 int aDisplaySequence, IRclUser aOwner, Report aReport, ReportExecutionInputs aReportExecutionInputs) {
		super(aMLName, aParentFolder, aRerFolder, aDisplaySequence, aOwner);
		// The request folder is required; null throws IllegalArgumentException. The report is not
		// checked, but the delegating getters below dereference it.
		Validate.notNull(aRerFolder, "aRerFolder can not be null");
		targetReport = aReport;
		reportExecutionInputs = aReportExecutionInputs;

	}

	
	public ReportProfile(String aName, ContentFolder aParentFolder, ReportExecutionRequestFolder aRerFolder, 
						 int aDisplaySequence, IRclUser aOwner, Report aReport, 
						 ReportExecutionInputs aReportExecutionInputs, RclLocale aRclLocale) {
		super(aName, aParentFolder, aRerFolder, aDisplaySequence, aOwner, aRclLocale );
		Validate.notNull(aRerFolder, "aRerFolder can not be null");		
		targetReport = aReport;
		reportExecutionInputs = aReportExecutionInputs;
	}

	

	@Override
	public ContentNodeTypeEnum getNodeType() {		
		return ContentNodeTypeEnum.REPORT_PROFILE;
	}

	@Override
	public void accept(IContentNodeVisitor aVisitor, RclLocale aRclLocale) {
		aVisitor.visit(this, aRclLocale);
		
	}

	@Override
	public void acceptVisible(IContentNodeVisitor aVisitor, RclLocale aRclLocale) {
		aVisitor.visit(this, aRclLocale);
	}

	/** 
	 * @return Report execution inputs for this profile (if any), otherwise null.
	 * @see com.zennoza.rcl.core.IReportExecutionRequestTarget#getReportExecutionInputs()
	 */
	@Override
	public ReportExecutionInputs getReportExecutionInputs() {
		return reportExecutionInputs;
	}
	
	/**
	 * Sets the value of property <b>reportExecutionInputs</b>
	 */	
	public void setReportExecutionInputs(ReportExecutionInputs aReportExecutionInputs) {
		reportExecutionInputs = aReportExecutionInputs;
	}
	
	

	/** 
	 * Returns the default execution inputs of the target report, or new empty
	 * inputs if there is no target report.
	 */
	@Override
	public ReportExecutionInputs getDefaultReportExecutionInputs() {
		// With no target report this builds fresh empty inputs on each call, so changes to the
		// result are not kept.
		return targetReport !=null ? targetReport.getDefaultReportExecutionInputs() : new ReportExecutionInputs();
	}

	
	/**
	 * Sets the value of property <b>reportExecutionInputs</b> to a copy of the given inputs,
	 * translated as necessary.
	 * @param aDeepCopyAndTranslate - not consulted; the copy and translation are always performed.
	 */	
	public void setReportExecutionInputs(ReportExecutionInputs aReportExecutionInputs, boolean aDeepCopyAndTranslate) {
		// The flag is never read. The inputs are rebuilt from their XML form, so this profile
		// never shares the given instance, then translated for this profile. Null inputs throw
		// NullPointerException.
		reportExecutionInputs = new ReportExecutionInputs();			
		reportExecutionInputs.setReiAsXml(aReportExecutionInputs.getReiAsXml());
		reportExecutionInputs.translateIfNeccessary(this);
	}	

	/**
	 * @return Returns the targetReport.
	 */
	@Override
	@XmlJavaTypeAdapter(ContentNodeReferenceAdapter.class)
	public Report getTargetReport() {
		return targetReport;
	}
	/**
	 * @param aTargetReport The targetReport to set.
	 */
	public void setTargetReport(Report aTargetReport) {
		targetReport = aTargetReport;
	}

	@Override
	public IContentNode getTargetContentNode() {
		// Returns the profile itself, not its target report.
		return this;
	}


	@Override
	public String getReportSpecXml(CrnFacade aFacade) {
		// Requires a target report; with none this throws NullPointerException, as do the other
		// delegating methods below.
		return getTargetReport().getReportSpecXml(aFacade);
	}

	@Override
	public ICognosRoutingAlgorithm getCognosRoutingAlgorithm() {
		return getTargetReport().getCognosRoutingAlgorithm();
	}

	@Override
	public String getReportSpecXml(CrnFacade aFacade, boolean aBypassCachedSpecIfPresent) {
		return getTargetReport().getReportSpecXml(aFacade, aBypassCachedSpecIfPresent);
	}

	@Override
	public String getPackagePath(CrnFacade aCrnFacade) {
		return getTargetReport().getPackagePath(aCrnFacade);
	}

	@Override
	@XmlTransient
	public ReportExecutionRequestTargetTypeEnum getTargetType() {
		return ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE;
	}

	@Override
	public String getReportName(RclLocale aRclLocale) {
		return getTargetReport().getName(aRclLocale);
	}

	
	@Override
	public ContentStorePath getContentStorePath () {
		return getTargetReport().getContentStorePath();
	}


	/**
	 * @return Returns the softLinks.
	 */
	@XmlTransient
	protected Set getSoftLinks() {
		return softLinks;
	}
	/**
	 * @param aSoftLinks The softLinks to set.
	 */
	protected void setSoftLinks(Set aSoftLinks) {
		softLinks = aSoftLinks;
	}
	
	@XmlTransient
	public Set<CompositeAssociation> getCompositeAssociations() {
		return compositeAssociations;
	}

	public void setCompositeAssociations(Set<CompositeAssociation> aCompositeAssociations) {
		compositeAssociations = aCompositeAssociations;
	}

	/**
	 * @return Returns the rerFolder.
	 */
	@Override
	public ReportExecutionRequestFolder getRerFolder() {
		return super.getRerFolder();
	}

	/**
	 * @return Returns the ReportExecutionRequests to delete along with this node.
	 */
	@Override
	protected Set getRersForCascadingDelete() {
		return super.getRersForCascadingDelete();
	}
	
	/**
	 * Retrieves the pre-execution rer processors from the target report
	 */
	@Override
	public RerProcessorChain getRerPreExecutionProcessorsChain() {
		return targetReport.getRerPreExecutionProcessorsChain();
	}

	/**
	 * Retrieves the output-execution processors for the target report
	 */
	@Override
	public RerProcessorChain getRerOutputExecutionProcessorsChain() {
		return targetReport.getRerOutputExecutionProcessorsChain();
	}

	/**
	 * Retrieves the post-execution rer processors from the target report
	 */
	@Override
	public RerProcessorChain getRerPostExecutionProcessorsChain() {
		return targetReport.getRerPostExecutionProcessorsChain();
	}
	
	/**
	 * Retrieves the preExecute queue name from the target report
	 */
	@Override
	public String getPreExecuteQueueName() {
		return targetReport.getPreExecuteQueueName();
	}

	/**
	 * Retrieves the execute queue name from the target report
	 */
	@Override
	public String getExecuteQueueName() {
		return targetReport.getExecuteQueueName();
	}

	/**
	 * Retrieves the download queue name from the target report
	 */
	@Override
	public String getDownloadQueueName() {
		return targetReport.getDownloadQueueName();
	}

	/**
	 * Retrieves the postExecute queue name from the target report
	 */
	@Override
	public String getPostExecuteQueueName() {
		return targetReport.getPostExecuteQueueName();
	}
	
	
	
	/**
	 * Returns combined property names from this report profile
	 * as well as that of the target report.
	 */
	@Override
	public Collection getPropertyNames() {
		Set allPropertyNames = new HashSet();
		allPropertyNames.addAll(super.getPropertyNames());
		if (getTargetReport() != null) {
			allPropertyNames.addAll(getTargetReport().getPropertyNames());
		}
		// The set merges duplicate names between profile and report. The result is read-only.
		return CollectionUtils.unmodifiableCollection(allPropertyNames);	
	}
	
	/**
	 * Get the value for a particular PropertyName.  The lookup will first be done against this content node,
	 * if no properties with that name exist, then the lookup will be delegated to the target report.
	 * @param aKey
	 * @param aDefault - default value passed on to the target report lookup.
	 * @return
	 */
	@Override
	public String getProperty(String aKey, String aDefault) {
		// Passing null lets a missing local property be told apart from a default. aDefault only
		// reaches the report lookup, so with no target report the result is null even when a
		// default is given.
		String value = super.getProperty(aKey, null);
		if (value == null) {
			if (getTargetReport() != null) {
				value = getTargetReport().getProperty(aKey, aDefault);
			}
		}
		return value;
	}	
		
	public void addCompositeAssociation(CompositeAssociation aCopy) {
		compositeAssociations.add(aCopy);
	}
	
	@Override
	public AbstractContentNode copy(ContentFolder aDestination) {
		// The copy shares the request folder, target report and execution inputs instance with
		// this profile.
		ReportProfile copy = new ReportProfile(getMultiLingualName(),
						 aDestination,
						 getRerFolder(),
						 getDisplaySequence(),
						 getOwner(),
						 getTargetReport(),
						 getReportExecutionInputs());
		
		// The copy's path reflects the destination folder passed to the constructor.
		log.debug("Copying [" + getPath() + "] to [" + copy.getPath() + "]");
		copyCommon(copy);
		// Each association is recreated to point at the copy, keeping its composite report and
		// order.
		CollectionUtils.forAllDo(getCompositeAssociations(), new Closure() {
			public void execute(Object input) {
				CompositeAssociation assn = (CompositeAssociation)input;
				CompositeAssociation assnCopy = new CompositeAssociation(assn.getCompositeReport(),
																		copy,assn.getOrder());
				copy.addCompositeAssociation(assnCopy);
			}
		});
		
		// Assigns the same inputs instance rather than copying it, so both profiles share one
		// object.
		copy.setReportExecutionInputs(getReportExecutionInputs());
		// These getters delegate to the target report, so the copy is given the report's chains
		// explicitly.
		copy.setRerPreExecutionProcessorsChain(getRerPreExecutionProcessorsChain());
		copy.setRerPostExecutionProcessorsChain(getRerPostExecutionProcessorsChain());
		copy.setRerOutputExecutionProcessorsChain(getRerOutputExecutionProcessorsChain());
		// Attached to the destination only after it is fully populated.
		aDestination.addChild(copy);
		return copy;
	}
}
