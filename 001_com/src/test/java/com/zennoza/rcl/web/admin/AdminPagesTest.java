/*
 * Starts the web application in-process once for the class through RunningWebApp, logs on as the
 * administrator and sends mock POST requests to the admin actions. clientJs returns the JSON an
 * action leaves in the clientJs request attribute, or its body when there is none; most tests
 * chain add, list, edit and delete, with idOf finding an item's id in a listing by its name and
 * giving -1 when it is gone. logOn goes through the login page, the security check and
 * enterApplication, and start keeps the administrator's session in admin for every test. Results
 * that are not JSON are read from lastRequest, which RunningWebApp sets to the request last run.
 * The tests share the running application's data.
 */
package com.zennoza.rcl.web.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zennoza.rcl.web.framework.RunningWebApp.*;

import com.zennoza.rcl.core.RclConfigProperty;
import com.zennoza.rcl.service.IConfigPropertyService;
import com.zennoza.rcl.web.ext.admin.ManageCustomPromptsForm;
import com.zennoza.rcl.web.framework.RunningWebApp;
import com.zennoza.rcl.web.security.LoginPromptForm;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The administration pages through their URLs, as web.xml starts the application (context,
 * start-up services, Struts with the admin mappings, Spring Security) on the stand-in BI server:
 * its administrator runs each job, an ordinary user is refused.
 */
public class AdminPagesTest {

    /**
     * Path prefix of the admin actions; request adds ".do" through clientJs.
     */
    private static final String ADMIN = "/secure/actions/admin/";
    /**
     * Prefix of the forwarded URL of actions that answer through the shared view page.
     */
    private static final String VIEW = "/WEB-INF/pages/rcl/view.jsp";
    /**
     * The quoted JSON form some actions answer with; others answer "{success:true}" or
     * "{success:'true'}", so those are compared as written.
     */
    private static final String SUCCESS = "{\"success\":true}";
    /**
     * The report path in the BI server's content used by the report tests.
     */
    private static final String ORDER_LIST = "/content/folder[@name='Sales Reports']/report[@name='Order List']";

    /**
     * Set once in start and used by clientJs, so every admin call runs in this one session.
     */
    private static HttpSession admin;

    @BeforeClass
    public static void start() throws Exception {
        // The application must be running before logOn can send its requests.
        RunningWebApp.start();
        admin = logOn("RCLSDK", "rclsdk");
    }

    @AfterClass
    public static void stop() {
        RunningWebApp.stop();
    }

    @Test
    public void announcementsAreAddedEditedAndDeleted() throws Exception {
        // An announcementId of 0 saves a new announcement, which the listing below then finds by
        // subject.
        assertEquals("{success:true}", clientJs("manageAnnouncements/save", "announcementId", "0", "subject", "Outage", "textMessage", "down at noon", "isActive", "true"));
        long id = idOf(clientJs("manageAnnouncements", "limit", "50"), "announcements", "subject", "Outage", "announcementId");
        // Saving with the found id edits that announcement instead of adding one.
        clientJs("manageAnnouncements/save", "announcementId", "" + id, "subject", "Outage moved", "textMessage", "down at one", "isActive", "true");
        assertTrue(clientJs("manageAnnouncements/fetchAnnouncementDetails", "announcementId", "" + id).contains("down at one"));
        // an expiration date that does not fit its format is not reported as saved
        assertEquals("{success:false}", clientJs("manageAnnouncements/save", "announcementId", "" + id, "subject", "Outage moved", "textMessage", "down at one",
            "isActive", "true", "expirationDate", "next week", "expirationDateFormat", "yyyy-MM-dd"));
        // a page past the end is empty
        assertEquals(0, new JSONObject(clientJs("manageAnnouncements", "start", "1000", "limit", "50")).getJSONArray("announcements").length());
        // Disabling keeps the announcement but its details then show isActive false.
        clientJs("manageAnnouncements/disable", "targetAnnouncementIds", "" + id);
        assertTrue(clientJs("manageAnnouncements/fetchAnnouncementDetails", "announcementId", "" + id).contains("\"isActive\":false"));
        clientJs("manageAnnouncements/delete", "targetAnnouncementIds", "" + id);
        // After deletion the renamed subject is no longer listed, so idOf gives -1.
        assertEquals(-1, idOf(clientJs("manageAnnouncements", "limit", "50"), "announcements", "subject", "Outage moved", "announcementId"));
    }

    @Test
    public void capabilitiesAreAddedEditedAndDeleted() throws Exception {
        assertTrue(clientJs("manageCapabilities/addCapability").contains("New Capability"));
        // A parentCapabilityPath of "root" places the capability at the top of the tree.
        assertEquals(SUCCESS, clientJs("manageCapabilities/saveCapability", "operation", "add", "capabilityName", "Export", "parentCapabilityPath", "root"));
        long id = idOf(clientJs("manageCapabilities", "limit", "50"), "data", "capabilityName", "Export", "capabilityId");
        assertEquals(SUCCESS, clientJs("manageCapabilities/saveCapability", "operation", "edit", "capabilityId", "" + id, "capabilityName", "Export all", "parentCapabilityPath", "root"));
        assertTrue(clientJs("manageCapabilities/editCapability", "capabilityId", "" + id).contains("Export all"));
        // moved under a sibling whose name begins with its own
        assertEquals(SUCCESS, clientJs("manageCapabilities/saveCapability", "operation", "add", "capabilityName", "Export all reports", "parentCapabilityPath", "root"));
        assertEquals(SUCCESS, clientJs("manageCapabilities/saveCapability", "operation", "edit", "capabilityId", "" + id, "capabilityName", "Export all", "parentCapabilityPath", "root/Export all reports"));
        // Deleting by id must succeed after the move as well.
        assertEquals(SUCCESS, clientJs("manageCapabilities/deleteCapability", "targetCapabilityId", "" + id));
        assertEquals(-1, idOf(clientJs("manageCapabilities", "limit", "50"), "data", "capabilityName", "Export all", "capabilityId"));
    }

    @Test
    public void customPromptsAreAddedEditedAndDeleted() throws Exception {
        // The add page forwards to the view, and its form is then read from lastRequest.
        assertTrue(request(admin, ADMIN + "manageCustomPrompts/addCustomPrompt.do").getForwardedUrl().startsWith(VIEW));
        assertEquals("Add Custom Prompt", ((ManageCustomPromptsForm) lastRequest.getAttribute("form")).getPageTitle());
        assertEquals(SUCCESS, clientJs("manageCustomPrompts/saveCustomPrompt", "operation", "add", "customPromptName", "Region", "customPromptDesc", "pick one", "customPromptActionPath", "/secure/actions/dynamicGeneratedPrompt.do"));
        long id = idOf(clientJs("manageCustomPrompts", "limit", "50"), "data", "promptName", "Region", "promptId");
        assertEquals(SUCCESS, clientJs("manageCustomPrompts/saveCustomPrompt", "operation", "edit", "customPromptId", "" + id, "customPromptName", "Regions", "customPromptDesc", "pick", "customPromptActionPath", "/secure/actions/dynamicGeneratedPrompt.do"));
        assertTrue(clientJs("manageCustomPrompts/editCustomPrompt", "customPromptId", "" + id).contains("Regions"));
        // This action answers with 'true' quoted in single quotes.
        assertEquals("{success:'true'}", clientJs("manageCustomPrompts/deleteCustomPrompts", "targetCustomPromptIds", "" + id));
    }

    @Test
    public void destinationsAreAddedEditedAndDeleted() throws Exception {
        // The first organization of the listing, as a string to pass as a parameter.
        String organization = "" + new JSONObject(clientJs("manageOrganizations", "limit", "50")).getJSONArray("data").getJSONObject(0).getLong("orgId");
        assertEquals(SUCCESS, clientJs("manageDestinations/saveFsDestination", "operation", "add", "deliveryMethod", "fs", "organizationId", organization, "destinationName", "Share", "localPath", "/tmp/share"));
        // Destinations are listed per organization, so the listing is filtered by the same id.
        long id = idOf(clientJs("manageDestinations", "organizationId", organization), "data", "destinationName", "Share", "destinationId");
        // The lower-case "share" comes from the local path /tmp/share, not from the name Share.
        assertTrue(clientJs("manageDestinations/editFsDestination", "destinationId", "" + id).contains("share"));
        assertEquals(SUCCESS, clientJs("manageDestinations/deleteDestination", "organizationId", organization, "targetDestinationIds", "" + id));
        assertEquals(-1, idOf(clientJs("manageDestinations", "organizationId", organization), "data", "destinationName", "Share", "destinationId"));
        assertTrue(clientJs("manageDestinations/addEmailDestination", "organizationId", organization).contains("email"));
        // An empty emailPassword and one selected domain are enough to save an e-mail destination.
        assertEquals(SUCCESS, clientJs("manageDestinations/saveEmailDestination", "operation", "add", "deliveryMethod", "email", "organizationId", organization,
            "destinationName", "Mail", "emailHost", "localhost", "port", "25", "emailPassword", "", "selectedValidDomains", "example.com"));
        assertEquals(SUCCESS, clientJs("manageDestinations/saveFtpDestination", "operation", "add", "deliveryMethod", "ftp", "organizationId", organization,
            "destinationName", "Ftp", "ftpHost", "localhost", "ftpPort", "21"));
        assertTrue(clientJs("manageDestinations", "organizationId", organization).contains("Ftp"));
        // no mail server answers here: the test e-mail reports why
        assertTrue(clientJs("manageDestinations/testEmailDelivery", "toEmail", "a@localhost", "emailFrom", "rcl@localhost", "emailHost", "localhost", "port", "1").contains("Exception"));
    }

    @Test
    public void theEmailDomainsChosenForAnOrganizationAreKept() throws Exception {
        String organization = "" + new JSONObject(clientJs("manageOrganizations", "limit", "50")).getJSONArray("data").getJSONObject(0).getLong("orgId");
        // selectedValidDomains given twice sends both domains as one multi-valued parameter.
        assertEquals(SUCCESS, clientJs("manageDestinations/saveEmailDestination", "operation", "add", "deliveryMethod", "email", "organizationId", organization,
            "destinationName", "Domains", "emailHost", "localhost", "port", "25", "emailPassword", "", "selectedValidDomains", "example.com", "selectedValidDomains", "example.org"));
        // The organization keeps both domains, in the sorted form emailDomains returns.
        assertEquals("[example.com, example.org]", emailDomains(organization));
        // saved again with one of them: the other is gone
        assertEquals(SUCCESS, clientJs("manageDestinations/saveEmailDestination", "operation", "add", "deliveryMethod", "email", "organizationId", organization,
            "destinationName", "Domains 2", "emailHost", "localhost", "port", "25", "emailPassword", "", "selectedValidDomains", "example.org"));
        assertEquals("[example.org]", emailDomains(organization));
    }

    /**
     * The e-mail domains of an organization, as the page that adds an e-mail destination reads them.
     */
    private static String emailDomains(String anOrganization) throws Exception {
        JSONArray domains = new JSONObject(clientJs("manageDestinations/addEmailDestination", "organizationId", anOrganization))
            .getJSONObject("data").getJSONArray("validDomains");
        // A TreeSet sorts and drops duplicates, so the comparison does not depend on the order the
        // page lists domains in; toString gives "[example.com, example.org]".
        Set<String> names = new TreeSet<String>();
        for (int i = 0; i < domains.length(); i++) {
            names.add(domains.getJSONObject(i).getString("domainName"));
        }
        return names.toString();
    }

    @Test
    public void foldersAreAddedEditedAndDeleted() throws Exception {
        // The parent path offered by the add-folder page, used for every folder of this test.
        String parent = new JSONObject(clientJs("manageFolders/addFolder")).getJSONObject("data").getString("parentFolderPath");
        assertEquals("{success:'true'}", clientJs("manageFolders/saveFolder", "operation", "add", "folderName", "Finance", "parentFolderPath", parent));
        long id = idOf(clientJs("manageFolders", "limit", "50"), "folders", "folderName", "Finance", "folderId");
        // An edit names the folder by id and keeps the same parent.
        clientJs("manageFolders/saveFolder", "operation", "edit", "folderId", "" + id, "folderName", "Finance 2", "parentFolderPath", parent);
        assertTrue(clientJs("manageFolders/editFolder", "folderId", "" + id).contains("Finance 2"));
        assertEquals("{success:'true'}", clientJs("manageFolders/deleteFolders", "targetFolderId", "" + id));
        assertEquals(-1, idOf(clientJs("manageFolders", "limit", "50"), "folders", "folderName", "Finance 2", "folderId"));
        // a name that is only a disallowed character: no folder is made
        clientJs("manageFolders/saveFolder", "operation", "add", "folderName", "\\", "parentFolderPath", parent);
        // The listing must hold no folder named with the bare backslash.
        assertEquals(-1, idOf(clientJs("manageFolders", "limit", "50"), "folders", "folderName", "\\", "folderId"));
    }

    @Test
    public void anUploadedFragmentIsEchoedThenSavedAndDeleted() throws Exception {
        // The upload is built by hand because it needs a multipart body, which request does not
        // make.
        MockHttpServletRequest upload = newRequest("POST", ADMIN + "manageFragments/upload.do", admin);
        // The boundary XX must match the --XX delimiters of the body below.
        upload.setContentType("multipart/form-data; boundary=XX");
        upload.setContent(("--XX\r\nContent-Disposition: form-data; name=\"xmlFile\"; filename=\"header.xml\"\r\nContent-Type: text/xml\r\n\r\n"
            + "<block>Confidential</block>\r\n--XX--\r\n").getBytes("UTF-8"));
        run(upload);
        // The action echoes the uploaded XML inside the JSON it leaves in clientJs.
        String xml = new JSONObject((String) upload.getAttribute("clientJs")).getJSONObject("data").getString("fragmentXml");
        assertEquals("<block>Confidential</block>\n", xml);
        // The echoed XML is saved as it came back, with the header injector class named by its
        // full name.
        assertEquals(SUCCESS, clientJs("manageFragments/save", "operation", "add", "fragmentName", "Banner", "fragmentXml", xml, "injectorName", "com.zennoza.rcl.reportservice.ReportHeaderInjector"));
        long id = idOf(clientJs("manageFragments", "limit", "50"), "data", "fragmentName", "Banner", "fragmentId");
        assertEquals(SUCCESS, clientJs("manageFragments/delete", "targetFragmentId", "" + id));
    }

    @Test
    public void reportsAreAddedEditedAndDeletedButNotFromAnInvalidPath() throws Exception {
        String parent = new JSONObject(clientJs("manageFolders/addFolder")).getJSONObject("data").getString("parentFolderPath");
        // A path naming no report in the BI server is refused with this exact JSON and nothing is
        // saved.
        assertEquals("{\"success\":false,\"errorMessage\":\"Invalid Cognos report path.\"}",
            clientJs("manageReports/saveReport", "operation", "add", "reportName", "Orders", "reportXpath", "/content/folder[@name='Sales Reports']/report[@name='None']", "parentFolderId", parent));
        // parentFolderId takes the folder path from the add-folder page, not a numeric id.
        assertEquals(SUCCESS, clientJs("manageReports/saveReport", "operation", "add", "reportName", "Orders", "reportXpath", ORDER_LIST, "parentFolderId", parent));
        long id = idOf(clientJs("manageReports", "limit", "50"), "data", "reportName", "Orders", "reportId");
        assertTrue(clientJs("manageReports/editReport", "reportId", "" + id).contains("Order List"));
        assertEquals(SUCCESS, clientJs("manageReports/saveReport", "operation", "edit", "reportId", "" + id, "reportName", "All orders", "reportXpath", ORDER_LIST, "parentFolderId", parent));
        // Deleting reports answers with a message text rather than the success JSON.
        assertTrue(clientJs("manageReports/deleteReports", "targetReportId", "" + id).contains("The reports were deleted."));
    }

    @Test
    public void usersOrganizationsAndPermissionsAreManaged() throws Exception {
        // jsmith logs on before the user listing is read.
        logOn("jsmith", "jsmith");
        long user = idOf(clientJs("manageUsers", "limit", "50"), "userContents", "logon", "jsmith", "id");
        assertTrue(clientJs("manageUserContent/fetchContent", "id", "" + user).contains("totalCount"));
        // Deleting a user answers with the bare word success.
        assertEquals("success", clientJs("manageUsers/delete", "userId", "" + user));
        assertEquals(-1, idOf(clientJs("manageUsers", "limit", "50"), "userContents", "logon", "jsmith", "id"));
        JSONObject organization = new JSONObject(clientJs("manageOrganizations", "limit", "50")).getJSONArray("data").getJSONObject(0);
        assertEquals(SUCCESS, clientJs("manageOrganizations/saveOrganization", "organizationId", "" + organization.getLong("orgId"), "organizationName", "Head office"));
        assertTrue(clientJs("manageOrganizations", "limit", "50").contains("Head office"));
        // A name with an apostrophe is saved and listed unchanged, so idOf finds the same
        // organization id by the new name.
        clientJs("manageOrganizations/saveOrganization", "organizationId", "" + organization.getLong("orgId"), "organizationName", "Smith's office");
        assertEquals(organization.getLong("orgId"), idOf(clientJs("manageOrganizations", "limit", "50"), "data", "orgName", "Smith's office", "orgId"));
        // Permissions are listed per namespace and paged with start and limit.
        assertTrue(clientJs("managePermissions", "namespace", "samplens", "start", "0", "limit", "25").contains("Report Authors"));
        assertTrue(clientJs("managePermissions/edit", "capabilityId", "-1").contains("success"));
    }

    @Test
    public void incidentsAreRecordedListedAndDeleted() throws Exception {
        // the debugging page fails on purpose: Struts hands the failure to the incident page
        String incidentPage = request(admin, ADMIN + "manageIncidents/debugIncidents.do").getForwardedUrl();
        // The mock request only records the forward, so the incident page is requested again by
        // hand.
        MockHttpServletRequest incident = newRequest("POST", incidentPage, admin);
        // Struts keeps a handled exception under Globals.EXCEPTION_KEY; copying it over lets the
        // incident page record it.
        incident.setAttribute(Globals.EXCEPTION_KEY, lastRequest.getAttribute(Globals.EXCEPTION_KEY));
        run(incident);
        // a second one: incidents of no report run are sorted by that run too
        request(admin, ADMIN + "manageIncidents/debugIncidents.do");
        MockHttpServletRequest second = newRequest("POST", incidentPage, admin);
        second.setAttribute(Globals.EXCEPTION_KEY, lastRequest.getAttribute(Globals.EXCEPTION_KEY));
        run(second);
        // Sorting by rerId must still list more than one incident.
        assertTrue(new JSONObject(clientJs("manageIncidents", "limit", "15", "sort", "rerId")).getJSONArray("incidents").length() > 1);
        JSONArray incidents = new JSONObject(clientJs("manageIncidents", "limit", "15")).getJSONArray("incidents");
        assertTrue(incidents.length() > 0);
        // The first listed incident is deleted by its id.
        assertEquals(SUCCESS, clientJs("manageIncidents/delete", "incidentId", "" + incidents.getJSONObject(0).getLong("incidentId")));
        assertTrue(request(admin, ADMIN + "manageIncidents/filter.do").getForwardedUrl().startsWith(VIEW));
    }

    @Test
    public void processorChainsAreAddedAndDeletedButNotTheSystemOnes() throws Exception {
        assertTrue(clientJs("manageRerProcessorChains/add").contains("\"chainLinks\":[]"));
        // A chainId of 0 saves a new chain, with its links given as a single string.
        assertEquals(SUCCESS, clientJs("manageRerProcessorChains/save", "chainId", "0", "chainName", "Diagnostics", "chainType", "0", "chainLinksString", "0:com.zennoza.rcl.service.impl.ExtraDiagnosticsProcessor"));
        long id = idOf(clientJs("manageRerProcessorChains", "limit", "50"), "data", "chainName", "Diagnostics", "chainId");
        assertTrue(clientJs("manageRerProcessorChains/edit", "chainId", "" + id).contains("ExtraDiagnosticsProcessor"));
        // The chain with id -1 is refused with the system-chain message, so only the new chain is
        // deleted after it.
        assertTrue(clientJs("manageRerProcessorChains/delete", "selectedChains", "-1").contains("Cannot delete system processor chain."));
        assertEquals(SUCCESS, clientJs("manageRerProcessorChains/delete", "selectedChains", "" + id));
    }

    @Test
    public void systemJobsAreListedEditedAndRun() throws Exception {
        String trigger = "triggerForFlushParamValueCacheJob";
        assertTrue(clientJs("manageSystemJobs", "limit", "50").contains(trigger));
        // Minute 30, hour 2 and weekday MON schedule the trigger for 02:30 on Mondays.
        assertEquals(SUCCESS, clientJs("manageSystemJobs/saveSystemJob", "triggerName", trigger, "minute", "30", "hour", "2", "day", "?", "month", "*", "weekday", "MON"));
        assertTrue(clientJs("manageSystemJobs/editSystemJob", "triggerName", trigger).contains("MON"));
        assertEquals(SUCCESS, clientJs("manageSystemJobs/runSystemJob", "triggerName", trigger));
        // An unknown trigger answers with an error text naming it, rather than failing the
        // request.
        assertTrue(clientJs("manageSystemJobs/editSystemJob", "triggerName", "noSuchTrigger").contains("Failed to get trigger [noSuchTrigger]"));
    }

    @Test
    public void configPropertiesAreAddedAndDeleted() throws Exception {
        // propertyId "<new>" adds a property; the action redirects back to the list, with the
        // context path /rcl in front.
        assertEquals("/rcl/secure/actions/admin/manageConfigProperties.do", request(admin, ADMIN + "manageConfigProperties/save.do",
            "propertyId", "<new>", "propertyName", "admin.test", "propertyValue", "1", "propertyFamily", "test").getRedirectedUrl());
        // A saved property also becomes a system property of the running JVM.
        assertEquals("1", System.getProperty("admin.test"));
        request(admin, ADMIN + "manageConfigProperties/delete.do", "deleteTarget", "" + configPropertyId("admin.test"));
        assertNull(configPropertyId("admin.test"));
    }

    @Test
    public void aFamilyShowsItsOwnProperties() throws Exception {
        // Two rows in one request: the repeated parameters pair up by position, so each row is a
        // family of its own.
        request(admin, ADMIN + "manageConfigProperties/save.do", "propertyId", "<new>", "propertyName", "family.one", "propertyValue", "1", "propertyFamily", "one",
                "propertyId", "<new>", "propertyName", "family.two", "propertyValue", "2", "propertyFamily", "two");
        // The family action shows the same page as the full list, filtered to one family.
        assertEquals("/WEB-INF/pages/rcl/admin/configProperties.jsp", request(admin, ADMIN + "manageConfigProperties/family.do", "propertyFamily", "one").getForwardedUrl());
        List properties = ((ManageConfigPropertiesForm) lastRequest.getAttribute("form")).getPropertyList();
        // Only family.one is in family one, though family.two was saved in the same request.
        assertEquals(1, properties.size());
        assertEquals("family.one", ((RclConfigProperty) properties.get(0)).getName());
    }

    @Test
    public void aNewPropertyIsEncryptedByItsOwnCheckbox() throws Exception {
        request(admin, ADMIN + "manageConfigProperties/save.do", "propertyId", "<new>", "propertyName", "secret.one", "propertyValue", "1", "propertyFamily", "test");
        String id = "" + configPropertyId("secret.one");
        // saved again ticked, with a new unticked row after it
        request(admin, ADMIN + "manageConfigProperties/save.do", "propertyId", id, "propertyName", "secret.one", "propertyValue", "1", "propertyFamily", "test",
                "propertyEncryptions", id, "propertyId", "<new>", "propertyName", "plain.two", "propertyValue", "2", "propertyFamily", "test");
        // The flag is read through the property service bean in the application's Spring context.
        assertTrue(((IConfigPropertyService) context.getBean("rclConfigPropertyService")).getProperty(Long.valueOf(id)).isEncrypted());
        assertFalse(((IConfigPropertyService) context.getBean("rclConfigPropertyService")).getProperty(configPropertyId("plain.two")).isEncrypted());
    }

    private static Long configPropertyId(String aName) throws Exception {
        // Opens the property list, whose form then holds every property.
        assertEquals("/WEB-INF/pages/rcl/admin/configProperties.jsp", request(admin, ADMIN + "manageConfigProperties.do").getForwardedUrl());
        for (Object each : ((ManageConfigPropertiesForm) lastRequest.getAttribute("form")).getPropertyList()) {
            if (aName.equals(((RclConfigProperty) each).getName())) {
                return ((RclConfigProperty) each).getId();
            }
        }
        // Null when no property has the name, as after a deletion.
        return null;
    }

    @Test
    public void maintenancePagesRunAndShowTheirViews() throws Exception {
        // Each page runs with no parameters and must forward into the view.
        String[] pages = {"cleanupOldRers", "resetRerStats", "scanReports", "crnProxyCache", "crnProxyCache/flushAll", "userSessionStats", "debugClassLoader"};
        for (String each : pages) {
            assertTrue(each, request(admin, ADMIN + each + ".do").getForwardedUrl().startsWith(VIEW));
        }
        assertTrue(request(admin, ADMIN + "clusterService.do", "type", "single", "numCommands", "1").getForwardedUrl().startsWith(VIEW));
        // With a class name, the page looks up where that class was loaded from.
        request(admin, ADMIN + "debugClassLoader.do", "className", "org.apache.struts.action.Action");
        // The Action class is found in a location whose path contains struts.
        assertTrue(((DebugClassLoaderForm) lastRequest.getAttribute("form")).getClassLocation().contains("struts"));
    }

    @Test
    public void aCiPreBuildIsRequestedAndItsStatusRead() throws Exception {
        assertEquals("/WEB-INF/pages/rcl/admin/ciBuild.jsp", request(admin, "/secure/actions/ci/testCiBuild.do").getForwardedUrl());
        // The credentials are passed as XML in a parameter for the background pre-build.
        request(admin, "/secure/actions/ci/requestPreBuild.do", "buildId", "b1", "projectPath", "/content/folder[@name='Sales Reports']",
                "crnCredentials", "<credential><namespace>samplens</namespace><username>RCLSDK</username><password>rclsdk</password></credential>");
        // the pre-build runs in the background: its status is there once it has started
        String status = "";
        // Polls up to 100 times with 100 ms pauses (about 10 seconds) until the status is a JSON
        // array.
        for (int i = 0; i < 100 && !status.startsWith("["); i++) {
            Thread.sleep(100);
            status = request(admin, "/secure/actions/ci/getBuildStatus.do", "buildId", "b1").getContentAsString();
        }
        assertTrue(status, status.startsWith("["));
    }

    @Test
    public void cachesAreFlushedAndTheServerLogIsDownloaded() throws Exception {
        request(admin, ADMIN + "flushCaches.do");
        // The flush reports itself through the rclMessage request attribute.
        assertEquals("Cache flush has been initiated.", lastRequest.getAttribute("rclMessage"));
        MockHttpServletResponse log = request(admin, ADMIN + "downloadServerLogFile.do");
        // The log is sent as an attachment whose file name ends in -logs.zip.
        assertTrue(log.getHeader("Content-Disposition").endsWith("-logs.zip\""));
        // The body must be a zip with at least one entry.
        assertTrue(new ZipInputStream(new ByteArrayInputStream(log.getContentAsByteArray())).getNextEntry() != null);
    }

    @Test
    public void anOrdinaryUserIsRefused() throws Exception {
        HttpSession user = logOn("jsmith", "jsmith");
        // Both the admin pages and the CI page answer 403 to a user without the administrator's
        // rights.
        assertEquals(403, request(user, ADMIN + "flushCaches.do").getStatus());
        assertEquals(403, request(user, "/secure/actions/ci/testCiBuild.do").getStatus());
    }

    @Test
    public void everyonesRunsAndSchedulesAreShownToTheAdministrator() throws Exception {
        // The administrator's history of runs has its own page, while schedules use the shared
        // view.
        assertEquals("/WEB-INF/pages/rcl/history.jsp", request(admin, "/secure/actions/browseReportInstances/admin.do").getForwardedUrl());
        assertEquals(VIEW, request(admin, "/secure/actions/browseSchedules/admin.do").getForwardedUrl());
    }

    /**
     * The one id in a JSON list whose name is the given one, or -1.
     */
    private static long idOf(String aJson, String aList, String aNameKey, String aName, String anIdKey) {
        // optString gives "" for an item without the name key, so such items are skipped; getLong
        // throws if the matching item has no id.
        JSONArray items = new JSONObject(aJson).getJSONArray(aList);
        for (int i = 0; i < items.length(); i++) {
            if (aName.equals(items.getJSONObject(i).optString(aNameKey))) {
                // The first item with the name wins; with none, -1 is returned.
                return items.getJSONObject(i).getLong(anIdKey);
            }
        }
        return -1;
    }

    /**
     * Runs an admin page as the administrator: the script or JSON it hands its view, or else what
     * it wrote.
     */
    private static String clientJs(String aPage, String... aNamesAndValues) throws Exception {
        MockHttpServletResponse response = request(admin, ADMIN + aPage + ".do", aNamesAndValues);
        // Actions that answer through a view leave their JSON in the clientJs attribute; the
        // others write it to the response, which is read instead.
        Object clientJs = lastRequest.getAttribute("clientJs");
        return clientJs != null ? (String) clientJs : response.getContentAsString();
    }

    private static MockHttpServletResponse request(HttpSession aSession, String aPath, String... aNamesAndValues) throws Exception {
        // Every request is a POST, so parameters go in the body whatever the action.
        return run(newRequest("POST", aPath, aSession, aNamesAndValues));
    }

    /**
     * Logs on with the first BI server instance and namespace that the login page offers.
     */
    private static HttpSession logOn(String aUser, String aPassword) throws Exception {
        // A null session starts without one; the login page fills the login form with the BI
        // server instances and namespaces.
        request(null, "/login.do");
        String cognosInfoJs = ((LoginPromptForm) lastRequest.getAttribute("loginPromptForm")).getCognosInfoJs();
        // Each replaceAll keeps only its group from the whole script: the number after the first
        // "{ id: " and the text of the first quoted namespace id; where a pattern does not match,
        // the script is sent unchanged.
        request(null, "/j_spring_security_check", "j_cognosInstance", cognosInfoJs.replaceAll("(?s).*?\\{ id: (-?\\d+),.*", "$1"),
                "j_namespace", cognosInfoJs.replaceAll("(?s).*?namespaces: \\[\\{id: '([^']*)'.*", "$1"), "j_username", aUser, "j_password", aPassword);
        // The security check leaves the logged-on session on the last request.
        HttpSession session = lastRequest.getSession();
        // The session enters the application, as a browser does after logon, before it is returned
        // for use.
        request(session, "/secure/actions/enterApplication.do");
        return session;
    }
}
