// Stand-in for the BI server of the client library (com.zalvaza.cogfusion), written from the project's callers: the server's HTTP side (output download, version page, ping, raw SOAP model save and query) on the loopback port of its dispatcher URL.
package com.zalvaza.cogfusion.impl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IModel;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * Bound to 127.0.0.1 on the port of the dispatcher URL, only for a URL on localhost or
 * 127.0.0.1; the servers of several dispatcher URLs on one port share it, each below the path of
 * its URL up to "/dispatch". Below that path: GET .../gc answers the version line, .../ping and
 * the dispatcher answer 200, GET of the dispatcher with b_action=xts.run and m_obj gives the
 * data of that output to the holder of the passport (m_passportID or the cam_passport cookie),
 * and a POST to the dispatcher is a SOAP request: a multipart add of a gzip model, or a query of
 * a model's data, answered as a gzip MIME part.
 */
class HttpSide implements HttpHandler {

	private static final Log log = LogFactory.getLog(HttpSide.class);
	private static final Map<Integer, HttpServer> PORTS = new HashMap<Integer, HttpServer>();
	private static final String BOUNDARY = "d34db33f-model";

	private final BiServer server;

	private HttpSide(BiServer aServer) {
		server = aServer;
	}

	static synchronized void start(BiServer aServer, String aDispatcherUrl) {
		try {
			URL url = new URL(aDispatcherUrl);
			if (!url.getHost().equals("localhost") && !url.getHost().equals("127.0.0.1")) {
				return;
			}
			final int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
			if (!PORTS.containsKey(port)) {
				final HttpServer[] created = new HttpServer[1];
				// started from a daemon thread, so that its own threads are daemons and never keep the JVM alive
				Thread starter = new Thread() {
					public void run() {
						try {
							created[0] = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
							created[0].start();
						} catch (IOException e) {
							log.warn("the BI server stand-in cannot listen on 127.0.0.1:" + port + " [" + e.getMessage() + "]");
						}
					}
				};
				starter.setDaemon(true);
				starter.start();
				starter.join();
				if (created[0] == null) {
					return;
				}
				PORTS.put(port, created[0]);
			}
			String path = url.getPath().contains("/dispatch") ? url.getPath().substring(0, url.getPath().lastIndexOf("/dispatch")) : url.getPath();
			PORTS.get(port).createContext(path.length() == 0 ? "/" : path, new HttpSide(aServer));
		} catch (Exception e) {
			log.warn("the BI server stand-in has no HTTP side for " + aDispatcherUrl + " [" + e.getMessage() + "]");
		}
	}

	public void handle(HttpExchange aExchange) throws IOException {
		try {
			String path = aExchange.getRequestURI().getPath();
			Map<String, String> query = query(aExchange.getRequestURI().getRawQuery());
			if (path.endsWith("/gc")) {
				send(aExchange, 200, "text/plain", ("version: " + server.getServerVersion() + "\n").getBytes("UTF-8"));
			} else if (aExchange.getRequestMethod().equals("POST")) {
				soap(aExchange);
			} else if ("xts.run".equals(query.get("b_action")) && query.get("m_obj") != null) {
				BiServer.Logon logon = server.logonByPassport(passport(aExchange, query.get("m_passportID")));
				List<IBaseClass> found = server.query(logon, decodeXss(query.get("m_obj")), Arrays.asList("data", "dataType"), null, null);
				if (found.isEmpty() || !(FusionBean.props(found.get(0)).get("data") instanceof byte[])) {
					send(aExchange, 404, "text/plain", ("no output at " + query.get("m_obj")).getBytes("UTF-8"));
				} else {
					send(aExchange, 200, (String) FusionBean.props(found.get(0)).get("dataType"), (byte[]) FusionBean.props(found.get(0)).get("data"));
				}
			} else {
				send(aExchange, 200, "text/plain", "ok\n".getBytes("UTF-8"));
			}
		} catch (RemoteRuntimeException e) {
			send(aExchange, 403, "text/plain", e.getMessage().getBytes("UTF-8"));
		} catch (Exception e) {
			log.error("the BI server stand-in failed a request [" + e.getMessage() + "]", e);
			send(aExchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
		}
	}

	/**
	 * A multipart/related add stores the model of its gzip part below the search path of the
	 * envelope (replacing a model of the same name); a text/xml query answers the model of the
	 * searched object in a gzip part with its length.
	 */
	private void soap(HttpExchange aExchange) throws Exception {
		byte[] body = IOUtils.toByteArray(aExchange.getRequestBody());
		String contentType = String.valueOf(aExchange.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, "ISO-8859-1");
		if (contentType.startsWith("multipart/related")) {
			String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1");
			String[] parts = text.split(java.util.regex.Pattern.quote(boundary));
			Document envelope = DocumentHelper.parseText(new String(parts[1].substring(parts[1].indexOf("\r\n\r\n") + 4).getBytes("ISO-8859-1"), "UTF-8").trim());
			String model = parts[2].substring(parts[2].indexOf("\r\n\r\n") + 4);
			model = model.substring(0, model.length() - 2);
			IModel added = FusionBean.create(IModel.class);
			added.setDefaultName(envelope.valueOf("//*[local-name()='defaultName']/*[local-name()='value']"));
			added.setModel(IOUtils.toString(new GZIPInputStream(new ByteArrayInputStream(model.getBytes("ISO-8859-1"))), "UTF-8"));
			server.add(server.logonByPassport(envelope.valueOf("//*[local-name()='id']")), envelope.valueOf("//*[local-name()='search']"), Arrays.asList((IBaseClass) added),
					"replace");
			send(aExchange, 200, "text/xml", "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body/></SOAP-ENV:Envelope>".getBytes("UTF-8"));
			return;
		}
		Document envelope = DocumentHelper.parseText(new String(body, "UTF-8"));
		String searchPath = envelope.valueOf("//*[local-name()='multiRef'][contains(@*[local-name()='type'],'searchPath')]");
		List<IBaseClass> found = server.query(server.logonByPassport(envelope.valueOf("//*[local-name()='id']")), searchPath, Arrays.asList("model"), null, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--" + BOUNDARY + "\r\nContent-Type: text/xml; charset=UTF-8\r\n\r\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body/></SOAP-ENV:Envelope>\r\n")
				.getBytes("UTF-8"));
		Object model = found.isEmpty() ? null : FusionBean.props(found.get(0)).get("model");
		if (model != null) {
			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(compressed);
			gzip.write(((String) model).getBytes("UTF-8"));
			gzip.close();
			out.write(("--" + BOUNDARY + "\r\nContent-Type: application/xml\r\nContent-Encoding: gzip\r\nContent-Length: " + compressed.size() + "\r\n\r\n").getBytes("UTF-8"));
			compressed.writeTo(out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		send(aExchange, 200, "multipart/related; boundary=\"" + BOUNDARY + "\"", out.toByteArray());
	}

	private static String passport(HttpExchange aExchange, String aPassport) {
		String cookies = aExchange.getRequestHeaders().getFirst("Cookie");
		if (aPassport == null && cookies != null && cookies.matches(".*cam_passport=[^;]+.*")) {
			return cookies.replaceAll(".*cam_passport=([^;]+).*", "$1").trim();
		}
		return aPassport;
	}

	private static Map<String, String> query(String aQuery) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		for (String each : aQuery == null ? new String[0] : aQuery.split("&")) {
			int equals = each.indexOf('=');
			if (equals > 0) {
				values.put(URLDecoder.decode(each.substring(0, equals), "UTF-8"), URLDecoder.decode(each.substring(equals + 1), "UTF-8"));
			}
		}
		return values;
	}

	/** A search path as it comes, or as the XSS-safe form XSSSTART...XSSEND gives it: * for %, _5f for _, _2a for *. */
	private static String decodeXss(String aValue) throws IOException {
		if (!aValue.startsWith("XSSSTART") || !aValue.endsWith("XSSEND")) {
			return aValue;
		}
		String encoded = aValue.substring("XSSSTART".length(), aValue.length() - "XSSEND".length()).replace("*", "%");
		return URLDecoder.decode(encoded, "UTF-8").replace("_2a", "*").replace("_5f", "_");
	}

	private static void send(HttpExchange aExchange, int aStatus, String aContentType, byte[] aBody) throws IOException {
		aExchange.getResponseHeaders().set("Content-Type", aContentType);
		aExchange.sendResponseHeaders(aStatus, aBody.length);
		aExchange.getResponseBody().write(aBody);
		aExchange.close();
	}
}
