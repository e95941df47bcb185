/*
 * Posts SOAP envelopes to the application's services over HTTP, authenticated by a WS-Security
 * UsernameToken that call puts into the envelope header. logIn runs once before the class's tests
 * and logs the test user on through the Security service, which creates the user the tokens are
 * checked against. answer wraps call with the test user's password and asserts a 200; tests that
 * expect a refusal use call directly. Several tests use RestServicesIT to log on over REST and
 * create a fresh report and profiles before calling SOAP operations on them.
 */
package com.zennoza.rcl.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennoza.rcl.rest.RestServicesIT;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls the SOAP services over HTTP against the running application (system property rcl.url,
 * http://localhost:8080/rcl by default) as the stand-in user jsmith, with a WS-Security UsernameToken.
 */
public class SoapServicesIT {

	/**
	 * Ends in a slash so that a service name can be appended directly.
	 */
	static final String URL = System.getProperty("rcl.url", "http://localhost:8080/rcl") + "/services/";
	/**
	 * Starts with a space so it can be pasted right after an element name inside its start tag.
	 */
	public static final String NS = " xmlns:ns=\"http://client.rcl.zennoza.com\"";

	/**
	 * Security.login logs jsmith on to the BI server, which makes the RCL user that the UsernameToken is checked against.
	 */
	@BeforeClass
	public static void logIn() throws Exception {
		// A null password means call sends no security header; login itself is made without a
		// token.
		HttpResponse<String> answer = call("Security", null, "<ns:login" + NS + "><username>jsmith</username><password>jsmith</password></ns:login>");
		assertEquals(answer.body(), 200, answer.statusCode());
		assertTrue(answer.body(), answer.body().contains("<wsse:Username>jsmith</wsse:Username>"));
	}

	@Test
	public void loginWithAWrongPasswordIsRefused() throws Exception {
		HttpResponse<String> answer = call("Security", null, "<ns:login" + NS + "><username>jsmith</username><password>nope</password></ns:login>");
		// A wrong password is answered with status 500 and a SOAP fault.
		assertEquals(500, answer.statusCode());
		assertTrue(answer.body(), answer.body().contains("<soap:Fault>"));
	}

	/**
	 * Each login's answer carries the token of its own user, also while other users log in.
	 */
	@Test
	public void concurrentLoginsEachAnswerTheirOwnUser() throws Exception {
		List<Callable<Boolean>> logins = new ArrayList<Callable<Boolean>>();
		for (int i = 0; i < 20; i++) {
			// Even indexes log in as the test user and odd ones as the second account, so the 20
			// calls split 10 and 10.
			final String[] user = i % 2 == 0 ? new String[] {"jsmith", "jsmith"} : new String[] {"RCLSDK", "rclsdk"};
			// Each task returns true only when the answer's token names the same user that logged
			// in.
			logins.add(() -> call("Security", null, "<ns:login" + NS + "><username>" + user[0] + "</username><password>" + user[1] + "</password></ns:login>")
					.body().contains("<wsse:Username>" + user[0] + "</wsse:Username>"));
		}
		// each user logs in once alone first, as a user's first login also creates them
		assertTrue(logins.get(0).call() && logins.get(1).call());
		ExecutorService pool = Executors.newFixedThreadPool(10);
		// invokeAll runs all 20 tasks on 10 threads and returns once every one is done; get
		// rethrows the exception of any task that failed.
		for (Future<Boolean> each : pool.invokeAll(logins)) {
			assertTrue(each.get());
		}
		pool.shutdown();
	}

	@Test
	public void eachServiceAnswersAValidUsernameToken() throws Exception {
		// Each call goes to a different service with the token, and each answer is checked for
		// content that operation returns.
		assertTrue(answer("ContentManagement", "<ns:getLocales" + NS + "/>").contains("<locale>en</locale>"));
		assertTrue(answer("Report", "<ns:getRequests" + NS + "><userId>jsmith</userId></ns:getRequests>").contains("getRequestsResponse"));
		assertTrue(answer("User", "<ns:getUserByUserid" + NS + "><userId>jsmith</userId></ns:getUserByUserid>").contains("logon=\"jsmith\""));
		assertTrue(answer("Organization", "<ns:getAllOrganizations" + NS + "/>").contains("<name>ExampleCustomer</name>"));
	}

	@Test
	public void aWrongPasswordOrNoTokenIsRefused() throws Exception {
		// "nope" sends a token with the wrong password, and null sends no header at all; both must
		// be refused.
		for (String password : new String[] {"nope", null}) {
			HttpResponse<String> answer = call("Organization", password, "<ns:getAllOrganizations" + NS + "/>");
			assertEquals(500, answer.statusCode());
			assertTrue(answer.body(), answer.body().contains("SecurityError"));
		}
	}

	/**
	 * getReportExecutionCount takes a report as its AbstractContentNode; saveAnonymousReports and
	 * selectAnonymousReportsByReportProfileId carry anonymous reports in raw Lists.
	 */
	@Test
	public void reportServiceTakesAndAnswersReportsAndAnonymousReports() throws Exception {
		// Declares an xsi:type so the receiving service can tell which subclass the element holds.
		String typed = " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=";
		// The report element has id -1, for which the count returned is 0.
		assertTrue(answer("Report", "<ns:getReportExecutionCount" + NS + "><contentNode" + typed + "\"ns:report\" id=\"-1\"/></ns:getReportExecutionCount>").contains("<return>0</return>"));

		RestServicesIT rest = new RestServicesIT();
		rest.logOn("jsmith", "jsmith");
		// A REST session and a fresh report give the profile below a real target.
		String report = rest.createReport();
		String profileId = RestServicesIT.find(" id=\"(\\d+)\"", RestServicesIT.ok(rest.send("POST", "/secure/reportprofile/", "<reportProfile localizedName=\"Profile\" parentFolder=\""
				+ report.substring(0, report.lastIndexOf('/')) + "\"><reportExecutionInputs/><targetReport>" + report + "</targetReport></reportProfile>", "application/xml")));
		// The report spec travels as escaped XML text inside reportSpecXml.
		answer("Report", "<ns:saveAnonymousReports" + NS + "><anonymousReportsList" + typed + "\"ns:anonymousReport\" owner=\"jsmith\"><defaultName>Ad hoc</defaultName><originatedFromProfile id=\""
				+ profileId + "\"><reportExecutionInputs/></originatedFromProfile><reportSpecXml>&lt;report/&gt;</reportSpecXml></anonymousReportsList></ns:saveAnonymousReports>");
		String anonymous = answer("Report", "<ns:selectAnonymousReportsByReportProfileId" + NS + "><profileId>" + profileId + "</profileId></ns:selectAnonymousReportsByReportProfileId>");
		// The answer must name the element's type as anonymousReport and carry the saved name.
		assertTrue(anonymous, anonymous.contains("xsi:type=\"ns2:anonymousReport\"") && anonymous.contains("<defaultName>Ad hoc</defaultName>"));
	}

	/**
	 * deleteProfiles answers a result for each id it is given, and none for no id.
	 */
	@Test
	public void deleteProfilesAnswersEachProfile() throws Exception {
		RestServicesIT rest = new RestServicesIT();
		rest.logOn("jsmith", "jsmith");
		String report = rest.createReport();
		String ids = "";
		for (int i = 0; i < 2; i++) {
			// Each profile's id becomes one profileIds element, and the loop joins two of them.
			ids += "<profileIds>" + RestServicesIT.find(" id=\"(\\d+)\"", RestServicesIT.ok(rest.send("POST", "/secure/reportprofile/", "<reportProfile localizedName=\"Profile " + i
					+ "\" parentFolder=\"" + report.substring(0, report.lastIndexOf('/')) + "\"><reportExecutionInputs/><targetReport>" + report + "</targetReport></reportProfile>",
					"application/xml"))) + "</profileIds>";
		}
		// Splitting on "<return" yields one more piece than there are results: two results give
		// three pieces, hence the minus one.
		assertEquals(2, answer("ContentManagement", "<ns:deleteProfiles" + NS + ">" + ids + "</ns:deleteProfiles>").split("<return").length - 1);
		// With no profileIds element, the answer holds no result at all.
		assertFalse(answer("ContentManagement", "<ns:deleteProfiles" + NS + "/>").contains("<return"));
	}

	/**
	 * createReportProfile reads the parameter values of its inputs, which come as any elements.
	 */
	@Test
	public void profileIsCreatedWithTheParametersOfItsInputs() throws Exception {
		RestServicesIT rest = new RestServicesIT();
		rest.logOn("jsmith", "jsmith");
		String report = rest.createReport();
		String byPath = "<ns:getContentNodeByPath" + NS + "><path>%s</path></ns:getContentNodeByPath>";
		// The folder id and the report id are looked up by path to fill createReportProfile's id
		// fields.
		String folderId = RestServicesIT.find(" id=\"(\\d+)\"", answer("ContentManagement", String.format(byPath, report.substring(0, report.lastIndexOf('/')))));
		String reportId = RestServicesIT.find(" id=\"(\\d+)\"", answer("ContentManagement", String.format(byPath, report)));
		String profile = answer("ContentManagement", "<ns:createReportProfile" + NS + "><name>Europe</name><owner logon=\"jsmith\"><organization><name>ExampleCustomer</name>"
				+ "</organization></owner><parentFolderId>" + folderId + "</parentFolderId><reportId>" + reportId + "</reportId><inputs><parameterSet><parameters name=\"Region\">"
				+ "<ns:concreteReportParameterValue value=\"Europe\" displayText=\"Europe\"/></parameters></parameterSet></inputs><isPrivateProfile>false</isPrivateProfile>"
				+ "<rclContext><rclLocale><id>-1</id><locale>en</locale></rclLocale></rclContext></ns:createReportProfile>");
		// The answer echoes the Region parameter with the value given in the inputs.
		assertTrue(profile, profile.contains("<parameters name=\"Region\"><ns2:concreteReportParameterValue displayText=\"Europe\" value=\"Europe\"/>"));
	}

	/**
	 * ContentStoreNode is abstract: the node that updateContentStoreNode saves and deleteContentStoreNode
	 * removes comes as one of its subclasses.
	 */
	@Test
	public void contentStoreNodeIsSavedAndDeleted() throws Exception {
		String folder = "root/customers/ExampleCustomer/users/jsmith";
		// The millisecond suffix makes the node path new on each run.
		String path = folder + "/Query " + System.currentTimeMillis();
		String node = " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"ns:queryStudioReport\"";
		answer("ContentManagement", "<ns:updateContentStoreNode" + NS + "><updatedContentStoreNode" + node + " localizedName=\"Query\" owner=\"jsmith\" parentFolder=\""
				+ folder + "\" path=\"" + path + "\"/></ns:updateContentStoreNode>");
		String byPath = "<ns:getContentNodeByPath" + NS + "><path>" + path + "</path></ns:getContentNodeByPath>";
		// The id is found by looking up the new path; besides the type, it is the only value the
		// delete element carries.
		String id = RestServicesIT.find(" id=\"(\\d+)\"", answer("ContentManagement", byPath));
		answer("ContentManagement", "<ns:deleteContentStoreNode" + NS + "><deleteContentStoreNode" + node + " id=\"" + id + "\"/></ns:deleteContentStoreNode>");
		// Once the node is deleted, looking up its path returns no result element.
		assertFalse(answer("ContentManagement", byPath).contains("<return"));
	}

	private static String answer(String aService, String aBody) throws Exception {
		// Always passes the test user's password, which call puts into the token.
		HttpResponse<String> answer = call(aService, "jsmith", aBody);
		assertEquals(answer.body(), 200, answer.statusCode());
		return answer.body();
	}

	/**
	 * Posts aBody in a SOAP envelope, with a UsernameToken for jsmith when aPassword is given.
	 */
	public static HttpResponse<String> call(String aService, String aPassword, String aBody) throws Exception {
		// The token always names the test user and only the password varies; without a password
		// the envelope has no header.
		String header = aPassword == null ? "" : "<soap:Header><wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
				+ "<wsse:UsernameToken><wsse:Username>jsmith</wsse:Username><wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/"
				+ "oasis-200401-wss-username-token-profile-1.0#PasswordText\">" + aPassword + "</wsse:Password></wsse:UsernameToken></wsse:Security></soap:Header>";
		String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" + header + "<soap:Body>" + aBody + "</soap:Body></soap:Envelope>";
		// A new client per call keeps no cookies, so each request is judged by its token alone and
		// concurrent calls share no session state.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(URL + aService)).header("Content-Type", "text/xml")
				.POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofString());
	}
}
