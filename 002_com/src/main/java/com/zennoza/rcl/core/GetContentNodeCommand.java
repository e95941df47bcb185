/*
 * Looks up the content node at a path once, in the constructor, and keeps it for execute and for
 * subclasses, which reach the node, path and service through the getters. Execute returns the node
 * as a success, or a failure with a null subject when no node was found.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.service.IContentManagementService;

public class GetContentNodeCommand extends AbstractCommand {

	private IContentManagementService contentManagementService;
	private IContentNode contentNode;
	private String path;

	public GetContentNodeCommand(IContentManagementService aContentManagementService, String aPath) {
		this.path = aPath;
		this.contentManagementService = aContentManagementService;
		this.contentNode = contentManagementService.getContentNodeByPath(aPath);
	}

	public IContentManagementService getContentManagementService() {
		return contentManagementService;
	}

	public IContentNode getContentNode() {
		return contentNode;
	}

	public String getPath() {
		return path;
	}

	@Override
	public CommandResult execute() {			
			return contentNode != null ? CommandResult.success(contentNode) : CommandResult.failure(null);
		}
}
