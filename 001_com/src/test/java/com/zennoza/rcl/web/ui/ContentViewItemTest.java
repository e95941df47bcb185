/*
 * Tests how content view items are named, ordered and tied to prompts, using Report objects named
 * in a French locale without a running application. The locale cache is loaded once per class. Any
 * authentication a test places in the Spring Security context is cleared after it. The checks
 * cover locale collation when a folder is grouped by report type, numeric rather than text
 * ordering of run counts, and a soft link showing the custom prompt of its target profile's
 * report.
 */
package com.zennoza.rcl.web.ui;

import static org.junit.Assert.assertEquals;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.CustomPromptAssociation;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

public class ContentViewItemTest {

	/**
	 * Each test instance gets a new fr_FR locale with id 1; reports store their names under it and
	 * the views read them back with it.
	 */
	private RclLocale french = newLocale();

	private static RclLocale newLocale() {
		RclLocale locale = new RclLocale();
		locale.setId(1L);
		locale.setLocale("fr_FR");
		return locale;
	}

	private Report newReport(String aName) {
		Report report = new Report();
		report.setDefaultName(aName);
		// Default and French names are equal, so the item shows aName whichever one it reads.
		report.setName(aName, french);
		return report;
	}

	/**
	 * Loads the locale cache once, before any item or view is built.
	 */
	@BeforeClass
	public static void loadLocales() {
		((RclLocaleCache) RclLocaleCache.getInstance()).failsafeInitialize();
	}

	/**
	 * Removes the authentication after each test so it does not carry into the next test on the
	 * same thread.
	 */
	@After
	public void clearUser() {
		SecurityContextHolder.clearContext();
	}

	@Test
	public void aCategoryListsItsItemsInTheCollationOrderOfTheLocale() {
		ContentFolder folder = new ContentFolder();
		folder.setPath("/public");
		folder.setInheritPermissions(false);
		for (String name : new String[] { "zèbre", "Apple", "éclair" }) {
			folder.addChild(newReport(name));
		}
		// visibility is checked against the roles of the current user
		SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("user", "pw"));

		// All three children are reports of one type, so exactly one category is expected.
		List categories = new ByReportTypeContentViewBuilder().buildView(Collections.singletonList(folder), french);

		assertEquals(1, categories.size());
		List names = new ArrayList();
		for (Object item : ((ContentViewCategory) categories.get(0)).getItems()) {
			names.add(((ContentViewItem) item).getName());
		}
		// plain String order would put "zèbre" before "éclair"
		assertEquals(Arrays.asList("Apple", "éclair", "zèbre"), names);
	}

	@Test
	public void usageOrderComparesRunCountsAsNumbers() {
		List items = new ArrayList();
		// Counts are given as text. Compared as strings, "0" < "100" < "25", so the expected r0,
		// r25, r100 order holds only if the values are compared as numbers.
		for (String timesRun : new String[] { "100", "25", "0" }) {
			ContentViewItem item = new ContentViewItem(newReport("r" + timesRun), french);
			item.getExtraProperties().addProperty("numberOfTimesRun", timesRun);
			items.add(item);
		}

		// Ascending: the item with the fewest runs comes first.
		Collections.sort(items, ContentViewItem.ByContentNodeUsageComparator);

		assertEquals("r0", ((ContentViewItem) items.get(0)).getName());
		assertEquals("r25", ((ContentViewItem) items.get(1)).getName());
		assertEquals("r100", ((ContentViewItem) items.get(2)).getName());
	}

	@Test
	public void aSoftLinkShowsThePromptOfItsReportAndAReportWithoutOneShowsNone() {
		Report report = newReport("sales");
		CustomPrompt prompt = new CustomPrompt();
		prompt.setName("Region prompt", french);
		report.setCustomPromptAssociation(new CustomPromptAssociation(report, prompt));
		// The link reaches the prompt only through this profile's report and that report's prompt
		// association.
		ReportProfile profile = new ReportProfile("sales by region", null, new ReportExecutionRequestFolder(), 0, new RclUser("owner", null), report, null, french);
		SoftLink link = new SoftLink();
		link.setTargetProfile(profile);

		assertEquals("Region prompt", new ContentViewItem(link, french).getPromptName(french));
		// A report with no prompt association gives an empty string, not null.
		assertEquals("", new ContentViewItem(newReport("plain"), french).getPromptName(french));
	}
}
