package com.zennoza.rcl.web.framework;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.admin.IAuditService;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.dao.IWizardReportFilterDao;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.security.ICapabilityService;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IConfigPropertyService;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IDashboardService;
import com.zennoza.rcl.service.IDataSourceVersionService;
import com.zennoza.rcl.service.IDeliveryService;
import com.zennoza.rcl.service.IFragmentService;
import com.zennoza.rcl.service.IIncidentService;
import com.zennoza.rcl.service.IMetaDataService;
import com.zennoza.rcl.service.IOrganizationService;
import com.zennoza.rcl.service.IRclMessageService;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.IRerProcessorChainService;
import com.zennoza.rcl.service.ISchedulerService;
import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.web.ui.IPresentationService;
import com.zennoza.rcl.web.util.RclWebUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.context.MessageSource;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public abstract class AbstractRclAction extends Action {

	private static final Log log = LogFactory.getLog(AbstractRclAction.class);
	/**
	 * Derived classes must implement this method, primarily so that large chunks of common try/catch/finally type processing can be conveniently sprinkled around/injected into each implementation.
	 * 
	 * @param aContext
	 *            the outstanding {@link IActionContext} for the request being serviced
	 * @return the outstanding {@link ActionForward} for the request being serviced
	 */
	public abstract ActionForward executeAction(IActionContext aContext);

	/**
	 * <b>WARNING</b>: ensure that any sub-class overrides this method to call '<code>return super.executeDelegatedAction(aContext)</code>' if the sub-class needs to conditionally implement functionality based on
	 * the sub-class {@link ActionMapping}'s parameter.
	 * 
	 * @param aContext
	 *            instance {@link IActionContext} instance to use during processing
	 * @return typically, the result of {@link #executeAction(IActionContext)}. 'Error' or 'exception' type pages, directly or via JSON, are handled in place of returning this default result to the superclass' call
	 *         to '{@link #executeAction(IActionContext)}'
	 */
	protected ActionForward executeDelegatedAction(IActionContext aContext) {
		return executeAction(aContext);
	}

	/**
	 * Standard Struts API method. Prepares an <code>IActionContext</code> and delegates to {@link #executeAction(IActionContext)} in derived classes.
	 * 
	 * @param aActionMapping
	 *            the Struts action mapping to apply
	 * @param aActionForm
	 *            the incoming request's actionForm
	 * @param aRequest
	 *            the incoming request
	 * @param aResponse
	 *            the incoming response
	 */
	public ActionForward execute(ActionMapping aActionMapping, ActionForm aActionForm, HttpServletRequest aRequest, HttpServletResponse aResponse) throws Exception {
		ActionForward actionForward = null;
		// A single IActionContext is prepared per request, so it does not have to be passed through every private method involved in request processing
		IActionContext actionContext = null;
		try {
			handleReadOnlySetup();
			// If there is no authentication in force, there will be no user to determine capabilities for
			Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
			if (authentication == null) {
				return aActionMapping.findForward("login");
			}
			RclAuthentication rclAuthentication = (RclAuthentication) authentication.getPrincipal();
			// If there is no user in force, the user may have logged off
			IRclUser rclUser = rclAuthentication.getRclUser();
			if (rclUser == null) {
				return aActionMapping.findForward("login");
			}
			actionContext = new ActionContext(aRequest, aResponse, this, aActionForm, aActionMapping, rclUser);
			if (aActionForm instanceof AbstractRclForm) {
				((AbstractRclForm) aActionForm).setActionContext(actionContext);
			}
			// define variable from derived classes ActionForm so can be chosen without casting by pages being forwarded to
			if (aActionForm != null) {
				actionContext.getRequest().setAttribute("form", aActionForm);
			}
			actionForward = executeDelegatedAction(actionContext);
		} catch (Throwable e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		} finally {
			if (actionContext != null) {
				actionContext.cleanUp();
			}
		}
		return actionForward;
	}

	/**
	 * Marks the hibernate session as READ-ONLY if the given action is READ_ONLY
	 */
	protected void handleReadOnlySetup() {
		if (isReadOnlyAction()) {
			log.debug("[" + this.getClass().getName() + "] is configured read-only, switching Hibernate to FlushMode.MANUAL");
			setHibernateSessionToReadOnly();
		} else {
			log.debug("[" + this.getClass().getName() + "] is NOT configured read-only, will continue with default hibernate FlushMode");
		}
	}

	/**
	 * Marks the current, possibly in-demand, hibernate session as READ-ONLY.
	 */
	protected void setHibernateSessionToReadOnly() {
		log.debug("putting hibernate session into READ-ONLY mode for [" + this.getClass().getName() + "]");
		// FYI: we need to do this before we access any Hibernate objects, otherwise, 'dirty-checking' or 'flushing' may occur!
		SessionFactory sessionFactory = (SessionFactory) AbstractRclAppContext.getAppContext().getBean("rclSessionFactory");
		Session hibernateSession = sessionFactory.getCurrentSession();
		hibernateSession.setHibernateFlushMode(FlushMode.MANUAL);
	}

	/**
	 * Derived classes override this method to return true if the current hibernate session should be put into READ-ONLY mode by {@link #handleReadOnlySetup()}.
	 * 
	 * @return true if the action is read-only, false by default
	 */
	protected boolean isReadOnlyAction() {
		return false;
	}

	/**
	 * Public access override of {@link Action#getResources(HttpServletRequest)}.
	 * 
	 * @param aRequest
	 *            the outstanding {@link HttpServletRequest} instance
	 * @return super.getResources(aRequest) ;
	 */
	@Override
	public MessageResources getResources(HttpServletRequest aRequest) {
		return super.getResources(aRequest);
	}

	/**
	 * Override of {@link Action#getResources(HttpServletRequest,String)}.
	 * 
	 * @param aRequest
	 *            the outstanding {@link HttpServletRequest} instance
	 * @param aName
	 *            name of the message resources
	 * @return super.getResources(aRequest,aName) ;
	 */
	@Override
	protected MessageResources getResources(HttpServletRequest aRequest, String aName) {
		return super.getResources(aRequest, aName);
	}

	/**
	 * @param aBeanName
	 *            name of a bean to lookup in the {@link AbstractRclAppContext}'s application context.
	 * @return the bean of the given name
	 */
	public Object getBean(String aBeanName) {
		return AbstractRclAppContext.getAppContext().getBean(aBeanName);
	}

	public IPresentationService getPresentationService() {
		return (IPresentationService) getBean("presentationService");
	}

	public IContentManagementService getContentManagementService() {
		return (IContentManagementService) getBean("contentManagementService");
	}

	public IIncidentService getIncidentService() {
		return (IIncidentService) getBean("incidentService");
	}

	public IReportService getReportService() {
		return (IReportService) getBean("reportService");
	}

	public IReportExecutionRequestDao getRerDao() {
		return (IReportExecutionRequestDao) getBean("reportExecutionRequestDao");
	}

	public IReportInstanceDao getReportInstanceDao() {
		return (IReportInstanceDao) getBean("reportInstanceDao");
	}

	public IReportExecutionRequestSummaryDao getRerSummaryDao() {
		return (IReportExecutionRequestSummaryDao) getBean("reportExecutionRequestSummaryDao");
	}

	public IUserService getUserService() {
		return (IUserService) getBean("userService");
	}

	public IMetaDataService getMetaDataService() {
		return (IMetaDataService) getBean("metaDataService");
	}

	public IFragmentService getFragmentService() {
		return (IFragmentService) getBean("fragmentService");
	}

	public ISchedulerService getSchedulerService() {
		return (ISchedulerService) getBean("schedulerService");
	}

	public ICapabilityService getCapabilityService() {
		return (ICapabilityService) getBean("capabilityService");
	}

	public IOrganizationService getOrganizationService() {
		return (IOrganizationService) getBean("organizationService");
	}

	public IDeliveryService getDeliveryService() {
		return (IDeliveryService) getBean("deliveryService");
	}

	public IConfigPropertyService getConfigPropertyService() {
		return (IConfigPropertyService) getBean("rclConfigPropertyService");
	}

	public IDashboardService getDashboardService() {
		return (IDashboardService) getBean("dashboardService");
	}

	public IRclMessageService getMessageService() {
		return (IRclMessageService) getBean("rclMessageService");
	}

	public IRerProcessorChainService getProcessorChainService() {
		return (IRerProcessorChainService) getBean("rerProcessorChainService");
	}

	public IDataSourceVersionService getDataSourceVersionService() {
		return (IDataSourceVersionService) getBean("dataSourceVersionService");
	}

	public IWizardReportFilterDao getWizardFilterDao() {
		return (IWizardReportFilterDao) getBean("wizardReportFilterDao");
	}

	public IRclCustomerEnvironment getCustomerEnvironment() {
		return (IRclCustomerEnvironment) getBean("rclCustomerEnvironment");
	}

	/** @return current Cognos configuration */
	public ICognosConfigurationService getCognosConfigurationService() {
		return (ICognosConfigurationService) getBean("cognosConfigurationService");
	}

	/** @return the ADF audit service */
	public IAuditService getAuditService() {
		return (IAuditService) getBean("adfAuditService");
	}

	/** @return facade to ADF's Cognos service account */
	public CrnFacade getAdfServiceAccountCrnFacade() {
		return getCognosConfigurationService().getDefaultConfiguration().getServiceAccountCrnFacade();
	}

	/** @return credentials and settings for ADF's Cognos service account */
	public CrnSettingsAndCredentials getAdfServiceAccountCrnSettingsAndCredentials() {
		return getCognosConfigurationService().getDefaultConfiguration().chooseCognosInstance().getCrnSettingsAndServiceAccountCredentials();
	}

	/** @return facade to currently logged on adf users Cognos account */
	public CrnFacade getCurrentUserCrnFacade() {
		return new CrnFacade(RclAuthentication.getCurrentThreadIdentity().getCrnSettingsAndCredentials());
	}

	/** @return credentials and settings for currently logged on adf users Cognos account */
	public CrnSettingsAndCredentials getCurrentUserCrnSettingsAndCredentials() {
		return RclAuthentication.getCurrentThreadIdentity().getCrnSettingsAndCredentials();
	}

	/**
	 * @return the {@link MessageSource} instance
	 */
	public MessageSource getLocalizedStrings() {
		return RclWebUtil.getLocalizedStrings();
	}

	/**
	 * @return the {@link RclLocale} with which the current thread is associated
	 */
	public RclLocale getUserLocale() {
		return getUserRclSessionContext().getRclLocale();
	}

	/**
	 * @return the {@link RclSessionContext} based on the request being serviced
	 */
	public RclSessionContext getUserRclSessionContext() {
		return RclAuthentication.getCurrentThreadIdentity().getRclSessionContext();
	}

	public static String esc(String aValue) {
		return StringEscapeUtils.escapeJavaScript(aValue);
	}
}
