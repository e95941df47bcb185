/*
 * The contract for getting a folder's contents already grouped into view categories. The folder is
 * given by path or by id, optionally together with a user whose private folder the overlay view
 * needs. BEAN_NAME gives its lookup name.
 */
package com.zennoza.rcl.web.ui;

import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.security.IRclUser;

import java.util.List;

public interface IPresentationService {

    public static final String BEAN_NAME = "presentationService";
    
    List getFolderContentsByCategory(String aFolderPath, ContentViewCategorizeByEnum aCategorizeBy, RclSessionContext aRclSessionContext);
    List getFolderContentsByCategory(Long aFolderId, ContentViewCategorizeByEnum aCategorizeBy, RclSessionContext aRclSessionContext);
    List getFolderContentsByCategory(Long aFolderId, ContentViewCategorizeByEnum aCategorizeBy, IRclUser aUser, RclSessionContext aRclSessionContext);
    
}
