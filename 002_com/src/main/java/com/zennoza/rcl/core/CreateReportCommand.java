/*
 * Saves a new report under the folder named by the parent of its path, then registers it with the
 * content management service as a public report with user links for the current user. The folder
 * lookup uses a context built from the system default locale and JVM time zone, not the caller's
 * session context.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.GetFolderResult;

import java.util.TimeZone;

import org.springframework.util.Assert;

public class CreateReportCommand extends AbstractCommand {
	private Report report;
	private IContentManagementService contentManagementService;

	public CreateReportCommand(Report aReport, IContentManagementService aContentManagementService) {
		this.report = aReport;
		this.contentManagementService = aContentManagementService;
	}

	@Override
	public CommandResult execute() {
      // get an oppropriate locale to evaluate the report path;

      RclSessionContext context = new RclSessionContext(RclLocaleCache.getSystemDefaultLocale(), TimeZone.getDefault());
      String path = report.getPath();
      ContentStorePath csp = new ContentStorePath(path);
      // The parent of the report's path names the folder; if that lookup fails, its reason is
      // returned as a failure and the report is not saved.
      GetFolderResult getFolderResult = contentManagementService.getFolderByPath(csp.getParent().getValue(), false, context);
      if (getFolderResult.failed()) {
         return CommandResult.failure(getFolderResult.getFailureReason());
      }
      report.setParentFolder(getFolderResult.getFolder());
      Assert.notNull(report.getPath(),"Path is null, set path on the Report");
			// The report is saved with its own default execution inputs; getCurrentUser throws
			// when no user principal is present, and by then the parent folder has already been
			// set on the report object.
			contentManagementService.addNewPublicReportAndCreateUserLinks(report, report.getDefaultReportExecutionInputs(), getCurrentUser());
			return CommandResult.success(report);
	}
}
