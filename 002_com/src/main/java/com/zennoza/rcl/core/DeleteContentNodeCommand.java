/*
 * Deletes the content node found at a path, choosing the service call from the node's numeric type
 * value. The node itself is resolved when the inherited constructor runs, not when execute runs.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.service.IContentManagementService;

public class DeleteContentNodeCommand extends GetContentNodeCommand {

    public DeleteContentNodeCommand(IContentManagementService aContentManagementService, String aPath) {
        super(aContentManagementService, aPath);
    }

    public CommandResult execute() {
        IContentNode node = getContentNode();
        if (node == null) {
            return CommandResult.failure("Unable to delete node " + getPath());
        }
        // A value of 1 calls deleteReports and 5 calls deleteProfiles, each with a one-element id
        // array, 3 calls deleteFolder with the single id, and any other value returns a failure
        // without deleting anything.
        switch (node.getNodeType().getValue()) {
            case 1:
                getContentManagementService().deleteReports(new Long[]{node.getId()});
                break;
            case 5:
                getContentManagementService().deleteProfiles(new Long[]{node.getId()});
                break;
            case 3:
                getContentManagementService().deleteFolder(node.getId());
                break;
            default:
								return CommandResult.failure("Unable to delete node " + getPath());

        }
				return CommandResult.success("deleted");
    }

}
