package com.zennoza.rcl.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls the SOAP services over HTTP against the running application (system property rcl.url,
 * http://localhost:8080/rcl by default) as the stand-in user jsmith, with a WS-Security UsernameToken.
 */
public class SoapServicesIT {

	static final String URL = System.getProperty("rcl.url", "http://localhost:8080/rcl") + "/services/";
	static final String NS = " xmlns:ns=\"http://client.rcl.zennoza.com\"";

	/**
	 * Security.login logs jsmith on to the BI server, which makes the RCL user that the UsernameToken is checked against.
	 */
	@BeforeClass
	public static void logIn() throws Exception {
		HttpResponse<String> answer = call("Security", null, "<ns:login" + NS + "><username>jsmith</username><password>jsmith</password></ns:login>");
		assertEquals(answer.body(), 200, answer.statusCode());
		assertTrue(answer.body(), answer.body().contains("<wsse:Username>jsmith</wsse:Username>"));
	}

	@Test
	public void loginWithAWrongPasswordIsRefused() throws Exception {
		HttpResponse<String> answer = call("Security", null, "<ns:login" + NS + "><username>jsmith</username><password>nope</password></ns:login>");
		assertEquals(500, answer.statusCode());
		assertTrue(answer.body(), answer.body().contains("<soap:Fault>"));
	}

	@Test
	public void eachServiceAnswersAValidUsernameToken() throws Exception {
		assertTrue(answer("ContentManagement", "<ns:getLocales" + NS + "/>").contains("<locale>en</locale>"));
		assertTrue(answer("Report", "<ns:getRequests" + NS + "><userId>jsmith</userId></ns:getRequests>").contains("getRequestsResponse"));
		assertTrue(answer("User", "<ns:getUserByUserid" + NS + "><userId>jsmith</userId></ns:getUserByUserid>").contains("logon=\"jsmith\""));
		assertTrue(answer("Organization", "<ns:getAllOrganizations" + NS + "/>").contains("<name>ExampleCustomer</name>"));
	}

	@Test
	public void aWrongPasswordOrNoTokenIsRefused() throws Exception {
		for (String password : new String[] {"nope", null}) {
			HttpResponse<String> answer = call("Organization", password, "<ns:getAllOrganizations" + NS + "/>");
			assertEquals(500, answer.statusCode());
			assertTrue(answer.body(), answer.body().contains("SecurityError"));
		}
	}

	private static String answer(String aService, String aBody) throws Exception {
		HttpResponse<String> answer = call(aService, "jsmith", aBody);
		assertEquals(answer.body(), 200, answer.statusCode());
		return answer.body();
	}

	/**
	 * Posts aBody in a SOAP envelope, with a UsernameToken for jsmith when aPassword is given.
	 */
	static HttpResponse<String> call(String aService, String aPassword, String aBody) throws Exception {
		String header = aPassword == null ? "" : "<soap:Header><wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
				+ "<wsse:UsernameToken><wsse:Username>jsmith</wsse:Username><wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/"
				+ "oasis-200401-wss-username-token-profile-1.0#PasswordText\">" + aPassword + "</wsse:Password></wsse:UsernameToken></wsse:Security></soap:Header>";
		String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" + header + "<soap:Body>" + aBody + "</soap:Body></soap:Envelope>";
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(URL + aService)).header("Content-Type", "text/xml")
				.POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofString());
	}
}
