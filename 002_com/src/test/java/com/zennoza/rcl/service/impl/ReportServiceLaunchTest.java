package com.zennoza.rcl.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.dao.IContentFolderDao;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.LaunchReportResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import com.zennoza.rcl.web.framework.RclStartupListener;
import com.zennoza.rcl.web.framework.RclStartupServiceServlet;

import java.io.File;
import java.util.TimeZone;

import javax.jms.ObjectMessage;
import javax.servlet.ServletContextEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Launches a report as ExecuteReportsAction does, on the started application and the stand-in BI
 * server, up to the report execution request and its pre-execution queue message.
 */
public class ReportServiceLaunchTest {

	private static MockServletContext servletContext;
	private static RclStartupListener listener = new RclStartupListener();
	private static WebApplicationContext context;
	private static IRclUser user;
	private static RclSessionContext sessionContext;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("rcl.db.location", new File(System.getProperty("java.io.tmpdir"), "rcl-test-db-" + System.nanoTime()).getPath());
		servletContext = new MockServletContext("001_com/src/main/webapp", new FileSystemResourceLoader());
		servletContext.setContextPath("/rcl");
		servletContext.addInitParameter("contextConfigLocation", "/WEB-INF/applicationContext.xml /WEB-INF/applicationContext-security.xml");
		listener.contextInitialized(new ServletContextEvent(servletContext));
		context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		new RclStartupServiceServlet().init(new MockServletConfig(servletContext, "startup"));

		// the user logs on as the web tier's filters do
		CrnSettings settings = ((ICognosConfigurationService) context.getBean("cognosConfigurationService"))
				.getDefaultConfiguration().chooseCognosInstance().getCrnSettings();
		DefaultCrnCredentials credentials = new DefaultCrnCredentials("samplens", "jsmith", "jsmith");
		sessionContext = new RclSessionContext(RclLocaleCache.getSystemDefaultLocale(), TimeZone.getDefault());
		RclAuthentication authentication = RclAuthentication.createInstance(settings, credentials, sessionContext, true);
		authentication.installAsCurrentThreadIdentity();
		user = ((IUserService) context.getBean("userService"))
				.checkAndSaveUser(new CrnSettingsAndCredentials(settings, credentials), sessionContext).getUser();
		authentication.setRclUser(user);
	}

	@AfterClass
	public static void stop() {
		RclAuthentication.clearCurrentThreadIdentity();
		listener.contextDestroyed(new ServletContextEvent(servletContext));
	}

	@Test
	public void launchSavesTheRequestAndQueuesItForPreExecution() throws Exception {
		final Long reportId = transactionTemplate().execute(aStatus -> {
			ContentFolder folder = ((IContentFolderDao) context.getBean("contentFolderDao")).selectByPath(user.getRootPrivateContentFolderPath());
			ReportExecutionRequestFolder rerFolder = ((IReportExecutionRequestFolderDao) context.getBean("reportExecutionRequestFolderDao"))
					.selectByPath(user.getRootPrivateRerFolderPath());
			Report report = new Report("Order List", folder, rerFolder, 0, user,
					new ContentStorePath("/content/folder[@name='Sales Reports']/report[@name='Order List']"), RclLocaleCache.getSystemDefaultLocale());
			((IReportDao) context.getBean("reportDao")).save(report);
			return report.getId();
		});

		LaunchReportsResult result = launch(reportId);

		assertEquals(0, result.getTargetsNotLaunched().size());
		final Long rerId = result.getTargetsLaunched().get(0).getRerId();
		assertEquals(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION, transactionTemplate().execute(
				aStatus -> ((IReportExecutionRequestDao) context.getBean("reportExecutionRequestDao")).getRERStatus(rerId)));

		JmsTemplate jmsTemplate = (JmsTemplate) context.getBean("jmsTemplate");
		jmsTemplate.setReceiveTimeout(10000);
		ObjectMessage message = (ObjectMessage) jmsTemplate.receive("reportService.preExecute.queue.default");
		assertNotNull(message);
		assertEquals(rerId, ((ReportExecutionRequestMessage) message.getObject()).getRerInfo().getRerId());
	}

	@Test
	public void unknownTargetIsReportedAndNotLaunched() {
		LaunchReportsResult result = launch(Long.valueOf(-4711));

		assertTrue(result.getTargetsLaunched().isEmpty());
		LaunchReportResult failure = result.getTargetsNotLaunched().get(0);
		assertEquals(LaunchReportResult.FailureCode.NO_SUCH_ID, failure.getFailureReasonCode());
	}

	/** The call of ExecuteReportsAction. */
	private static LaunchReportsResult launch(Long aTargetId) {
		return ((IReportService) context.getBean("reportService")).launchReports(new Long[] { aTargetId }, user.getRootPrivateRerFolderPath(), null,
				user, sessionContext, ReportExecutionTypeEnum.INTERACTIVE, "adf.executeReportsAction", null, null, null);
	}

	private static TransactionTemplate transactionTemplate() {
		return (TransactionTemplate) context.getBean("rclTransactionTemplate");
	}
}
