/*
 * Hibernate DAO for CustomPrompt that saves prompts and finds them by id, name or action path.
 * find matches a sample prompt against stored ones, first by action path. When the sample carries
 * prompt spec XML, it then requires that XML to be equal.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.dao.ICustomPromptDao;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomPromptDao extends AbstractHibernateDao implements
		ICustomPromptDao {

	private static final Log log = LogFactory.getLog(CustomPromptDao.class);

	public CustomPromptDao() {

	}

	public void insertOrUpdate(CustomPrompt aPrompt) {
		super.saveOrUpdate(aPrompt);
	}

	public CustomPrompt selectById(Long anId) {
		return (CustomPrompt) super.selectObjectById(anId);
	}

	protected Class getDomainClass() {
		return CustomPrompt.class;
	}

	public CustomPrompt selectByActionPath(String aPath) {
		// Single-result lookup by action path; selectAllByActionPath returns every prompt on the
		// path instead.
		return (CustomPrompt) super.selectSingleObjectByNamedParam(
				"from " + getDomainClass().getName() + " cp where cp.actionPath = :aPath", "aPath",
				aPath);
	}
	
	public List selectAllByActionPath(String aPath) {
		return super.selectByNamedParam(
				"from " + getDomainClass().getName() + " cp where cp.actionPath = :aPath", "aPath",
				aPath);
	}

	public CustomPrompt selectByName(String aName) {
		return (CustomPrompt) super.selectSingleObjectByNamedParam(
				"from " + getDomainClass().getName() + " cp where cp.name = :aName", "aName",
				aName);
	}
	

	/**
	 * Returns null for a null sample and for a sample whose action path is null.
	 */
	public CustomPrompt find(CustomPrompt aRclObject) {
		if (aRclObject == null)
			return null;
		if (aRclObject.getActionPath() != null) {
			// Without spec XML, the action path alone decides the match.
			if(aRclObject.getPromptSpecXml()==null){
				return selectByActionPath(aRclObject.getActionPath());
			} else {
				// Scans every prompt on the path and returns the first whose spec XML is an equal
				// string, or null if none is equal. For example, two prompts on one path with
				// different XML are told apart here.
				List allPromptsByPath = selectAllByActionPath(aRclObject.getActionPath());
				Iterator iterator = allPromptsByPath.iterator();
				while(iterator.hasNext()){
					CustomPrompt eachPrompt = (CustomPrompt) iterator.next();
					if(aRclObject.getPromptSpecXml().equals(eachPrompt.getPromptSpecXml())){
						return eachPrompt;
					}
				}
			}
		}
		return null;
	}

}
