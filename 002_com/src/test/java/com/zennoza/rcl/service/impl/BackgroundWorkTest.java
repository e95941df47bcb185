/*
 * Starts the whole web application and a local GreenMail SMTP server once for the class, then
 * drives its background work end to end: cluster commands and queued mails over JMS, CI build
 * requests, Quartz system jobs and report schedules, resizing of the report execution pool, and
 * report runs with their stored output, mailed attachments, drill-throughs and failures. Most
 * report tests first call logOn, which installs the sample user's identity on the test thread;
 * profileOf and launch then read that identity. Asynchronous outcomes are awaited by polling with
 * waitFor or waitUntilDone, and counts of received mails are taken before each send so mails from
 * earlier tests are not counted.
 */
package com.zennoza.rcl.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.zennoza.rcl.web.framework.RunningWebApp.context;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zennoza.ftl.util.EmailMessage;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.admin.IClusterService;
import com.zennoza.rcl.ci.CiIntegrationStatusEnum;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.DeliveryTypeEnum;
import com.zennoza.rcl.core.EmailDeliveryPreference;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.delivery.EmailDeliveryAgent;
import com.zennoza.rcl.delivery.ReportOutputDestination;
import com.zennoza.rcl.events.EchoCommand;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
import com.zennoza.rcl.scheduler.OnceScheduleDetails;
import com.zennoza.rcl.scheduler.Schedule;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.ICiIntegrationService;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IDeliveryService;
import com.zennoza.rcl.service.IEmailService;
import com.zennoza.rcl.service.IRclConfigurationService;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.ISchedulerService;
import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.ReportServiceConfiguration;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import com.zennoza.rcl.web.framework.RunningWebApp;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import javax.mail.Multipart;

import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * The background work of the started web application: its JMS listeners, its Quartz jobs and
 * schedules, and the report runs they carry, with a local SMTP server where the settings name one.
 */
public class BackgroundWorkTest {

    /**
     * Shared by all tests and stopped in stop; it receives the mail that the application and the
     * delivery agent send.
     */
    private static GreenMail smtp;
    private static final String SALES_REPORTS = "/content/folder[@name='Sales Reports']";

    @BeforeClass
    public static void start() throws Exception {
        // The application comes up first; every test fetches its beans from the static context
        // that RunningWebApp exposes.
        RunningWebApp.start();

        // Listens on the host and port that the environment's e-mail settings name, so mail the
        // application sends with those settings reaches this server.
        smtp = new GreenMail(new ServerSetup(RclEnvironment.getRclEmailPort(), RclEnvironment.getRclEmailHost(), "smtp"));
        smtp.start();
        // Registers the login and password from the same settings, so SMTP sessions that
        // authenticate with them are accepted.
        smtp.setUser(RclEnvironment.getRclEmailFrom(), RclEnvironment.getRclEmailUserName(), RclEnvironment.getRclEmailPassword());
    }

    @AfterClass
    public static void stop() {
        // Shut down in the reverse order of start.
        smtp.stop();
        RunningWebApp.stop();
    }

    @Test
    public void clusterEchoReachesItsListenerThroughTheTopicAndTheQueue() throws Exception {
        IClusterService clusterService = (IClusterService) context.getBean("adfClusterService");
        // One command goes to every node over the topic and one to a single node over the queue;
        // each one adds its message to ECHOED when it runs.
        clusterService.executeOnAllNodes(new RecordedEcho("to all"));
        clusterService.executeOnSingleNode(new RecordedEcho("to one"));
        // Exactly two entries are expected, one per command; the assertion message prints the
        // whole list if either is missing.
        waitFor(() -> ECHOED.size() == 2);
        assertTrue(ECHOED.toString(), ECHOED.contains("to all") && ECHOED.contains("to one"));
    }

    /**
     * Listener threads add to this list while the test thread reads it, which is why a
     * copy-on-write list is used.
     */
    private static final List<String> ECHOED = new CopyOnWriteArrayList<String>();

    /** An echo that also notes where it ran: it travels serialized, so only a static can tell. */
    static class RecordedEcho extends EchoCommand {
        RecordedEcho(String aMessage) {
            super(aMessage);
        }

        public Object execute() {
            // Notes the message before the normal echo runs, so the list shows that execute was
            // reached.
            ECHOED.add(getMessage());
            return super.execute();
        }
    }

    @Test
    public void mailQueuedByTheEmailServiceArrivesAtTheSmtpServer() throws Exception {
        EmailMessage message = new EmailMessage();
        message.setTo("jsmith@example.com");
        message.setSubject("queued");
        message.setBody("sent by the e-mail listener");
        // Counted before sending, so the index mailsBefore points at the first mail that arrives
        // after the send.
        int mailsBefore = smtp.getReceivedMessages().length;
        ((IEmailService) context.getBean("emailService")).sendEmail(message);

        // Waits up to 20 seconds for one more mail than before; the e-mail service only queues the
        // message, and the listener sends it.
        assertTrue(smtp.waitForIncomingEmail(20000, mailsBefore + 1));
        assertEquals("queued", smtp.getReceivedMessages()[mailsBefore].getSubject());
    }

    @Test
    public void ciBuildRequestReachesItsListenerAndRecordsItsOutcome() throws Exception {
        final ICiIntegrationService ciIntegrationService = (ICiIntegrationService) context.getBean("ciIntegrationService");
        // The last argument cannot be read as credentials, so the request is expected to end
        // FAILED; reaching that status shows the listener picked it up and saved an outcome.
        ciIntegrationService.requestPreBuild("build-1", "/content/folder[@name='ci']", "not a credentials string");

        // checkStatus is null until the listener has stored a status, so null is checked before
        // the status is read.
        waitFor(() -> ciIntegrationService.checkStatus("build-1") != null
                      && CiIntegrationStatusEnum.FAILED.equals(ciIntegrationService.checkStatus("build-1").getProgressStatus()));
    }

    @Test
    public void systemJobRunFromTheAdminPageRecordsItsExecution() throws Exception {
        final ISchedulerService schedulerService = (ISchedulerService) context.getBean("schedulerService");
        Scheduler scheduler = schedulerService.getScheduler();
        // as ManageSystemJobsAction.runSystemJob does
        Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey("triggerForFlushParamValueCacheJob", "DEFAULT"));
        final String jobName = trigger.getJobKey().getName();
        assertEquals("SYSTEM_TASKS", trigger.getJobKey().getGroup());
        // Fires the job at once, outside its normal schedule.
        scheduler.triggerJob(trigger.getJobKey());

        waitFor(() -> schedulerService.getSystemJobExecutionByJobName(jobName) != null);
        // The execution record must carry a finish time, not only exist.
        assertNotNull(schedulerService.getSystemJobExecutionByJobName(jobName).getFinishedTime());
    }

    @Test
    public void reportServicePoolIsResizedThroughItsMBean() {
        IRclConfigurationService configurationService = (IRclConfigurationService) context.getBean("rclConfigurationService");
        ReportServiceConfiguration configuration = configurationService.getReportServiceConfiguration();
        configuration.setExecutePoolSize(3);
        // Updating the configuration also resizes the live listener container, which the next line
        // reads back.
        configurationService.updateReportServiceConfiguration(configuration);

        assertEquals(3, ((DefaultMessageListenerContainer) context.getBean("reportServiceExecuteListenerContainer")).getMaxConcurrentConsumers());
        assertEquals(3, configurationService.getReportServiceConfiguration().getExecutePoolSize());

        // a size that the pool refuses leaves it running at its old size
        configuration.setExecutePoolSize(0);
        try {
            configurationService.updateReportServiceConfiguration(configuration);
            fail();
        } catch (RuntimeException expected) {
        }
        DefaultMessageListenerContainer executePool = (DefaultMessageListenerContainer) context.getBean("reportServiceExecuteListenerContainer");
        // After the refusal the container must still be running, and still at the size of 3 set
        // above.
        assertTrue(executePool.isRunning());
        assertEquals(3, executePool.getMaxConcurrentConsumers());
    }

    @Test
    public void profileLaunchedByItsUserFinishesWithItsOutputStoredAndMailed() throws Exception {
        IRclUser user = logOn();
        // The destination uses the local SMTP server's settings and the user's organization; it
        // has to be saved first so that its id exists for the delivery preferences below.
        ReportOutputDestination smtpServer = new ReportOutputDestination(DeliveryTypeEnum.EMAIL, "local", "local SMTP server", EmailDeliveryAgent.class.getName());
        smtpServer.addProperty("hostName", RclEnvironment.getRclEmailHost());
        smtpServer.addProperty("port", String.valueOf(RclEnvironment.getRclEmailPort()));
        smtpServer.addProperty("userId", RclEnvironment.getRclEmailUserName());
        smtpServer.addProperty("password", RclEnvironment.getRclEmailPassword());
        smtpServer.addProperty("emailFrom", RclEnvironment.getRclEmailFrom());
        smtpServer.setOrganization(user.getOrganization());
        ((IDeliveryService) context.getBean("deliveryService")).saveReportOutputDestination(smtpServer);
        ReportExecutionInputs inputs = new ReportExecutionInputs();
        // The first preference mails the HTML output as is; the second is identical except for
        // setZip(true), so one run must send two mails.
        EmailDeliveryPreference mail = new EmailDeliveryPreference(true, smtpServer.getId());
        mail.addEmailTo("jsmith@example.com");
        mail.setSubject("Order List");
        mail.addOutputReference(OutputFormatEnum.HTML);
        inputs.getDeliveryPreferences().addDeliveryPreference(mail);
        EmailDeliveryPreference zipped = new EmailDeliveryPreference(true, smtpServer.getId());
        zipped.addEmailTo("jsmith@example.com");
        zipped.setSubject("Order List zipped");
        zipped.addOutputReference(OutputFormatEnum.HTML);
        zipped.setZip(true);
        inputs.getDeliveryPreferences().addDeliveryPreference(zipped);
        Long profileId = profileOf("Order List", inputs, user);
        // Counted before the launch, so the run's two mails are found at mailsBefore and
        // mailsBefore + 1.
        int mailsBefore = smtp.getReceivedMessages().length;

        Long rerId = launch(profileId, user);

        assertEquals(ReportExecutionStatusEnum.FINISHED, waitUntilDone(rerId));
        final int[] stored = new int[1];
        // The callback receives the stored HTML output's id, compressed size, uncompressed size
        // and stream; only the uncompressed size is kept, and it must be above zero.
        reportService().processReportOutputData(rerId, OutputFormatEnum.HTML,
                                                (anId, aCompressed, anUncompressed, aStream) -> stored[0] = anUncompressed);
        assertTrue(stored[0] > 0);
        assertTrue(smtp.waitForIncomingEmail(20000, mailsBefore + 2));
        assertEquals("Order List", smtp.getReceivedMessages()[mailsBefore].getSubject());
        // the plain and the zipped mail of one run each get their own file
        assertTrue(((Multipart) smtp.getReceivedMessages()[mailsBefore].getContent()).getBodyPart(1).getFileName().endsWith(".html"));
        assertTrue(((Multipart) smtp.getReceivedMessages()[mailsBefore + 1].getContent()).getBodyPart(1).getFileName().endsWith(".zip"));
    }

    @Test
    public void mailDestinationIsTestedWithItsOwnSettings() throws Exception {
        // as ManageDestinationsAction.testEmailDelivery does; the local SMTP server speaks no SSL
        ReportOutputDestination smtpServer = new ReportOutputDestination();
        smtpServer.addProperty("hostName", RclEnvironment.getRclEmailHost());
        smtpServer.addProperty("port", String.valueOf(RclEnvironment.getRclEmailPort()));
        smtpServer.addProperty("userId", RclEnvironment.getRclEmailUserName());
        smtpServer.addProperty("password", RclEnvironment.getRclEmailPassword());
        smtpServer.addProperty("emailFrom", RclEnvironment.getRclEmailFrom());
        // With SSL switched on against a server that does not speak it, delivery must throw.
        smtpServer.addProperty("ssl", "true");
        try {
            new EmailDeliveryAgent().deliverToSimple(smtpServer, "jsmith@example.com", "over SSL", "not sent");
            fail();
        } catch (RuntimeException expected) {
        }

        smtpServer.addProperty("ssl", "false");
        // The same settings with SSL switched off must deliver and return true.
        assertTrue(new EmailDeliveryAgent().deliverToSimple(smtpServer, "jsmith@example.com", "plain", "sent"));
    }

    @Test
    public void drillThroughFromAFinishedRunIsLaunchedWithTheDrillValues() throws Exception {
        IRclUser user = logOn();
        Long rerId = launch(profileOf("Order List", new ReportExecutionInputs(), user), user);
        // The drill-through reads from a finished source run, so the test waits for that run
        // first.
        assertEquals(ReportExecutionStatusEnum.FINISHED, waitUntilDone(rerId));

        // as WsReport.launchDrillThrough calls it, with no end point
        Long drillRerId = reportService().launchDrillThrough(rerId, new ContentStorePath(SALES_REPORTS + "/report[@name='Order List']"),
            new String[] { "Region" }, new String[] { "Europe" }, user, RclAuthentication.getCurrentThreadIdentity().getRclSessionContext())
            .getDrillThroughRerId();
        // The drill values are passed as parallel arrays of names and values; the new request must
        // hold Europe as the Region parameter.
        assertArrayEquals(new String[] { "Europe" }, reportService().getReportExecutionRequest(drillRerId).getReportExecutionInputs()
            .getParameterSet().getParameter("Region").getStringValues());
    }

    @Test
    public void runThatTheBiServerRefusesEndsFailedWithItsErrorSaved() throws Exception {
        IRclUser user = logOn();
        // an author saves a report whose query names an item the package does not have
        String spec = CrnReport.loadFromCrn(SALES_REPORTS + "/report[@name='Order List']", user.getCrnFacade()).getSpecification();
        CrnReport broken = new CrnReport(SALES_REPORTS + "/report[@name='Broken List']", user.getCrnFacade());
        // The renamed reference makes the query name an item the package lacks, so the BI server
        // rejects the run.
        broken.setSpecification(spec.replace("[Order Number]", "[Order Key]"));
        broken.saveToContentStore();
        Long rerId = launch(profileOf("Broken List", new ReportExecutionInputs(), user), user);

        assertEquals(ReportExecutionStatusEnum.FAILED, waitUntilDone(rerId));
        // Besides the FAILED status, the request must have a non-empty error saved with it.
        assertFalse(reportService().getReportExecutionRequestError(rerId).isEmpty());
    }

    @Test
    public void scheduleFiresAndRunsItsReport() throws Exception {
        IRclUser user = logOn();
        Long profileId = profileOf("Order List", new ReportExecutionInputs(), user);
        Schedule schedule = new Schedule(user, RclAuthentication.getCurrentThreadIdentity().getRclSessionContext(), "soon",
                                         new OnceScheduleDetails(new Date(System.currentTimeMillis() + 2000)));
        schedule.setTargets(cms().getContentNodes(new Long[] { profileId }));
        ((ISchedulerService) context.getBean("schedulerService")).createSchedule(schedule);

        waitFor(() -> {
            ReportExecutionRequest rer = reportService().getLatestReportExecutionRequest(user.getRootPrivateRerFolderPath(), profileId,
                                                                                         ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE);
            // Only a run started by this schedule that has FINISHED counts; the latest request for
            // the profile in the user's private folder is read again on each poll.
            return rer != null && schedule.getId().equals(rer.getScheduleId()) && ReportExecutionStatusEnum.FINISHED.equals(rer.getStatus());
        });
    }

    @Test
    public void deletedScheduleLeavesNoTrigger() throws Exception {
        IRclUser user = logOn();
        ISchedulerService schedulerService = (ISchedulerService) context.getBean("schedulerService");
        Schedule schedule = new Schedule(user, RclAuthentication.getCurrentThreadIdentity().getRclSessionContext(), "later",
                                         new OnceScheduleDetails(new Date(System.currentTimeMillis() + 3600000)));
        schedulerService.createSchedule(schedule);
        schedulerService.deleteSchedule(schedule.getId());

        // Triggers of report schedules are keyed by the schedule id in the EXECUTE_REPORTS group;
        // after the delete none may remain.
        assertNull(schedulerService.getScheduler().getTrigger(TriggerKey.triggerKey(schedule.getId().toString(), "EXECUTE_REPORTS")));
    }

    @Test
    public void editedScheduleKeepsItsIdAndMovesItsTrigger() throws Exception {
        IRclUser user = logOn();
        Long profileId = profileOf("Order List", new ReportExecutionInputs(), user);
        ISchedulerService schedulerService = (ISchedulerService) context.getBean("schedulerService");
        Schedule schedule = new Schedule(user, RclAuthentication.getCurrentThreadIdentity().getRclSessionContext(), "later",
                                         new OnceScheduleDetails(new Date(System.currentTimeMillis() + 3600000)));
        schedulerService.createSchedule(schedule);
        // Two hours ahead, cut to whole seconds so that the equality checks at the end do not
        // depend on milliseconds: 1000500 ms becomes (1000 + 7200) * 1000 = 8200000 ms.
        Date newStart = new Date((System.currentTimeMillis() / 1000 + 7200) * 1000);

        // as ScheduleReportsAction.saveSchedule does, in the session that OpenSessionInViewFilter opens for the request
        SessionFactory sessionFactory = (SessionFactory) context.getBean("rclSessionFactory");
        // A session with manual flush mode is bound to the thread, so getSchedule and
        // updateSchedule below both work inside it, as they do during a web request.
        Session session = sessionFactory.openSession();
        session.setHibernateFlushMode(FlushMode.MANUAL);
        TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
        try {
            Schedule edited = schedulerService.getSchedule(schedule.getId());
            edited.setTargets(cms().getContentNodes(new Long[] { profileId }));
            edited.setScheduleDetails(new OnceScheduleDetails(newStart));
            edited.setScheduleName("edited");
            schedulerService.updateSchedule(edited);
        } finally {
            // Unbound and closed in finally, so later calls on this thread do not find a closed
            // session bound to it.
            TransactionSynchronizationManager.unbindResource(sessionFactory);
            session.close();
        }

        Schedule reread = schedulerService.getSchedule(schedule.getId());
        assertEquals("edited", reread.getScheduleName());
        assertArrayEquals(new Long[] { profileId }, reread.getTargetIds());
        // The new start time must appear both in the stored schedule and in the Quartz trigger,
        // which keeps its key based on the unchanged id.
        assertEquals(newStart, reread.getNextRunTime());
        assertEquals(newStart, schedulerService.getScheduler().getTrigger(TriggerKey.triggerKey(schedule.getId().toString(), "EXECUTE_REPORTS"))
                                               .getNextFireTime());
    }

    /**
     * Logs on to the BI server as its user jsmith, as the web tier's filters do.
     */
    private static IRclUser logOn() {
        ICognosConfigurationService configurations = (ICognosConfigurationService) context.getBean("cognosConfigurationService");
        // The BI server instance is taken from the default configuration, and the user logs on in
        // the samplens namespace.
        CrnSettings settings = configurations.getDefaultConfiguration().chooseCognosInstance().getCrnSettings();
        CrnCredentials credentials = new DefaultCrnCredentials("samplens", "jsmith", "jsmith");
        RclSessionContext sessionContext = new RclSessionContext(RclLocaleCache.getSystemDefaultLocale(), TimeZone.getDefault());
        RclAuthentication authentication = RclAuthentication.createInstance(settings, credentials, sessionContext, true);
        // Installs the identity on the current thread; profileOf, launch and several tests read it
        // through getCurrentThreadIdentity, so logOn has to run before them.
        authentication.installAsCurrentThreadIdentity();
        IRclUser user = ((IUserService) context.getBean("userService"))
            .checkAndSaveUser(new CrnSettingsAndCredentials(settings, credentials), sessionContext).getUser();
        // The saved user is attached to the thread's identity after checkAndSaveUser has stored
        // it.
        authentication.setRclUser(user);
        return user;
    }

    /**
     * Publishes the BI server's report of that name (as the reports admin page does) and saves a
     * profile of it for the user.
     */
    private static Long profileOf(String aReportName, ReportExecutionInputs anInputs, IRclUser aUser) {
        RclSessionContext sessionContext = RclAuthentication.getCurrentThreadIdentity().getRclSessionContext();
        // The report is published in the user's root public content folder, and the profile is
        // saved in that same folder.
        ContentFolder folder = cms().getFolderByPath(aUser.getRootPublicContentFolderPath(), false, sessionContext).getFolder();
        Report report = new Report(aReportName, folder, null, 0, aUser,
                                   new ContentStorePath(SALES_REPORTS + "/report[@name='" + aReportName + "']"),
                                   RclLocaleCache.getSystemDefaultLocale());
        cms().addNewPublicReportAndCreateUserLinks(report, new ReportExecutionInputs(), aUser);
        // The nanoTime suffix gives each profile of the same report its own name, since several
        // tests create profiles of one report.
        return cms().createReportProfile(aReportName + " " + System.nanoTime(), aUser, folder.getId(), report.getId(), anInputs, sessionContext)
            .getReportProfile().getId();
    }

    private static Long launch(Long aTargetId, IRclUser aUser) {
        // Launches an interactive run of the single target; exactly one target must be launched,
        // and its request id is returned.
        LaunchReportsResult result = reportService().launchReports(new Long[] { aTargetId }, null, null, aUser,
            RclAuthentication.getCurrentThreadIdentity().getRclSessionContext(), ReportExecutionTypeEnum.INTERACTIVE, "test", null, null, null);
        assertEquals(1, result.getTargetsLaunched().size());
        return result.getTargetsLaunched().get(0).getRerId();
    }

    private static ReportExecutionStatusEnum waitUntilDone(final Long aRerId) throws Exception {
        waitFor(() -> {
            ReportExecutionStatusEnum status = reportService().getReportExecutionRequestStatus(aRerId);
            return ReportExecutionStatusEnum.FINISHED.equals(status) || ReportExecutionStatusEnum.FAILED.equals(status);
        });
        // The status is read once more after the wait, and that value is what the caller asserts.
        return reportService().getReportExecutionRequestStatus(aRerId);
    }

    private static IReportService reportService() {
        // Looked up from the context on each call.
        return (IReportService) context.getBean("reportService");
    }

    private static IContentManagementService cms() {
        return (IContentManagementService) context.getBean("contentManagementService");
    }

    private static void waitFor(Callable<Boolean> aCondition) throws Exception {
        // Polls up to 300 times at 100 ms intervals, about 30 seconds, and stops early as soon as
        // the condition holds.
        for (int i = 0; i < 300 && !aCondition.call(); i++) {
            Thread.sleep(100);
        }
        // A last check after the loop turns a timeout into an assertion failure with the message
        // "timed out".
        assertTrue("timed out", aCondition.call());
    }
}
