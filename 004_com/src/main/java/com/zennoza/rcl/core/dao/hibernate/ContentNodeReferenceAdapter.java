/*
 * JAXB adapter that writes a content node as its path. It reads the node back through a path
 * search on the contentFolderDao bean.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.dao.IContentNodeDao;

import java.util.List;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ContentNodeReferenceAdapter extends XmlAdapter<String, AbstractContentNode> {

	@Override
	public AbstractContentNode unmarshal(final String aPath) throws Exception {
		
		IContentNodeDao dao = (IContentNodeDao)RclAppContext.getAppContext().getBean("contentFolderDao");
		
		// Strict search with limit 1 and start 0. A plain path is matched by equality. A path with
		// a leading or trailing * is still treated as a pattern and yields the first match in path
		// order.
		List<IContentNode> nodes = dao.findContentNodes( aPath , true, 1, 0, null);
		
		// Returns null when no node has the path.
		return nodes.isEmpty()?null:(AbstractContentNode)nodes.get(0);
	}

	@Override
	public String marshal(final AbstractContentNode aAbstractContentNode) throws Exception {
		return aAbstractContentNode.getPath();
	}

}
