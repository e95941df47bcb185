/*
 * JAXB adapter that writes a content node as its id. It reads the node back by loading that id
 * through the contentFolderDao bean from the application context.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.dao.IContentNodeDao;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ContentNodeIdAdapter extends XmlAdapter<Long, AbstractContentNode> {

	@Override
	public AbstractContentNode unmarshal(Long aLong) throws Exception {
		
		// The folder DAO is enough for any node type, because selectContentNodeById queries
		// AbstractContentNode.
		IContentNodeDao dao = (IContentNodeDao)RclAppContext.getAppContext().getBean("contentFolderDao");
		return (AbstractContentNode)dao.selectContentNodeById(aLong);
	}

	@Override
	public Long marshal(AbstractContentNode aAbstractContentNode) throws Exception {
		return aAbstractContentNode.getId();
	}

}
