package com.zennoza.rcl.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zennoza.ftl.util.EmailMessage;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.admin.IClusterService;
import com.zennoza.rcl.events.EchoCommand;
import com.zennoza.rcl.service.IEmailService;
import com.zennoza.rcl.service.ISchedulerService;
import com.zennoza.rcl.web.framework.RclStartupListener;
import com.zennoza.rcl.web.framework.RclStartupServiceServlet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;
import javax.servlet.ServletContextEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The background work of the started web application: its JMS listeners, its Quartz jobs and
 * schedules, and the report runs they carry, with a local SMTP server where the settings name one.
 */
public class BackgroundWorkTest {

    private static MockServletContext servletContext;
    private static RclStartupListener listener = new RclStartupListener();
    private static WebApplicationContext context;
    private static GreenMail smtp;

    @BeforeClass
    public static void start() throws Exception {
        servletContext = new MockServletContext("001_com/src/main/webapp", new FileSystemResourceLoader());
        servletContext.setContextPath("/rcl");
        servletContext.addInitParameter("contextConfigLocation",
                                        "/WEB-INF/applicationContext.xml /WEB-INF/applicationContext-security.xml");
        listener.contextInitialized(new ServletContextEvent(servletContext));
        context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
        new RclStartupServiceServlet().init(new MockServletConfig(servletContext, "startup"));

        smtp = new GreenMail(new ServerSetup(RclEnvironment.getRclEmailPort(), RclEnvironment.getRclEmailHost(), "smtp"));
        smtp.start();
        smtp.setUser(RclEnvironment.getRclEmailFrom(), RclEnvironment.getRclEmailUserName(), RclEnvironment.getRclEmailPassword());
    }

    @AfterClass
    public static void stop() {
        smtp.stop();
        listener.contextDestroyed(new ServletContextEvent(servletContext));
    }

    @Test
    public void clusterEchoReachesItsListenerThroughTheTopicAndTheQueue() throws Exception {
        IClusterService clusterService = (IClusterService) context.getBean("adfClusterService");
        clusterService.executeOnAllNodes(new RecordedEcho("to all"));
        clusterService.executeOnSingleNode(new RecordedEcho("to one"));
        waitFor(() -> ECHOED.size() == 2);
        assertTrue(ECHOED.toString(), ECHOED.contains("to all") && ECHOED.contains("to one"));
    }

    private static final List<String> ECHOED = new CopyOnWriteArrayList<String>();

    /** An echo that also notes where it ran: it travels serialized, so only a static can tell. */
    static class RecordedEcho extends EchoCommand {
        RecordedEcho(String aMessage) {
            super(aMessage);
        }

        public Object execute() {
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
        ((IEmailService) context.getBean("emailService")).sendEmail(message);

        assertTrue(smtp.waitForIncomingEmail(20000, 1));
        MimeMessage received = smtp.getReceivedMessages()[0];
        assertEquals("queued", received.getSubject());
    }

    @Test
    public void systemJobRunFromTheAdminPageRecordsItsExecution() throws Exception {
        final ISchedulerService schedulerService = (ISchedulerService) context.getBean("schedulerService");
        Scheduler scheduler = schedulerService.getScheduler();
        // as ManageSystemJobsAction.runSystemJob does
        Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey("triggerForFlushParamValueCacheJob", "DEFAULT"));
        final String jobName = trigger.getJobKey().getName();
        assertEquals("SYSTEM_TASKS", trigger.getJobKey().getGroup());
        scheduler.triggerJob(trigger.getJobKey());

        waitFor(() -> schedulerService.getSystemJobExecutionByJobName(jobName) != null);
        assertNotNull(schedulerService.getSystemJobExecutionByJobName(jobName).getFinishedTime());
    }

    private static void waitFor(Callable<Boolean> aCondition) throws Exception {
        for (int i = 0; i < 300 && !aCondition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue("timed out", aCondition.call());
    }
}
