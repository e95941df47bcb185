/*
 * Converts a ReportExecutionInputs into one flat org.json.simple JSONObject. The public entry
 * point creates the result object and passes it to a chain of helpers, each of which adds its own
 * keys: dataSourceSet, outputPreferences plus per-format checkbox flags, destinations,
 * runtimeFilters, sortOverrides and contentAdjustments. The entry point then adds scalar fields
 * such as launch preference, retention and burst flag. The only shared state is that result
 * object, so a later put with the same key replaces an earlier one. Destinations come from a
 * separate list of available destinations, so every available destination appears in the output
 * whether or not a delivery preference refers to it.
 */
package com.zennoza.rcl.web.ext.json;

import com.zennoza.rcl.RclConstants;
import com.zennoza.rcl.core.ContentLocator;
import com.zennoza.rcl.core.ConvertChartDirective;
import com.zennoza.rcl.core.DataSourceQualifier;
import com.zennoza.rcl.core.DataSourceSet;
import com.zennoza.rcl.core.DatabaseDeliveryPreference;
import com.zennoza.rcl.core.DeliveryPreferenceSet;
import com.zennoza.rcl.core.EmailDeliveryPreference;
import com.zennoza.rcl.core.FileTransferDeliveryPreference;
import com.zennoza.rcl.core.IContentManipulationDirective;
import com.zennoza.rcl.core.IDeliveryPreference;
import com.zennoza.rcl.core.IRuntimeFilterExpression;
import com.zennoza.rcl.core.InsertContentDirective;
import com.zennoza.rcl.core.OutputPreference;
import com.zennoza.rcl.core.OutputPreferenceSet;
import com.zennoza.rcl.core.PrintDeliveryPreference;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.RetentionEnum;
import com.zennoza.rcl.core.RuntimeContentAdjustments;
import com.zennoza.rcl.core.RuntimeFilter;
import com.zennoza.rcl.core.RuntimeFilters;
import com.zennoza.rcl.core.SuppressContentDirective;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.reportspec.ContainerSortOverrides;
import com.zennoza.rcl.crn.reportspec.ReportSortOverrides;
import com.zennoza.rcl.crn.reportspec.SortOverride;
import com.zennoza.rcl.delivery.ReportOutputDestination;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ReportExecutionInputsJsonAdapter {

	/**
	 * Every element of aAvailableDestinations is cast to ReportOutputDestination, so the list must
	 * hold only that type. The launch preference and its launch type are dereferenced without a
	 * check, so a null in either throws a NullPointerException.
	 */
	public static JSONObject toJsonReportExecutionInputs(	ReportExecutionInputs aInputs,
															List aAvailableDestinations) {
		JSONObject result = new JSONObject();
		toJsonDataSourceSet(aInputs.getDataSourceQualifiers(), result);
		toJsonReportOutputPreferenceSet(aInputs.getOutputPreferences(), result);
		toJsonDeliveryPreferenceSet(aInputs.getDeliveryPreferences(), aAvailableDestinations, result);
		toJsonRuntimeFilters(aInputs.getRuntimeFilters(), result);
		toJsonSortOverrides(aInputs.getSortOverrides(), result);
		toJsonContentAdjustments(aInputs.getContentAdjustments(), result);

		result.put("launchPref", aInputs.getLaunchPreference().getLaunchType().getName());

		// handle the expiration mess
		Long expDays = aInputs.getOutputExpirationDays();
		if (expDays == null)
			expDays = 0L;
		result.put("retentionValue", expDays);
		result.put("retentionName", RetentionEnum.getByDays(expDays).getDescription());

		result.put("rerFolderPath", aInputs.getReportExecutionRequestFolderPath());
		result.put("maxExecutionTime", aInputs.getMaxExecutionTime());
		result.put("isBurst", aInputs.isBurst());
		result.put("packageOverride", aInputs.getPackageOverride());
		return result;
	}

	/**
	 * Each directive becomes a summary object with the directive type, a display column name and
	 * expression, and a nested rawContentAdjustment that holds the type-specific fields.
	 */
	private static void toJsonContentAdjustments(	RuntimeContentAdjustments aContentAdjustments,
													JSONObject aResult) {
		JSONArray contentAdjustments = new JSONArray();
		// The counter advances for every directive, including those of an unrecognised type, so
		// contentModId equals the entry's position in the array; the third directive gets 2.
		int i = 0;
		for (Iterator itor = aContentAdjustments.getAdjustments().iterator(); itor.hasNext();) {
			IContentManipulationDirective eachDirective = (IContentManipulationDirective) itor.next();
			JSONObject currentJsonContentAdjustment = new JSONObject();
			JSONObject currentJsonDisplaySummary = new JSONObject();
			currentJsonDisplaySummary.put("contentModId", i++);
			currentJsonDisplaySummary.put("modificationType", eachDirective.getType());

			// The type string, not the class, chooses the cast, so a type string that disagrees
			// with the class throws ClassCastException. A type outside these three leaves
			// rawContentAdjustment empty and the summary without modColumnName or
			// modificationExpression.
			if ("suppress".equals(eachDirective.getType())) {
				SuppressContentDirective suppress = (SuppressContentDirective) eachDirective;
				ContentLocator contentLocator = suppress.getTarget();
				currentJsonContentAdjustment.put("rawXpath", contentLocator.getRawXpath());
				currentJsonContentAdjustment.put("containerXpath", contentLocator.getContainerXpath());
				currentJsonContentAdjustment.put("refItemName", contentLocator.getRefItemName());
				currentJsonContentAdjustment.put("delete", Boolean.valueOf(suppress.isDelete()));
				// For suppression the summary shows the referenced item name and an empty
				// expression, since nothing new is computed.
				currentJsonDisplaySummary.put("modColumnName", contentLocator.getRefItemName());
				currentJsonDisplaySummary.put("modificationExpression", "");
			} else if ("insert".equals(eachDirective.getType())) {
				InsertContentDirective insert = (InsertContentDirective) eachDirective;
				currentJsonContentAdjustment.put("insertRelativeToRef", insert.getInsertRelativeToRef());
				currentJsonContentAdjustment.put("containerXpath", insert.getContainerXpath());
				currentJsonContentAdjustment.put("relationalInsertionPointEnum", insert.getInsertRelation().getName());
				currentJsonContentAdjustment.put("newColumnName", insert.getNewColumnName());
				currentJsonContentAdjustment.put("newColumnExpression", insert.getNewColumnExpression());
				currentJsonContentAdjustment.put("regularAggregateEnum", insert.getRegularAggregate().getName());
				currentJsonContentAdjustment.put("aggregateFunctionEnum", insert.getSummaryFunction().getName());
				currentJsonContentAdjustment.put("sortEnum", insert.getSort().getName());
				currentJsonContentAdjustment.put("css", insert.getCss());
				// For insertion the summary shows the new column's name and expression, which are
				// also kept in the raw object.
				currentJsonDisplaySummary.put("modColumnName", insert.getNewColumnName());
				currentJsonDisplaySummary.put("modificationExpression", insert.getNewColumnExpression());
			} else if ("convertChart".equals(eachDirective.getType())) {
				ConvertChartDirective convert = (ConvertChartDirective) eachDirective;
				currentJsonContentAdjustment.put("targetXpath", convert.getTargetXpath());
				currentJsonContentAdjustment.put("chartType", convert.getNewChartType().getName());
				// Chart conversion has no column, so the summary's column name carries the new
				// chart type name instead.
				currentJsonDisplaySummary.put("modColumnName", convert.getNewChartType().getName());
				currentJsonDisplaySummary.put("modificationExpression", "");
			}

			currentJsonDisplaySummary.put("rawContentAdjustment", currentJsonContentAdjustment);

			contentAdjustments.add(currentJsonDisplaySummary);
		}
		aResult.put("contentAdjustments", contentAdjustments);
	}

	/**
	 * Produces one entry per available destination, not one per preference. Preferences are
	 * attached by matching destination id, and entries with no match keep only id, name, type and
	 * destinationSelected false.
	 */
	private static void toJsonDeliveryPreferenceSet(DeliveryPreferenceSet aDeliveryPreferences, List aAvailableDestinations, JSONObject aResult) {
		JSONArray deliveryPrefs = new JSONArray();

		// we must iterate over all of the possible destinations, not just the set in the DeliveryPreferenceSet
		for (Object destObj : aAvailableDestinations) {
			ReportOutputDestination curDest = (ReportOutputDestination) destObj;

			JSONObject curPrefJson = new JSONObject();
			curPrefJson.put("id", curDest.getId());
			// destinationSelected always gets set to true if we have a destination - it is set to false here so that
			// if no match is found, we'll know
			curPrefJson.put("destinationSelected", false);
			curPrefJson.put("destinationDescription", curDest.getName());
			curPrefJson.put("destinationType", curDest.getDeliveryType().getName());

			// now iterate over the delivery prefs - if we find one that matches the current destination, add relevant info
			for (Object curPref : aDeliveryPreferences.getDeliveryPreferences()) {
				IDeliveryPreference eachDeliveryPref = (IDeliveryPreference) curPref;

				// A preference with a null destination id throws NullPointerException here.
				if (eachDeliveryPref.getDestinationId().equals(curDest.getId())) {
					// we set all properties to override the default in the destinations list

					curPrefJson.put("enabled", eachDeliveryPref.isEnabled());

					// some cases are still very custom...
					if (eachDeliveryPref instanceof EmailDeliveryPreference) {
						EmailDeliveryPreference emailPref = (EmailDeliveryPreference) eachDeliveryPref;

						JSONArray toList = new JSONArray();
						for (Object toListRecipient : emailPref.getToList())
							toList.add(StringEscapeUtils.escapeJavaScript((String) toListRecipient));
						curPrefJson.put("toList", toList);

						JSONArray ccList = new JSONArray();
						for (Object ccListRecipient : emailPref.getCcList())
							ccList.add(StringEscapeUtils.escapeJavaScript((String) ccListRecipient));
						curPrefJson.put("ccList", ccList);

						JSONArray bccList = new JSONArray();
						for (Object bccListRecipient : emailPref.getBccList())
							bccList.add(StringEscapeUtils.escapeJavaScript((String) bccListRecipient));
						curPrefJson.put("bccList", bccList);

						curPrefJson.put("subject", StringEscapeUtils.escapeJavaScript(emailPref.getSubject()));
						curPrefJson.put("body", StringEscapeUtils.escapeJavaScript(emailPref.getBody()));

						curPrefJson.put("zip", emailPref.isZip());
					} else if (eachDeliveryPref instanceof DatabaseDeliveryPreference) {
						DatabaseDeliveryPreference dbPref = (DatabaseDeliveryPreference) eachDeliveryPref;
						// Database delivery replaces the entry's id with the constant database
						// destination id, overriding the id taken from the available destination
						// above.
						curPrefJson.put("retention", StringEscapeUtils.escapeJavaScript(dbPref.getRetentionPolicy()));
						curPrefJson.put("id", RclConstants.Destinations.dbDestinationId);
					} else if (eachDeliveryPref instanceof PrintDeliveryPreference) {
						PrintDeliveryPreference preference = (PrintDeliveryPreference) eachDeliveryPref;
						// Nothing to record, really....
					} else if (eachDeliveryPref instanceof FileTransferDeliveryPreference) {
						FileTransferDeliveryPreference fileXfer = (FileTransferDeliveryPreference) eachDeliveryPref;
						curPrefJson.put("zip", fileXfer.isZip());
						if (!StringUtils.isEmpty(fileXfer.getSubFolderPath()))
							curPrefJson.put("subFolderPath", StringEscapeUtils.escapeJavaScript(fileXfer.getSubFolderPath()));
					} else {
						// Any other preference subclass aborts the whole conversion rather than
						// producing a partial entry.
						throw new RuntimeException(	"ReportExecutionInputsJsAdapter.toJsonReportOutputPreferenceCollection is not implemented for delivery type of ["
								+ eachDeliveryPref.getDeliveryType().getName() + "]");
					}

					// the output prefs are the same for all delivery types
					JSONArray outputPrefs = new JSONArray();
					// Each display value is followed by a space, so formats with display values A
					// and B give "A B " with a trailing space, and no output references give an
					// empty string.
					String outputPrefDescription = "";
					for (Object curOutputRef : eachDeliveryPref.getOutputReferences()) {
						OutputFormatEnum eachOutputFormat = (OutputFormatEnum) curOutputRef;
						outputPrefs.add(eachOutputFormat.getName());
						outputPrefDescription = outputPrefDescription + eachOutputFormat.getDisplayValue() + " ";
					}
					curPrefJson.put("outputPreferences", outputPrefs);
					curPrefJson.put("outputDescription", outputPrefDescription);

					// This is set only after the type-specific and output fields are written, so
					// it marks a destination that has a matching preference.
					curPrefJson.put("destinationSelected", true);
				}
			}

			deliveryPrefs.add(curPrefJson);
		}

		aResult.put("destinations", deliveryPrefs);
	}

	/**
	 * Each preference in the set yields a format entry inside outputPreferences and a boolean
	 * checkbox key on the top-level result. outputOverride becomes true if any iterated preference
	 * reports enabled.
	 */
	private static void toJsonReportOutputPreferenceSet(OutputPreferenceSet aOutputPreferences, JSONObject aResult) {
		JSONObject outputPrefsJson = new JSONObject();
		outputPrefsJson.put("xslUrl", aOutputPreferences.getXslUrl());

		JSONArray prefsArray = new JSONArray();
		boolean outputChecked = false;
		for (OutputPreference curOutputPref : aOutputPreferences.getEnabledOutputPreferences()) {
			JSONObject curOutputPrefJson = new JSONObject();
			curOutputPrefJson.put("enabled", curOutputPref.isEnabled());
			curOutputPrefJson.put("format", curOutputPref.getOutputFormat().getName());

			// The checkbox key goes straight onto the top-level result, not into
			// outputPreferencesJson. Formats that map to the same key, such as any unmapped format
			// falling back to htmlCheck, overwrite each other, and the last one iterated wins.
			String outputFormatCheckboxName = decodeOutputFormat(curOutputPref.getOutputFormat());
			aResult.put(outputFormatCheckboxName, curOutputPref.isEnabled());
			outputChecked = outputChecked || curOutputPref.isEnabled();

			prefsArray.add(curOutputPrefJson);
		}

		outputPrefsJson.put("preferencesArray", prefsArray);

		aResult.put("outputPreferences", outputPrefsJson);
		aResult.put("outputOverride", Boolean.valueOf(outputChecked));
	}

	/**
	 * Maps a format to its checkbox key name. PAGED_HTML maps to "pagedHtml" without the Check
	 * suffix. Any other value, including null (the constant's equals returns false for it), falls
	 * back to "htmlCheck".
	 */
	private static String decodeOutputFormat(OutputFormatEnum aOutputFormat) {
		if (OutputFormatEnum.PDF.equals(aOutputFormat))
			return "pdfCheck";
		else if (OutputFormatEnum.HTML.equals(aOutputFormat))
			return "htmlCheck";
		else if (OutputFormatEnum.XLS.equals(aOutputFormat))
			return "xlsCheck";
		else if (OutputFormatEnum.spreadsheetML.equals(aOutputFormat))
			return "xls2007Check";
		else if (OutputFormatEnum.XML.equals(aOutputFormat))
			return "xmlCheck";
		else if (OutputFormatEnum.CSV.equals(aOutputFormat))
			return "csvCheck";
		else if (OutputFormatEnum.PAGED_HTML.equals(aOutputFormat))
			return "pagedHtml";
		else
			return "htmlCheck";
	}

	/**
	 * Null qualifiers are skipped, so the array may be shorter than the qualifier collection.
	 * Search paths are XML-escaped; for example & becomes &amp;.
	 */
	public static void toJsonDataSourceSet(DataSourceSet aSourceSet, JSONObject aResult) {

		JSONArray dataSourceArray = new JSONArray();
		for (DataSourceQualifier curQualifier : aSourceSet.getQualifiers()) {
			if (curQualifier != null) { // skip null qualifiers
				JSONObject qualifierJson = new JSONObject();
				qualifierJson.put("qualifierSearchPath", StringEscapeUtils.escapeXml(curQualifier.getSearchPath()));
				dataSourceArray.add(qualifierJson);
			}

		}
		aResult.put("dataSourceSet", dataSourceArray);
	}

	/**
	 * The empty array is put on the result first and filled afterwards. This works because the
	 * result holds a reference to the same list object. Containers appear in the map's value
	 * iteration order, which depends on the Map implementation returned.
	 */
	private static void toJsonSortOverrides(ReportSortOverrides aReportSortOverrides, JSONObject aResult) {
		JSONArray jsonSortOverrides = new JSONArray();
		aResult.put("sortOverrides", jsonSortOverrides);
		Map reportSortOverrides = aReportSortOverrides.getSortOverridesByContainerName();
		for (Object eachReportSortOverride : reportSortOverrides.values()) {
			JSONObject jsonSortContainer = new JSONObject();
			jsonSortOverrides.add(jsonSortContainer);
			ContainerSortOverrides reportSortOverride = (ContainerSortOverrides) eachReportSortOverride;
			jsonSortContainer.put("xpath", reportSortOverride.getContainerXpath());
			JSONArray jsonColumnOverrides = new JSONArray();
			jsonSortContainer.put("columnOverrides", jsonColumnOverrides);
			for (Object eachSortOverride : reportSortOverride.getSortOverrides()) {
				SortOverride sortOverride = (SortOverride) eachSortOverride;
				JSONObject jsonColumnOverride = new JSONObject();
				jsonColumnOverrides.add(jsonColumnOverride);
				jsonColumnOverride.put("columnName", sortOverride.getRefItemName());
				jsonColumnOverride.put("sortOrder", sortOverride.getSortDirective().getOrder());
				jsonColumnOverride.put("sortDirection", sortOverride.getSortDirective().getSortDirection().getValue());
				// isDimension is always written as false; no value is read from the sort override
				// for it.
				jsonColumnOverride.put("isDimension", Boolean.valueOf(false));
			}
		}
	}

	/**
	 * As with sort overrides, the array is attached before it is filled. Filter values are copied
	 * as returned by getValues, and a filter whose expression is null throws NullPointerException
	 * at the next dereference.
	 */
	private static void toJsonRuntimeFilters(RuntimeFilters aRuntimeFilters, JSONObject aResult) {
		JSONArray jsonRuntimeFilters = new JSONArray();
		aResult.put("runtimeFilters", jsonRuntimeFilters);
		for (RuntimeFilter eachRuntimeFilter : aRuntimeFilters.getFilters()) {
			JSONObject jsonRuntimeFilter = new JSONObject();
			jsonRuntimeFilters.add(jsonRuntimeFilter);
			jsonRuntimeFilter.put("filterName", eachRuntimeFilter.getFilterName());
			jsonRuntimeFilter.put("query", eachRuntimeFilter.getQuery());

			IRuntimeFilterExpression filterExpression = eachRuntimeFilter.getRuntimeFilterExpression();
			jsonRuntimeFilter.put("dataItemName", filterExpression.getDataItemName());
			jsonRuntimeFilter.put("expression", filterExpression.getExpression());
			jsonRuntimeFilter.put("relation", filterExpression.getRelation());
			jsonRuntimeFilter.put("values", filterExpression.getValues());
			jsonRuntimeFilter.put("isMultiValues", Boolean.valueOf(filterExpression.isMultiValues()));
		}
	}
}
