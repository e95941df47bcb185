package com.zennoza.rcl.security;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;

/**
 * The three createRclCapability overloads differ only in how the parent is given: by id, by name,
 * or none for a top-level capability. Every read that takes aIncludeHidden decides whether hidden
 * capabilities are returned. The overloads without it are documented to exclude hidden nodes. The
 * delete methods mark capabilities hidden instead of removing rows.
 */
public interface ICapabilityService {
	/**
	 * Name under which the implementation is looked up. Changing it here without changing the
	 * registration breaks those lookups.
	 */
	public static final String BEAN_NAME = "capabilityService";
	/**
	 * Adds the new capability object to the database
	 * 
	 * @param aCapability 
	 * @param aParentId 
	 * 
	 * @return the newly created capability record
	 */
	public CreateCapabilityResult createRclCapability(RclCapability aCapability,
			Long aParentId) throws IllegalArgumentException;

	/**
	 * Adds the new capability object to the database
	 *
	 *@param aCapability 
	 * @param aParentName 
	 * @return the newly created capability record
	 */
	public CreateCapabilityResult createRclCapability(RclCapability aCapability,
			String aParentName) throws IllegalArgumentException;

	/**
	 * Adds the new top-level capability object to the database
	 * 
	 * @param aCapability 
	 * @return the newly created capability record
	 */
	public CreateCapabilityResult createRclCapability(RclCapability aCapability)
			throws IllegalArgumentException;

	/**
	 * Save the given capability to the database.
	 * 
	 * @param aCapability the RclCapability object to save. If the capability
	 * object doesn't exist, it will be created. If the capability does exist it
	 * will be updated with the values in the aCapability object.
	 */
	public void updateRclCapability(RclCapability aCapability)
			throws IllegalArgumentException;

	/**
	 * Load RclCapability by id
	 * 
	 * @param aCapabilityId 
	 * @param aIncludeHidden 
	 * @return the corresponding RclCapability
	 */
	public RclCapability getCapability(Long aCapabilityId,
			boolean aIncludeHidden);

	/**
	 * Load RclCapability by name
	 * 
	 * @param aName 
	 * @param aIncludeHidden 
	 * @return the corresponding RclCapability
	 */
	public RclCapability getCapability(java.lang.String aName,
			boolean aIncludeHidden);

	/**
	 * Load all RclCapabilities
	 * 
	 * @param aIncludeHidden 
	 * @return the complete list of RclCapabilities
	 */
	public java.util.List getAllCapabilities(boolean aIncludeHidden);

	/**
	 * <p>Loads all the capabilities possessed by the current user.
	 * A capability object has tree structure (child nodes) already loaded. 
	 * This implementation does not consider permitted roles at the current time.
	 * A separate forest of capabilities is loaded for each role that the user 
	 * is a member of, then these forests are merged into a single forest of
	 * capabilities. This forest represents the entire set of capabilities 
	 * this user possesses, with no discrete boundaries for the 
	 * individual role-to-capability mapping.
	 * </p>
	 *
	 * <p>The result set will not include any nodes marked as hidden.</p>
	 * 
	 * @return all the capabilities possessed by a user, with
	 * hidden nodes removed.
	 */
	public java.util.Set getCapabilitiesForCurrentUser();

	/**
	 * Loads all the capabilities possessed by the current user.
	 * A capability object has tree structure (child nodes) already loaded. 
	 * This implementation does not consider permitted roles at the current time.
	 * A separate forest of capabilities is loaded for each role that the user 
	 * is a member of, then these forests are merged into a single forest of
	 * capabilities. This forest represents the entire set of capabilities 
	 * this user possesses, with no discrete boundaries for the 
	 * individual role-to-capability mapping.
	 * 
	 * @param aIncludeHidden 
	 * @return the capabilities possessed
	 */
	public java.util.Set getCapabilitiesForCurrentUser(boolean aIncludeHidden);

	/**
	 * <p>
	 * Loads the capabilities for the given set of authorities.
	 * A capability object has tree structure (child nodes) already loaded. 
	 * This implementation does not consider permitted roles at the current time.
	 * A separate forest of capabilities is loaded for each authority 
	 * in this collection, then these forests are merged into a single forest of
	 * capabilities. This forest represents the entire set of capabilities 
	 * this collection of authorities possesses, with no discrete boundaries for the 
	 * individual role-to-capability mapping.
	 * </p>
		 *
	 * <p>
	 * The result set will not include any nodes marked as hidden.
	 * </p>
	 * 
	 * @param aAuthorityCollection 
	 * @return the RclCapabilities loaded with children
	 * 
	 */
	public java.util.Set getCapabilitiesForAuthorities(
			Collection<GrantedAuthority> aAuthorityCollection);

	/**
	 * <p>
	 * Load the capabilities by authority collection.
	 * A capability object has tree structure (child nodes) already loaded. 
	 * This implementation does not consider permitted roles at the current time.
	 * A separate forest of capabilities is loaded for each authority 
	 * in this collection, then these forests are merged into a single forest of
	 * capabilities. This forest represents the entire set of capabilities 
	 * this collection of authorities possesses, with no discrete boundaries for the 
	 * individual role-to-capability mapping.
	 * </p>
	 * 
	 * @param aAuthorityCollection 
	 * @param aIncludeHidden 
	 * @return the RclCapabilities, loaded with children
	 */
	public java.util.Set getCapabilitiesForAuthorities(
			Collection<GrantedAuthority> aAuthorityCollection,
			boolean aIncludeHidden);

	/**
	 * Mark the given capability as passively hidden.
	 * The parent object must have children collections of the corresponding RclRole
	 * loaded into memory for this function. Refer to notes on RclTreeSupport for
	 * details.
	 * 
	 * @param aCapabilityId the id of the leaf-level capability object to delete.
	 */
	public void deleteCapability(Long aCapabilityId);

	/**
	 * Mark the corresponding capabilities as passively hidden.
	 * The root object must be passed in.The parent object must have children 
	 * collections of the corresponding RclRole
	 * loaded into memory for this function. Refer to notes on RclTreeSupport for
	 * details.
	 * 
	 * @param anArrayOfIdsToDelete the array of Ids of the corresponding capabilities
	 * to delete, starting at and including the root.
	 */
	public void deleteCapabilities(Long[] anArrayOfIdsToDelete);
}
