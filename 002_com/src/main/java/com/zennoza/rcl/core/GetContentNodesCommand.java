/*
 * Fetches content nodes matching a path and returns them wrapped in a ContentNodeCollection. The
 * strict flag, limit, start and excluded ids pass unchanged to findContentNodes, so their meaning,
 * including for null values, is decided by that service.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.service.IContentManagementService;

import java.util.List;

public class GetContentNodesCommand extends AbstractCommand {

	private IContentManagementService contentManagementService;
	private String path;
	private Boolean strict;
	private Integer limit;
	private Integer start;
	private List<Long> excluded;

	public GetContentNodesCommand(IContentManagementService aContentManagementService, String aPath, Boolean aStrict, Integer aLimit, Integer aStart, List<Long> aExcluded) {
		this.contentManagementService = aContentManagementService;
		this.path = aPath;
		this.strict = aStrict;
		this.limit = aLimit;
		this.start = aStart;
		this.excluded = aExcluded;
	}

	@Override
	public CommandResult execute() {
		List<IContentNode> nodes = contentManagementService.findContentNodes(path, strict, limit, start, excluded);
		ContentNodeCollection collection = new ContentNodeCollection(nodes);
		return CommandResult.success(collection);
	}
}
