package com.zennoza.rcl.crn.reportspec;

/**
 * Looks up template specs by qualified id, optionally narrowed to one template version. A null
 * version identifier is allowed. An unknown spec yields null.
 */
public interface ITemplateReportSpecProvider
{

	/**
	 * Gets the specification for a template report. The implementor is charged with providing the specification
	 * object from a valid source
	 * 
	 * @param aTemplateSpecId
	 *            the qualified specification identifier
	 * @return the IReportSpec implementation of the specfication object or null if the specified spec cannot be
	 *         found
	 */
	public IReportSpec getTemplateSpec(String aTemplateSpecId);

	/**
	 * Gets the specification for a template report. The implementor is charged with providing the specification
	 * object from a valid source
	 * 
	 * @param aTemplateSpecId
	 *            the qualified specification identifier
	 * @param aTemplateIdentifier
	 *            specific identifier of the template version (may be null)
	 * @return the IReportSpec implementation of the specfication object or null if the specified spec cannot be
	 *         found
	 */
	public IReportSpec getTemplateSpec(String aTemplateSpecId, String aTemplateIdentifier);

}
