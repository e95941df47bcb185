/*
 * Builds a CrnFacade directly from settings and credentials, then drives create, query, copy, move
 * and delete of folders. It also checks that a wrong password makes the constructor throw a
 * CrnAuthenticationException that carries the server's error codes.
 */
package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zennoza.rcl.crn.exceptions.CrnAuthenticationException;

import java.util.Arrays;

import org.junit.Test;

/**
 * Logon and the content store jobs of CrnFacade, run against the in-memory BI server of stubs/,
 * which starts from its seed (namespace samplens, account RCLSDK, folder Sales Reports).
 */
public class CrnFacadeContentStoreTest {

	/**
	 * The path segment differs from the one in the logon test, so the two tests get separate
	 * settings.
	 */
	private static final String DISPATCHER = "http://localhost:1/folders/servlet/dispatch";
	private static final CrnSettings SETTINGS = CrnSettings.createFromUrlString(DISPATCHER, DISPATCHER);

	@Test
	public void addFindCopyMoveAndDeleteAFolder() {
		CrnFacade facade = new CrnFacade(SETTINGS, new DefaultCrnCredentials("samplens", "RCLSDK", "rclsdk"));
		ContentStorePath drafts = new ContentStorePath("/content/folder[@name='Work']/folder[@name='Drafts']");
		ContentStorePath salesReports = new ContentStorePath("/content/folder[@name='Sales Reports']");

		facade.createFolder(drafts);
		assertEquals("Drafts", facade.queryForSingleObject(drafts).getDefaultName());

		assertFalse(facade.copyObject(drafts, salesReports, false).failed());
		// With false, copying onto a target that already holds an object of the same name fails
		// instead of replacing it.
		assertTrue("a second copy of the same name fails", facade.copyObject(drafts, salesReports, false).failed());

		// The copy is addressed as a child of Sales Reports; the move gives it a new search path
		// directly under content.
		ContentManagerResult moved = facade.moveObject(salesReports.add("folder", "Drafts"), new ContentStorePath("/content"), false);
		assertEquals("/content/folder[@name='Drafts']", moved.getResults().get(0).getSearchPath());
		assertNotNull(facade.queryForSingleObject("/content/folder[@name='Drafts']"));

		// Two objects: Work, which createFolder added along with Drafts, and Drafts itself. The
		// copy was moved out first, so it is not counted.
		assertEquals(2, facade.deleteObject(new ContentStorePath("/content/folder[@name='Work']"), true).getItemsDeleted());
		assertNull(facade.queryForSingleObject(drafts));
	}

	@Test
	public void aWrongPasswordFailsWithTheCamErrorOfTheServer() {
		// settings of their own, since the proxy cache tells credentials apart by namespace and user only
		String dispatcher = "http://localhost:1/logon/servlet/dispatch";
		try {
			new CrnFacade(CrnSettings.createFromUrlString(dispatcher, dispatcher), new DefaultCrnCredentials("samplens", "RCLSDK", "wrong"));
			fail("logged on with a wrong password");
		} catch (CrnAuthenticationException e) {
			// This is the wrong-password code, not an expired password, so isPasswordExpired is
			// false.
			assertEquals(Arrays.asList("CAM-AAA-0017"), e.getCrnErrorCodes());
			assertFalse(e.isPasswordExpired());
		}
	}
}
