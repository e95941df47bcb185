/*
 * Declares create, fetch, update and delete operations for dashboards, dashboard templates, pages
 * and modules, each wrapped in a CreateResult, FetchResult, UpdateResult or DeleteResult rather
 * than returned bare. Per-user listings return lightweight summary types, and a new dashboard can
 * also be built from a template id for a given user id.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.core.Dashboard;
import com.zennoza.rcl.core.DashboardPage;
import com.zennoza.rcl.core.DashboardSummary;
import com.zennoza.rcl.core.DashboardTemplate;
import com.zennoza.rcl.core.DashboardTemplateSummary;
import com.zennoza.rcl.core.IDashboardModule;
import com.zennoza.rcl.service.results.CreateResult;
import com.zennoza.rcl.service.results.DeleteResult;
import com.zennoza.rcl.service.results.FetchResult;
import com.zennoza.rcl.service.results.UpdateResult;

import java.util.Collection;

public interface IDashboardService {
	public static final String BEAN_NAME = "dashboardService";

	public CreateResult<Dashboard> createDashboard(Dashboard newDashboard);

	/**
	 * The first id is the template id and the second the user the new dashboard is made for.
	 */
	public CreateResult<Dashboard> createDashboardFromTemplate(Long id, Long userId);

	/**
	 * Yields DashboardSummary items only; getDashboard is needed to load a full Dashboard.
	 */
	public Collection<DashboardSummary> getDashboardsForUser(Long id);

	public FetchResult<Dashboard> getDashboard(Long dashboardId);

	public UpdateResult<Dashboard> updateDashboard(Dashboard dashboardResultImpl);

	public DeleteResult deleteDashboard(Long dashboardId);

	public Collection<DashboardTemplateSummary> getAvailableDashboardTemplatesForUser(Long userId);

	public FetchResult<DashboardTemplate> getDashboardTemplate(Long templateId);

	public CreateResult<DashboardTemplate> createDashboardTemplate(DashboardTemplate template);

	public UpdateResult<DashboardTemplate> updateDashboardTemplate(DashboardTemplate template);

	public DeleteResult deleteDashboardTemplate(Long templateId);

	/**
	 * Pages and modules have only fetch and update here; they are not created or deleted on their
	 * own.
	 */
	public FetchResult<DashboardPage> getDashboardPage(Long pageId);

	public UpdateResult<DashboardPage> updateDashboardPage(DashboardPage page);

	public FetchResult<IDashboardModule> getDashboardModule(Long moduleId);

	public UpdateResult<IDashboardModule> updateDashboardModule(IDashboardModule module);
}
