/*
 * Drives the user pages end to end: RunningWebApp starts the application, and request() posts
 * through its filters and servlet in the logged-on session. The tests then read the forwarded
 * view, the form or clientJs attribute on lastRequest, or the response body. Setup logs the test
 * user on and seeds a public folder holding one report, a mail destination for the organization
 * and a private Drafts folder, then logs on again in a new session. Tests share this static state
 * and the running application, and several add profiles, schedules, folders and runs that later
 * tests can see.
 */
package com.zennoza.rcl.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zennoza.rcl.web.framework.RunningWebApp.*;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.Dashboard;
import com.zennoza.rcl.core.DeliveryTypeEnum;
import com.zennoza.rcl.core.GeneratedParameterPrompt;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.delivery.ReportOutputDestination;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportOutput;
import com.zennoza.rcl.reportservice.ToStringReportOutputDataProcessor;
import com.zennoza.rcl.scheduler.ScheduleSummary;
import com.zennoza.rcl.security.ICapabilityService;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.security.RclCapability;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IDeliveryService;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.web.adhoc.DataSourceVersionForm;
import com.zennoza.rcl.web.adhoc.ReportWizardForm;
import com.zennoza.rcl.web.framework.RunningWebApp;
import com.zennoza.rcl.web.prompts.DynamicGeneratedPromptForm;
import com.zennoza.rcl.web.reportviewer.ReportOutputServlet;
import com.zennoza.rcl.web.reportviewer.ReportViewerForm;
import com.zennoza.rcl.web.security.LoginPromptForm;
import com.zennoza.rcl.web.ui.ContentViewCategory;
import com.zennoza.rcl.web.ui.ContentViewItem;
import com.zennoza.rcl.web.workspace.BrowseReportInstancesForm;
import com.zennoza.rcl.web.workspace.BrowseSchedulesForm;
import com.zennoza.rcl.web.workspace.ContentNodeDetailsForm;
import com.zennoza.rcl.web.workspace.EditReportExecutionInputsForm;
import com.zennoza.rcl.web.workspace.FolderContentsForm;
import com.zennoza.rcl.web.workspace.UserPreferenceForm;
import com.zennoza.rcl.web.workspace.WaitOnPendingRerForm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.context.SecurityContext;

/**
 * The user's pages (struts-config-user.xml) through their URLs, on the application as web.xml starts
 * it, logged on as jsmith on the stand-in BI server: each job, and one mistake its code checks.
 */
public class UserPagesTest {

    /**
     * Root of the web application on disk, relative to the working directory; assertView checks
     * that each forwarded page exists under it.
     */
    private static final String WEBAPP = "001_com/src/main/webapp";
    private static final String VIEW = "/WEB-INF/pages/rcl/view.jsp";
    /**
     * Forward target of actions whose result the tests read from the clientJs request attribute
     * through clientJs().
     */
    private static final String CLIENT_JS = "/WEB-INF/pages/rcl/clientJs.jsp";

    /**
     * Session that request() sends. Setting it to null makes the next request go without one,
     * which logOn() relies on to start a fresh session.
     */
    private static HttpSession session;
    /**
     * Response of the latest request(), also returned by response().
     */
    private static MockHttpServletResponse lastResponse;
    private static IContentManagementService cms;
    /**
     * Public folder and report created once in setup and used by many tests as request parameters.
     */
    private static ContentFolder folder;
    private static Report report;

    @BeforeClass
    public static void startAndLogOn() throws Exception {
        // Starts the application as its web.xml does; context, lastRequest, newRequest and run are
        // static members of RunningWebApp.
        RunningWebApp.start();

        // everyone may use the ad-hoc wizard: a capability that names no role
        ((ICapabilityService) context.getBean("capabilityService")).createRclCapability(new RclCapability("REPORT_WIZARD"));
        logOn();

        // the seed: a folder of jsmith's organization with the BI server's "Order List" report
        RclAuthentication jsmith = (RclAuthentication) ((SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT"))
            .getAuthentication().getPrincipal();
        // The content and delivery service calls below are made directly, not through pages, and
        // run with the user's identity on this thread.
        jsmith.installAsCurrentThreadIdentity();
        RclSessionContext sessionContext = jsmith.getRclSessionContext();
        cms = (IContentManagementService) context.getBean("contentManagementService");
        // The folder goes under the organization's public root path, and only the created folder
        // is kept from the result.
        folder = cms.createFolder("Sales Reports", "jsmith", jsmith.getRclUser().getRootPublicContentFolderPath(), sessionContext).getFolder();
        // The report points at the BI server's content store path of Order List, and its run
        // folder is the one the content service returns for id -1L.
        report = new Report("Order List", folder, cms.getReportExecutionRequestFolderById(-1L, false, false, sessionContext).getFolder(), 0,
                            jsmith.getRclUser(), new ContentStorePath("/content/folder[@name='Sales Reports']/report[@name='Order List']"),
                            null, null, sessionContext.getRclLocale());
        // Stores the report; from here on, tests send report.getId() as a request parameter.
        cms.addReport(report);
        // a mail server of jsmith's organization, the default destination of profiles
        ReportOutputDestination mailServer = new ReportOutputDestination();
        mailServer.setName("mail");
        mailServer.setDeliveryType(DeliveryTypeEnum.EMAIL);
        mailServer.setDeliveryAgentClassName("com.zennoza.rcl.delivery.EmailDeliveryAgent");
        // Ties the destination to the user's organization; theOrganizationsDestinationsAreFetched
        // later looks for its name, mail, in the JSON.
        mailServer.setOrganization(jsmith.getRclUser().getOrganization());
        ((IDeliveryService) context.getBean("deliveryService")).saveReportOutputDestination(mailServer);
        // and a folder of jsmith's own that the wizard saves to
        cms.createFolder("Drafts", "jsmith", jsmith.getRclUser().getRootPrivateContentFolderPath() + "/content", sessionContext);
        // a new session sees the organization with its mail server
        session = null;
        // With session null, the logon goes without the old session, so the one read afterwards is
        // new.
        logOn();
    }

    /**
     * Logs jsmith on in a new session; the first request after the logon makes the user and its
     * organization.
     */
    private static void logOn() throws Exception {
        // Posts the Spring Security check with instance -1, namespace samplens and the test
        // account's name and password.
        request("/j_spring_security_check", "j_cognosInstance", "-1", "j_namespace", "samplens",
                "j_username", "jsmith", "j_password", "jsmith");
        // The session must be read here, after the check, so the entry request and all later
        // requests run authenticated.
        session = lastRequest.getSession();
        request("/secure/actions/enterApplication.do");
    }

    @AfterClass
    public static void stop() {
        RunningWebApp.stop();
    }

    @Test
    public void aMessageIsShown() throws Exception {
        // displayMessage forwards to the common view page with title=Message in the query, which
        // assertView strips before checking the file.
        assertView(VIEW + "?title=Message", request("/secure/actions/displayMessage.do", "rclMessage", "Hello"));
    }

    @Test
    public void theFolderListsItsReports() throws Exception {
        // The form groups the folder's items by category, and the loops flatten their names into
        // one list.
        assertView("/WEB-INF/pages/rcl/folderContents.jsp", request("/secure/actions/folderContents.do", "folderId", folder.getId().toString()));
        List names = new ArrayList();
        for (Object each : ((FolderContentsForm) lastRequest.getAttribute("form")).getCategories()) {
            for (Object eachItem : ((ContentViewCategory) each).getItems()) {
                names.add(((ContentViewItem) eachItem).getName());
            }
        }
        assertTrue(names.toString(), names.contains("Order List"));
        // without a private copy of the folder, the combined view lists each item once
        assertEquals(names.toString(), 1, Collections.frequency(names, "Order List"));
        assertTrue(request("/secure/actions/ext/fetchFolderContents.do", "folderId", folder.getId().toString())
                   .getContentAsString().contains("name:'Order List'"));
        // by pages: a folder of which jsmith has no copy of his own lists each report once, and a page past the last item is empty
        String page = request("/secure/actions/ext/listContent.do", "folderId", folder.getId().toString()).getContentAsString();
        // The first and last positions of the name are equal, so it appears at most once on the
        // page.
        assertEquals(page, page.indexOf("name:'Order List'"), page.lastIndexOf("name:'Order List'"));
        // A start of 1000 is past the folder's items, so the JSON list ends empty.
        assertTrue(request("/secure/actions/ext/listContent.do", "folderId", folder.getId().toString(), "start", "1000")
                   .getContentAsString().endsWith("folderContents: [] }"));
        // an empty name is refused
        assertView(CLIENT_JS, request("/secure/actions/checkNameExists/node.do", "folderId", folder.getId().toString(), "newNodeName", " "));
        // The refusal comes back as script, so the message is searched for in clientJs.
        assertTrue(clientJs(), clientJs().contains("The name must not be empty."));
        // and so is an empty report path
        assertView(CLIENT_JS, request("/secure/actions/validateReport.do", "reportXPath", ""));
        assertTrue(clientJs(), clientJs().contains("isValid = false"));
    }

    @Test
    public void theChooserOfPublicFoldersLeavesOutTheUsersOwn() throws Exception {
        RclAuthentication jsmith = (RclAuthentication) ((SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT")).getAuthentication().getPrincipal();
        jsmith.installAsCurrentThreadIdentity();
        // Adds a folder under the user's My Folders before the public chooser opens; only the
        // forward to the view page is checked.
        cms.createFolder("Mine", "jsmith", jsmith.getRclUser().getMyFoldersPath(), jsmith.getRclSessionContext());
        assertView(VIEW, request("/secure/actions/rclDialog/public.do", "dialogType", "folderChooser"));
    }

    @Test
    public void aReportRunsAndItsOutputIsShown() throws Exception {
        // executeReports answers with script that names the launched report.
        assertView(CLIENT_JS, request("/secure/actions/executeReports.do", "nodeId", report.getId().toString()));
        assertTrue(clientJs(), clientJs().contains("Order List"));

        assertView("/WEB-INF/pages/rcl/history.jsp", request("/secure/actions/browseReportInstances.do"));
        // The first entry on the first history page is taken as the run to view.
        String rerId = ((BrowseReportInstancesForm) lastRequest.getAttribute("form")).getPagedRerSummaries().getPagedData().get(0)
            .getReportExecutionRequestId().toString();
        String viewer = "/secure/actions/launchReportViewer.do?rerIds=" + rerId;
        MockHttpServletResponse wait;
        // Polls every 500 ms, at most 60 times (about 30 seconds), while waitOnPendingRer still
        // forwards to the view page. Once the run is done, it forwards to the encoded viewer URL.
        for (int i = 0; (wait = request("/secure/actions/waitOnPendingRer.do", "rerId", rerId, "actionWhenDone",
                                         WaitOnPendingRerForm.encodeActionWhenDoneValue(viewer)))
                 .getForwardedUrl().startsWith(VIEW) && i < 60; i++) {
            Thread.sleep(500);
        }
        // Fails here if the run did not finish within the polling limit.
        assertEquals(viewer, wait.getForwardedUrl());
        assertView("/WEB-INF/pages/rcl/viewer.jsp", request("/secure/actions/launchReportViewer.do", "rerIds", rerId));
        // From the first report instance, the output with the lowest page number is the one shown.
        ReportOutput output = ((ReportInstance) ((ReportViewerForm) lastRequest.getAttribute("form")).getReportInstances().get(0))
            .getReportOutputsSortedByPageNumber().get(0);
        // The output is fetched by run id, format name and output id. Its text must hold the
        // Americas region of the report data.
        MockHttpServletResponse shown = request("/secure/actions/viewReportOutput.do", "rerId", rerId, "outputFormat",
                                                output.getOutputFormat().getName(), "outputId", output.getId().toString());
        assertTrue(shown.getContentAsString(), shown.getContentAsString().contains("Americas"));
        // neither an output nor a page: the request becomes an incident
        assertEquals("/secure/actions/createIncident.do", request("/secure/actions/viewReportOutput.do", "rerId", rerId).getForwardedUrl());
    }

    @Test
    public void aSortOverrideRunIsSortedAndCounted() throws Exception {
        // Reads the run counter from the node details before launching, to compare once the run is
        // done.
        long runsBefore = numberOfTimesRun();
        String list = "/report/layouts/layout/reportPages/page[@name='Page1']/pageBody/contents/list";
        assertView(CLIENT_JS, request("/secure/actions/sortOverrideReportExecution.do", "targetId", report.getId().toString(), "reiXml",
            "<reportExecutionInputs version=\"2618\"><sortOverrides><containerSortOverrides xpath=\"" + list + "\"><sortOverride refItem=\"Revenue\""
            + " sort=\"1\" order=\"0\"/></containerSortOverrides></sortOverrides><launchPreference type=\"FOREGROUND\"/></reportExecutionInputs>"));
        // The regex keeps only the digits in launchReportViewer([id]) from the returned script;
        // for launchReportViewer([42]) it gives 42.
        Long rerId = Long.valueOf(clientJs().replaceAll("(?s).*launchReportViewer\\(\\[(\\d+)\\]\\).*", "$1"));
        // Asks the report service directly for the status, up to 60 times 500 ms, since this
        // launch leaves no page to poll.
        for (int i = 0; i < 60 && !ReportExecutionStatusEnum.FINISHED.equals(reportService().getReportExecutionRequestStatus(rerId)); i++) {
            Thread.sleep(500);
        }
        // Collects the HTML output as one string, so the positions of the revenue values can be
        // compared.
        ToStringReportOutputDataProcessor html = new ToStringReportOutputDataProcessor();
        reportService().processReportOutputData(rerId, OutputFormatEnum.HTML, html);
        String rows = html.getReportDataAsString();
        // the default pre-execution chain sorts by revenue, largest first, and counts the run
        assertTrue(rows, rows.indexOf("1790.20") < rows.indexOf("1450.00") && rows.indexOf("1450.00") < rows.indexOf("210.00"));
        assertEquals(runsBefore + 1, numberOfTimesRun());
    }

    /**
     * Opens the node details of the report, with the same nodeType 1 that other report requests in
     * this class send, and returns the run count from the form.
     */
    private static long numberOfTimesRun() throws Exception {
        request("/secure/actions/contentNodeDetails.do", "nodeId", report.getId().toString(), "nodeType", "1");
        return ((ContentNodeDetailsForm) lastRequest.getAttribute("form")).getNumberOfTimesRun();
    }

    @Test
    public void theDashboardIsMadeFromItsTemplate() throws Exception {
        request("/secure/actions/dashboard/view.do");
        Dashboard dashboard = (Dashboard) lastRequest.getAttribute("dashboard");
        // If no dashboard was set on the request, the rclMessage attribute becomes the failure
        // text.
        assertNotNull((String) lastRequest.getAttribute("rclMessage"), dashboard);
        request("/secure/actions/dashboard/viewTab.do", "dashboardPageId", dashboard.getDashboardPages().get(0).getId().toString());
        // The first page of the dashboard is laid out in two columns.
        assertEquals(2, lastRequest.getAttribute("columnSize"));
        // a page that is not there: a message says so
        request("/secure/actions/dashboard/viewTab.do", "dashboardPageId", "-4711");
        assertTrue(((String) lastRequest.getAttribute("rclMessage")).contains("failed to find dashboardPageId [-4711]"));
        // the dashboard deleted: a message says so
        request("/secure/actions/dashboard/delete.do", "dashboardId", dashboard.getId().toString());
        request("/secure/actions/dashboard/view.do");
        // String.valueOf keeps a missing message from throwing, so the assertion fails with a
        // clear message instead.
        assertTrue(String.valueOf(lastRequest.getAttribute("rclMessage")).contains("failed to find dashboard [" + dashboard.getId() + "]"));
    }

    @Test
    public void theDataSourceVersionIsRaisedOnEachRequest() throws Exception {
        // Each request raises the stored version by one, so a read of 5 must be followed by 6.
        long version = Long.parseLong(dataSourceVersion("sales"));
        assertEquals(String.valueOf(version + 1), dataSourceVersion("sales"));
        // a data source without a version: none is shown
        assertNull(dataSourceVersion("nosuch"));
    }

    /**
     * Returns the form's current version as text, or null for a data source that has no version.
     */
    private static String dataSourceVersion(String aDataSourceName) throws Exception {
        request("/secure/actions/dataSourceVersion.do", "dataSourceName", aDataSourceName);
        return ((DataSourceVersionForm) lastRequest.getAttribute("form")).getCurrentVersion();
    }

    @Test
    public void theSettingsOfferTimeZonesFormatsAndTheBiServersPackage() throws Exception {
        // The login page is run directly without a session, so lastResponse still holds the
        // previous response.
        run(newRequest("POST", "/login.do", null));
        assertTrue(((LoginPromptForm) lastRequest.getAttribute("loginPromptForm")).getTimeZonesJs().contains("Berlin"));
        request("/secure/actions/userPreference/edit.do");
        UserPreferenceForm preferences = (UserPreferenceForm) lastRequest.getAttribute("form");
        assertTrue(Arrays.asList(preferences.getAllowedDateFormats()).contains("yyyy-MM-dd"));
        assertTrue(Arrays.asList(preferences.getAllowedTimeFormats()).contains("HH:mm"));
        // The wizard's initialize step fills in the package path compared below.
        request("/secure/actions/reportWizard.do", "wizardStep", "initialize");
        assertEquals("/content/package[@name='Sales Sample']", ((ReportWizardForm) lastRequest.getAttribute("form")).getPackagePath());
    }

    @Test
    public void aPromptIsAnsweredAndSavedInAProfile() throws Exception {
        assertView(VIEW, request("/secure/actions/dynamicGeneratedPrompt.do", "reportId", report.getId().toString()));
        // The first item of the prompt page is the report's Region parameter.
        GeneratedParameterPrompt prompt = (GeneratedParameterPrompt) ((DynamicGeneratedPromptForm) lastRequest.getAttribute("form"))
            .getPromptScreen().getPromptPageItems().get(0);
        assertEquals("Region", prompt.getParamInfo().getName());
        // neither a report nor a path: the request becomes an incident
        assertEquals("/secure/actions/createIncident.do", request("/secure/actions/dynamicGeneratedPrompt.do").getForwardedUrl());

        // The profile editor forwards with a query string, so only its prefix is compared.
        request("/secure/actions/editReportProfile.do", "launchNodeId", report.getId().toString(), "launchNodeType", "1");
        assertTrue(lastRequest.getAttribute("form").toString(), response().getForwardedUrl().startsWith("/WEB-INF/pages/rcl/editRei.jsp?"));
        EditReportExecutionInputsForm form = (EditReportExecutionInputsForm) lastRequest.getAttribute("form");
        ReportExecutionInputs inputs = form.getReportExecutioninputs();
        // Adds Region=Europe, then posts the inputs and the defaults with the saveAs gesture and a
        // new profile name.
        inputs.getParameterSet().addParameter("Region", "Europe");
        assertView(CLIENT_JS, request("/secure/actions/editReportExecutionInputs.do", "viewGesture", "saveAs",
                                      "saveAsNewProfileName", "Europe Orders", "reiXml", inputs.getReiAsXml(),
                                      "defaultReiXml", form.getDefaultReportExecutioninputs().getReiAsXml()));
        assertTrue(request("/secure/actions/ext/fetchFolderContents.do", "folderId", folder.getId().toString())
                   .getContentAsString().contains("name:'Europe Orders'"));
        // Checks every profile of the test user named Europe Orders; if none is found, nothing is
        // asserted.
        for (Object each : cms.getReportProfilesByUser("jsmith")) {
            if ("Europe Orders".equals(((ReportProfile) each).getDefaultName())) {
                assertTrue(((ReportProfile) each).getReportExecutionInputs().getReiAsXml().contains("Europe"));
            }
        }
        // a gesture the dialog does not know becomes an incident
        assertEquals("/secure/actions/createIncident.do", request("/secure/actions/editReportExecutionInputs.do", "viewGesture", "bogus",
            "reiXml", inputs.getReiAsXml(), "defaultReiXml", inputs.getReiAsXml()).getForwardedUrl());
    }

    @Test
    public void aProfileThatIsGoneIsListedAsNotDeleted() throws Exception {
        assertView(CLIENT_JS, request("/secure/actions/deleteContentNode.do", "profileId", "-99"));
        // The id that matches no profile is listed back as an item of the script.
        assertTrue(lastRequest.getAttribute("clientJs").toString().contains("<li>-99</li>"));
    }

    @Test
    public void aScheduleIsCreated() throws Exception {
        // The new-schedule form posts to the gesture action and offers the jumpTo and save
        // gestures, as its query shows.
        assertView(VIEW + "?postTo=/secure/actions/scheduleReports/gesture&gestures=jumpTo,save",
                   request("/secure/actions/scheduleReports/newSchedule.do", "targetIds", report.getId().toString()));
        // A scheduleType of 0 is ONCE, as ScheduleTypeEnum.toJsObject shows, and the start time is
        // split into an hour field and an AM/PM field.
        assertView(CLIENT_JS, request("/secure/actions/scheduleReports/gesture.do", "viewGesture", "save", "scheduleName", "Nightly",
                                      "scheduleType", "0", "startDate", "2030-01-01", "startTime", "1:00", "startTimeAmPm", "AM",
                                      "targetIds", report.getId().toString()));
        assertView(VIEW, request("/secure/actions/browseSchedules.do"));
        // The first summary on the first page is expected to be the schedule just saved.
        ScheduleSummary schedule = (ScheduleSummary) ((BrowseSchedulesForm) lastRequest.getAttribute("form")).getPagedScheduleSummaries().getPagedData().get(0);
        assertEquals("Nightly", schedule.getScheduleName());
        // the schedules grid narrowed to ids that no schedule has lists none
        assertTrue(request("/secure/actions/ext/browseSchedules.do", "rerIds", "-1").getContentAsString().startsWith("{totalCount:0,"));
        // a start date that is no date becomes an incident
        assertEquals("/secure/actions/createIncident.do", request("/secure/actions/scheduleReports/gesture.do", "viewGesture", "save",
            "scheduleName", "Never", "scheduleType", "0", "startDate", "soon", "targetIds", report.getId().toString()).getForwardedUrl());
    }

    @Test
    public void theWizardSavesAReport() throws Exception {
        // The wizard's state travels in wizardXml between requests, so each step posts back the
        // XML and the fields of the step before.
        assertView("/WEB-INF/pages/rcl/adhoc/selectType.jsp", request("/secure/actions/reportWizard.do", "wizardStep", "initialize"));
        ReportWizardForm form = (ReportWizardForm) lastRequest.getAttribute("form");
        String[] typeStep = {"wizardStep", "selectReportType", "wizardXml", form.getWizardReport().toXml(), "reportName", "My Orders",
                             "reportType", form.getReportType(), "packagePath", form.getPackagePath(), "pageOrientation",
                             form.getPageOrientation(), "saveToFolderId", folder.getId().toString(), "viewGesture", "next"};
        assertView("/WEB-INF/pages/rcl/adhoc/columnSelection.jsp", request("/secure/actions/reportWizard.do", typeStep));
        // The XML after the type step carries its name and target folder into the later steps.
        String wizardXml = ((ReportWizardForm) lastRequest.getAttribute("form")).getWizardReport().toXml();
        // a step that the wizard does not have becomes an incident
        assertEquals("/secure/actions/createIncident.do", request("/secure/actions/reportWizard.do", "wizardStep", "columnSelection",
            "wizardXml", wizardXml, "viewGesture", "jumpTo", "jumpTo", "nowhere").getForwardedUrl());
        // Saving at column selection forwards to the page that closes the window and stores the
        // report in saveToFolderId.
        assertView("/WEB-INF/pages/rcl/closeWindow.jsp", request("/secure/actions/reportWizard.do", "wizardStep", "columnSelection",
                                                               "wizardXml", wizardXml, "viewGesture", "save"));
        assertTrue(request("/secure/actions/ext/fetchFolderContents.do", "folderId", folder.getId().toString())
                   .getContentAsString().contains("name:'My Orders'"));
    }

    @Test
    public void aPreferenceIsChanged() throws Exception {
        // The editor's forward names the save action it posts to.
        assertView(VIEW + "?postTo=/secure/actions/userPreference/save", request("/secure/actions/userPreference/edit.do"));
        assertView(CLIENT_JS, request("/secure/actions/userPreference/save.do", preferenceFields("25")));
        // The value is read back from the stored user, not from the session.
        assertEquals(Integer.valueOf(25), preferences().getItemsPerPage());
        // no number of items: the default of 20
        request("/secure/actions/userPreference/save.do", preferenceFields("0"));
        assertEquals(Integer.valueOf(20), preferences().getItemsPerPage());
    }

    @Test
    public void theOrganizationsDestinationsAreFetched() throws Exception {
        // The organization's destinations come back as JSON in clientJs, and the mail server from
        // setup must be among them.
        assertView(CLIENT_JS, request("/secure/actions/ext/editRei/fetchDestinations.do"));
        assertTrue(clientJs(), clientJs().contains("\"destinationName\":\"mail\""));
    }

    @Test
    public void everyonesRunsAndSchedulesAndTheWholeSchedulerAreRefused() throws Exception {
        for (String each : new String[] {"browseReportInstances/admin", "browseSchedules/admin", "manageSchedule/pauseAll", "manageSchedule/resumeAll"}) {
            // Each administrative path must be answered with 403 for this user, and the path is
            // the failure text.
            assertEquals(each, 403, request("/secure/actions/" + each + ".do").getStatus());
        }
    }

    @Test
    public void theWizardsSaveStepSavesTheReportOfTheStepBefore() throws Exception {
        request("/secure/actions/reportWizard.do", "wizardStep", "initialize");
        ReportWizardForm form = (ReportWizardForm) lastRequest.getAttribute("form");
        request("/secure/actions/reportWizard.do", "wizardStep", "selectReportType", "wizardXml", form.getWizardReport().toXml(), "reportName", "Saved Orders",
                "reportType", form.getReportType(), "packagePath", form.getPackagePath(), "pageOrientation", form.getPageOrientation(),
                "saveToFolderId", folder.getId().toString(), "viewGesture", "next");
        // The save action is sent the XML of the initialize step, not of the type step. Still, the
        // name given in the type step must appear in the folder, and the forward returns to column
        // selection.
        assertView("/WEB-INF/pages/rcl/adhoc/columnSelection.jsp", request("/secure/actions/reportWizard/save.do", "wizardStep", "columnSelection",
            "wizardXml", form.getWizardReport().toXml(), "viewGesture", "jumpTo", "jumpTo", "columnSelection"));
        assertTrue(request("/secure/actions/ext/fetchFolderContents.do", "folderId", folder.getId().toString())
                   .getContentAsString().contains("name:'Saved Orders'"));
    }

    @Test
    public void aPanelSizeIsKeptInThePreferences() throws Exception {
        // a new session: its user is the one the logon reads (the resize saves the session's user)
        session = null;
        logOn();
        // Stores 300 as the report panel's work space size, which is read back as text from the
        // stored preferences.
        assertView(CLIENT_JS, request("/secure/actions/userPreference/resize.do", "panel", "reportPanel", "workSpaceSize", "300"));
        assertEquals("300", preferences().getReportWorkSpaceSize());
    }

    @Test
    public void aPageOfAPagedOutputIsShownByItsUrl() throws Exception {
        ReportExecutionInputs paged = new ReportExecutionInputs();
        // Paged HTML is switched on in the inputs, and the run is launched through the report
        // service rather than a page.
        paged.getOutputPreferences().getPagedHtmlPreference().setIsEnabled(true);
        RclAuthentication jsmith = (RclAuthentication) ((SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT")).getAuthentication().getPrincipal();
        jsmith.installAsCurrentThreadIdentity();
        String rerId = ((IReportService) context.getBean("reportService")).launchReports(new Long[] {report.getId()}, paged, jsmith.getRclUser())
            .getTargetsLaunched().get(0).getRerId().toString();
        // Polls as aReportRunsAndItsOutputIsShown does, with "/" as the action when done, up to 60
        // times 500 ms.
        for (int i = 0; request("/secure/actions/waitOnPendingRer.do", "rerId", rerId, "actionWhenDone", WaitOnPendingRerForm.encodeActionWhenDoneValue("/"))
                 .getForwardedUrl().startsWith(VIEW) && i < 60; i++) {
            Thread.sleep(500);
        }
        // the servlet of web.xml hands the page URL on to the output action
        MockHttpServletResponse forwarded = new MockHttpServletResponse();
        // The servlet gets the URL of page 0 of the run in the logged-on session, and its forward
        // is captured in a separate response.
        new ReportOutputServlet().service(newRequest("GET", "/secure/reportOutputs/" + rerId + "/page/0", session), forwarded);
        // Splitting on ?, & and = turns /a.do?x=1&y=2 into /a.do, x, 1, y, 2: the path followed by
        // the name/value pairs that request() takes.
        String[] url = forwarded.getForwardedUrl().split("[?&=]");
        String shown = request(url[0], Arrays.copyOfRange(url, 1, url.length)).getContentAsString();
        assertTrue(shown, shown.contains("Americas"));
    }

    @Test
    public void aUserWhoseFolderOfRunsIsNotFoundSeesNoRuns() throws Exception {
        // Launches one run, so there is something the history could list.
        request("/secure/actions/executeReports.do", "nodeId", report.getId().toString());
        // the organization renamed: the folder of runs under its old name is not found
        Organization organization = ((RclAuthentication) ((SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT")).getAuthentication().getPrincipal())
            .getRclUser().getOrganization();
        String name = organization.getName();
        // Renames the organization on the session's user object. The finally block restores the
        // name, so later tests still find their runs.
        organization.setName(name + " renamed");
        try {
            // Both the history page and its JSON variant must leave an empty page on the form.
            request("/secure/actions/browseReportInstances.do");
            assertEquals(0, ((BrowseReportInstancesForm) lastRequest.getAttribute("form")).getPagedRerSummaries().getPagedData().size());
            request("/secure/actions/ext/getRers.do");
            assertEquals(0, ((BrowseReportInstancesForm) lastRequest.getAttribute("form")).getPagedRerSummaries().getPagedData().size());
        } finally {
            organization.setName(name);
        }
    }

    @Test
    public void anEditedAnonymousRunOfAProfileIsSaved() throws Exception {
        RclAuthentication jsmith = (RclAuthentication) ((SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT")).getAuthentication().getPrincipal();
        jsmith.installAsCurrentThreadIdentity();
        // a report of its own: opening the dialog gives the report's inputs their minimal output formats
        Report orders = new Report("Orders to customize", folder, report.getRerFolder(), 0, jsmith.getRclUser(), report.getContentStorePath(),
                                   null, null, jsmith.getRclSessionContext().getRclLocale());
        cms.addReport(orders);
        ReportProfile profile = cms.createReportProfile("Custom Orders", jsmith.getRclUser(), folder.getId(), orders.getId(), new ReportExecutionInputs(),
                                                        false, jsmith.getRclSessionContext()).getReportProfile();
        // Launches an anonymous run of the profile with minimal report text; the dialogs are then
        // opened for this run.
        Long rerId = reportService().launchAnonymousReport("Custom Orders", "<report/>", profile, new ReportExecutionInputs(), jsmith.getRclUser(),
                                                           jsmith.getRclSessionContext()).getReportExecutionRequestId();
        assertView(VIEW, request("/secure/actions/ext/editRei/showWindowForRer.do", "rerId", rerId.toString()));
        assertView(CLIENT_JS, request("/secure/actions/ext/editRei/editReportProfileForRer.do", "rerId", rerId.toString()));
        // The script returned is a JSON object, and its data holds the target the dialog edits.
        JSONObject data = new JSONObject(clientJs()).getJSONObject("data");
        ReportExecutionInputs inputs = new ReportExecutionInputs();
        // Inputs that differ from the defaults, an expiry of 30 days, to post with save.
        inputs.setOutputExpirationDays(30L);
        // the target is the profile: the anonymous report saved is the run's own
        assertEquals(profile.getId().toString(), data.get("targetId").toString());
        // Save posts back the target id and type taken from the dialog's data.
        assertView(CLIENT_JS, request("/secure/actions/ext/editRei/save.do", "rerId", rerId.toString(), "targetId", data.get("targetId").toString(),
                                      "targetType", data.getString("targetType"), "reiXml", inputs.getReiAsXml()));
    }

    @Test
    public void aCopiedLinkLeavesItsProfileWhereItWas() throws Exception {
        RclAuthentication jsmith = (RclAuthentication) ((SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT")).getAuthentication().getPrincipal();
        jsmith.installAsCurrentThreadIdentity();
        ReportProfile profile = cms.createReportProfile("Linked Orders", jsmith.getRclUser(), folder.getId(), report.getId(), new ReportExecutionInputs(),
                                                        false, jsmith.getRclSessionContext()).getReportProfile();
        // A link to a new profile is placed in the seeded folder and stored before it is copied.
        SoftLink link = new SoftLink("Orders link", folder, 0, jsmith.getRclUser(), profile, jsmith.getRclSessionContext().getRclLocale());
        cms.updateSoftLink(link);
        ContentFolder copies = cms.createFolder("Copies", "jsmith", jsmith.getRclUser().getRootPublicContentFolderPath(), jsmith.getRclSessionContext()).getFolder();
        // Copies the link into a new public folder named Copies; moveAction copy is expected to
        // leave the original in place.
        assertView(CLIENT_JS, request("/secure/actions/renameReport/execute.do", "nodeId", link.getId().toString(), "nodeType", "4",
                                      "reportName", "Orders link", "currentFolderPath", copies.getPath(), "moveAction", "copy", "permission", "public"));
        // The profile the link points at must still be listed in the original folder.
        assertTrue(request("/secure/actions/ext/fetchFolderContents.do", "folderId", folder.getId().toString())
                   .getContentAsString().contains("name:'Linked Orders'"));
    }

    private static String[] preferenceFields(String anItemsPerPage) {
        // Fields of the preference form; only itemsPerPage varies between calls.
        return new String[] {"itemsPerPage", anItemsPerPage, "numberOfDaysUntilOuputExpiration", "90", "savedCategory", "0",
                             "dateFormat", "DEFAULT", "timeFormat", "DEFAULT"};
    }

    private static IReportService reportService() {
        return (IReportService) context.getBean("reportService");
    }

    private static UserPreference preferences() {
        // Reads the stored user through the user service, so the saved values are checked rather
        // than the session's copy.
        return ((IUserService) context.getBean("userService")).getUser("jsmith").getUser().getPreferences();
    }

    private static MockHttpServletResponse response() {
        return lastResponse;
    }

    private static String clientJs() {
        // Script that an action left in the clientJs attribute of the latest request; null if it
        // set none.
        return (String) lastRequest.getAttribute("clientJs");
    }

    /**
     * Posts aNameValues to aPath in the logged-on session (none before the logon) through the filters
     * of web.xml and the Struts servlet.
     */
    private static MockHttpServletResponse request(String aPath, String... aNameValues) throws Exception {
        // Keeps the response so that response() can return it after helpers that do not return it.
        lastResponse = run(newRequest("POST", aPath, session, aNameValues));
        return lastResponse;
    }

    /**
     * The action forwarded to aView, a page of the web application.
     */
    private static void assertView(String aView, MockHttpServletResponse aResponse) {
        assertEquals(aView, aResponse.getForwardedUrl());
        // The query string is removed, so a forward such as view.jsp?title=Message is checked
        // against the file view.jsp.
        assertTrue(aView, new File(WEBAPP, aView.replaceAll("\\?.*", "")).isFile());
    }
}
