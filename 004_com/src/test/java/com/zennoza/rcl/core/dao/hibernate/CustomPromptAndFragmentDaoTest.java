/*
 * Stores a custom prompt, a global report fragment and a report that uses both, all in one
 * transaction. A second transaction finds them by action path, by prompt id, by name, as global
 * fragments and by report id, then deletes them. A third transaction checks that the prompt and
 * the fragment are gone.
 */
package com.zennoza.rcl.core.dao.hibernate;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.english;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.systemUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.dao.IContentFolderDao;
import com.zennoza.rcl.core.dao.ICustomPromptDao;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.ReportFragment;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.reportservice.dao.IReportFragmentDao;

public class CustomPromptAndFragmentDaoTest {

	@Test
	public void customPromptsAndFragmentsAreSavedFoundAndDeleted() {
		final ICustomPromptDao promptDao = (ICustomPromptDao) getBean("customPromptDao");
		final IReportFragmentDao fragmentDao = (IReportFragmentDao) getBean("reportFragmentDao");
		final IReportDao reportDao = (IReportDao) getBean("reportDao");

		// Returns the ids in the order prompt, fragment, report, for use by the later
		// transactions.
		final Long[] ids = inTransaction(aStatus -> {
			CustomPrompt prompt = new CustomPrompt("Region", "Pick a region", "/prompts/region", systemUser(), english());
			// The prompt is stored before the report that refers to it is built.
			promptDao.insertOrUpdate(prompt);
			ReportFragment header = new ReportFragment("Header", "<header/>", systemUser());
			// Marking the header global is what getAllGlobalFragments selects on below.
			header.setGlobal(true);
			fragmentDao.save(header);
			ContentFolder root = ((IContentFolderDao) getBean("contentFolderDao")).selectById(ContentFolder.rootFolderId);
			ReportExecutionRequestFolder rerRoot = ((IReportExecutionRequestFolderDao) getBean("reportExecutionRequestFolderDao")).selectById(ReportExecutionRequestFolder.rootFolderId);
			// This Report constructor takes the prompt as well as the content store path, and
			// places the report directly in the root folder.
			Report report = new Report("Regional sales", root, rerRoot, 0, systemUser(), new ContentStorePath("/content/report[@name='Regional sales']"), prompt, "", english());
			report.addReportFragment(header);
			reportDao.save(report);
			return new Long[] { prompt.getId(), header.getId(), report.getId() };
		});

		inTransaction(aStatus -> {
			assertEquals("Region", promptDao.selectByActionPath("/prompts/region").getName(english()));
			// Reports are found from a list of prompt ids. Here the one prompt yields the one
			// report.
			assertEquals(ids[2], ((Report) reportDao.selectByCustomPromptIds(new Long[] { ids[0] }).get(0)).getId());
			assertEquals(ids[1], fragmentDao.selectByName("Header").getId());
			// The expected count of one assumes the header is the only global fragment in the
			// store.
			assertEquals(1, fragmentDao.getAllGlobalFragments().size());
			assertEquals(ids[1], fragmentDao.getFragmentsForReportId(ids[2]).get(0).getId());
			// The report is deleted first, before the fragment and the prompt it refers to.
			reportDao.delete(ids[2]);
			fragmentDao.delete(ids[1]);
			promptDao.delete(ids[0]);
			return null;
		});

		inTransaction(aStatus -> {
			assertNull(promptDao.selectById(ids[0]));
			assertNull(fragmentDao.selectByName("Header"));
			return null;
		});
	}
}
