/*
 * Serves the report administration screens. The mapping parameter picks one of five handlers:
 * list, add, edit, save or delete reports. Each handler answers by putting a JavaScript string
 * into the "clientJs" request attribute and forwarding to the "clientJs" view. Add and edit fill a
 * ManageReportsForm with prompt, folder, fragment and processor-chain choices, and edit also
 * merges the report's stored column definitions with those read from its framework model. Save
 * checks the report path, creates or loads the content node, copies the form onto it and stores it
 * through the content management service. Helpers walk the public folder tree with content node
 * visitors to gather folders and reports.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.AnalysisStudioReport;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.ContentStoreNode;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.CustomPromptAssociation;
import com.zennoza.rcl.core.DefaultContentNodeVisitor;
import com.zennoza.rcl.core.IContentNodeWithContentStorePath;
import com.zennoza.rcl.core.QueryStudioReport;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportColumnDefinition;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.dao.IRerProcessorChainDao;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.metadata.IPackageMetaDataNode;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;
import com.zennoza.rcl.reportservice.ReportFragment;
import com.zennoza.rcl.reportservice.ReportFragmentAssociation;
import com.zennoza.rcl.reportservice.dao.IReportFragmentDao;
import com.zennoza.rcl.security.ISecurable;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IRerProcessorChainService;
import com.zennoza.rcl.service.results.GetFolderResult;
import com.zennoza.rcl.web.admin.ReportColumnDefinitionForm;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zalvaza.cogfusion.content.IAnalysis;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IQuery;
import com.zalvaza.cogfusion.content.IReport;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.util.LabelValueBean;
import org.springframework.context.MessageSource;

public class ManageReportsAction extends AbstractExtAction {
	
	/**
	 * Shared logger, used for handler failures, the delete audit line and columns that have no
	 * metadata.
	 */
	private static final Log log = LogFactory.getLog(ManageReportsAction.class);

	/*
	 * @see com.zennoza.rcl.web.framework.AbstractExtAction#executeAction(com.zennoza.rcl.web.framework.IActionContext)
	 */
	public ActionForward executeAction(IActionContext aContext) {
		// The mapping's parameter string picks the handler. Any other value, including a missing
		// parameter (since "fetch".equals(null) is false), reaches the IllegalStateException below
		// instead of rendering a page.
		String param = aContext.getMapping().getParameter();
		if ("fetch".equals(param)) {
			return fetchReports(aContext);
		}
		
		if ("editReport".equals(param)) {
			return editReport(aContext);
		}
		if ("addReport".equals(param)) {
			return addReport(aContext);
		}
		if ("saveReport".equals(param)) {
			return saveReport(aContext);
		}
		if ("deleteReports".equals(param)) {
			return deleteReports(aContext);
		}
		throw new IllegalStateException("don't know how to handle param [" + param + "]");
	}
	
	/**
	 * Lists every report-like node under the user's root public folder and lets the form render it
	 * as paged JSON. Unlike add, edit and save, this handler has no catch, so a missing root
	 * folder propagates the IllegalStateException from getRootPublicContentFolder.
	 */
	private ActionForward fetchReports(IActionContext aContext) {
		ManageReportsForm form = (ManageReportsForm)aContext.getForm();
		List allReports = getAllReports(aContext);
		form.setAllReports(allReports);
		aContext.getRequest().setAttribute("clientJs", form.getJsonPagedReportList());
		return aContext.getMapping().findForward("clientJs");
	}

	/**
	 * Removes each used fragment from the available list by equals and returns that same list
	 * object, so the caller's list is changed in place. List.remove drops only the first equal
	 * entry, and used fragments that are not in the available list are ignored.
	 */
	private List pruneAvailableFragments(List anAvailableFragments, List aUsedFragments) {
		for (Iterator fragIter = aUsedFragments.iterator(); fragIter.hasNext();) {
			ReportFragment currentFragment = (ReportFragment) fragIter.next();
			anAvailableFragments.remove(currentFragment);
		}
		return anAvailableFragments;
	}

	/**
	 * Prepares a blank form for a new report: no selected fragments, the no-reuse algorithm, no
	 * custom prompt, no report id, "no" for the appendix and inherited permissions. The prompt id
	 * "-1" matches the "none" option that getCustomPromptOptions puts first. Any exception is
	 * logged and sent back as an error script instead of the form.
	 */
	private ActionForward addReport(IActionContext aContext) {
		try {
			MessageSource source = getLocalizedStrings();
			ManageReportsForm form = (ManageReportsForm)aContext.getForm();
			form.setPageTitle(source.getMessage("admin.reports.add.title", new Object[0], getUserLocale().getJavaLocale()));

			//make the available fragments list
			List availableFragments = super.getFragmentService().getAllFragments(false);
			form.setAvailableFragments(availableFragments);

			//make the proto Report Fragments
			form.setReportFragments(new ArrayList());

			//set the rer re use algorithm inputs
			form.setReUseAlgorithm("com.zennoza.rcl.reportservice.NoRerReUseAlgorithm");

			form.setCustomPrompts(this.getCustomPromptOptions(aContext));
			form.setParentFolders(this.getParentFolderOptions(aContext));
			// The default parent is the label of the first sorted folder option, which is the
			// folder path, not the id. saveReport resolves parentFolderId with getFolderByPath, so
			// both sides use the path. If the root has no subfolders, get(0) throws
			// IndexOutOfBoundsException and the catch below returns an error script.
			form.setParentFolderId(((LabelValueBean)this.getParentFolderOptions(aContext).get(0)).getLabel());
			form.setCustomPromptId("-1");
			form.setReportId( null );
			form.setDoAppendixDefinitions("no");

			// These lists feed the pre-execution, output and post-execution chain selectors;
			// saveReport maps the chosen ids back to chains.
			form.setPreProcessorChainList(getProcessorChainService().selectAllPreExecutionChains());
			form.setOutputProcessorChainList(getProcessorChainService().selectAllOutputExecutionChains());
			form.setPostProcessorChainList(getProcessorChainService().selectAllPostExecutionChains());

			//load permission data
			form.getPermissionsForm().setCanInheritPermissions( true );
			form.getPermissionsForm().setInheritPermissions(true);
			form.getPermissionsForm().setNamespace(aContext.getCurrentUser().getCrnCredentials().getNamespace());
			form.getPermissionsForm().setAllRolesString(source.getMessage("admin.managePermissions.allPermissions", new Object[0], getUserLocale().getJavaLocale()));

			aContext.getRequest().setAttribute("clientJs", form.getJsonReport()); //ok, now send the JS to the client
			return aContext.getMapping().findForward("clientJs"); //render it
		}
		catch (Exception e) {
			log.error("Error during add report call.", e);
			aContext.getRequest().setAttribute("clientJs", this.buildExtErrorMessage(e));
			return aContext.getMapping().findForward("clientJs");
		}
	}
	
	private ActionForward editReport(IActionContext aContext) {
		try {
			ManageReportsForm form = (ManageReportsForm)aContext.getForm();
			MessageSource source = getLocalizedStrings();
			form.setPageTitle(source.getMessage("admin.reports.edit.title", new Object[0], getUserLocale().getJavaLocale()));

			form.setCustomPrompts(this.getCustomPromptOptions(aContext));
			form.setParentFolders(this.getParentFolderOptions(aContext));
			form.setOperation("edit");

			// Loads the node named by the posted reportId and copies its values into the form. A
			// node that is not an IContentNodeWithContentStorePath or ISecurable fails its cast,
			// and the catch turns that into an error script.
			IContentNodeWithContentStorePath node = (IContentNodeWithContentStorePath)super.getContentManagementService().getContentNode(form.getReportId());
			form.setValuesFromReport(node, this.getUserLocale());

			//sync permissions from str node now
			form.getPermissionsForm().setCanInheritPermissions( true );
			form.getPermissionsForm().syncPermissionsFromObject((ISecurable)node);
			form.getPermissionsForm().setNamespace(aContext.getCurrentUser().getCrnCredentials().getNamespace());
			form.getPermissionsForm().setAllRolesString(source.getMessage("admin.managePermissions.allPermissions", new Object[0], getUserLocale().getJavaLocale()));

			form.setPreProcessorChainList(getProcessorChainService().selectAllPreExecutionChains());
			form.setOutputProcessorChainList(getProcessorChainService().selectAllOutputExecutionChains());
			form.setPostProcessorChainList(getProcessorChainService().selectAllPostExecutionChains());

			// Nodes that are not a Report keep "no"; a Report overwrites it below from its stored
			// flag.
			form.setDoAppendixDefinitions("no");

			//make the available fragments list
			List availableFragments = super.getFragmentService().getAllFragments(false);

			if (node instanceof Report) {
				Report report = (Report)node;
				//set rer maxExecutionTime into a String so we can blank it out.
				if (report.getMaxExecutionTime() != null)
					form.setMaxExecutionTime(report.getMaxExecutionTime().toString());

				form.setDoAppendixDefinitions(report.getIsShowColDefsInAppendix() ? "yes" : "no");

				//get the report fragments
				IReportFragmentDao reportFragmentDao = (IReportFragmentDao)this.getBean("reportFragmentDao");
				// Fragments already attached to the report become the selected list. The same
				// fragments are then pruned from the full list, which relies on
				// ReportFragment.equals matching entries that came from the two separate lookups.
				List associatedFragments = reportFragmentDao.getFragmentsForReportId(report.getId()); 
				form.setReportFragments(associatedFragments); //get the report Fragments assoicated with this report

				form.setAvailableFragments(pruneAvailableFragments(availableFragments, associatedFragments));

				// Definitions are merged only when the environment flag is on. When the flag is
				// off, or the model cannot be read, the form is marked unavailable. If that mark
				// comes back on save, saveReport turns the appendix off and clears the stored
				// definitions.
				if (RclEnvironment.isEnableReportColumnDefinitions()) {
					ReportColumnDefinitionForm[] overridenRCDForms = form.getReportColumnDefinitions();
					ReportColumnDefinitionForm[] rcdFormsFromFM = this.initColumnsDefinitionsFromFrameworkModel(aContext, form.getReportXpath());
					// The merged array has one slot per framework-model column, so stored
					// overrides for columns no longer in the model drop out of the form. A null
					// model result gives an empty array.
					ReportColumnDefinitionForm[] allRCDForms = new ReportColumnDefinitionForm[(rcdFormsFromFM == null ? 0 : rcdFormsFromFM.length)];

					//check if the framework model is unavailable
					if (rcdFormsFromFM == null) {
						form.setIsDefinitionsUnavailable(true);
					}

					//for every column...
					for (int i = 0; rcdFormsFromFM != null && i < allRCDForms.length; i++) {
						// The j loop below runs only when overrides exist, so with none stored
						// every column, calculated ones included, takes the as-is branch. For an
						// empty ref, the name search finishes on the first j pass and sets found.
						boolean found = false;
						ReportColumnDefinitionForm rcdForm = rcdFormsFromFM[i];
						String ref = rcdForm.getRef();
						//for every overriden column....
						for (int j = 0; !found && j < overridenRCDForms.length; j++) {
							if (StringUtils.isEmpty(ref)) {
								String reportColumnName = rcdFormsFromFM[i].getReportColumn();
								boolean foundOverridenColumn = false;
								/*
								 * Given a report column from the framework model, was there an overridden report column definition? 
								 */
								for (int z = 0; !foundOverridenColumn && z < overridenRCDForms.length; z++) {
									if (reportColumnName.equals(overridenRCDForms[z].getReportColumn())) {
										foundOverridenColumn = true;
										overridenRCDForms[z].setIsCalculatedColumn(true);
										overridenRCDForms[z].setIsFMOverriden(true);
										overridenRCDForms[z].setRef(reportColumnName);
										allRCDForms[i] = (overridenRCDForms[z]);
									}
								}
								/*
								 * If there was no overridden report column definition for a report column from
								 * the framework model, then create one...because we support saving things like 
								 * "TOTAL_LEADS = sum(TOTAL_LEADS of all)".
								 */
								if ( (!foundOverridenColumn) ) {
									ReportColumnDefinitionForm newForm = new ReportColumnDefinitionForm();
									newForm.setReportColumn(reportColumnName);
									newForm.setIsFMOverriden(true);
									newForm.setIsCalculatedColumn(true);
									newForm.setRef(reportColumnName);
									allRCDForms[i] = newForm;
								}
								found = true;
							} else {
								if (ref.equals(overridenRCDForms[j].getRef())) {
									found = true;
									overridenRCDForms[j].setDefinitionFromFM(rcdFormsFromFM[i].getDefinitionFromFM());
									allRCDForms[i] = (overridenRCDForms[j]);
								}
							}
						}
						//ref does not exist in the list, use it as is
						if (!found) {
							// With no matching override the model's own form is used, still marked
							// not overridden as initColumnsDefinitionsFromFrameworkModel built it.
							allRCDForms[i] = (rcdFormsFromFM[i]);
						}
					}
					//finally, set the merged list
					form.setReportColumnDefinitions(allRCDForms);
					
				} else {
					form.setIsDefinitionsUnavailable(true);
				}
			}


			aContext.getRequest().setAttribute("clientJs", form.getJsonReport()); //ok, now send the JS to the client
			return aContext.getMapping().findForward("clientJs"); //render it
		}
		catch (Exception e) {
			log.error("Error during edit report call.", e);
			aContext.getRequest().setAttribute("clientJs", this.buildExtErrorMessage(e));
			return aContext.getMapping().findForward("clientJs");
		}
	}
	
	
	/**
	 * Creates a new content node matching the kind of Cognos object at the given path.
	 */
	private AbstractContentNode getNewContentNode(ContentStorePath aContentStorePath, CrnFacade aCrnFacade) {
		// Resolves the path with the user's session and picks the node class from the resolved
		// type: IReport gives Report, IQuery gives QueryStudioReport, IAnalysis gives
		// AnalysisStudioReport, each holding the path. Any other type, or a null resolution,
		// returns null.
		Object o                     = null;
		IBaseClass baseClass         = aContentStorePath.toCrnObject(aCrnFacade.getCognosSession());
		if (baseClass instanceof IReport) {
			o = new Report();
			((Report)o).setContentStorePath(aContentStorePath);
		} else if (baseClass instanceof IQuery) {
			o = new QueryStudioReport();
			((QueryStudioReport)o).setContentStorePath(aContentStorePath);
		} else if (baseClass instanceof IAnalysis) {
			o = new AnalysisStudioReport();
			((AnalysisStudioReport)o).setContentStorePath(aContentStorePath);
        }
        
        return (AbstractContentNode)o;
    }

	/**
	 * Saves the add or edit form. The report path must resolve before anything is touched. The
	 * node is then loaded or created, filled from the form, stored and attached to the chosen
	 * folder. Exceptions, including number parsing of the execution time, fragment ids and prompt
	 * id, are logged and returned as an error script.
	 */
	private ActionForward saveReport(IActionContext aContext) {
		try {
			ManageReportsForm form = (ManageReportsForm)aContext.getForm();
			IContentManagementService cms = super.getContentManagementService();

			// Validate the report path.
			ContentStorePath contentStorePath = new ContentStorePath(form.getReportXpath());
			// A path that resolves under neither the system nor the user's credentials skips all
			// changes and returns the invalid-path error below.
			boolean isPathValid = validateReportPath(aContext, contentStorePath);

			if(isPathValid) {
				CrnFacade crnFacade = aContext.getCurrentUser().getCrnFacade();
				// Any operation other than "edit", null included, builds a new unsaved node whose
				// class follows the object at the path.
				AbstractContentNode node = (AbstractContentNode) ("edit".equals(form.getOperation()) ? cms.getContentNode(form.getReportId()) : getNewContentNode(contentStorePath, crnFacade));

				RclLocale locale = this.getUserLocale();
				node.setName(form.getReportName(), locale);

				// The localized name is set on every save, but the default name is filled only
				// while it is still null, so later saves do not replace it.
				if (node.getDefaultName() == null) {
					node.setDefaultName(form.getReportName());
				}

				node.setHidden(form.isHidden());

				// parentFolderId holds a folder path here. The folder found may be null, and the
				// attach step near the end checks for that.
				ContentFolder parentFolder = cms.getFolderByPath(form.getParentFolderId(), false, this.getUserRclSessionContext()).getFolder();
				node.setParentFolder(parentFolder); //set parent folder

				//get pemissions from form and place them on node
				form.getPermissionsForm().syncPermissionsToObject(node);

				// The old path has to be read before the new path is set just below. Otherwise the
				// path-change test further down would compare the new path with itself. Only an
				// edited Report gets an old path; other nodes compare against "".
				String oldXPath = ("edit".equals(form.getOperation()) && node instanceof Report) ? ((Report)node).getContentStorePath().getValue() : "";

				if (node instanceof IContentNodeWithContentStorePath) {
					((IContentNodeWithContentStorePath)node).setContentStorePath(contentStorePath);
				}

				if (node instanceof Report) {

					Report report = (Report)node;

					//set rer settings
					if (form.getMaxExecutionTime() == null || form.getMaxExecutionTime().equals("") || form.getMaxExecutionTime().equals("null")) {
						// An empty field, a missing value or the text "null" clears the limit. Any
						// other text must parse as an int: "300" gives 300, and non-numeric text
						// throws NumberFormatException into the catch below.
						report.setMaxExecutionTime(null);
					} else {
						report.setMaxExecutionTime(Integer.parseInt(form.getMaxExecutionTime()));
					}

					report.setReUseAlgorithm(form.getReUseAlgorithm());
					report.setReUseAlgorithmParameters(form.getReUseAlgorithmParameters());

					//collect the ReportFragment Ids
					String[] fragIds = aContext.getRequest().getParameterValues("reportFragmentId");
					// Falls back to the single-value getter when getParameterValues gives null.
					// With no fragment ids at all, fragIds stays null and
					// setReportFragmentsAndReorder clears every association.
					if (fragIds == null) {
						String fragId = aContext.getRequest().getParameter("reportFragmentId");
						if (fragId != null) {
							fragIds = new String[1];
							fragIds[0] = fragId;
						}
					}
					//set them!
					setReportFragmentsAndReorder(report, fragIds, form.getFragmentCount());

					//clear the report column definitions if the xpath was modified on an edit, otherwise update the rcds.
					if ("edit".equals(form.getOperation()) && !form.getReportXpath().equals(oldXPath)) {
						report.setIsShowColDefsInAppendix(false);
						List definitions = report.getReportColumnDefinitions();
						if (definitions != null) {
							definitions.clear();
						} 
						
					} else {
						// Definitions are merged into the stored list only when the model was
						// readable and the appendix was requested. Otherwise the appendix is
						// turned off and the stored list is cleared.
						if (!form.getIsDefinitionsUnavailable() && "yes".equals(form.getDoAppendixDefinitions()) ) {
							List columnDefsToRemove = new ArrayList();
							report.setIsShowColDefsInAppendix(true);
							List columnDefinitionSetFromDB = report.getReportColumnDefinitions();
							//For every column...
							for (int i = 0; i < form.getReportColumnDefinitions().length; i++) {
								ReportColumnDefinitionForm columnDefinitionForm = form.getReportColumnDefinitionFormInput(i);
								ReportColumnDefinition newColumnDefinition = new ReportColumnDefinition();
								if (!StringUtils.isEmpty(columnDefinitionForm.getReportColumnDefinitionId())) {
									newColumnDefinition.setReportColumnDefinitionId(new Long(columnDefinitionForm.getReportColumnDefinitionId()));
								}
								newColumnDefinition.setReportColumn(columnDefinitionForm.getReportColumn());
								newColumnDefinition.setColumnDefinition(columnDefinitionForm.getDefinition());
								newColumnDefinition.setRef(columnDefinitionForm.getRef());
								
								/*
								 * The field has not been overriden, just remove it from the DB as the row  will come from the FM.
								 */
								if (!columnDefinitionForm.getIsFMOverriden() && !columnDefinitionForm.getIsCalculatedColumn()) {
										// A plain model column that was not overridden is not
										// stored: any stored row with the same ref is queued for
										// removal, so the model supplies that column. Removal
										// waits for the removeAll after the loop, so the list is
										// not changed while it is being iterated.
										Iterator iter = columnDefinitionSetFromDB.iterator();
										while (iter.hasNext()) {
											ReportColumnDefinition columnDefinitionFromDB = (ReportColumnDefinition)iter.next();
											if (newColumnDefinition.getRef().equals(columnDefinitionFromDB.getRef())) {
												columnDefsToRemove.add(columnDefinitionFromDB);
											}
										}
								} else {
									/*
									 * The field was overriden on the UI and was a FM field. Update the DB value to reflect the overriden value.
									 */
									Iterator iter = columnDefinitionSetFromDB.iterator();
									// An overridden or calculated column updates the first stored
									// row with the same ref, copying only the definition text. If
									// no row matches, the new definition is appended, carrying the
									// form's id when one was posted.
									boolean found = false;
									while (!found && iter.hasNext()) {
										ReportColumnDefinition columnDefinitionFromDB = (ReportColumnDefinition)iter.next();
										if (newColumnDefinition.getRef().equals(columnDefinitionFromDB.getRef())) {
											found = true;
											columnDefinitionFromDB.setColumnDefinition(newColumnDefinition.getColumnDefinition());
										}
									}
									/*
									 * The field was overriden on the UI but was not coming from the FM. Add it to the DB.
									 */
									if (!found) {
										columnDefinitionSetFromDB.add(newColumnDefinition);
									}
								}
							}
							//now, finally remove any column definitions at once. 
							List cd = report.getReportColumnDefinitions();
							// All queued rows are dropped in one removeAll, which removes every
							// element equal to a queued one.
							cd.removeAll(columnDefsToRemove);
						} else {
							report.setIsShowColDefsInAppendix(false);
							report.getReportColumnDefinitions().clear();
						}
					}
 
					Long currentPromptAssociationId = null;
					// A null prompt id or "-1" (the "none" option) removes the association; any
					// other value must parse as a Long.
					if( (form.getCustomPromptId() != null) && !"-1".equals( form.getCustomPromptId() )) {

						CustomPrompt prompt = cms.getCustomPrompt(Long.valueOf(form.getCustomPromptId()));

						//create the new association before updating the report.
						CustomPromptAssociation promptAssociation = new CustomPromptAssociation(report, prompt);

						//set extra properties
						promptAssociation.setExtraPromptParams(form.getExtraPromptParams());

						//keep old one handy to be deleted after new one is put in if it exists.
						if (report.getId() != null && report.getCustomPromptAssociation() != null) {
							// The replaced association's id is kept only for a saved report that
							// had one. It is deleted after the new association is set, so the
							// report already points at the new one when the old one goes. Choosing
							// "none" takes the association off the report but deletes nothing
							// here.
							currentPromptAssociationId = report.getCustomPromptAssociation().getId();
						}

						//place new one onto report 
						report.setCustomPromptAssociation(promptAssociation);

					} else {
						report.setCustomPromptAssociation(null);
					}

					if (currentPromptAssociationId != null) {
						cms.deleteCustomPromptAssociation(currentPromptAssociationId);
					}

					report.setOffline(form.isOffline());
					report.setDrillInFrame(form.isDrillInFrame());

					if (report.getId() == null) { 
						// A new report is first stored with empty execution inputs and user links.
						// The chain settings below are written by the later updateReport call.
						cms.addNewPublicReportAndCreateUserLinks(report, new ReportExecutionInputs(), aContext.getCurrentUser(), form.isHidden());
					}

					IRerProcessorChainService rerProcessorChainService = super.getProcessorChainService();
					// A null id or the default chain id stores no chain on the report; other ids
					// are looked up through the processor chain service. The output and
					// post-execution chains below follow the same rule.
					if (form.getPreProcessorChainId() == null || form.getPreProcessorChainId().equals(IRerProcessorChainDao.DEFAULT_RER_PRE_EXECUTION_CHAIN_ID)) {
						report.setRerPreExecutionProcessorsChain(null);
					} else {
						report.setRerPreExecutionProcessorsChain(rerProcessorChainService.selectById(form.getPreProcessorChainId()));
					}

					if (form.getOutputProcessorChainId() == null || form.getOutputProcessorChainId().equals(IRerProcessorChainDao.DEFAULT_RER_OUTPUT_CHAIN_ID)) {
						report.setRerOutputExecutionProcessorsChain(null);
					} else {
						report.setRerOutputExecutionProcessorsChain(rerProcessorChainService.selectById(form.getOutputProcessorChainId()));
					}

					if (form.getPostProcessorChainId() == null || form.getPostProcessorChainId().equals(IRerProcessorChainDao.DEFAULT_RER_POST_EXECUTION_CHAIN_ID)) {
						report.setRerPostExecutionProcessorsChain(null);
					} else {
						report.setRerPostExecutionProcessorsChain(rerProcessorChainService.selectById(form.getPostProcessorChainId()));
					}

					cms.updateReport(report);
					report.setDrillInFrame(form.isDrillInFrame());
				} else {

					// Nodes that are not a Report are cast to ContentStoreNode, then added if they
					// have no id yet or updated otherwise.
					ContentStoreNode contentStoreNode = (ContentStoreNode)node;

					if (node.getId() == null)
						cms.addNewPublicContentStoreNodeAndCreateUserLinks(contentStoreNode, aContext.getCurrentUser());
					else
						cms.updateContentStoreNode(contentStoreNode);

				}

				// The node is attached to the resolved folder only after it has been stored, and
				// is then stored again. A null folder skips both steps.
				if (parentFolder != null) {
					parentFolder.addChild(node);

					if (node instanceof Report) {
						cms.updateReport((Report)node);
					} else {
						cms.updateContentStoreNode((ContentStoreNode)node);
					}
				}

				aContext.getRequest().setAttribute("clientJs", this.buildExtSuccessMessage());
				return aContext.getMapping().findForward("clientJs");
			} else {
				 
				aContext.getRequest().setAttribute("clientJs", this.buildExtErrorMessage("Invalid Cognos report path."));
				return aContext.getMapping().findForward("clientJs");
			}
			
		}
		catch (Exception e) {
			log.error("Error during save report call.", e);
			aContext.getRequest().setAttribute("clientJs", this.buildExtErrorMessage(e));
			return aContext.getMapping().findForward("clientJs");
		}
	}
	
	/**
	 * Rebuilds the report's fragment associations in the order the ids were posted and reuses
	 * existing association objects. A null or empty id array clears every association. A
	 * non-numeric id throws NumberFormatException. Example: stored fragments 5 and 7, posted
	 * ["7","9"]: 7's association is reused with order 0, 9 gets a new association with order 1,
	 * and 5's is cleared.
	 */
	private void setReportFragmentsAndReorder( final Report aReport, String[] aReportFragmentId, int aFragmentCount )
	{
		if( (aReportFragmentId == null) || (aReportFragmentId.length == 0)) {
			aReport.getReportFragmentAssociations().clear();
		} else {
			final Set existingAssociations = aReport.getReportFragmentAssociations();
			final Map existingAssociationsByFragmentId = new HashMap();
			for (Iterator itor=existingAssociations.iterator(); itor.hasNext();) {
				final ReportFragmentAssociation eachAssociation = (ReportFragmentAssociation)itor.next();
				existingAssociationsByFragmentId.put(eachAssociation.getReportFragmentId(), eachAssociation);
			}
			
			// The set is emptied and refilled so that the posted order alone decides its content;
			// the map keeps the old objects for reuse.
			existingAssociations.clear();
			for( int i=0; i<aReportFragmentId.length; i++) {
				final Long eachFragmentId = Long.parseLong(aReportFragmentId[i]);
				ReportFragmentAssociation eachAssociation = (ReportFragmentAssociation)existingAssociationsByFragmentId.get(eachFragmentId);
				if (eachAssociation == null) {
					// A fragment with no existing association gets a new one carrying the report's
					// current id and its position. A repeated id also lands here on its second
					// occurrence, because the first occurrence removed it from the map.
					eachAssociation = new ReportFragmentAssociation(aReport.getId(), eachFragmentId, i);
				} else {
					existingAssociationsByFragmentId.remove(eachFragmentId);
					eachAssociation.setOrder(i);
				}
				
				existingAssociations.add(eachAssociation);
			}
			
			//loop over the non-referred-to existing associations and "null" out their properties, since they must have been orphaned.
			for (Iterator itor = existingAssociationsByFragmentId.values().iterator(); itor.hasNext();) {
				// Anything still in the map was not posted. These associations are already gone
				// from the report's set, and clear() is called on each.
				final ReportFragmentAssociation eachAssociation = (ReportFragmentAssociation)itor.next();
				eachAssociation.clear();
			}
		}
	}

	/**
	 * Deletes the reports named by targetReportId after logging the user. It replies with a script
	 * that shows the localized confirmation and, after 2000 ms, loads the report list page. The
	 * message is escaped for JavaScript because it sits inside a single-quoted string. There is no
	 * catch, so service failures propagate.
	 */
	private ActionForward deleteReports(IActionContext aContext) {
		ManageReportsForm form = (ManageReportsForm)aContext.getForm();
		log.info("user [" + aContext.getCurrentUser().getLogon() + "] is deleting the following reports [" + form.getTargetReportId() + "]");
		super.getContentManagementService().deleteReports(form.getTargetReportId());

		MessageSource source = this.getLocalizedStrings();
		StringBuffer clientJs = new StringBuffer();
		clientJs.append("uiController.setServerInfoMessage('");
		clientJs.append("<p>");
		clientJs.append(StringEscapeUtils.escapeJavaScript(source.getMessage("admin.reports.deleted", new Object[0], this.getUserLocale().getJavaLocale())));
		clientJs.append("</p>");
		clientJs.append("');");
		clientJs.append("setTimeout('uiController.changeUrl(ServerEnvironment.baseUrl + \"/secure/actions/admin/manageReports.do\");', 2000);");
		aContext.getRequest().setAttribute("clientJs", clientJs.toString());
		return aContext.getMapping().findForward("clientJs");
	}
	
	
	/**
	 * Builds the prompt choices: a leading "none" entry with value "-1", then every custom prompt
	 * with its numeric id as value. The prompts are ordered by localized name under the user's
	 * locale collation. The list returned by the service is sorted in place.
	 */
	private List getCustomPromptOptions(IActionContext aContext) {
		List customPrompts = super.getContentManagementService().getCustomPrompts();
		List labelValueBeans = new ArrayList(customPrompts.size()+1);
		
		final RclLocale locale = this.getUserLocale();
		Collections.sort(customPrompts, new Comparator() {
			public int compare(Object aLhs, Object aRhs) {
			  // A Collator is fetched on every comparison. Comparing collation keys orders names
			  // by the user's language rules rather than by char code.
			  Collator collator = Collator.getInstance(locale.getJavaLocale());
			  CustomPrompt lhs = (CustomPrompt)aLhs;
			  CustomPrompt rhs = (CustomPrompt)aRhs;
			  
			  CollationKey key1 = collator.getCollationKey(lhs.getName(locale));
			  CollationKey key2 = collator.getCollationKey(rhs.getName(locale));
			  return key1.compareTo(key2);
			}
		  });
		
		labelValueBeans.add(new LabelValueBean("none", "-1"));
		for (Iterator itor=customPrompts.iterator(); itor.hasNext();) {
			CustomPrompt eachPrompt = (CustomPrompt)itor.next();
			labelValueBeans.add(new LabelValueBean(eachPrompt.getName(locale), Long.toString(eachPrompt.getId().longValue())));
		}
		return labelValueBeans;
	}
	
	/**
	 * Walks the root public folder with a visitor limited to ContentFolder and keeps every folder
	 * except the root itself. The folders are sorted by path, and each becomes an option labelled
	 * with its path and valued by its id. A root without subfolders yields an empty list.
	 */
	private List getParentFolderOptions(IActionContext aContext) {
		final ContentFolder publicRoot = getRootPublicContentFolder(aContext); 
		final List parentFolders = new ArrayList();
		publicRoot.accept(new DefaultContentNodeVisitor(new Class[] {ContentFolder.class}) {
			public void visit(ContentFolder aFolder, RclLocale aRclLocale) {
				if (!publicRoot.equals(aFolder))
					parentFolders.add(aFolder);
			}
		}, this.getUserLocale());
		
		Collections.sort(parentFolders, AbstractContentNode.ByPathComparator);
		
		final List labelValueBeans = new ArrayList();
		for (int i=0; i < parentFolders.size(); i++) {
			ContentFolder eachFolder = (ContentFolder)parentFolders.get(i);
			labelValueBeans.add(new LabelValueBean(eachFolder.getPath(), "" + eachFolder.getId()));
		}
		
		return labelValueBeans;
	}
	
	private ContentFolder getRootPublicContentFolder(IActionContext aContext) {
		// Resolves the user's root public folder path. A null or failed result throws
		// IllegalStateException: add and edit turn it into an error script, while fetch lets it
		// propagate.
		GetFolderResult result  = super.getContentManagementService().getFolderByPath(aContext.getCurrentUser().getRootPublicContentFolderPath(), true, getUserRclSessionContext());
		if (result != null && !result.failed())
			return result.getFolder();
		throw new IllegalStateException("There is no ContentFolder at [" + aContext.getCurrentUser().getRootPublicContentFolderPath() + "]");
	}

	/**
	 * Collects all reports below the root public folder and returns the list
	 * 
	 * @param aContext
	 * @return
	 */
	private List getAllReports(IActionContext aContext) {
		// Collects Report, QueryStudioReport and AnalysisStudioReport nodes anywhere below the
		// root public folder, in the visitor's traversal order; each kind has its own visit
		// overload.
		ContentFolder protoFolder = getRootPublicContentFolder(aContext); 
		final List allProtoReports = new ArrayList();
		protoFolder.accept(new DefaultContentNodeVisitor(new Class[] {Report.class, QueryStudioReport.class, AnalysisStudioReport.class}) {
			public void visit(Report aReport, RclLocale aRclLocale) {
				allProtoReports.add( aReport );
			}
			public void visit(QueryStudioReport aReport, RclLocale aRclLocale) {
				allProtoReports.add( aReport );
			}
			public void visit(AnalysisStudioReport aReport, RclLocale aRclLocale) {
				allProtoReports.add( aReport );
			}
		}, this.getUserLocale());
		return allProtoReports;
	}

	/**
	 * Reads the report's visible query item names and the expression behind each one. Each
	 * expression is looked up in the package metadata, first as a path and then as a ref. The
	 * node's description becomes the model definition, or "" when neither lookup finds a node.
	 * Returns one form per distinct column name, or null when the column list cannot be read.
	 */
	private ReportColumnDefinitionForm[] initColumnsDefinitionsFromFrameworkModel(IActionContext aContext, String aReportPath) {
		CrnFacade crnFacade = aContext.getCurrentUser().getCrnFacade();
		CrnReport crnReport = new CrnReport(aReportPath, crnFacade);
		List columns;
		try {
			columns = crnReport.getVisibleQueryItemRefUniqueNames();
		} catch(NullPointerException e) {
			/*
			 * If we could not find the list of columns, return null;
			 * the caller treats this as unavailable definitions.
			 */
			return null;
		}
		catch (IllegalArgumentException iae) {
			// An IllegalArgumentException ends the method with null, the same as the
			// NullPointerException above.
			return null;
		}

		Map queryItemExpressions = crnReport.getQueryItemExpressions();
		PackageMetaData crnPackageMetaData = ReferenceDataCache.getInstance().getPackageMetaData(crnFacade.getCrnSettingsAndCredentials(), crnReport.getSpecModelPath());

		// The map is keyed by column name, so duplicate names keep one entry. Because it is a
		// HashMap, the forms built below follow hash order, not the report's column order.
		Map columnsToDefinitions = new HashMap();
		for (Iterator refsIter = columns.iterator(); refsIter.hasNext();) {
			String column = (String)refsIter.next();
			// The same expression serves as the lookup key both times: first as a metadata path,
			// then as a ref when the path finds nothing.
			IPackageMetaDataNode node = crnPackageMetaData.getNodeByPath((String)queryItemExpressions.get(column));
			if (node == null) {
				node = crnPackageMetaData.getNodeByRef((String)queryItemExpressions.get(column));
			}
			if (node != null) {
				columnsToDefinitions.put(column, node.getDescription());
			} else {
				log.debug("no metadata on [" + column + "]");
				columnsToDefinitions.put(column, "");
			}
		}

		String column;
		ReportColumnDefinitionForm form;
		// The array is sized to the map, so the loop fills each slot exactly once.
		ReportColumnDefinitionForm[] forms = new ReportColumnDefinitionForm[columnsToDefinitions.size()];
		int counter = 0;
		for (Iterator keysetIter = columnsToDefinitions.keySet().iterator(); keysetIter.hasNext();) {
			column = (String)keysetIter.next();
			form = new ReportColumnDefinitionForm();
			form.setReportColumn(column);
			// The ref is the column's expression, which editReport matches against stored
			// overrides. The definition and definitionFromFM both start as the model description.
			form.setRef((String)queryItemExpressions.get(column));
			form.setDefinition((String)columnsToDefinitions.get(column));
			form.setDefinitionFromFM((String)columnsToDefinitions.get(column));
			form.setIsFMOverriden(false);
			forms[counter] = form;
			counter++;
		}

		return forms;
	}

	/**
	 * Validates an XPath by performing a query on Cognos against that XPath. 
	 * 
	 * @param aContext
	 * @param aContentStorePath
	 * @return boolean true if the XPath is a valid XPath that exists on Cognos. Boolean value false if the XPath is invalid.
	 */
	private boolean validateReportPath(IActionContext aContext, ContentStorePath aContentStorePath) {
		// Returns true if querying the path finds at least one object. It tries the system
		// credentials from the context first and the user's own only when that finds nothing. A
		// RuntimeException from either query counts as an empty result, so a failing query reads
		// as an invalid path rather than an error.
		boolean isValid = false;
		CrnFacade facade = null;
		List<IBaseClass> results = null;

		// Validate the report path using the System credentials.
		facade = aContext.getCrnFacade();
		try {
			results = facade.query(aContentStorePath.getValue());
		} catch (RuntimeException e) {
			results = Collections.emptyList();
		}
		if (results.isEmpty() == false) {
			isValid = true;
		}

		if (!isValid) {
			// If needed, validate the report path using the user's credentials.
			facade = aContext.getCurrentUser().getCrnFacade();
			try {
				results = facade.query(aContentStorePath.getValue());
			} catch (RuntimeException e) {
				results = Collections.emptyList();
			}
			if (results.isEmpty() == false) {
				isValid = true;
			}
		}

		return isValid;
	}

	/**
	 * Refills the form as the add screen with an invalid-path error on the reportXpath field. All
	 * option lists are rebuilt. The posted fragment ids are turned back into ReportFragment
	 * objects in posted order, skipping ids not found among the available fragments, and the
	 * selected ones are pruned from the available list.
	 */
	private void setValidationErrorRequestData(IActionContext aContext) {
		ManageReportsForm form = (ManageReportsForm)aContext.getForm();
		MessageSource source = this.getLocalizedStrings();

		form.setPageTitle(source.getMessage("admin.reports.add.title", new Object[0], this.getUserLocale().getJavaLocale()));

		form.setAllReports(getAllReports(aContext));
		form.setCustomPrompts(this.getCustomPromptOptions(aContext));
		form.setParentFolders(this.getParentFolderOptions(aContext));
		form.setPreProcessorChainList(getProcessorChainService().selectAllPreExecutionChains());
		form.setOutputProcessorChainList(getProcessorChainService().selectAllOutputExecutionChains());
		form.setPostProcessorChainList(getProcessorChainService().selectAllPostExecutionChains());

		//make the available fragments list
		List availableFragments = super.getFragmentService().getAllFragments(false);

		//collect the ReportFragment Ids
		String[] reportFragmentIds = aContext.getRequest().getParameterValues("reportFragmentId");
		List selectedFragments = new ArrayList();
		if (reportFragmentIds != null) {
			 for (int k = 0; k < reportFragmentIds.length; k++) {
				 form.getReportId();
				 // A non-numeric id throws NumberFormatException, which this method does not
				 // catch.
				 Long rptFragId = Long.parseLong(reportFragmentIds[k]);
				 for(Iterator itorAvailableFragments = availableFragments.iterator(); itorAvailableFragments.hasNext();) {
					 ReportFragment rptFragment = (ReportFragment)itorAvailableFragments.next();
					 // The inner search stops at the first available fragment with the same id, so
					 // each posted id adds at most one fragment.
					 if (rptFragId.equals(rptFragment.getId())) {
						 selectedFragments.add(rptFragment);
						 break;
					 }
				 }
			 }
		}
		form.setReportFragments(selectedFragments);
		form.setAvailableFragments(pruneAvailableFragments(availableFragments, selectedFragments));

		ActionErrors errors = new ActionErrors();
		errors.add("reportXpath", new ActionMessage("manageReports.errMsg.invalidReportPath"));
		this.saveErrors(aContext.getRequest(), errors);
	}

}
