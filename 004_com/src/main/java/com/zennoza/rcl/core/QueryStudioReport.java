/*
 * Represents a report node in the content tree and builds the URL that opens it for query editing.
 * getExecuteUrl asks the inherited routing algorithm to choose a server for this node, then
 * appends fixed request parameters and the encoded content store path. Both visitor methods
 * dispatch to the visitor's overload for this type.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithmCriteria;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.security.IRclUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryStudioReport extends ContentStoreNode
{

	public QueryStudioReport()
	{
	}


	public QueryStudioReport(
			ContentFolder aParentFolder,
			int aDisplaySequence,
			IRclUser aOwner,
			ContentStorePath aContentStorePath,
			RclLocale aLocale)
	{
		super(aParentFolder, aDisplaySequence, aOwner, aContentStorePath, aLocale);
		// The path is also kept in this class's own field, which getContentStorePath and
		// getExecuteUrl read.
		contentStorePath = aContentStorePath;
	}

	@Override
	public ContentNodeTypeEnum getNodeType()
	{
		return ContentNodeTypeEnum.QUERY_STUDIO_REPORT;
	}


	@Override
	public void accept(IContentNodeVisitor aVisitor, RclLocale aLocale)
	{
		aVisitor.visit(this, aLocale);
	}

	@Override
	public void acceptVisible(IContentNodeVisitor aVisitor, RclLocale aLocale)
	{
		// Behaves the same as accept: no visibility check is made for this node type.
		aVisitor.visit(this, aLocale);
	}

	@Override
	public ContentStorePath getContentStorePath()
	{
		return contentStorePath;
	}

	@Override
	public void setContentStorePath(ContentStorePath aContentStorePath)
	{
		contentStorePath = aContentStorePath;
	}

	@Override
	public String getExecuteUrl()
	{
		try
		{
			ICognosRoutingAlgorithm cognosRoutingAlgorithm = super.getCognosRoutingAlgorithm();
			// The criteria carry this node under the key service.contentNode so the algorithm can
			// pick an instance for it.
			ICognosRoutingAlgorithmCriteria routingAlgorithmContext = cognosRoutingAlgorithm.createCriteria().addProperty("service.contentNode", this);
			ICognosRoutingDecision cognosRoutingDecision = super.getCognosRoutingAlgorithm().chooseCognosInstance(routingAlgorithmContext);
			// The chosen gateway's endpoint is the URL base; the path is URL-encoded so characters
			// such as '/' and '&' stay inside the obj value instead of breaking the query string.
			return cognosRoutingDecision.getCognosGateway().getEndpoint() +
				"?b_action=xts.run&m=qs/qs.xts&method=editQuery&nh=1&obj=" +
				URLEncoder.encode(contentStorePath.getValue(), "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			// Java requires every JVM to support UTF-8, so this is rethrown unchecked instead of
			// being declared.
			throw new RuntimeException(e);
		}

	}


	private static final Log log = LogFactory.getLog(QueryStudioReport.class);
	private ContentStorePath contentStorePath;
}
