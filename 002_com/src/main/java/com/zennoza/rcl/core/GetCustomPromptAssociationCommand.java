package com.zennoza.rcl.core;

import com.zennoza.rcl.service.IContentManagementService;

public class GetCustomPromptAssociationCommand extends GetContentNodeCommand {

	public GetCustomPromptAssociationCommand(IContentManagementService aContentManagementService, String aPath) {
		super(aContentManagementService, aPath);
	}

	@Override
	public CommandResult execute() {
		IContentNode contentNode = super.getContentNode();
		// Nodes that are not reports, including a missing node, give a failure instead of throwing.
		if (contentNode instanceof Report) {
			Report executableNode = (Report)contentNode;
			return CommandResult.success(executableNode.getCustomPromptAssociation());
		} else {
			return CommandResult.failure(getPath() + " is not a report node and does not have custom prompt associations");
		}
	}
}
