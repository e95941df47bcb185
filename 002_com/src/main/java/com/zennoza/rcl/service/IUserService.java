/*
 * User records are saved, fetched by name or by id, deleted singly or in bulk, and checked against
 * Crn credentials. Each of these returns a UserResult wrapper, and the bulk delete returns one
 * UserResult for the whole array of ids. Only getAllUsers returns a raw List, and
 * updateUserPreferences returns nothing.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.results.UserResult;

import java.util.List;

/**
 * does the user life cycle.
 */
public interface IUserService
{
	String BEAN_NAME = "userService";

// create/update user 
    UserResult saveUser( IRclUser pRclUser );

// delete user
    UserResult deleteUser( Long pId );

// delete many users
    UserResult deleteUsers( Long[] ids  );

// get user
    UserResult getUser( String pUserName );

    UserResult getUser( Long pId );

// merge in crn credentials if required
    UserResult checkAndSaveUser( CrnSettingsAndCredentials pCrnSettingsAndCredentialsDetails, RclSessionContext sc );

    /**
     * This overload adds an explicit user name, while the one above takes only the credentials and
     * the session context.
     */
    UserResult checkAndSaveUser( String pUserName, CrnSettingsAndCredentials pCrnSettingsAndCredentialsDetails, RclSessionContext sc );

//----------------------------------------------------------------------------    
    List getAllUsers();

//----------------------------------------------------------------------------    
	void updateUserPreferences(Long userId, UserPreference preferences);
}
