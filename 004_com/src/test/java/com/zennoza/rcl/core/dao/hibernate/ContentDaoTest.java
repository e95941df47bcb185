/*
 * Saves a small content tree in one transaction: a folder under root holding a report, a profile
 * that targets it and an analysis report. Later transactions look these up by path, by content
 * store path, by id and through the folder's children, then delete the report. The ids cross
 * between transactions in an array, because each lambda runs on its own.
 */
package com.zennoza.rcl.core.dao.hibernate;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.english;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.systemUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import com.zennoza.rcl.core.AnalysisStudioReport;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.dao.IAnalysisStudioReportDao;
import com.zennoza.rcl.core.dao.IContentFolderDao;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.core.dao.IReportProfileDao;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;

public class ContentDaoTest {

	/**
	 * The content store path of the report. Lookups by this path must return exactly this report.
	 */
	private static final ContentStorePath REPORT_PATH = new ContentStorePath("/content/package[@name='GO']/report[@name='Revenue']");
	/**
	 * Content store path of the analysis report. Its default name Cube comes from the last path
	 * step.
	 */
	private static final ContentStorePath ANALYSIS_PATH = new ContentStorePath("/content/package[@name='GO']/analysis[@name='Cube']");

	@Test
	public void contentTreeIsSavedFoundByItsQueriesAndDeleted() {
		final IContentFolderDao folderDao = (IContentFolderDao) getBean("contentFolderDao");
		final IReportDao reportDao = (IReportDao) getBean("reportDao");
		final IReportProfileDao profileDao = (IReportProfileDao) getBean("reportProfileDao");
		final IAnalysisStudioReportDao analysisDao = (IAnalysisStudioReportDao) getBean("AnalysisStudioReportDao");

		// Returns the generated ids in the order report, profile, folder. The later transactions
		// index into this array.
		final Long[] ids = inTransaction(aStatus -> {
			ContentFolder root = folderDao.selectById(ContentFolder.rootFolderId);
			// Reports and profiles also need a request folder, and the root one is used here.
			ReportExecutionRequestFolder rerRoot = ((IReportExecutionRequestFolderDao) getBean("reportExecutionRequestFolderDao")).selectById(ReportExecutionRequestFolder.rootFolderId);
			ContentFolder sales = new ContentFolder("sales", root, 0, systemUser(), english());
			Report report = new Report("Revenue", sales, rerRoot, 0, systemUser(), REPORT_PATH, english());
			ReportProfile profile = new ReportProfile("Monthly", sales, rerRoot, 1, systemUser(), report, new ReportExecutionInputs(), english());
			folderDao.save(sales);
			reportDao.save(report);
			profileDao.save(profile);
			analysisDao.save(new AnalysisStudioReport(sales, 2, systemUser(), ANALYSIS_PATH, english()));
			return new Long[] { report.getId(), profile.getId(), sales.getId() };
		});

		inTransaction(aStatus -> {
			// The path is the chain of default names from the root folder down to the report.
			assertEquals(ids[0], reportDao.selectByPath("root/sales/Revenue").getId());
			assertEquals(1, reportDao.selectByCrnPath(REPORT_PATH).size());
			assertEquals("Cube", analysisDao.selectByCrnPath(ANALYSIS_PATH).getDefaultName());
			// Each name comes back as the profile name followed by its target report's name in
			// brackets, here Monthly(Revenue).
			assertEquals(Collections.singletonList("Monthly(Revenue)"), profileDao.getProfileAndReportNames(new Long[] { ids[1] }));
			ContentFolder sales = folderDao.selectByPath("root/sales");
			assertEquals(1, sales.getChildReports().size());
			assertEquals("Revenue", sales.getChildProfiles().iterator().next().getTargetReport().getDefaultName());
			// Revenue is already used by the report inside sales, so that name is not available
			// there.
			assertFalse(folderDao.isNameAvailableForChildNode(ids[2], "Revenue"));
			// The folder and its other children stay; the excluded report does not.
			assertEquals(3, folderDao.findContentNodes("root/sales", false, null, 0, Collections.singletonList(ids[0])).size());
			return null;
		});

		// The delete runs in its own transaction, and the checks below run in a separate one after
		// it.
		inTransaction(aStatus -> {
			reportDao.delete(ids[0]);
			return null;
		});
		inTransaction(aStatus -> {
			assertNull(reportDao.selectById(ids[0]));
			// Once the report is deleted, no profile is left that targets its id.
			assertTrue(profileDao.selectByTargetReportId(ids[0]).isEmpty());
			return null;
		});
	}
}
