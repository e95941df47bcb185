/*
 * Declares lookup, save and delete operations for report fragments, by id or by name with a
 * loadContent flag, plus a getter and setter for the fragment DAO.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.reportservice.ReportFragment;
import com.zennoza.rcl.reportservice.dao.IReportFragmentDao;
import com.zennoza.rcl.service.results.FragmentResult;

import java.util.List;

/**
 * Service for managing report fragments
 * 
 *
 */
public interface IFragmentService  {

	public static final String BEAN_NAME = "fragmentService";
	
	public List getAllGlobalFragments(boolean loadContent);
	
	public List getAllFragments(boolean loadContent);
	
	public FragmentResult getFragmentById(Long id, boolean loadContent);
	
	public FragmentResult getFragmentByName(String name, boolean loadContent);
		
	public void deleteFragments(Long[] ids);
	
	public void deleteFragment(Long id);

	public FragmentResult saveFragment(ReportFragment fragment);
	
	public IReportFragmentDao getReportFragmentDao();
	
	public void setReportFragmentDao(IReportFragmentDao dao);
	
	/**
	 * The parent id is a primitive long, so a null parent cannot be passed.
	 */
	public boolean isFragmentNameUsed(String fragmentName, long parentId);
}
