/*
 * Exercises the REST resources end to end over HTTP against a running server. Each test logs on
 * through the login form with logOn, and the instance's client keeps the session cookie. Tests
 * then create their own folder and report with createReport and call resources through send, which
 * prefixes the REST base path. ok asserts a 200 answer and returns the body, and find pulls ids
 * and paths out of those bodies for the next calls. SoapServicesIT uses the public members to set
 * up reports before its SOAP calls.
 */
package com.zennoza.rcl.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zennoza.rcl.ws.SoapServicesIT;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Drives the REST resources over HTTP against the running application (system property rcl.url,
 * http://localhost:8080/rcl by default), logged on through the form login as the stand-in user jsmith.
 */
public class RestServicesIT {

	/**
	 * Base address of the server, taken from the rcl.url system property when it is set.
	 */
	static final String URL = System.getProperty("rcl.url", "http://localhost:8080/rcl");
	static final String REST = URL + "/services/rest";
	/**
	 * Content path of the test user's home folder, used as the parent for new folders and as a
	 * path that is not a report.
	 */
	static final String HOME = "root/customers/ExampleCustomer/users/jsmith";

	/**
	 * The cookie manager keeps the session cookie set at logon for all later calls on this client.
	 * JUnit creates a new instance per test method, so each test begins without a session.
	 */
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@Test
	public void requestWithoutLogonIsRefused() throws Exception {
		HttpResponse<String> response = send("GET", "/content/" + HOME, null, "application/xml");
		// The client does not follow redirects by default, so the redirect to the login page shows
		// up as a 302.
		assertEquals(302, response.statusCode());
		assertTrue(response.headers().firstValue("Location").get().endsWith("/login.do"));
	}

	@Test
	public void loggedOnUserCreatesRunsAndReadsAReport() throws Exception {
		logOn("jsmith", "jsmith");
		String browse = ok(send("GET", "/content/root/customers/ExampleCustomer", null, "application/json"));
		assertTrue(browse, browse.contains("\"@path\":\"root/customers/ExampleCustomer/users\""));

		String report = createReport();
		String rei = "/report/rei/" + encode(report);
		// A new report starts with maxPages 10; the PUT below sets it to 5, and the next read must
		// show the change.
		assertTrue(ok(send("GET", rei, null, "application/xml")).contains("<maxPages>10</maxPages>"));
		ok(send("PUT", rei, "<reportExecutionInputs><launchPreference>BACKGROUND</launchPreference><maxPages>5</maxPages></reportExecutionInputs>", "application/xml"));
		assertTrue(ok(send("GET", rei, null, "application/xml")).contains("<maxPages>5</maxPages>"));

		String launched = ok(send("POST", "/report/execute/" + encode(report), "<reportExecutionInputs><parameterSet><parameters name=\"Region\">"
				+ "<concreteReportParameterValue value=\"Europe\" displayText=\"Europe\"/></parameters></parameterSet></reportExecutionInputs>", "application/xml"));
		// The launch answer carries the new request id in its rerId attribute.
		String rerId = find("rerId=\"(\\d+)\"", launched);
		String status = "";
		// Polls every 500 ms at most 120 times, so for about 60 seconds, and stops as soon as the
		// status is one of the four final values.
		for (int i = 0; i < 120 && !status.matches("FINISHED|FAILED|CANCELLED|INTERRUPTED"); i++) {
			Thread.sleep(500);
			status = find("value=\"(\\w+)\"", ok(send("GET", "/report/status/" + rerId, null, "application/xml")));
		}
		assertEquals("FINISHED", status);
		HttpResponse<String> output = send("GET", "/report/output?id=" + rerId + "&fmt=HTML", null, "*/*");
		String europe = ok(output);
		// With Region set to Europe, the output must list these three order numbers and must not
		// mention Americas.
		assertTrue(europe, europe.contains("<td>1003</td>") && europe.contains("<td>1005</td>") && europe.contains("<td>1008</td>") && !europe.contains("Americas"));
		assertTrue(output.headers().firstValue("Content-Type").get().startsWith("text/html"));
	}

	@Test
	public void biServerConfigurationsAreWritten() throws Exception {
		logOn("jsmith", "jsmith");
		String configuration = ok(send("GET", "/cognos/default", null, "application/xml"));
		assertTrue(configuration, configuration.contains("<routingAlgorithmName>"));
		String all = ok(send("GET", "/cognos/configurations", null, "application/json"));
		assertTrue(all, all.contains("\"namedCognosCredential\""));
	}

	@Test
	public void reportLayoutIsReadAndReportRunsImmediately() throws Exception {
		logOn("jsmith", "jsmith");
		String report = createReport();
		String layout = ok(send("GET", "/report/queries/" + encode(report), null, "application/xml"));
		assertTrue(layout, layout.contains("<crnList>") && layout.contains("refItem=\"Order Number\""));
		// HOME is a folder, not a report, so reading its queries or inputs answers 202 instead of
		// 200; deleting a path that does not exist answers 202 as well.
		assertEquals(202, send("GET", "/report/queries/" + HOME, null, "application/xml").statusCode());
		assertEquals(202, send("GET", "/report/rei/" + HOME, null, "application/xml").statusCode());
		assertEquals(202, send("DELETE", "/content/" + encode(HOME + "/No Such Report"), null, "application/xml").statusCode());
		// Creates a report profile in the report's folder that targets the new report.
		String profile = ok(send("POST", "/secure/reportprofile/", "<reportProfile localizedName=\"Profile\" parentFolder=\"" + report.substring(0, report.lastIndexOf('/'))
				+ "\"><reportExecutionInputs/><targetReport>" + report + "</targetReport></reportProfile>", "application/xml"));
		assertEquals(202, send("GET", "/report/promptassociation/" + encode(find(" path=\"([^\"]+)\"", profile)), null, "application/xml").statusCode());

		// Runs the report synchronously with empty inputs, and expects the Americas region in the
		// returned output.
		String output = ok(send("POST", "/report/syncExecute/" + encode(report), "<reportExecutionInputs/>", "*/*"));
		assertTrue(output, output.contains("<value>Americas</value>"));
	}

	/**
	 * The answers carry classes that the resources do not name: the prompt list's LocalizedDescriptions,
	 * the report group of a folder listing and the parameter values of a report's saved execution inputs.
	 */
	@Test
	public void answersCarryPromptsReportGroupsAndParameterValues() throws Exception {
		logOn("jsmith", "jsmith");
		String prompt = ok(send("POST", "/prompt/", "<customPrompt actionPath=\"/prompt/region.do\"><mlName><mapValues><item><localeName>en</localeName>"
				+ "<value>Region picker</value></item></mapValues></mlName><mlDescription><mapValues><item><localeName>en</localeName>"
				+ "<value>one region</value></item></mapValues></mlDescription></customPrompt>", "application/xml"));
		String prompts = ok(send("GET", "/prompt/", null, "application/json"));
		// The leading space in the " id=" pattern keeps it from matching attributes whose names
		// only end in Id.
		assertTrue(prompts, prompts.contains("\"@id\":" + find(" id=\"(\\d+)\"", prompt) + ",") && prompts.contains("Region picker"));

		String report = createReport();
		String folder = report.substring(0, report.lastIndexOf('/'));
		// Creates a report group in the report's folder through the SOAP ContentManagement
		// service; the REST folder listing must then show it beside the report.
		assertEquals(200, SoapServicesIT.call("ContentManagement", "jsmith", "<ns:updateReportGroup" + SoapServicesIT.NS + "><updatedReportGroup localizedName=\"Group\" owner=\"jsmith\" parentFolder=\""
				+ folder + "\" path=\"" + folder + "/Group\"/></ns:updateReportGroup>").statusCode());
		String listing = ok(send("GET", "/content/" + encode(folder), null, "application/xml"));
		assertTrue(listing, listing.contains("<reportGroup ") && listing.contains("path=\"" + report + "\""));

		// The pattern starts with "<report " including the space, so it skips the reportGroup
		// element and takes the report's own id. Both XML values are URL-encoded because they
		// travel in a form body.
		String form = "viewGesture=save&targetType=REPORT&targetId=" + find("<report [^>]* id=\"(\\d+)\"", listing) + "&defaultReiXml=" + URLEncoder.encode("<reportExecutionInputs/>", StandardCharsets.UTF_8)
				+ "&reiXml=" + URLEncoder.encode("<reportExecutionInputs><param name=\"Region\" type=\"GenericString\"><paramValue><display>Europe</display><value>Europe</value></paramValue></param></reportExecutionInputs>", StandardCharsets.UTF_8);
		// Posts the form straight to the web action rather than through send, because send would
		// prefix the REST path and send XML.
		assertEquals(200, client.send(HttpRequest.newBuilder(URI.create(URL + "/secure/actions/editReportExecutionInputs.do")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
		String rei = ok(send("GET", "/report/rei/" + encode(report), null, "application/xml"));
		// The saved inputs come back in the REST form, with the param element turned into a
		// parameters element that holds a concreteReportParameterValue.
		assertTrue(rei, rei.contains("<parameters name=\"Region\"><concreteReportParameterValue displayText=\"Europe\" value=\"Europe\""));
	}

	/**
	 * Creates a new folder in jsmith's home and in it the report Order List over the stand-in's report of that name.
	 */
	public String createReport() throws Exception {
		// The millisecond suffix gives each call a new folder, so repeated tests do not clash on
		// names.
		String folder = HOME + "/Sales " + System.currentTimeMillis();
		// The localized name is the part after HOME and its slash: for HOME + "/Sales 42" it is
		// "Sales 42".
		ok(send("POST", "/folder/", "<contentFolder localizedName=\"" + folder.substring(HOME.length() + 1) + "\" parentFolder=\"" + HOME + "\"/>", "application/xml"));
		String report = folder + "/Order List";
		// biPath names the BI server report that the new report points at.
		String created = ok(send("POST", "/report/", "<report localizedName=\"Order List\" path=\"" + report
				+ "\" biPath=\"/content/folder[@name='Sales Reports']/report[@name='Order List']\"/>", "application/xml"));
		assertTrue(created, created.contains("path=\"" + report + "\""));
		return report;
	}

	/**
	 * Logs on through the login form with the first BI server instance and namespace that the login page offers.
	 */
	public void logOn(String aUser, String aPassword) throws Exception {
		String page = client.send(HttpRequest.newBuilder(URI.create(URL + "/login.do")).build(), HttpResponse.BodyHandlers.ofString()).body();
		// The instance id may be negative; both values are the first matches in the login page's
		// script text.
		String form = "j_cognosInstance=" + find("\\{ id: (-?\\d+),", page) + "&j_namespace=" + find("namespaces: \\[\\{id: '([^']*)'", page)
				+ "&j_username=" + aUser + "&j_password=" + aPassword;
		HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(URL + "/j_spring_security_check"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
				HttpResponse.BodyHandlers.ofString());
		// A successful logon answers with a redirect to enterApplication.do.
		assertTrue(response.headers().firstValue("Location").get().endsWith("/secure/actions/enterApplication.do"));
	}

	public HttpResponse<String> send(String aMethod, String aPath, String aXmlBody, String anAccept) throws Exception {
		// Every path is appended to the REST base, so callers pass paths that begin with a slash,
		// such as "/content/...".
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(REST + aPath)).header("Accept", anAccept);
		if (aXmlBody != null) {
			request.header("Content-Type", "application/xml");
		}
		// A null body sends the request with no body, as the GET and DELETE calls here do.
		return client.send(request.method(aMethod, aXmlBody == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(aXmlBody)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	public static String ok(HttpResponse<String> aResponse) {
		// The body serves as the assertion message, so a wrong status shows the server's answer.
		assertEquals(aResponse.body(), 200, aResponse.statusCode());
		return aResponse.body();
	}

	private static String encode(String aPath) {
		// URLEncoder encodes for forms, so spaces become + and slashes become %2F; the
		// replacements restore a path form. For example, "a/b c" gives "a%2Fb+c" and then
		// "a/b%20c".
		return URLEncoder.encode(aPath, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/");
	}

	public static String find(String aRegex, String aText) {
		Matcher matcher = Pattern.compile(aRegex).matcher(aText);
		// Only the first match counts; a missing match fails the test with the pattern and the
		// whole text.
		if (!matcher.find()) {
			fail(aRegex + " not in " + aText);
		}
		// A caller's pattern must hold at least one capture group, whose text is returned.
		return matcher.group(1);
	}
}
