/*
 * Holds debugging data for one report execution request on top of the inherited request details:
 * the request inputs XML, the report spec XML before and after modification, the execution target,
 * and three default processor chains (pre, output and post). The size getters count the links in
 * each default chain. The two processor-name getters read chain names directly from the target
 * rather than from the default chains.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.core.RerProcessorChain;

public class DebugRerForm extends GetRerDetailsForm {
	private String reiXml;
	private String modifiedReportSpecXml;
	private String originalReportSpecXml;
	private RerProcessorChain defaultPre;
	private RerProcessorChain defaultOutput;
	private RerProcessorChain defaultPost;
	private IReportExecutionRequestTarget target;
	public String getReiXml() {
		return reiXml;
	}
	public void setReiXml(String aXml) {
		reiXml = aXml;
	}
	
	public String getModifiedReportSpecXml() {
		return modifiedReportSpecXml;
	}
	public void setModifiedReportSpecXml(String aXml) {
		modifiedReportSpecXml = aXml;
	}
	
	
	public String getOriginalReportSpecXml() {
		return originalReportSpecXml;
	}
	public void setOriginalReportSpecXml(String aXml) {
		originalReportSpecXml = aXml;
	}
	public IReportExecutionRequestTarget getTarget() {
		return target;
	}
	public void setTarget(IReportExecutionRequestTarget aTarget) {
		target = aTarget;
	}
	
	/**
	 * Precondition: the target and its output chain must be non-null, because both are
	 * dereferenced directly. The post-chain name getter below follows the same rule.
	 */
	public String getRerOutputProcessorName(){
		return target.getRerOutputExecutionProcessorsChain().getName();
	}
	
	public String getRerPostProcessorName(){
		return target.getRerPostExecutionProcessorsChain().getName();
	}
	
	public RerProcessorChain getDefaultPre() {
		return defaultPre;
	}
	public void setDefaultPre(RerProcessorChain aChain) {
		this.defaultPre = aChain;
	}
	
	public RerProcessorChain getDefaultOutput() {
		return defaultOutput;
	}
	public void setDefaultOutput(RerProcessorChain aChain) {
		this.defaultOutput = aChain;
	}
	
	
	public RerProcessorChain getDefaultPost() {
		return defaultPost;
	}
	public void setDefaultPost(RerProcessorChain aChain) {
		this.defaultPost = aChain;
	}
	
	/**
	 * Returns 0 both when no default pre chain is set and when the chain has no link list, so
	 * callers see a missing chain and an empty one the same way. The output and post size getters
	 * below follow the same rule.
	 */
	public int getPreSize (){
		if(defaultPre != null && defaultPre.getRerProcessorChainLinks() != null){
			return defaultPre.getRerProcessorChainLinks().size();
		}
		return 0;	
	}
	public int getOutputSize (){
		if(defaultOutput != null && defaultOutput.getRerProcessorChainLinks() != null){
			return defaultOutput.getRerProcessorChainLinks().size();
		}
		return 0;	
	}
	public int getPostSize (){
		if(defaultPost != null && defaultPost.getRerProcessorChainLinks() != null){
			return defaultPost.getRerProcessorChainLinks().size();
		}
		return 0;	
	}
}
