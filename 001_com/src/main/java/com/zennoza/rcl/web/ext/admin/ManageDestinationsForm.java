/*
 * Holds the state of the destination-management admin screen between Struts requests and turns it
 * into the JSON the client script reads. An action fills allDestinations for the list view, or
 * fills the single-destination fields (for example through setValuesFromDestination) for the edit
 * view. getJsonDestinationList and getJsonDestination then serialize that state.
 * getJsonDestination calls getJsonDestinationData through dynamic dispatch, so a subclass that
 * overrides the latter adds its own keys to the same response. reset clears every field and resets
 * the nested permissions form in place.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.delivery.ReportOutputDestination;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ManageDestinationsForm extends AbstractExtForm {

	/**
	 * Raw list whose elements are cast to ReportOutputDestination in getJsonDestinationList; it is
	 * null after reset until an action sets it.
	 */
	private List allDestinations;
	private Long organizationId;
	private String organizationName;
	private Long destinationId;
	private String destinationType;
	private String pageTitle;
	private String operation;
	private String deliveryMethod;
	private String destinationName;
	private String destinationDescription;
	/**
	 * Starts as an empty array and is reset to one rather than to null, so readers see zero ids
	 * instead of null when none were submitted.
	 */
	private Long[] targetDestinationIds = new Long[0];
	/**
	 * Created with the form and kept: reset clears it in place instead of replacing it, and
	 * getJsonDestinationData merges its JSON.
	 */
	private ManagePermissionsForm permissionsForm = new ManagePermissionsForm();

	public ManageDestinationsForm() {
	}

	public void reset(ActionMapping aMapping, HttpServletRequest aRequest) {
		super.reset(aMapping, aRequest);
		allDestinations = null;
        organizationId = null;
        organizationName = null;
        destinationId = null;
        destinationType = null;
        pageTitle = null;
        operation = null;
        deliveryMethod = null;
        destinationName = null;
        destinationDescription = null;
		targetDestinationIds = new Long[0];
		permissionsForm.reset(aMapping, aRequest);
	}

	public List getAllDestinations() {
		return allDestinations;
	}

	public void setAllDestinations(List aAllDestinations) {
		this.allDestinations = aAllDestinations;
	}

	public Long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(Long aOrganizationId) {
		this.organizationId = aOrganizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String aOrganizationName) {
		this.organizationName = aOrganizationName;
	}

	public Long getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(Long aDestinationId) {
		this.destinationId = aDestinationId;
	}

	public String getDestinationType() {
		return destinationType;
	}

	public void setDestinationType(String aDestinationType) {
		this.destinationType = aDestinationType;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String aPageTitle) {
		this.pageTitle = aPageTitle;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String aOperation) {
		this.operation = aOperation;
	}

	public String getDeliveryMethod() {
		return deliveryMethod;
	}

	public void setDeliveryMethod(String aDeliveryMethod) {
		this.deliveryMethod = aDeliveryMethod;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String aDestinationName) {
		this.destinationName = aDestinationName;
	}

	public String getDestinationDescription() {
		return destinationDescription;
	}

	public void setDestinationDescription(String aDestinationDescription) {
		this.destinationDescription = aDestinationDescription;
	}

	public Long[] getTargetDestinationIds() {
		return targetDestinationIds;
	}

	public void setTargetDestinationIds(Long[] aTargetDestinationIds) {
		this.targetDestinationIds = aTargetDestinationIds;
	}

	public ManagePermissionsForm getPermissionsForm() {
		return permissionsForm;
	}

	public void setPermissionsForm(ManagePermissionsForm aPermissionsForm) {
		this.permissionsForm = aPermissionsForm;
	}

	/**
	 * Requires allDestinations to be set, since the loop dereferences it. Builds {totalCount,
	 * data[]}, where totalCount equals the number of entries added to data.
	 */
	public String getJsonDestinationList() {
		JSONObject result = new JSONObject();

		JSONArray data = new JSONArray();
		int total = 0;
		for (Object dest : allDestinations) {
			ReportOutputDestination curDestination = (ReportOutputDestination) dest;
			JSONObject jsonObj = new JSONObject();
			// The delivery method comes from the agent class name, compared in lower case. A name
			// containing "email" gives "email", and that test runs first, so it wins even if "ftp"
			// also appears. A name containing "ftp" gives "ftp", and anything else falls back to
			// "fs". For example, a name ending in FtpDeliveryAgent lowercases to
			// ...ftpdeliveryagent and yields "ftp".
			String deliveryMethod = "fs";
			if (curDestination.getDeliveryAgentClassName().toLowerCase().contains("email")) {
				deliveryMethod = "email";
			} else if (curDestination.getDeliveryAgentClassName().toLowerCase().contains("ftp")) {
				deliveryMethod = "ftp";
			}
			jsonObj.put("destinationId", curDestination.getId());
			jsonObj.put("destinationName", curDestination.getName());
			jsonObj.put("destinationType", curDestination.getDeliveryType().getName());
			jsonObj.put("deliveryMethod", deliveryMethod);
			data.add(jsonObj);
			total++;
		}
		result.put("totalCount", total);
		result.put("data", data);
		return result.toJSONString();
	}

	/**
	 * The four password keys are always emitted as empty strings and are not read from any field.
	 * The permissions form's map is merged last with putAll, so any key it shares with the entries
	 * above replaces them.
	 */
	public JSONObject getJsonDestinationData() {
		JSONObject destDataJsonObj = new JSONObject();

		destDataJsonObj.put("organizationId", organizationId);
		destDataJsonObj.put("organizationName", organizationName);
		destDataJsonObj.put("destinationId", destinationId);
		destDataJsonObj.put("destinationType", destinationType);
		destDataJsonObj.put("deliveryMethod", deliveryMethod);
		destDataJsonObj.put("destinationName", destinationName);
		destDataJsonObj.put("destinationDescription", destinationDescription);
		destDataJsonObj.put("emailPassword", "");
		destDataJsonObj.put("validateEmailPassword", "");
		destDataJsonObj.put("ftpPassword", "");
		destDataJsonObj.put("validateFtpPassword", "");

		destDataJsonObj.putAll(permissionsForm.getJson());

		return destDataJsonObj;
	}

	public String getJsonDestination() {
		// The response has the shape {"success":"true","data":{...}}, where success is the string
		// "true", not a boolean.
		JSONObject result = new JSONObject();
		result.put("success", "true");
		JSONObject data = getJsonDestinationData();
		result.put("data", data);
		return result.toJSONString();
	}

	/**
	 * Copies only the type name, name and description. The domain collection is ignored here;
	 * ManageEmailDestinationForm's override uses it.
	 */
	public void setValuesFromDestination(final ReportOutputDestination aDestination, final Collection aValidEmailDomains) {
		setDestinationType(aDestination.getDeliveryType().getName());
		setDestinationName(aDestination.getName());
		setDestinationDescription(aDestination.getDescription());
	}

}
