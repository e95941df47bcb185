/*
 * Resolves a folder by path or id through the content management service and picks a new view
 * builder for the requested categorization. It returns the categories that builder produces for
 * the folder in the session's locale. All public overloads funnel into the protected ContentFolder
 * overload, and only the third passes a user, which the overlay builder needs for its split. A new
 * builder per call keeps the state each builder accumulates during visits from carrying over
 * between calls.
 */
package com.zennoza.rcl.web.ui;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IReportService;

import java.util.Collections;
import java.util.List;

public class PresentationService implements IPresentationService {

	private IReportService reportService;
	private IContentManagementService contentManagementService;
    public IContentManagementService getContentManagementService() {
		return contentManagementService;
	}
	public List getFolderContentsByCategory(String aFolderPath, ContentViewCategorizeByEnum aCategorizeBy, RclSessionContext aRclSessionContext) {
		// This overload and the next both pass a null user, so choosing OVERLAY_VIEW through them
		// gives the overlay builder no owner.
		return getFolderContentsByCategory(contentManagementService.getFolderByPath(aFolderPath, true, aRclSessionContext).getFolder(), aCategorizeBy, null, aRclSessionContext);
	}
	public List getFolderContentsByCategory(Long aFolderId, ContentViewCategorizeByEnum aCategorizeBy, RclSessionContext aRclSessionContext) {
		return getFolderContentsByCategory(contentManagementService.getFolderById(aFolderId, true, false, aRclSessionContext).getFolder(), aCategorizeBy, null, aRclSessionContext);
	}
	public List getFolderContentsByCategory(Long aFolderId, ContentViewCategorizeByEnum aCategorizeBy, IRclUser aUser, RclSessionContext aRclSessionContext) {
		return getFolderContentsByCategory(contentManagementService.getFolderById(aFolderId, true, false, aRclSessionContext).getFolder(), aCategorizeBy, aUser, aRclSessionContext);
	}
	/**
	 * Builds the categorized view of the given folder's contents.
	 */
	protected List getFolderContentsByCategory(ContentFolder aFolder, ContentViewCategorizeByEnum aCategorizeBy, IRclUser aUser, RclSessionContext aRclSessionContext) {
		AbstractContentViewBuilder viewBuilder = getFolderContentsBuilder(aCategorizeBy, aUser);
		// The folder is wrapped in a one-element list because buildView takes a list of root
		// folders. The locale comes from the session context.
		return viewBuilder.buildView(Collections.singletonList(aFolder),aRclSessionContext.getRclLocale());
	}
	/**
	 * Picks the view builder for the requested categorization.
	 */
	private AbstractContentViewBuilder getFolderContentsBuilder(ContentViewCategorizeByEnum aCategorizeBy, IRclUser aUser) {
		// Constants are compared with equals on the constant itself, so a null aCategorizeBy
		// matches no branch and reaches the exception below. For example, BY_TYPE yields a
		// ByReportTypeContentViewBuilder.
		if(ContentViewCategorizeByEnum.BY_SOURCE_REPORT.equals(aCategorizeBy)){
			return new BySourceReportContentViewBuilder();
		}else if(ContentViewCategorizeByEnum.FLAT_VIEW.equals(aCategorizeBy)){
			return new FlatContentViewBuilder();
		}else if(ContentViewCategorizeByEnum.BY_TYPE.equals(aCategorizeBy)){
			return new ByReportTypeContentViewBuilder();
		}else if(ContentViewCategorizeByEnum.BY_USAGE_FREQUENCY.equals(aCategorizeBy)){
			return new ByFrequencyOfUseContentViewBuilder();
		}else if(ContentViewCategorizeByEnum.BY_PROMPT_TYPE.equals(aCategorizeBy)){
			return new ByPromptTypeContentViewBuilder();
		}else if(ContentViewCategorizeByEnum.OVERLAY_VIEW.equals(aCategorizeBy)){
			return new OverlayContentViewBuilder(aUser);
		}
		// Reached only for null or a value that none of the six checks above matches. The message
		// includes that value.
		throw new RuntimeException("PresentationService.getFolderContentsBuilder builder for ["+aCategorizeBy+"] is not implemented yet");
	}
	/**
     * @param aContentManagementService the contentManagementService to set
     */
    public void setContentManagementService(IContentManagementService aContentManagementService) {
        this.contentManagementService = aContentManagementService;
    }
	/**
	 * @return the reportService
	 */
	public IReportService getReportService() {
		return reportService;
	}
	/**
	 * @param aReportService the reportService to set
	 */
	public void setReportService(IReportService aReportService) {
		this.reportService = aReportService;
	}
}
