/*
 * Service layer over the dashboard DAOs for dashboards, dashboard templates, pages and modules.
 * Most methods make one DAO call inside a try block. On any exception they log it and return a
 * CreateResult, FetchResult, UpdateResult or DeleteResult built from the exception, so callers
 * check the result instead of catching. The two summary listings call their DAO directly and let
 * exceptions propagate. Creating a dashboard from a template chains three lookups (template, user,
 * the template's prototype dashboard) before cloning and saving.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.base.BaseResult;
import com.zennoza.rcl.core.Dashboard;
import com.zennoza.rcl.core.DashboardPage;
import com.zennoza.rcl.core.DashboardSummary;
import com.zennoza.rcl.core.DashboardTemplate;
import com.zennoza.rcl.core.DashboardTemplateSummary;
import com.zennoza.rcl.core.IDashboardModule;
import com.zennoza.rcl.core.dao.IAbstractDashboardModuleDao;
import com.zennoza.rcl.core.dao.IDashboardDao;
import com.zennoza.rcl.core.dao.IDashboardPageDao;
import com.zennoza.rcl.core.dao.IDashboardTemplateDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;
import com.zennoza.rcl.service.IDashboardService;
import com.zennoza.rcl.service.results.CreateResult;
import com.zennoza.rcl.service.results.DeleteResult;
import com.zennoza.rcl.service.results.FetchResult;
import com.zennoza.rcl.service.results.UpdateResult;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DashboardService implements IDashboardService {
	private static final Log log = LogFactory.getLog(DashboardService.class);

	/**
	 * Collaborators set through the setters below; each stays null until its setter has been
	 * called.
	 */
	private IRclUserDao userDao;
	private IDashboardDao dashboardDao;
	private IDashboardTemplateDao dashboardTemplateDao;
	private IDashboardPageDao dashboardPageDao;
	private IAbstractDashboardModuleDao abstractDashboardModuleDao;
	private IReportExecutionRequestDao reportExecutionRequestDao;
	
	@Override
	public CreateResult<Dashboard> createDashboard(Dashboard aDashboard) {
		try {
			dashboardDao.save(aDashboard);
			
			return new CreateResult<Dashboard>(aDashboard);
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return new CreateResult<Dashboard>(e);
		}
	}

	@Override
	public CreateResult<Dashboard> createDashboardFromTemplate(Long aDashboardTemplateId, Long aForUserId) {
		try {
			DashboardTemplate dashboardTemplate = dashboardTemplateDao.selectById(aDashboardTemplateId);
			if (dashboardTemplate == null) {
				return new CreateResult<Dashboard>(
						"Failed to find DashboardTemplate with id ["+aDashboardTemplateId+"]", 
						BaseResult.FailureCode.OBJECT_NOT_FOUND);
			}
			IRclUser forUser = userDao.selectById(aForUserId);
			if (forUser == null) {
				return new CreateResult<Dashboard>(
						"Failed to find RclUser with id ["+aForUserId+"]", 
						BaseResult.FailureCode.OBJECT_NOT_FOUND);
			}
			// The template only holds the id of a prototype dashboard, and the copy is built from
			// that dashboard.
			Dashboard prototypeDashboard = dashboardDao.selectById(dashboardTemplate.getDashboardId());
			if (prototypeDashboard == null) {
				return new CreateResult<Dashboard>(
						"identified DashboardTemplate ["+aDashboardTemplateId+"] " +
						"references a Dashboard which no longer exists, " +
						"id ["+dashboardTemplate.getDashboardId()+"]", 
						BaseResult.FailureCode.OBJECT_NOT_FOUND);
			}
			
			// The clone is built for the target user and tagged with the template id, so the saved
			// dashboard records which template it came from.
			Dashboard clone = prototypeDashboard.cloneDashboard(forUser);
			clone.setTemplateId(aDashboardTemplateId);
			
			dashboardDao.save(clone);
			
			return new CreateResult<Dashboard>(clone);
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return new CreateResult<Dashboard>(e);
		}
	}

	@Override
	public Collection<DashboardSummary> getDashboardsForUser(Long aUserId) {
		return dashboardDao.selectSummariesForUser(aUserId);
	}

	@Override
	public FetchResult<Dashboard> getDashboard(Long aDashboardId) {
		try {
			return new FetchResult<Dashboard>(dashboardDao.selectById(aDashboardId));
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return new FetchResult<Dashboard>(e);
		}
	}

	@Override
	public UpdateResult<Dashboard> updateDashboard(Dashboard aDashboard) {
		// Updates the given instance and returns that same instance in the result.
		try {
			dashboardDao.update(aDashboard);
			return new UpdateResult<Dashboard>(aDashboard);
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return new UpdateResult<Dashboard>(e);
		}
	}

	@Override
	public DeleteResult deleteDashboard(Long aDashboardId) {
		try {
			dashboardDao.delete(aDashboardId);
			return new DeleteResult(aDashboardId, null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return new DeleteResult(e, aDashboardId);
		}
	}

	@Override
	public Collection<DashboardTemplateSummary> getAvailableDashboardTemplatesForUser(
			Long aUserId) {
		return dashboardTemplateDao.selectSummariesForUser(aUserId);
	}

	@Override
	public FetchResult<DashboardTemplate> getDashboardTemplate(
			Long aDashboardTemplateId) {
		try {
			return new FetchResult<DashboardTemplate>(dashboardTemplateDao.selectById(aDashboardTemplateId));
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return new FetchResult<DashboardTemplate>(e);
		}
	}

	@Override
	public CreateResult<DashboardTemplate> createDashboardTemplate(
			DashboardTemplate aDashboardTemplate) {
		try {
			dashboardTemplateDao.save(aDashboardTemplate);
			return new CreateResult<DashboardTemplate>(aDashboardTemplate);
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return new CreateResult<DashboardTemplate>(e);
		}
	}

	@Override
	public UpdateResult<DashboardTemplate> updateDashboardTemplate(
			DashboardTemplate aDashboardTemplate) {
		return null;
	}

	@Override
	public DeleteResult deleteDashboardTemplate(Long aDashboardTemplateId) {
		try {
			dashboardTemplateDao.delete(aDashboardTemplateId);
			return new DeleteResult(aDashboardTemplateId, null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			// Unlike deleteDashboard, the failure result here is built from the exception alone,
			// without the id.
			return new DeleteResult(e);
		}
	}

	@Override
	public FetchResult<DashboardPage> getDashboardPage(Long aDashboardPageId) {
		try {
			DashboardPage dashboardPage = dashboardPageDao.selectById(aDashboardPageId);
			// The value of each module's getPropertyNames is discarded, so the only effect is that
			// each module does that work before the page is returned. If no page is found, the
			// resulting exception is caught below and returned as a failed FetchResult.
			for (Iterator<IDashboardModule> iterator = dashboardPage.getDashboardModules().iterator(); iterator.hasNext();) {
				IDashboardModule eachModule = iterator.next();
				eachModule.getPropertyNames();
				
			}
			return new FetchResult<DashboardPage>(dashboardPage);
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return new FetchResult<DashboardPage>(e);
		}
	}

	@Override
	public UpdateResult<DashboardPage> updateDashboardPage(DashboardPage aPage) {
		try {
			dashboardPageDao.update(aPage);
			return new UpdateResult<DashboardPage>(aPage);
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return new UpdateResult<DashboardPage>(e);
		}
	}

	@Override
	public FetchResult<IDashboardModule> getDashboardModule(Long anId) {
		try {
			// One DAO serves every kind of module and hands the module back under the
			// IDashboardModule interface.
			return new FetchResult<IDashboardModule>(
					abstractDashboardModuleDao.selectById(anId));
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return new FetchResult<IDashboardModule>(e);
		}
	}

	@Override
	public UpdateResult<IDashboardModule> updateDashboardModule(
			IDashboardModule aModule) {
		try {
			// The module is updated in place and the same instance is returned in the result.
			abstractDashboardModuleDao.update(aModule);
			return new UpdateResult<IDashboardModule>(aModule);
		} catch (Exception e) {
			log.error(e.getMessage(), e);

			return new UpdateResult<IDashboardModule>(e);
		}
	}

	public IDashboardDao getDashboardDao() {
		return dashboardDao;
	}

	public void setDashboardDao(IDashboardDao aDashboardDao) {
		dashboardDao = aDashboardDao;
	}

	public IDashboardPageDao getDashboardPageDao() {
		return dashboardPageDao;
	}

	public void setDashboardPageDao(IDashboardPageDao aDashboardPageDao) {
		dashboardPageDao = aDashboardPageDao;
	}

	public IAbstractDashboardModuleDao getAbstractDashboardModuleDao() {
		return abstractDashboardModuleDao;
	}

	public void setAbstractDashboardModuleDao(
			IAbstractDashboardModuleDao aAbstractDashboardModuleDao) {
		abstractDashboardModuleDao = aAbstractDashboardModuleDao;
	}

	public IReportExecutionRequestDao getReportExecutionRequestDao() {
		return reportExecutionRequestDao;
	}

	public void setReportExecutionRequestDao(
			IReportExecutionRequestDao aReportExecutionRequestDao) {
		reportExecutionRequestDao = aReportExecutionRequestDao;
	}

	public IDashboardTemplateDao getDashboardTemplateDao() {
		return dashboardTemplateDao;
	}

	public void setDashboardTemplateDao(
			IDashboardTemplateDao aDashboardTemplateDao) {
		dashboardTemplateDao = aDashboardTemplateDao;
	}

	public IRclUserDao getUserDao() {
		return userDao;
	}

	public void setUserDao(IRclUserDao aUserDao) {
		userDao = aUserDao;
	}
	
}
