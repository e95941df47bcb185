/*
 * Extends the content-node DAO contract with soft-link lookups by id or path. It also lists or
 * deletes soft links by one target profile id or by an array of them.
 */
package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.core.SoftLink;

import java.util.List;

public interface ISoftLinkDao extends IContentNodeDao{

	public SoftLink selectById(Long anId);
	
	public SoftLink selectByPath(String aPath);
	
	public void deleteByTargetProfileId(Long aTargetProfileId);
	
	public void deleteByTargetProfileId(final Long[] aTargetProfileIds);

	public List selectByTargetProfileId(Long aTargetProfileId);
	
	public List selectByTargetProfileId(final Long[] aTargetProfileIds);
	
	public final static String BEAN_NAME = "softLinkDao";

}
