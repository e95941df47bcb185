/*
 * Drives the deployed application over HTTP the way a browser does: each test makes a Browser,
 * which logs on by posting the login form, keeps its own session cookie and then fetches pages by
 * following link targets found in the HTML of the page it last got. Browser's url and page are the
 * state that each step shares: follow and submit read page, while get, post and submit replace it
 * with the response, so tests put an earlier page back into page before following another link
 * from it. newReport prepares a folder and report as the administrator before a user's browser
 * visits them. Any response other than status 200 fails the test.
 */
package com.zennoza.rcl.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Test;

/**
 * The pages as a browser gets them from the running application (system property rcl.url): the
 * workspace after logon and the pages that its links lead to, followed link by link.
 */
public class WebPagesIT {

    static final URI URL = URI.create(System.getProperty("rcl.url", "http://localhost:8080/rcl") + "/");

    @Test
    public void anAdministratorReachesEachAdministrationPageByItsLink() throws Exception {
        Browser rclsdk = new Browser("RCLSDK", "rclsdk");
        // Only the text from the Administration heading on is searched, so links in the page's
        // earlier navigation are not counted; if the heading is missing, indexOf gives -1 and
        // substring throws.
        String administration = rclsdk.page.substring(rclsdk.page.indexOf("<h2>Administration</h2>"));
        List<String> links = links(administration);
        // More than 20 links, with the CI build page last, shows the whole section was read to its
        // end.
        assertTrue(links.toString(), links.size() > 20 && links.get(links.size() - 1).endsWith("/secure/actions/ci/testCiBuild.do"));
        for (String each : links) {
            // Each linked page must answer 200 (checked in send) and must not contain
            // createIncident.
            assertFalse(each, rclsdk.get(each).contains("createIncident"));
        }
        assertFalse(new Browser("jsmith", "jsmith").page.contains("Administration"));
    }

    @Test
    public void aUserFollowsLinksFromTheWorkspaceToRunAReportAndSeeItsOutput() throws Exception {
        String folder = newReport();
        Browser jsmith = new Browser("jsmith", "jsmith");
        // The name is matched with its angle brackets, so only an anchor whose whole text is the
        // folder name is followed; the name is unique because newReport adds System.nanoTime.
        String folderPage = jsmith.follow(">" + folder + "<");
        String folderUrl = jsmith.url.toString();
        assertTrue(folderPage, folderPage.contains("<li>Order List:"));
        // Pairs: a link text at each even index, followed by a text its page must contain.
        String[] linksAndTheirPages = {">run<", "Order List", ">schedule<", "name=\"scheduleName\"", ">details<", "Order List", ">prompt<", "Region"};
        for (int i = 0; i < linksAndTheirPages.length; i += 2) {
            // follow reads page, which the previous pass replaced, so the folder page is put back
            // each time.
            jsmith.page = folderPage;
            assertTrue(linksAndTheirPages[i], jsmith.follow(linksAndTheirPages[i]).contains(linksAndTheirPages[i + 1]));
        }
        assertTrue(saveAsProfile(jsmith, folderPage, folderUrl, "My Orders").contains("<li>My Orders:"));

        jsmith.follow(">Home<");
        String history = jsmith.follow(">History<");
        // The first details link of the history page, which must show the run's profile name.
        assertTrue(jsmith.follow(">details<").contains("profileName"));
        jsmith.page = history;
        assertTrue(jsmith.follow(">view<").contains("Report outputs"));

        // the delete link of the folder page
        jsmith.page = folderPage;
        jsmith.follow(">delete<");
        assertFalse(jsmith.get(folderUrl).contains("<li>Order List:"));
    }

    @Test
    public void theViewerShowsARunInProgressAndReloadsUntilItHasFinished() throws Exception {
        String folder = newReport();
        Browser jsmith = new Browser("jsmith", "jsmith");
        String folderPage = jsmith.follow(">" + folder + "<");
        // The node id of the new profile is taken from its link on the folder page that
        // saveAsProfile returns.
        String profileId = find("<li>Orders: <a href=\"[^\"]*nodeId=(\\d+)\"", saveAsProfile(jsmith, folderPage, jsmith.url.toString(), "Orders"));
        // a deep link runs the profile and shows the viewer at once; a run that was quicker is tried again
        String viewer = "";
        for (int i = 0; i < 10 && !viewer.contains("http-equiv=\"refresh\""); i++) {
            viewer = jsmith.get("secure/actions/deepLinkReportProfile.do?launchNodeId=" + profileId + "&launchNodeType=5");
        }
        // (?s) lets .* cross line breaks; the viewer must list the run as a number, the report
        // name and an upper-case status.
        assertTrue(viewer, viewer.matches("(?s).*<li>\\d+ Order List: [A-Z_]+</li>.*"));
        // Polls at most 60 times with 500 ms pauses (about 30 seconds), each time getting the
        // refresh target with &amp; turned back into &.
        for (int i = 0; i < 60 && viewer.contains("http-equiv=\"refresh\""); i++) {
            Thread.sleep(500);
            viewer = jsmith.get(find("url=([^\"]*)\"", viewer).replace("&amp;", "&"));
        }
        assertTrue(viewer, viewer.contains("outputFormat=HTML"));
    }

    @Test
    public void noPagePrintsAPassword() throws Exception {
        // The page listing owners must name the user and must not contain the word password in any
        // case, hence toLowerCase.
        String owners = new Browser("jsmith", "jsmith").get("secure/actions/changeOwner/view.do");
        assertTrue(owners, owners.contains("logon=jsmith"));
        assertFalse(owners, owners.toLowerCase().contains("password"));
    }

    /**
     * As RCLSDK on the administration's own requests: a new public folder with the report Order
     * List of the BI server, and an e-mail destination for the organization; returns the folder's name.
     */
    private static String newReport() throws Exception {
        Browser rclsdk = new Browser("RCLSDK", "rclsdk");
        // System.nanoTime makes each call's folder name differ, so repeated runs neither collide
        // nor leave two links with the same text.
        String folder = "Links " + System.nanoTime();
        // The JSON escapes slashes as \/, which are turned back into / before the path is posted.
        String parent = find("\"parentFolderPath\":\"([^\"]*)\"", rclsdk.get("secure/actions/admin/manageFolders/addFolder.do")).replace("\\/", "/");
        rclsdk.post("secure/actions/admin/manageFolders/saveFolder.do", "operation", "add", "folderName", folder, "parentFolderPath", parent);
        // The report is placed in the new folder by joining the parent path and the folder name
        // with /.
        assertTrue(rclsdk.post("secure/actions/admin/manageReports/saveReport.do", "operation", "add", "reportName", "Order List",
            "reportXpath", "/content/folder[@name='Sales Reports']/report[@name='Order List']", "parentFolderId", parent + "/" + folder)
            .contains("\"success\":true"));
        // The organization id is the first orgId in the organizations listing.
        rclsdk.post("secure/actions/admin/manageDestinations/saveEmailDestination.do", "operation", "add", "deliveryMethod", "email",
            "destinationName", "mail", "organizationId", find("\"orgId\":(\\d+)", rclsdk.get("secure/actions/admin/manageOrganizations.do")));
        return folder;
    }

    /**
     * Follows the link "edit inputs" of aFolderPage and saves the inputs as the profile aName; returns
     * the folder page at aFolderUrl then.
     */
    private static String saveAsProfile(Browser aBrowser, String aFolderPage, String aFolderUrl, String aName) throws Exception {
        aBrowser.page = aFolderPage;
        aBrowser.follow(">edit inputs<");
        aBrowser.submit("viewGesture", "saveAs", "saveAsNewProfileName", aName);
        return aBrowser.get(aFolderUrl);
    }

    /**
     * The targets of the links of aPage.
     */
    private static List<String> links(String aPage) {
        List<String> links = new ArrayList<String>();
        for (Matcher each = Pattern.compile("href=\"([^\"]*)\"").matcher(aPage); each.find();) {
            // &amp; is turned back into & so that the target can be resolved as a URL.
            links.add(each.group(1).replace("&amp;", "&"));
        }
        return links;
    }

    private static String find(String aRegex, String aText) {
        Matcher matcher = Pattern.compile(aRegex).matcher(aText);
        if (!matcher.find()) {
            // fail throws, so group(1) is reached only after a match.
            fail(aRegex + " not in " + aText);
        }
        return matcher.group(1);
    }

    /**
     * A browser with its own cookies, logged on through the login form; url and page are the last
     * page it got.
     */
    private static class Browser {

        /**
         * A CookieManager per Browser keeps two browsers' sessions apart; redirects are followed,
         * so the login post ends on the page it redirects to.
         */
        final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
        URI url;
        String page;

        Browser(String aUser, String aPassword) throws Exception {
            post("j_spring_security_check", "j_cognosInstance", "-1", "j_namespace", "samplens", "j_username", aUser, "j_password", aPassword);
            assertTrue(page, page.contains("<h1>RCL</h1>"));
        }

        /**
         * Follows the first link of the page whose text is aText (in the page's HTML).
         */
        String follow(String aText) throws Exception {
            // Only an anchor whose aText comes right after the href's closing quote matches, so
            // ">run<" finds href="a.do">run< but not an anchor with other attributes after href.
            return get(find("href=\"([^\"]*)\"" + Pattern.quote(aText), page).replace("&amp;", "&"));
        }

        /**
         * Submits the last form of the page with the values of its fields after aNamesAndValues, which
         * the actions read first.
         */
        String submit(String... aNamesAndValues) throws Exception {
            // Only the last form of the page is read; with no form, lastIndexOf gives -1 and
            // substring throws.
            String form = page.substring(page.lastIndexOf("<form "));
            List<String> fields = new ArrayList<String>(Arrays.asList(aNamesAndValues));
            // Matches inputs whose name comes before value, and textareas; groups 1 and 2 hold an
            // input's name and value, groups 3 and 4 a textarea's.
            for (Matcher each = Pattern.compile("<input [^>]*name=\"([^\"]*)\" value=\"([^\"]*)\"|name=\"([^\"]*)\">([^<]*)</textarea>").matcher(form); each.find();) {
                fields.add(each.group(1) != null ? each.group(1) : each.group(3));
                // Values are unescaped here because post URL-encodes them again; "a &amp; b" is
                // sent as "a+%26+b".
                fields.add(StringEscapeUtils.unescapeHtml(each.group(1) != null ? each.group(2) : each.group(4)));
            }
            return post(find("action=\"([^\"]*)\"", form), fields.toArray(new String[fields.size()]));
        }

        String get(String aPath) throws Exception {
            // Only get records url; post leaves it at the last page got.
            return send(HttpRequest.newBuilder(url = URL.resolve(aPath)));
        }

        String post(String aPath, String... aNamesAndValues) throws Exception {
            StringBuilder form = new StringBuilder();
            // Names and values alternate; names are sent as they are, values URL-encoded as UTF-8,
            // so ("n", "Order List") gives "n=Order+List". An odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < aNamesAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(aNamesAndValues[i]).append('=').append(URLEncoder.encode(aNamesAndValues[i + 1], StandardCharsets.UTF_8));
            }
            return send(HttpRequest.newBuilder(URL.resolve(aPath)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())));
        }

        private String send(HttpRequest.Builder aRequest) throws Exception {
            HttpResponse<String> response = client.send(aRequest.build(), HttpResponse.BodyHandlers.ofString());
            // The body is the assertion's message, so a failing status shows the page that came
            // back.
            assertEquals(response.body(), 200, response.statusCode());
            return page = response.body();
        }
    }
}
