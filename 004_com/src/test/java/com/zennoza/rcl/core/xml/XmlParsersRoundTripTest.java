/*
 * Sends objects through their XML forms and back: execution inputs, a stored user preference,
 * studio and wizard reports, and a custom prompt spec. The locale cache is set up once before all
 * tests. Several inputs carry ampersands, angle brackets and quotes, so the XML escaping is
 * exercised both ways. One test shows that setting stored XML replaces fields set earlier, and
 * another shows that malformed XML fails with the dom4j error as the cause.
 */
package com.zennoza.rcl.core.xml;

import com.zennoza.rcl.core.AddListSummaryDirective;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.DefaultReportParameter;
import com.zennoza.rcl.core.EmailDeliveryPreference;
import com.zennoza.rcl.core.GeneratedParameterPrompt;
import com.zennoza.rcl.core.GeneratedPromptScreen;
import com.zennoza.rcl.core.IReportParameterValue;
import com.zennoza.rcl.core.PromptGroup;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.SearchQuery;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.core.adhoc.StudioReport;
import com.zennoza.rcl.core.adhoc.WizardReport;
import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.ReportColumn;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.Arrays;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Report execution inputs and custom prompt specs through their XML parsers, with the locale cache in
 * its failsafe (English only) state.
 */
public class XmlParsersRoundTripTest {

	/**
	 * Set once in loadLocales and shared by every test.
	 */
	private static RclLocale english;

	@BeforeClass
	public static void loadLocales() {
		((RclLocaleCache) RclLocaleCache.getInstance()).failsafeInitialize();
		// Read after failsafeInitialize, so English resolves from the initialized cache.
		english = RclLocaleCache.getEnglishLocale();
	}

	@Test
	public void reportExecutionInputsSurviveXmlRoundTrip() throws Exception {
		ReportExecutionInputs rei = new ReportExecutionInputs();
		DefaultReportParameter country = new DefaultReportParameter("pCountry");
		// The display text and the value both contain an ampersand, which has to be escaped in XML
		// and restored on parsing.
		country.addValue("Smith & Sons", "S&S");
		country.addValue("Germany", "DE");
		rei.getParameterSet().addParameter(country);
		// Passing true to getOutputPreference is paired with enabling PDF, and the result is
		// checked after parsing.
		rei.getOutputPreferences().getOutputPreference(OutputFormatEnum.PDF, true).setIsEnabled(true);
		// The email preference carries the English locale, so its locale is written along with it.
		EmailDeliveryPreference email = new EmailDeliveryPreference(true, null, english);
		email.addEmailTo("ann@example.org");
		// Angle brackets in the subject also have to be escaped and restored.
		email.setSubject("Monthly <sales>");
		rei.getDeliveryPreferences().addDeliveryPreference(email);
		rei.setOutputExpirationDays(7L);
		AddListSummaryDirective summary = new AddListSummaryDirective("/report//list[@name='List1']", Arrays.asList("Region"),
				Arrays.asList("Revenue"), Arrays.asList("Total"), Arrays.asList("total([Revenue])"),
				RegularAggregateEnum.SUM, AggregateFunctionEnum.TOTAL, true, "Sum");
		// Single quotes, double quotes and an ampersand together exercise attribute escaping.
		summary.setCssValues("font-family:'Arial' & \"Helvetica\"");
		rei.getContentAdjustments().addAdjustment(summary);

		String xml = rei.getReiAsXml();
		ReportExecutionInputs parsed = new ReportExecutionInputsXmlParser().parse(xml);

		// Equality, together with identical XML written again, shows the parse neither lost nor
		// reordered anything.
		assertEquals(rei, parsed);
		assertEquals(xml, parsed.getReiAsXml());
		IReportParameterValue first = parsed.getParameterSet().getParameter("pCountry").getValues().get(0);
		assertEquals("Smith & Sons", first.getDisplayText());
		assertEquals("S&S", first.getValue());
		assertTrue(parsed.getOutputPreferences().getPdfPreference().isEnabled());
		assertEquals(Long.valueOf(7), parsed.getOutputExpirationDays());

		// the delivery preference's JSON form carries its address list as an array
		EmailDeliveryPreference parsedEmail = (EmailDeliveryPreference) parsed.getDeliveryPreferences().getDeliveryPreferences().get(0);
		// The JSON is rebuilt from its text, so the check reads the serialized form.
		JSONObject json = new JSONObject(parsedEmail.toJSONObject().toString());
		assertEquals("ann@example.org", json.getJSONArray("toList").getString(0));
		assertEquals("Monthly <sales>", json.getString("subject"));
	}

	@Test
	public void storedReportExecutionInputsKeepEmailLocaleAndPackageOverride() {
		// A German locale is put into the cache so the stored language de can resolve to this same
		// object on loading.
		RclLocale german = new RclLocale();
		german.setLocale("de");
		RclLocaleCache.getInstance().getAllCachedRclLocales().put("de", german);
		ReportExecutionInputs rei = new ReportExecutionInputs();
		rei.getDeliveryPreferences().addDeliveryPreference(new EmailDeliveryPreference(true, null, german));
		// XML is produced once before the package override is set, which checks that the later
		// call includes the override.
		rei.getReiAsXml();
		rei.setPackageOverride("/content/package[@name='Sales']");

		// as a stored report profile is loaded: XML set on inputs that were used before
		ReportExecutionInputs loaded = new ReportExecutionInputs();
		// A value set before loading. The assertion below shows that setting the XML replaces it
		// with null.
		loaded.setMaxExecutionTime(60);
		loaded.setReiAsXml(rei.getReiAsXml());

		assertEquals("/content/package[@name='Sales']", loaded.getPackageOverride());
		assertNull(loaded.getMaxExecutionTime());
		// The loaded preference resolves to the cached German locale.
		assertEquals(german, ((EmailDeliveryPreference) loaded.getDeliveryPreferences().getDeliveryPreferences().get(0)).getRclLocale());
	}

	@Test
	public void malformedReportExecutionInputsXmlIsRejected() {
		try {
			// The reportParameterSet element is never closed, so parsing fails.
			new ReportExecutionInputsXmlParser().parse("<reportExecutionInputs version=\"2618\"><reportParameterSet>");
			fail("unterminated XML was accepted");
		}
		catch (RuntimeException e) {
			// The parser wraps the dom4j DocumentException in a RuntimeException.
			assertTrue(e.getCause() instanceof org.dom4j.DocumentException);
		}
	}

	@Test
	public void storedUserPreferenceWithoutExpirationOrCategoryIsWrittenBack() {
		UserPreference preference = new UserPreference();
		// The stored XML has only a page size, with no expiration and no category.
		preference.setUnparsedUserPreferenceXml("<userPreference version=\"1\"><pageSize size=\"25\"/></userPreference>");
		// The theme is set after the XML, and the assertion below shows it is written back into
		// that XML.
		preference.setTheme("red");

		UserPreference reloaded = new UserPreference();
		reloaded.setUnparsedUserPreferenceXml(preference.getUnparsedUserPreferenceXml());

		// The page size of 25 comes back as the number of items per page.
		assertEquals(Integer.valueOf(25), reloaded.getItemsPerPage());
		assertNull(reloaded.getNumberOfDaysUntilOuputExpiration());
		assertEquals("red", reloaded.getTheme());
	}

	@Test
	public void studioReportKeepsItsSectionAndPageBreakColumnsThroughXml() {
		StudioReport report = new StudioReport("/content/package[@name='Sales']", "By line");
		// The name is the last bracketed part of the expression, so [Sales].[Products].[Product
		// line] gives Product line.
		report.setSectionBreakColumn(new ReportColumn("[Sales].[Products].[Product line]", "xsdString"));
		report.setPageBreakColumn(new ReportColumn("[Sales].[Time].[Year]", "xsdInt"));

		StudioReport loaded = StudioReport.createFromXml(report.toXml());

		assertEquals("Product line", loaded.getSectionBreakColumn().getName());
		assertEquals("Year", loaded.getPageBreakColumn().getName());

		// The wizard report is checked the same way for its section break column only.
		WizardReport wizard = new WizardReport("/content/package[@name='Sales']", "By line");
		wizard.setSectionBreakColumn(new ReportColumn("[Sales].[Products].[Product line]", "xsdString"));
		assertEquals("Product line", WizardReport.createFromXml(wizard.toXml()).getSectionBreakColumn().getName());
	}

	/**
	 * pRegion is required and has two static values: NL with a display value, and DE without one.
	 * Its default is NL, and it has a database search query. pYear sits inside a group titled More
	 * and has none of these.
	 */
	private static final String PROMPT_SPEC =
		"<page name=\"Sales prompts\" version=\"2\">"
		+ "<parameter name=\"pRegion\" displayName=\"Region\" type=\"xsdString\" required=\"true\">"
		+ "<staticValues><staticValue value=\"NL\" displayValue=\"Netherlands\"/><staticValue value=\"DE\"/></staticValues>"
		+ "<defaultValues useIfNoValuesEntered=\"true\"><staticValue value=\"NL\"/></defaultValues>"
		+ "<searchQuery useDb=\"salesDb\"><query valueName=\"CODE\" displayValueName=\"NAME\">select CODE, NAME from REGION</query></searchQuery>"
		+ "</parameter>"
		+ "<group name=\"extra\" title=\"More\" expanded=\"TRUE\">"
		+ "<parameter name=\"pYear\" displayName=\"Year\" type=\"xsdInt\"/>"
		+ "</group>"
		+ "</page>";

	@Test
	public void customPromptSpecParsesIntoPromptScreen() {
		CustomPrompt prompt = new CustomPrompt();
		prompt.setName("Sales", english);
		prompt.setPromptSpecXml(PROMPT_SPEC);
		assertEquals("Sales", prompt.getName(english));

		// null is passed and the screen is built from the spec alone.
		GeneratedPromptScreen screen = prompt.generatePromptScreen(null);

		assertEquals("Sales prompts", screen.getTitle());
		// The two page items are the pRegion parameter and the extra group, because pYear sits
		// inside the group.
		assertEquals(2, screen.getPromptPageItems().size());
		GeneratedParameterPrompt region = (GeneratedParameterPrompt) screen.getPromptPageItems().get(0);
		assertEquals("pRegion", region.getParamInfo().getName());
		// required="true" makes the parameter not optional.
		assertFalse(region.getParamInfo().isOptional());
		IReportParameterValue germany = region.getAllowedValues().getValues().get(1);
		// DE has no displayValue, so its display text falls back to the value DE.
		assertEquals("DE", germany.getDisplayText());
		assertEquals("NL", region.getDefaultValues().getValues().get(0).getValue());
		assertTrue(region.isUseDefaultsIfNoValuesEntered());
		PromptGroup group = (PromptGroup) screen.getPromptPageItems().get(1);
		assertEquals("More", group.getTitle());
		// expanded is written as TRUE in capitals and is still read as true.
		assertTrue(group.isExpanded());
	}

	@Test
	public void customPromptSearchQueryIsReadPerParameter() {
		// The parser is built with null.
		CustomPromptXmlParser parser = new CustomPromptXmlParser(null);

		// The search query is read from the spec by parameter name, here pRegion.
		SearchQuery query = parser.getSearchQuery(PROMPT_SPEC, "pRegion");
		assertEquals("salesDb", query.getDbConnectionName());
		assertEquals("select CODE, NAME from REGION", query.getQuery());
		assertEquals("CODE", query.getValueName());
		// pYear has no searchQuery element, so null is returned.
		assertNull(parser.getSearchQuery(PROMPT_SPEC, "pYear"));
		// null is returned for NL, which is one of pRegion's static values.
		assertNull(parser.validateParameterValue(PROMPT_SPEC, "pRegion", "NL"));
	}
}
