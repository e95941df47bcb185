package com.zalvaza.adf.core.artifact;

import com.zennoza.rcl.links.DefaultAdfServicesLinkBuilderFactory;
import com.zennoza.rcl.util.DefaultLinkBuilder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Links of linkable artifacts: the tokens of the builder's query are filled from the artifact's
 * stored properties.
 */
public class ArtifactLinkTest {

	@Test
	public void reportArtifactLinkCarriesItsContentNodeId() {
		CognosReportArtifact artifact = new CognosReportArtifact();
		artifact.setContentNodeId(42L);

		String link = artifact.initializeLinkBuilder(new DefaultLinkBuilder().withBaseUrl("http://localhost:8080").withPath("/rcl/run.do")).toString();

		assertEquals("http://localhost:8080/rcl/run.do?nodeId=42", link);
	}

	@Test
	public void unresolvedTokensStayInTheLink() {
		// the "redirect" rel leaves ${url} for a resolver that this link never gets
		String link = new DefaultAdfServicesLinkBuilderFactory().getLinkBuilderForRel("redirect").toString();

		assertTrue(link, link.endsWith("/secure/actions/redirect.do?url=${url}"));
	}
}
