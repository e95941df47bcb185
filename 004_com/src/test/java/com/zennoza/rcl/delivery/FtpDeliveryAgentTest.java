/*
 * Runs the FTP delivery agent against a local server on a thread. The server accepts every command
 * except STOR, which it answers with 550. The test expects the delivery to fail, and it checks
 * from the recorded commands that the file name was built from the report name and the instance
 * id.
 */
package com.zennoza.rcl.delivery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.zennoza.rcl.core.FileTransferDeliveryPreference;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.service.RclLocaleCache;

public class FtpDeliveryAgentTest {

	@Test
	public void aFileTheServerRefusesToStoreFailsTheDelivery() throws Exception {
		((RclLocaleCache) RclLocaleCache.getInstance()).failsafeInitialize();
		// Instance id 7 and the name Sales combine into the stored file name Sales (7).pdf.
		ReportInstanceSummary summary = new ReportInstanceSummary(7L);
		summary.getReportName().addOrUpdateMLStringValue("Sales", RclLocaleCache.getSystemDefaultLocale());
		File output = File.createTempFile("output", ".pdf");
		output.deleteOnExit();
		// The proxy returns the temporary file for getFileFor, and the summary for every other
		// method.
		IDeliveryContext context = (IDeliveryContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { IDeliveryContext.class }, (aProxy, aMethod, aArgs) -> aMethod.getName().equals("getFileFor") ? output : summary);
		FileTransferDeliveryPreference preference = new FileTransferDeliveryPreference(true);
		preference.addOutputReference(OutputFormatEnum.PDF);
		// Written by the server thread and read by the test thread after the join, so a
		// thread-safe list is used.
		List<String> commands = new CopyOnWriteArrayList<>();

		// Port 0 lets the system pick a free port for both the control socket and the data socket.
		try (ServerSocket control = new ServerSocket(0); ServerSocket data = new ServerSocket(0)) {
			// a server that takes every command but refuses to store a file
			Thread server = new Thread(() -> {
				try (Socket client = control.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
					PrintWriter out = new PrintWriter(client.getOutputStream());
					// The greeting is sent before any command, as FTP clients wait for it.
					out.print("220 ready\r\n");
					out.flush();
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						commands.add(line);
						String verb = line.split(" ")[0];
						// The PASV reply splits the data port into high and low bytes. For port
						// 50000, 50000 / 256 is 195 and 50000 % 256 is 80, so the reply carries
						// 195,80.
						out.print(verb.equals("USER") ? "331 password\r\n" : verb.equals("STOR") ? "550 permission denied\r\n"
							: verb.equals("PASV") ? "227 Passive (127,0,0,1," + data.getLocalPort() / 256 + "," + data.getLocalPort() % 256 + ")\r\n"
							: "200 ok\r\n");
						out.flush();
					}
				} catch (Exception e) {
					// A failure on the server thread only ends that thread. It does not fail the
					// test.
					throw new IllegalStateException(e);
				}
			});
			server.start();
			ReportOutputDestination destination = new ReportOutputDestination();
			destination.setProperty("hostName", "localhost");
			destination.setProperty("port", String.valueOf(control.getLocalPort()));
			destination.setProperty("userId", "reports");
			destination.setProperty("password", "secret");
			destination.setProperty("directoryPath", "/outbox");

			// The 550 answer to STOR makes deliverTo return false.
			assertFalse(new FtpDeliveryAgent().deliverTo(destination, preference, context));
			// Waits at most ten seconds for the server to finish reading commands before the
			// sockets close.
			server.join(10000);
		}
		// The command list is the assertion message, so a failure shows what the client sent.
		assertTrue(commands.toString(), commands.contains("STOR Sales (7).pdf"));
	}
}
