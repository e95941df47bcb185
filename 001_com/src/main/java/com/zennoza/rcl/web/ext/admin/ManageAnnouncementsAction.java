/*
 * Serves the Ext announcement admin screen and picks one operation from the Struts mapping
 * parameter. The fetch operations load announcements or organizations from the message and
 * organization services and store them on ManageAnnouncementsForm. The form then renders JSON,
 * which is set as the "clientJs" request attribute before forwarding to "clientJs". Enable,
 * disable and delete act on the form's targetAnnouncementIds and return no forward. Save creates
 * or updates one announcement from the form fields and answers {success:true} or {success:false}.
 * The form is the shared state between the action and the JSON, so its fields must be filled
 * before its JSON methods run.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.announcement.AnnouncementMessage;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class ManageAnnouncementsAction extends AbstractExtAction {
    private static final Log log = LogFactory.getLog(ManageAnnouncementsAction.class);

    /**
     * Dispatch uses an exact string match on the mapping parameter. An unknown or null parameter
     * ends in an IllegalStateException that names it.
     */
    public ActionForward executeAction(IActionContext aContext) {
        String param = aContext.getMapping().getParameter();
        ManageAnnouncementsForm form = (ManageAnnouncementsForm)aContext.getForm();

        if ("ext.fetch".equals(param)) {
            // The form does the paging and sorting from its start, limit, sort and dir fields, so
            // this branch only hands it the full list.
            form.setAnnouncements(super.getMessageService().getAllAnnouncements());
            aContext.getRequest().setAttribute("clientJs", form.getPagedJsonAnnouncements());
            return aContext.getMapping().findForward("clientJs");
        } else if ("ext.fetch.organizations".equals(param)) {
            List allOrganizationList = super.getOrganizationService().getAllOrganizations();

            // Organizations are ordered by name with String.compareTo, which is case-sensitive, so
            // "Zeta" sorts before "alpha". The sort is skipped for zero or one organization.
            if (allOrganizationList.size() > 1) {
                Collections.sort(allOrganizationList, new Comparator() {
                        public int compare(Object aLhs, Object aRhs) {
                            Organization org1 = (Organization)aLhs;
                            Organization org2 = (Organization)aRhs;
                            return org1.getName().compareTo(org2.getName());
                        }
                    });
            }

            form.setAllOrganizationList(allOrganizationList);
            String data = form.getJsonAllOrganizations();
            aContext.getRequest().setAttribute("clientJs", data);
            return aContext.getMapping().findForward("clientJs");
        } else if ("ext.fetch.announcement.details".equals(param)) {
            return fetchAnnouncementDetails(aContext);
        } else if ("ext.save".equals(param)) {
            return saveAnnouncement(aContext);
        } else if ("ext.enable".equals(param)) {
            // Loads the selected announcements, marks each one active and saves them all in one
            // updateMessages call. Returning null means there is no forward, so this action writes
            // no response body.
            List announcementsEnable =
                super.getMessageService().getAnnouncements(form.getTargetAnnouncementIds());

            for (int i = 0; i < announcementsEnable.size(); i++) {
                ((AnnouncementMessage)announcementsEnable.get(i)).setActive(true);
            }

            super.getMessageService().updateMessages(announcementsEnable);
            return null;
        } else if ("ext.disable".equals(param)) {
            // Mirrors the enable branch but clears the active flag.
            List announcementsEnable =
                super.getMessageService().getAnnouncements(form.getTargetAnnouncementIds());

            for (int i = 0; i < announcementsEnable.size(); i++) {
                ((AnnouncementMessage)announcementsEnable.get(i)).setActive(false);
            }

            super.getMessageService().updateMessages(announcementsEnable);
            return null;
        } else if ("ext.delete".equals(param)) {
            // Writes one log line per id before the delete, so the record exists even if
            // deleteAnnouncements throws.
            for (int i = 0; i < form.getTargetAnnouncementIds().length; i++) {
                // Log the user deleting the selected announcements.
                log.info("user [" + aContext.getCurrentUser().getLogon() + "] is deleting the following announcements [" +
                         form.getTargetAnnouncementIds()[i].longValue() + "]");
            }

            super.getMessageService().deleteAnnouncements(form.getTargetAnnouncementIds());
            return null;
        } else {
            throw new IllegalStateException("don't know how to handle param [" + param + "]");
        }
    }

    /**
     * Fills the form from the stored announcement and renders it as the details JSON. With no
     * announcementId, the form's current fields are rendered as they stand.
     */
    private ActionForward fetchAnnouncementDetails(IActionContext aContext) {
        ManageAnnouncementsForm form = (ManageAnnouncementsForm)aContext.getForm();
        Long announcementId = form.getAnnouncementId();

        if (announcementId != null) {
            AnnouncementMessage announcement =
                super.getMessageService().getAnnouncement(announcementId);
            form.setAnnouncementId(announcement.getId());
            form.setSubject(announcement.getSubject());
            form.setTextMessage(announcement.getTextMessage());
            // A user date format that is null or "DEFAULT" falls back to the environment default.
            // The chosen pattern stays on the form and goes into the JSON beside the formatted
            // date.
            if ( aContext.getCurrentUser().getPreferences().getDateFormat() != null &&
                 ! aContext.getCurrentUser().getPreferences().getDateFormat().equals("DEFAULT") ) {
               form.setExpirationDateFormat(aContext.getCurrentUser().getPreferences().getDateFormat());
            } else {
               form.setExpirationDateFormat(RclEnvironment.getDefaultDateFormat()) ;
            }
            if ( announcement.getExpirationDate() != null ) {
               SimpleDateFormat dateFormatter = new SimpleDateFormat(form.getExpirationDateFormat());
               form.setExpirationDate(dateFormatter.format(announcement.getExpirationDate()));
            }

            form.setIsActive(announcement.isActive());

            // The available organizations are all organizations minus those already assigned, and
            // removeAll relies on Organization equality to match them. The available and selected
            // lists are each sorted by name separately.
            List availableOrganizationList = super.getOrganizationService().getAllOrganizations();
            availableOrganizationList.removeAll(announcement.getOrginizationSet());

            if (availableOrganizationList.size() > 1) {
                Collections.sort(availableOrganizationList, new Comparator() {
                        public int compare(Object aLhs, Object aRhs) {
                            Organization org1 = (Organization)aLhs;
                            Organization org2 = (Organization)aRhs;
                            return org1.getName().compareTo(org2.getName());
                        }
                    });
            }

            form.setAvailableOrganizations(availableOrganizationList);

            List selectedOrganizationList =
                new ArrayList(announcement.getOrginizationSet());

            if (selectedOrganizationList.size() > 1) {
                Collections.sort(selectedOrganizationList, new Comparator() {
                        public int compare(Object aLhs, Object aRhs) {
                            Organization org1 = (Organization)aLhs;
                            Organization org2 = (Organization)aRhs;
                            return org1.getName().compareTo(org2.getName());
                        }
                    });
            }

            form.setSelectedOrganizations(selectedOrganizationList);
        }

        String data = form.getJsonAnnouncementDetails();
        aContext.getRequest().setAttribute("clientJs", data);
        return aContext.getMapping().findForward("clientJs");
    }

    private ActionForward saveAnnouncement(IActionContext aContext) {
        ManageAnnouncementsForm form = (ManageAnnouncementsForm)aContext.getForm();
        AnnouncementMessage announcement;

        // An announcementId of 0 marks a new announcement, built from the subject and text. Any
        // other id loads the stored announcement and overwrites those two fields.
        if (form.getAnnouncementId().equals(new Long(0L))) {
            announcement =
                new AnnouncementMessage(form.getSubject(), form.getTextMessage());
        } else {
            announcement = super.getMessageService().getAnnouncement(form.getAnnouncementId());
            announcement.setSubject(form.getSubject());
            announcement.setTextMessage(form.getTextMessage());
        }

        announcement.setActive(form.getIsActive());

        // Ids that no longer find an organization are skipped, and the HashSet collapses
        // duplicates, so the saved set holds each found organization once.
        Set organizationSet = new HashSet();

        for (Long eachOrganizationId : form.getSelectedOrganizationIds()) {
            Organization eachOrganization =
                super.getOrganizationService().getOrganizationById(eachOrganizationId);

            if (eachOrganization != null) {
                organizationSet.add(eachOrganization);
            }
        }

        announcement.setOrginizationSet(organizationSet);

        try {
            // A missing or empty date string leaves the expiration date alone, so an existing
            // announcement keeps the date it already has.
            if (form.getExpirationDate() != null && !form.getExpirationDate().equals("")) {
                // When the client sends no pattern, the same preference-or-default rule as in
                // fetchAnnouncementDetails chooses one.
                if ( StringUtils.isEmpty(form.getExpirationDateFormat()) ) {
                   if (aContext.getCurrentUser().getPreferences().getDateFormat() != null &&
                        ! aContext.getCurrentUser().getPreferences().getDateFormat().equals("DEFAULT") ) {
                      form.setExpirationDateFormat(aContext.getCurrentUser().getPreferences().getDateFormat());
                   } else {
                      form.setExpirationDateFormat(RclEnvironment.getDefaultDateFormat()) ;
                   }
                }
                // SimpleDateFormat is lenient by default, so a value out of range, such as month
                // 13, rolls over instead of throwing ParseException.
                SimpleDateFormat dateFormatter = new SimpleDateFormat(form.getExpirationDateFormat());
                announcement.setExpirationDate(dateFormatter.parse(form.getExpirationDate()));
            }
        } catch (ParseException pe) {
            // A date that does not parse in that format is logged, nothing is saved and the client
            // is told the save did not succeed.
            log.error("Exception during parsing announcement expiration date", pe);
            aContext.getRequest().setAttribute("clientJs", "{success:false}");
            return aContext.getMapping().findForward("clientJs");
        }

        // Saves the announcement, new or loaded, together with its organizations, active flag and
        // any parsed date.
        super.getMessageService().updateAnnouncement(announcement);

        String data = "{success:true}";
        aContext.getRequest().setAttribute("clientJs", data);
        return aContext.getMapping().findForward("clientJs");
    }
}
