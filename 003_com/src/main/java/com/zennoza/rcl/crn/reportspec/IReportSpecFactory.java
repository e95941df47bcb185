package com.zennoza.rcl.crn.reportspec;

import java.io.InputStream;

/**
 * Builds report specs from a file path or an XML stream. Every overload returns null instead of a
 * spec when none can be built. Only the three-argument form takes a model path and a validation
 * flag, and validating is slower.
 */
public interface IReportSpecFactory
{
	/**
	 * Creates a report spec from the file located at the aSpecPath.
	 * @param aSpecPath
	 *            -> The path of the file containing the XML for the report specification.
	 * @return Returns the an IReportSpec instance or null if an instance could not be created.
	 */
	public IReportSpec createReportSpec(String aSpecPath);

	/**
	 * Creates a report from an input stream.
	 * @param aSpecStream
	 *            -> An input stream containing the XML for the report specification
	 * @param aModelPath
	 *            -> The model path of the report
	 * @param aValidate
	 *            -> A flag indicating that the spec should be validated (slower)
	 * @return Returns the IReportSpec or null if the spec could not be created.
	 */
	public IReportSpec createReportSpec(InputStream aSpecStream, String aModelPath, boolean aValidate);

	/**
	 * Creates a report from an input stream.
	 * @param aSpecStream
	 *            -> An input stream containing the XML for the report specification
	 * @return Returns the IReportSpec or null if the spec could not be created.
	 */
	public IReportSpec createReportSpec(InputStream aSpecStream);

}
