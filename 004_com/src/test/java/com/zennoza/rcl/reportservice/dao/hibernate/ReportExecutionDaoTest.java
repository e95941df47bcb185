/*
 * Round-trips a report execution request through several Hibernate DAOs taken from the application
 * context. The first transaction builds a report, a request for it, a second request that reuses
 * the first one's output, an instance summary, and an instance with one PDF output and that
 * output's stored bytes. The second transaction reads everything back, changes the status and
 * streams the bytes out. The last two transactions delete the first request and check that it, its
 * instance and the reusing request are gone. The ids array carries the first request, the output
 * and the reusing request between transactions.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.english;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.systemUser;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.dao.IContentFolderDao;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.reportservice.ReportOutput;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;

public class ReportExecutionDaoTest {

	@Test
	public void requestWithInstanceOutputsAndDataIsSavedFoundAndDeleted() {
		final IReportExecutionRequestDao rerDao = (IReportExecutionRequestDao) getBean("reportExecutionRequestDao");
		final IReportInstanceDao instanceDao = (IReportInstanceDao) getBean("reportInstanceDao");
		final IReportInstanceSummaryDao instanceSummaryDao = (IReportInstanceSummaryDao) getBean("reportInstanceSummaryDao");
		final IReportOutputDataDao outputDataDao = (IReportOutputDataDao) getBean("reportOutputDataDao");
		final byte[] data = "%PDF-1.4 sales".getBytes();

		final Long[] ids = inTransaction(aStatus -> {
			ContentFolder root = ((IContentFolderDao) getBean("contentFolderDao")).selectById(ContentFolder.rootFolderId);
			ReportExecutionRequestFolder rerRoot = ((IReportExecutionRequestFolderDao) getBean("reportExecutionRequestFolderDao")).selectById(ReportExecutionRequestFolder.rootFolderId);
			Report report = new Report("Orders", root, rerRoot, 0, systemUser(), new ContentStorePath("/content/report[@name='Orders']"), english());
			((IReportDao) getBean("reportDao")).save(report);
			ReportExecutionRequest rer = new ReportExecutionRequest(rerRoot, systemUser(), report, english());
			// An expiration date of 0 ms is the start of the epoch, so the request counts as
			// expired for any later cutoff such as the new Date() used below.
			rer.setExpirationDate(new Date(0));
			rerDao.save(rer);
			ReportExecutionRequest reusing = new ReportExecutionRequest(rerRoot, systemUser(), report, english());
			// Links this second request to the first by id; the expired-request check later
			// depends on this link.
			reusing.setReUseRerId(rer.getId());
			rerDao.save(reusing);
			instanceSummaryDao.save(ReportInstanceSummary.createFromReportExecutionRequest(rer));
			ReportInstance instance = new ReportInstance(systemUser());
			instance.setReportExecutionRequest(rer);
			// The output is built with 40 and the byte length, and the same 40 and length are
			// passed again when the data is inserted.
			ReportOutput output = new ReportOutput(OutputFormatEnum.PDF, instance, 40, data.length);
			instance.getReportOutputs().add(output);
			instanceDao.save(instance);
			// Writes the pending saves to the database, so the rows saved above exist before
			// insertReportOutputData stores the bytes under the same output and request ids.
			rerDao.flush();
			outputDataDao.insertReportOutputData(output.getId(), new ByteArrayInputStream(data), data.length, 40, rer.getId(), OutputFormatEnum.PDF);
			return new Long[] { rer.getId(), output.getId(), reusing.getId() };
		});

		inTransaction(aStatus -> {
			assertEquals("Orders", ((Report) rerDao.selectById(ids[0]).getTarget()).getDefaultName());
			// updateStatus returns how many requests it changed: here 1, for the one id given.
			assertEquals(1, rerDao.updateStatus(new Long[] { ids[0] }, ReportExecutionStatusEnum.FINISHED));
			assertEquals(ReportExecutionStatusEnum.FINISHED, rerDao.getRERStatus(ids[0]));
			// The summary's path joins the root folder name and the report name.
			assertEquals("root/Orders", instanceSummaryDao.selectByRerId(ids[0]).getPath());
			// Page 0 is expected to map to the single output saved above.
			assertEquals(ids[1], instanceDao.selectReportOutputIdByPageNumber(ids[0], 0));
			assertEquals(1, instanceDao.selectByReportExecutionRequestId(ids[0]).getReportOutputs().size());
			assertEquals(ReportExecutionStatusEnum.FINISHED, ((IReportExecutionRequestSummaryDao) getBean("reportExecutionRequestSummaryDao")).selectById(ids[0]).getStatus());
			// A one-element array lets the callback lambda store its result, since a local it
			// captures must be effectively final.
			final byte[][] read = new byte[1][];
			outputDataDao.processReportOutputData(ids[0], OutputFormatEnum.PDF, (anId, aCompressed, anUncompressed, aStream) -> {
				try {
					read[0] = IOUtils.toByteArray(aStream);
				} catch (IOException e) {
					// Wrapping turns the checked IOException into an unchecked one that can leave
					// the lambda and fail the test.
					throw new UncheckedIOException(e);
				}
			});
			assertArrayEquals(data, read[0]);
			// Expired, but its output is still reused, so it is not purged.
			assertTrue(rerDao.selectExpiredBefore(new Date()).isEmpty());
			return null;
		});

		inTransaction(aStatus -> {
			rerDao.delete(ids[0]);
			return null;
		});
		// Checked in a fresh transaction, after the delete's transaction has ended.
		inTransaction(aStatus -> {
			assertNull(rerDao.selectById(ids[0]));
			// Deleting the request also removes its instance.
			assertTrue(instanceDao.selectByReportExecutionRequestId(ids[0]) == null);
			// An id that no longer exists is passed over and the rest are still deleted.
			rerDao.deleteRequests(new Long[] { ids[0], ids[2] });
			assertNull(rerDao.selectById(ids[2]));
			return null;
		});
	}
}
