/*
 * Manages a tree of capabilities stored through an injected DAO: creating them under a parent,
 * updating, deleting, looking them up, and filtering them to those visible for a set of granted
 * authorities. The three public create overloads each resolve a parent (by id, by path, or from
 * the capability itself, falling back to the root id) and funnel into one private method that
 * rejects duplicate system names, links the parent and saves. Create failures come back inside a
 * CreateCapabilityResult rather than as exceptions, except null or empty arguments, which Validate
 * rejects with IllegalArgumentException. Read methods can optionally touch lazy associations
 * before returning.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.security.CreateCapabilityResult;
import com.zennoza.rcl.security.ICapabilityService;
import com.zennoza.rcl.security.RCLSecurityBehavior;
import com.zennoza.rcl.security.RclCapability;
import com.zennoza.rcl.security.dao.IRclCapabilityDao;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * CapabilityService Implementation
 */
public class CapabilityService implements ICapabilityService {

    static private final Log log = LogFactory.getLog(CapabilityService.class);
	
	/**
	 * Set through setRclCapabilityDao; the methods below use it without a null check, so it must
	 * be injected before any call.
	 */
	private IRclCapabilityDao rclCapabilityDao;
	
	/**
	 * @see ICapabilityService#createRclCapability(RclCapability, Long)
	 * @effects see interface
	 */
	public CreateCapabilityResult createRclCapability(RclCapability aRclCapability, Long aParentId) throws IllegalArgumentException {
		Validate.notNull(aRclCapability, "aRclCapability can not be null");
		Validate.notNull(aParentId, "aParentId can not be null");
		
		// A missing parent is reported as PARENT_NOT_FOUND in the returned result, not thrown.
		RclCapability  aParentCapability = rclCapabilityDao.selectById(aParentId);
		if (aParentCapability == null) {
			return logAndReturnError(aRclCapability, "Unable to find parent with id [" + aParentId + "]" , CreateCapabilityResult.FailureCode.PARENT_NOT_FOUND);
		}
		return createRclCapability(aRclCapability, aParentCapability);

	}
	
	/**
	 * Logs the failure and wraps the message and code in a result; every create path returns this
	 * result as is, so a failed lookup or duplicate never reaches the DAO save.
	 */
	private CreateCapabilityResult logAndReturnError(RclCapability aRclCapability, String aErrMsg, int aErrorCode) { 
		log.error("Failure creating capability [" + aRclCapability + "] err [" + aErrMsg + "] errCode [" + aErrorCode + "]");
		return new CreateCapabilityResult(aErrMsg, aErrorCode); 
	}
	
	
	/**
	 * @see ICapabilityService#createRclCapability(RclCapability, String)
	 * @effects see interface
	 */
	public CreateCapabilityResult createRclCapability(RclCapability aRclCapability, String aParentPath) throws IllegalArgumentException {
		Validate.notNull(aRclCapability, "aRclCapability can not be null");
		Validate.notEmpty(aParentPath, "aParentPath can not be null or empty");
		
		RclCapability  aParentCapability = rclCapabilityDao.selectByPath(aParentPath);
		if (aParentCapability == null) {
			return logAndReturnError(aRclCapability, "Unable to find parent with name [" + aParentPath + "]", CreateCapabilityResult.FailureCode.PARENT_NOT_FOUND);
		}
		return createRclCapability(aRclCapability, aParentCapability);
	}
	
	/**
	 * @see ICapabilityService#createRclCapability(RclCapability)
	 * @effects see interface
	 */
	public CreateCapabilityResult createRclCapability(RclCapability aRclCapability) throws IllegalArgumentException {
		Validate.notNull(aRclCapability, "aRclCapability can not be null");
		
		// A capability with no parent goes under RclCapability.ROOT_CAPABILITY_ID through the id
		// overload, so it still fails with PARENT_NOT_FOUND if that root row cannot be found.
		if (aRclCapability.getParentCapability() == null) {
			return createRclCapability(aRclCapability, RclCapability.ROOT_CAPABILITY_ID);
		}
		
		// A parent object already set on the capability is used as given, with no lookup to
		// confirm it is stored.
		return  createRclCapability(aRclCapability, aRclCapability.getParentCapability());
	}

	/**
	 * Creates an RclCapability bean
	 */
	private CreateCapabilityResult createRclCapability(RclCapability aRclCapability, RclCapability aParentCapability) throws IllegalArgumentException {
		// Any exception from the name check or the save is logged and returned as a failure
		// result, so this path does not throw even though IllegalArgumentException is declared.
		try {
			// Only the system name is passed, so the uniqueness check does not depend on which
			// parent the capability goes under.
			if (rclCapabilityDao.systemNameExists(aRclCapability.getSystemName())) {
				return logAndReturnError(aRclCapability, "Duplicate Name", CreateCapabilityResult.FailureCode.DUPLICATE_NAME);
			}
			
			// The parent is set only after the duplicate check passes, so a rejected capability
			// keeps the parent it arrived with.
			aRclCapability.setParentCapability(aParentCapability);
			rclCapabilityDao.save(aRclCapability);
		
			return new CreateCapabilityResult(aRclCapability);
		}
		catch (Exception e) {
			log.error("Failure Creating RclCapability", e);
			return new CreateCapabilityResult(e);
		}
	}
	
	/**
	 * @see ICapabilityService#updateRclCapability(RclCapability)
	 * @effects see interface
	 */
	public void updateRclCapability(RclCapability aRclCapability) throws IllegalArgumentException{
		Validate.notNull(aRclCapability, "aRclCapability can not be null");
		rclCapabilityDao.update(aRclCapability);
	}
	

	/**
	 * @see ICapabilityService#getCapability(java.lang.Long, boolean)
	 * @effects see interface
	 */
	public RclCapability getCapability(Long aCapabilityId, boolean aLoadLazyValues) {
		// The id is not validated; a null result from the DAO is returned to the caller, and
		// loadLazyValues skips it.
		RclCapability capability = rclCapabilityDao.selectById(aCapabilityId);
		loadLazyValues(capability, aLoadLazyValues);
		return capability;
	}

	
	/**
	 * @see ICapabilityService#getCapability(java.lang.String, boolean)
	 * @effects see interface
	 */
	public RclCapability getCapability(String aCapabilityPath, boolean aLoadLazyValues) {
		// Unlike the create-by-path overload, a null or empty path here gives a warning and a null
		// result instead of an IllegalArgumentException.
		if (StringUtils.isEmpty(aCapabilityPath)) {
			log.warn("Attempting to query for capability with a null or empty path");
			return null;
		}
		RclCapability capability = rclCapabilityDao.selectByPath(aCapabilityPath);
		loadLazyValues(capability, aLoadLazyValues);
		return capability;
	}
	

	/**
	 * @see ICapabilityService#getAllCapabilities(boolean)
	 * @effects see interface
	 */
	public List getAllCapabilities(boolean aLoadLazyValues) {
		List <RclCapability> list = rclCapabilityDao.selectAll();
		loadLazyValues(list, aLoadLazyValues);
		return list;
	}


	/**
	 * @see ICapabilityService#getCapabilitiesForCurrentUser()
	 * @effects see interface
	 */
	public Set getCapabilitiesForCurrentUser() {
		return getCapabilitiesForCurrentUser(false);
	}

	/**
	 * @see ICapabilityService#getCapabilitiesForCurrentUser(boolean)
	 * @effects see interface
	 */
	public Set getCapabilitiesForCurrentUser(boolean aLoadLazyValues) {
		// Authorities come from Spring Security's thread-bound context; if no authentication is
		// set there, getAuthentication() returns null and this line throws NullPointerException.
		Collection <GrantedAuthority> authorities = (Collection<GrantedAuthority>) SecurityContextHolder.getContext().getAuthentication().getAuthorities();
		return getCapabilitiesForAuthorities(authorities, aLoadLazyValues);
	}
	
	/**
	 * @see ICapabilityService#getCapabilitiesForAuthorities(Collection)
	 * @effects see interface
	 */
	public Set getCapabilitiesForAuthorities(Collection <GrantedAuthority> aGrantedAuthorities) {
		return getCapabilitiesForAuthorities(aGrantedAuthorities, false);
	}
	
	/**
	 * @see ICapabilityService#getCapabilitiesForAuthorities(java.util.Collection, boolean)
	 * @effects see interface
	 */
	public Set getCapabilitiesForAuthorities(Collection <GrantedAuthority> aGrantedAuthorities, boolean aLoadLazyValues) {
		// All capabilities are loaded without lazy values and filtered first; lazy values are then
		// loaded only for the visible subset that is returned.
		List userCapabilities = getAllCapabilities(false);
		Set visibleFromCollection = RCLSecurityBehavior.getVisibleFromCollection(userCapabilities, aGrantedAuthorities);
		loadLazyValues(visibleFromCollection, aLoadLazyValues);
		return visibleFromCollection;
	}
	
	
	
	/**
	 * Each element is cast to RclCapability, so when loading is requested any other element type
	 * fails with ClassCastException.
	 */
	private void loadLazyValues(Collection aCapabilities, boolean aLoadLazyValues) {
		if (!aLoadLazyValues) { return; }
		if (aCapabilities == null) { return; }
		
		for (Iterator it = aCapabilities.iterator(); it.hasNext(); ) {
			RclCapability rclCapability = (RclCapability) it.next();
			loadLazyValues(rclCapability, aLoadLazyValues);
		}
	}
	
	
	private void loadLazyValues(RclCapability aRclCapability, boolean aLoadLazyValues) {
		if (!aLoadLazyValues) { return; }
		if (aRclCapability == null) { return; }
		
		// touch the lazy associations so they get loaded
		aRclCapability.getParentCapability();
		// Asking for an iterator, not just the collection reference, is the step used here to make
		// the children be read.
		aRclCapability.getChildCapabilities().iterator();
		
	}
	
	/**
	 * @see ICapabilityService#deleteCapability(Long)
	 * @effects see interface 
	 */
	public void deleteCapability(Long aCapabilityId) {
		rclCapabilityDao.delete(aCapabilityId);
	}
	

	/**
	 * Passes the whole id array to the DAO in one call; no null or empty check is made here.
	 */
	public void deleteCapabilities(Long[] aCapabilityIds) {
		rclCapabilityDao.delete(aCapabilityIds);
	}


	public IRclCapabilityDao getRclCapabilityDao() {
		return rclCapabilityDao;
	}


	public void setRclCapabilityDao(IRclCapabilityDao aRclCapabilityDao) {
		rclCapabilityDao = aRclCapabilityDao;
	}

	
}
