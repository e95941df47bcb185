/*
 * Represents an Analysis Studio report in the content tree and builds the URL that opens it for
 * editing. The content store path is passed to the parent constructor and also kept in a field
 * here, and the setter updates only this field. getExecuteUrl asks the inherited routing algorithm
 * to pick a gateway for this node. It then adds the encoded path to a launch query on that
 * gateway.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithmCriteria;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.security.IRclUser;

import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AnalysisStudioReport extends ContentStoreNode
{

  private static final Log log = LogFactory.getLog(AnalysisStudioReport.class);

  private ContentStorePath contentStorePath;

  public AnalysisStudioReport()
  {
  }

  public AnalysisStudioReport(ContentFolder aParentFolder,
                              int aDisplaySequence,
                              IRclUser aOwner,
                              ContentStorePath aContentStorePath,
                              RclLocale aLocale)
  {
    super(aParentFolder, aDisplaySequence, aOwner, aContentStorePath, aLocale);
    this.contentStorePath = aContentStorePath;
  }

  @Override
  public ContentNodeTypeEnum getNodeType()
  {
    return ContentNodeTypeEnum.ANALYSIS_STUDIO_REPORT;
  }

  @Override
  public void accept(IContentNodeVisitor aVisitor, RclLocale aLocale)
  {
    aVisitor.visit(this, aLocale);
  }

  @Override
  public void acceptVisible(IContentNodeVisitor aVisitor, RclLocale aLocale)
  {
    // Visits this node in exactly the same way as accept.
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
    this.contentStorePath = aContentStorePath;
  }

  @Override
  public String getExecuteUrl()
  {
    try
    {

      ICognosRoutingAlgorithm cognosRoutingAlgorithm = super.getCognosRoutingAlgorithm();

      // The criteria carry this node under service.contentNode, so the routing algorithm can
      // choose an instance for it.
      ICognosRoutingAlgorithmCriteria routingAlgorithmContext
          = cognosRoutingAlgorithm.createCriteria()
                                  .addProperty("service.contentNode", this);
      ICognosRoutingDecision routingDecision
          = cognosRoutingAlgorithm.chooseCognosInstance(routingAlgorithmContext);

      String gateway = routingDecision.getCognosGateway().getEndpoint();

      URL gatewayUrl = new URL(gateway);

      // ui.gateway gets only the path part of the gateway URL, while the start of the address uses
      // the whole URL in its string form.
      String analysisStudioEndPoint = gatewayUrl + "?b_action=xts.run&m=portal/launch.xts&ui.gateway=" + gatewayUrl.getPath() +
          "&ui.action=edit&launch.openJSStudioInFrame=true&ui.tool=AnalysisStudio&ui.object=";

      // The path is form-encoded as UTF-8, so characters such as / and space become %2F and +.
      return analysisStudioEndPoint + URLEncoder.encode(contentStorePath.getValue(), "UTF-8");
    }
    catch (Exception e)
    {
      // Any failure, whether from routing, URL parsing or encoding, is logged and then rethrown
      // unchecked with the original exception as its cause.
      log.error(e.getMessage(), e);

      throw new RuntimeException(e);
    }
  }
}
