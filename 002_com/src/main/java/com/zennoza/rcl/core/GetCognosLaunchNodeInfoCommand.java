/*
 * Builds launch information for a content node rather than an execution request: the node type
 * picks which service lookup loads the target, and the target's execution inputs supply the launch
 * preference and the output locale used for its display name. Status, passport id, gateway, locale
 * and output format are left unset on the returned info.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.value.CognosLaunchInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetCognosLaunchNodeInfoCommand extends AbstractCommand {

	public static final Log log = LogFactory.getLog(GetCognosLaunchNodeInfoCommand.class);
	private Long nodeId;
	private ContentNodeTypeEnum nodeType;

	/**
	 * The integer code is parsed once here; execute compares the parsed value against four enum
	 * constants.
	 */
	public GetCognosLaunchNodeInfoCommand(Long aNodeId, Integer aNodeType) {
		if (aNodeId == null) {
			throw new ExceptionInInitializerError("this is not a valid content node ID");
		}
		this.nodeId = aNodeId;
		nodeType = ContentNodeTypeEnum.parseFromValue(aNodeType);
	}

	@Override
	public CommandResult execute() {
		IReportExecutionRequestTarget target = null;
		IContentManagementService contentManagementService = (IContentManagementService) RclAppContext.getAppContext().getBean("contentManagementService");
		CognosLaunchInfo info = new CognosLaunchInfo();

		// Soft links, report profiles, and plain or wizard reports each have their own lookup; any
		// other type throws IllegalStateException instead of returning a failure result.
		if (ContentNodeTypeEnum.SOFTLINK.equals(nodeType)) {
			target = contentManagementService.getSoftLinkById(nodeId);
		} else if (ContentNodeTypeEnum.REPORT_PROFILE.equals(nodeType)) {
			target = contentManagementService.getReportProfileById(nodeId);
		} else if (ContentNodeTypeEnum.REPORT.equals(nodeType) || ContentNodeTypeEnum.WIZARD_REPORT.equals(nodeType)) {
			target = contentManagementService.getReportById(nodeId);
		} else {
			throw new IllegalStateException("supplied launchNodeType [" + nodeType + "] is not supported");
		}
		
		if (target == null) {
				return CommandResult.failure("There is no content node with id " + this.nodeId);
		}

		info.setRerId(nodeId); // Yes, its entirely off-beat, but this exists on just as a convenience.. to check a successful call on the UI
		ReportExecutionInputs rei = target.getReportExecutionInputs();
		info.setLaunchPreference(rei.getLaunchPreference());

      // The returned user is discarded; the call only makes execution throw when no user principal
      // is set.
      getCurrentUser();
		info.setTargetName(target.getName(rei.getOutputLocale()));

		return CommandResult.success(info);
	}
}
