/*
 * A folder entry that links to an existing ReportProfile and answers every report-facing question
 * by forwarding to that profile, so running the link runs the profile's report, inputs and
 * processor chains. The constructor reads the profile's Rer folder before storing it, so a profile
 * must be supplied at construction. Nearly every getter dereferences targetProfile, so setting it
 * to null makes those calls throw NullPointerException. getTargetContentNode is the exception: it
 * returns the link itself, while getTargetReport reaches through the profile.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.security.IRclUser;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SoftLink extends AbstractExecutableContentNode {

	/**
	 * Holds the linked profile; everything except the node type, the visitor calls and
	 * getTargetContentNode is read from it.
	 */
	private ReportProfile targetProfile;

	public SoftLink() {

	}

	/**
	 * The superclass gets the profile's Rer folder, not one of its own, so the link shares the
	 * profile's output location; aTargetProfile must be non-null here.
	 */
	public SoftLink(String aName, ContentFolder aParentFolder, int aDisplaySequence, IRclUser aOwnerId, ReportProfile aTargetProfile, RclLocale aRclLocale) {
		super(aName, aParentFolder, aTargetProfile.getRerFolder(), aDisplaySequence, aOwnerId,aRclLocale);
		targetProfile = aTargetProfile; 
	}

	public ContentNodeTypeEnum getNodeType() {
		return ContentNodeTypeEnum.SOFTLINK;
	}

	@Override
	public void accept(IContentNodeVisitor aVisitor, RclLocale aRclLocale) {
		aVisitor.visit(this, aRclLocale);

	}

	@Override
	public void acceptVisible(IContentNodeVisitor aVisitor, RclLocale aRclLocale) {
		aVisitor.visit(this, aRclLocale);
	}

	public ReportProfile getTargetProfile() {
		return targetProfile;
	}

	public void setTargetProfile(ReportProfile aTargetProfile) {
		targetProfile = aTargetProfile;
	}

	@Override
	public String getReportName(RclLocale aRclLocale) {
		return targetProfile.getReportName(aRclLocale);
	}

	@Override
	public String getReportSpecXml(CrnFacade aFacade) {
		return targetProfile.getReportSpecXml(aFacade);
	}
	
	@Override
	public ICognosRoutingAlgorithm getCognosRoutingAlgorithm() {
		return targetProfile.getCognosRoutingAlgorithm();
	}
	
	@Override
	public String getReportSpecXml(CrnFacade aFacade,
			boolean aBypassCachedSpecIfPresent) {
		return targetProfile.getReportSpecXml(aFacade, aBypassCachedSpecIfPresent);
	}

	@Override
	public String getPackagePath(CrnFacade aCrnFacade) {
		return getTargetReport().getPackagePath(aCrnFacade);
	}

	@Override
	public ReportExecutionRequestTargetTypeEnum getTargetType() {
		return targetProfile.getTargetType();
	}

	@Override
	public ReportExecutionInputs getReportExecutionInputs() {
		return targetProfile.getReportExecutionInputs();
	}
	
	@Override
	public ReportExecutionInputs getDefaultReportExecutionInputs() {
		return targetProfile.getDefaultReportExecutionInputs();
	}

	@Override
	public ContentStorePath getContentStorePath() {
		return targetProfile.getContentStorePath();
	}

	@Override
	public Report getTargetReport() {
		return targetProfile.getTargetReport();
	}

	@Override
	public IContentNode getTargetContentNode() {
		return this;
	}
	
	
	//Rer processor chains are owned by the linked report profile, not the soft link.
	//Accessor methods simply delegate to the linked report profile.
	public RerProcessorChain getRerPreExecutionProcessorsChain() {
		return targetProfile.getRerPreExecutionProcessorsChain();
	}

	public RerProcessorChain getRerOutputExecutionProcessorsChain() {
		return targetProfile.getRerOutputExecutionProcessorsChain();
	}

	public RerProcessorChain getRerPostExecutionProcessorsChain() {
		return targetProfile.getRerPostExecutionProcessorsChain();
	}
	
	
	
}
