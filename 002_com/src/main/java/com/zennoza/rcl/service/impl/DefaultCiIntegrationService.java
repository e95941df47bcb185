/*
 * Pre-builds reports for a CI build. Every report under a user's public content root is
 * regenerated and saved below a project folder in the content store, and earlier generated reports
 * that no longer have a source report are deleted. requestPreBuild only sends a message to the
 * queue. The string overload of executePreBuild does the work and records progress in the status
 * service (IN_PROGRESS, then SUCCEEDED or FAILED), which checkStatus reads back by build id.
 * Generated reports are recognised by having GENERATED_MESSAGE as their description.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.ci.CiIntegrationStatus;
import com.zennoza.rcl.ci.CiIntegrationStatusEnum;
import com.zennoza.rcl.core.DefaultContentNodeVisitor;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportParameterSet;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.CrnUtil;
import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.ICiIntegrationService;
import com.zennoza.rcl.service.ICiIntegrationStatusService;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.GetFolderResult;
import com.zennoza.rcl.service.results.GetGeneratedReportSpecResult;
import com.zennoza.rcl.service.results.UserResult;
import com.zalvaza.cogfusion.content.IBaseClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.dom4j.Document;
import org.dom4j.Node;
import org.springframework.jms.core.JmsOperations;
import org.springframework.security.authentication.BadCredentialsException;

public class DefaultCiIntegrationService implements ICiIntegrationService {
	/**
	 * Written as the description of each generated report and queried by getExistingReports; if
	 * the text changes, reports saved with the old text are no longer found or cleaned up.
	 */
	private static String GENERATED_MESSAGE = "-GENERATED REPORT.  FOR TESTING ONLY-";

	private JmsOperations ciIntegrationQueue;
	
	private ICiIntegrationStatusService ciIntegrationStatusService;

	private IContentManagementService contentManagementService;
	private IReportService reportService;
	private IUserService userService;

	public void requestPreBuild(String aBuildId,
			String aProjectPath,
			String aCrnCredentials) {
		// Nothing runs here except sending the three arguments as one CiIntegrationMessage.
		ciIntegrationQueue.convertAndSend(new CiIntegrationMessage(
				aBuildId,
				aProjectPath,
				aCrnCredentials));
	}

	public void executePreBuild(String aBuildId,
			String aProjectPath,
			String aCrnCredentials) {
		CiIntegrationStatus status = null;
		try {
			// The status record is created first so that every later outcome can update it by id.
			// If this call throws, status stays null and the generic catch skips the update.
			status = ciIntegrationStatusService.setStatus(
					aBuildId,
					aProjectPath,
					CiIntegrationStatusEnum.IN_PROGRESS,
					"Started");
			
			// Connection settings come from the instance chosen by the default configuration,
			// which is looked up by bean name. They are combined with the credentials parsed from
			// the caller's string.
			ICognosConfigurationService cognosConfigService = 
				(ICognosConfigurationService) AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");
			ICognosRoutingDecision routingDecision = cognosConfigService.getDefaultConfiguration().chooseCognosInstance();
			CrnSettings settings = routingDecision.getCrnSettings();
			CrnCredentials credentials = DefaultCrnCredentials.createFromCredentialsString(aCrnCredentials);
			CrnSettingsAndCredentials settingsAndCredentials = new CrnSettingsAndCredentials(settings, credentials);
			RclSessionContext context = new RclSessionContext(RclLocaleCache.getSystemDefaultLocale(), TimeZone.getDefault());
			UserResult userResult = getUserService().checkAndSaveUser(settingsAndCredentials, context);
			// A failed user check marks the build FAILED and returns without throwing.
			if (!userResult.succeeded()) {
				ciIntegrationStatusService.updateStatus(
						status.getId(),
						CiIntegrationStatusEnum.FAILED,
						"Invalid Cognos Credentials");
				return;
			}
    		boolean eagerlyValidateCredentials = true;
    		// The authentication is installed on the current thread before any report work, so the
    		// overload below runs under this user's identity.
    		RclAuthentication authentication = RclAuthentication.createInstance(
    				settings, credentials, context, true);
    		authentication.installAsCurrentThreadIdentity();   		
            authentication.setRclUser(userResult.getUser());
			if (!authentication.isEnabled()) {
				ciIntegrationStatusService.updateStatus(
						status.getId(),
						CiIntegrationStatusEnum.FAILED,
						"Unable to authenticate with ADF");
				return;
			}
			executePreBuild(userResult.getUser(), context, aProjectPath);
			ciIntegrationStatusService.updateStatus(
					status.getId(),
					CiIntegrationStatusEnum.SUCCEEDED,
					"Finished without errors");
		} catch (BadCredentialsException e) {
			// Both failure paths record FAILED with a message and then rethrow wrapped in a
			// RuntimeException, so the caller also sees the failure.
			ciIntegrationStatusService.updateStatus(
					status.getId(),
					CiIntegrationStatusEnum.FAILED,
					"Bad Credentials");
			throw new RuntimeException(e);
		} catch (Exception e) {
			if (status != null) {
				ciIntegrationStatusService.updateStatus(
						status.getId(),
						CiIntegrationStatusEnum.FAILED,
						"Failed - "+e.getMessage());
			}
			
			throw new RuntimeException(e);
		}
		
	}
	
	public CiIntegrationStatus checkStatus(String aBuildId) {
		return ciIntegrationStatusService.checkStatus(aBuildId);
	}

	
	/**
	 * The steps must stay in this order: collect the paths of earlier generated reports under the
	 * project, regenerate each report in the public folder tree and strike its path from that
	 * shared list, then delete whatever paths are left.
	 */
	public void executePreBuild(final IRclUser aUser,
			final RclSessionContext aRclSessionContext,
			final String aProjectPath) {
		
		GetFolderResult folderResult = getContentManagementService()
				.getFolderByPath(aUser.getRootPublicContentFolderPath(), true, aRclSessionContext);
		
		final List<String> existingReports = getExistingReports(aProjectPath, aUser.getCrnFacade());
		
		// The visitor handles only Report nodes and passes each one to processReport.
		folderResult.getFolder().accept(new DefaultContentNodeVisitor(new Class[]{Report.class}) {
			public void visit(Report aReport, RclLocale aRclLocale) {
				processReport(aReport, aUser, aRclSessionContext, aProjectPath, existingReports);
			}
		}, RclLocaleCache.getSystemDefaultLocale());
		
		// The remaining reports in existingReports were prebuilt in an earlier execution, but no
		// longer exist in RCL.  Delete those reports along with any folders left empty.
		for (Iterator<String> stringIterator = existingReports.iterator(); stringIterator.hasNext();) {
			String eachReportPath = stringIterator.next();
			aUser.getCrnFacade().deleteObject(new ContentStorePath(eachReportPath), false);
			checkEmptyFolder(aUser, eachReportPath, aProjectPath);
		}
	}
	
	private void checkEmptyFolder(IRclUser aUser, String aPath, String aProjectPath) {
		// Trims a report path to its folder, then climbs upward deleting folders that have no
		// reports left. For "P/folder[@name='A']/report[@name='R']" it queries
		// "P/folder[@name='A']//report". If that is empty, it deletes the folder and repeats on P.
		// P itself fails the startsWith(P + "/") test, so the project folder is kept and the
		// recursion stops there.
		int reportIndex = aPath.indexOf("/report[@name=");
		if (reportIndex != -1) {
			aPath = aPath.substring(0, reportIndex);
		}
		List<IBaseClass> reports = aUser.getCrnFacade().query(aPath+"//report");
		if (reports.isEmpty() && aPath.startsWith(aProjectPath + "/")) {
			// no reports remain below this folder inside the project; delete it and check its parent
			aUser.getCrnFacade().deleteObject(new ContentStorePath(aPath), true);
			int parentFolderIndex = aPath.lastIndexOf("/folder[@name=");
			checkEmptyFolder(aUser, aPath.substring(0, parentFolderIndex), aProjectPath);
		}
	}
	
	
	/**
	 * Generates the spec with empty execution inputs and saves it under the project path with the
	 * marker description. It then removes newPath from the shared list; that removal matches by
	 * string equality, so it only works when newPath is spelled exactly like the search path
	 * collected by getExistingReports.
	 */
	private void processReport(Report aReport, IRclUser aUser
			 ,RclSessionContext aRclSessionContext,
			 String aProjectPath,
			 List<String> aExistingReports) {
		CrnFacade crnFacade = aUser.getCrnFacade();
		ReportExecutionInputs inputs = new ReportExecutionInputs();
		GetGeneratedReportSpecResult result = reportService.getGeneratedReportSpecXml(aReport.getId(), 
				inputs, aUser, aRclSessionContext);
		// With project path "/content/folder[@name='CI']",
		// "/content/package[@name='Sales']/report[@name='Q1']" becomes
		// "/content/folder[@name='CI']/folder[@name='Sales']/report[@name='Q1']".
		String newPath = aReport.getContentStorePath().toString().replace("/content", aProjectPath).replace("/package[@", "/folder[@");
		CrnReport generatedReport = new CrnReport(newPath, crnFacade);
		generatedReport.setDescription(GENERATED_MESSAGE);
		generatedReport.setSpecification(result.getReportSpecXml());
		stripAppendixDate(generatedReport);
		generatedReport.saveToContentStore();
		
		// this report was just saved; it still exists in RCL; remove it from the 
		// 'delete-list'
		aExistingReports.remove(newPath);
				
	}
	
	/**
	 * Finds the static value in the second cell of the "Executed On:" row on the page named
	 * Appendix Page, empties it, and writes the document back as the spec. Specs without that cell
	 * are written back unchanged.
	 */
	private void stripAppendixDate(CrnReport aCrnReport) {
		Document reportSpec = aCrnReport.getReportSpecDocument();
		Node executedOn = aCrnReport.getReportSpecDocument().selectSingleNode(
				"//page[@name='Appendix Page']//tableCells[.//dataSource[staticValue='Executed On:']]/tableCell[2]//staticValue");
		if (executedOn != null) {
			executedOn.setText("");
		}
		aCrnReport.setSpecification(CrnUtil.domDocumentToReportSpecXml(reportSpec));
	}

	private List getExistingReports(String aProjectPath, CrnFacade aCrnFacade) {
		List<String> existingReports = new ArrayList<String>();
		// Only reports whose default description equals GENERATED_MESSAGE are collected, so other
		// reports under the project stay off the delete list.
		List<IBaseClass> reportArray = aCrnFacade.query(aProjectPath+"//report[@defaultDescription='"+GENERATED_MESSAGE+"']");
		for (IBaseClass eachReport : reportArray) {
			existingReports.add(eachReport.getSearchPath());
		}
		return existingReports;
	}

	/**
	 * Uses the English locale, the default time zone and an empty parameter set; executePreBuild
	 * builds its own context with the system default locale instead.
	 */
	protected RclSessionContext createDefaultRclSessionContext() {
		return new RclSessionContext(RclLocaleCache.getEnglishLocale(), TimeZone.getDefault(), new ReportParameterSet());
	}
	
	public IContentManagementService getContentManagementService() {
		return contentManagementService;
	}

	public void setContentManagementService(
			IContentManagementService aContentManagementService) {
		contentManagementService = aContentManagementService;
	}

	public IReportService getReportService() {
		return reportService;
	}

	public void setReportService(IReportService aReportService) {
		reportService = aReportService;
	}

	public IUserService getUserService() {
		return userService;
	}

	public void setUserService(IUserService aUserService) {
		userService = aUserService;
	}

	public JmsOperations getCiIntegrationQueue() {
		return ciIntegrationQueue;
	}

	public void setCiIntegrationQueue(JmsOperations aCiIntegrationQueue) {
		ciIntegrationQueue = aCiIntegrationQueue;
	}

	public ICiIntegrationStatusService getCiIntegrationStatusService() {
		return ciIntegrationStatusService;
	}

	public void setCiIntegrationStatusService(
			ICiIntegrationStatusService aCiIntegrationStatusService) {
		ciIntegrationStatusService = aCiIntegrationStatusService;
	}
	
}
