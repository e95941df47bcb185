package com.zennoza.rcl.service;

import com.zennoza.rcl.core.DeliveryPreferenceSet;
import com.zennoza.rcl.delivery.ReportOutputDestination;

import java.util.List;

/**
 * the Delivery "Service" is not to be confused with Delivery Jobs (&amp;  email processing) The DeliveryService is responsible for taking reports that have
 * been executed and storing them within the RCL DB or to a legacy file system. <br> Service to process the delivery phase of the Report Execution Request.
 * The following is a list of tasks:
 * <ul>
 * <li>Get the Report Output Destinations for the requesting user/organization.</li>
 * <li>Summary all jobs performed (Print/Email)</li>
 * <li>Update the status of the Request and Instance</li>
 * <li>{Optional} Send message to the user</li>
 * <li>Queue request</li>
 * </ul>
 * 
 * 
 *
 */
public interface IDeliveryService {
	/**
	 * doDelivery is overloaded for a request id, a ReportExecutionRequestInfo, or that info with a
	 * DeliveryPreferenceSet. deleteReportOutputDestinations is likewise overloaded for a single id
	 * or an array of ids, and both overloads share one name despite the plural.
	 */
	public static final String BEAN_NAME = "deliveryService";

	/**
	 * For each report instance associated with the request, perform all deliveries.
	 * 
	 * @param reportExecutionRequestId
	 */
	public void doDelivery(Long reportExecutionRequestId);

	/**
	 * Same as above, only passes in the info (used when re-delivering reports from expired requests).
	 * 
	 * @param requestInfo
	 */
	public void doDelivery(ReportExecutionRequestInfo requestInfo);

	/**
	 * Same as above, only passes in the preferences (ignoring the current user's performing the delivery).
	 * 
	 * @param requestInfo
	 * @param preferences
	 */
	public void doDelivery(ReportExecutionRequestInfo requestInfo, DeliveryPreferenceSet preferences);

	/**
	 * Retrieves a list of output destinations for the organization. The returned list of output destinations could be in the range of destinations (File,
	 * Email, Printer, ...)
	 * 
	 * @param organizationId
	 * @return a list of ReportOutputDestination for the organization
	 */
	public List getReportOutputDestinationsByOrganizationId(Long organizationId);

	/**
	 * Retrieves a ReportOutputDestination for the Id
	 * 
	 * @param reportOutputDestinationId
	 * @return ReportOutputDestination
	 */
	public ReportOutputDestination getReportOutputDestinationById(Long reportOutputDestinationId);

	/**
	 * Inserts/Updates the ReportOutputDestination
	 * 
	 * @param reportOutputDestination
	 */
	public void saveReportOutputDestination(ReportOutputDestination reportOutputDestination);

	/**
	 * Deletes the ReportOutputDestination for the Organization
	 * 
	 * @param reportOutputDestinationId
	 */
	public void deleteReportOutputDestinations(Long reportOutputDestinationId);

	/**
	 * Deletes the ReportOutputDestinations for the Organization
	 * 
	 * @param reportOutputDestinationIds
	 */
	public void deleteReportOutputDestinations(Long[] reportOutputDestinationIds);

}
