/*
 * Serves several ownership operations, chosen by the action mapping's parameter. "execute" and
 * "saveChanges" both reassign the content nodes in ChangeOwnerForm.targetIds to the user given by
 * ownerId. "view" fills the form with all users and the selected report profiles for the
 * "changeOwner" page, and "getUsersAndProfiles" writes a JSON object straight to the response. The
 * JSON and "saveChanges" branches return null, so no forward is followed. Every other parameter,
 * including unknown ones, ends at the "changeOwner" forward.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.security.IRclUser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class ChangeOwnerAction extends AbstractRclAction
{

    public ChangeOwnerAction()
    {
    }

    public ActionForward executeAction(IActionContext aContext)
    {
        String param = aContext.getMapping().getParameter();
        ChangeOwnerForm form = (ChangeOwnerForm)aContext.getForm();
        Long targetIds[] = form.getTargetIds();
        Long ownerId = form.getOwnerId();
        if("execute".equals(param))
        {
            // Nothing changes unless both an owner id and a target array were submitted.
            if(ownerId != null && targetIds != null)
            {
                // Resolves the id to the user object that changeOwner takes.
                IRclUser owner = getUserService().getUser(ownerId).getUser();
                getContentManagementService().changeOwner(targetIds, owner);
            }
        } else
        if("view".equals(param))
        {
            List<ReportProfile> rps = new ArrayList<ReportProfile>();
            // Users are set on the form even when no targets are given; profiles are set only when
            // targets are present, in target order.
            List<IRclUser> users = getUserService().getAllUsers();
            form.setUsers(users);
            if(targetIds != null)
            {
                for(int i = 0; i < targetIds.length; i++)
                {
                    Long targetId = targetIds[i];
                    ReportProfile rp = getContentManagementService().getReportProfileById(targetId);
                    rps.add(rp);
                }

                form.setProfiles(rps);
            }
        } else
        if("getUsersAndProfiles".equals(param))
        {
            try
            {
                // Output shape: {"users": [{"id", "logon"}], "profiles": [{"defaultName",
                // "logon"}]}, where a profile's logon is that of its current owner.
                JSONObject usersAndProfilesJson = new JSONObject();
                List<IRclUser> users = getUserService().getAllUsers();
                JSONArray usersJson = new JSONArray();
                for(IRclUser user : users)
                {
                    // The logons "system", "testUser" and "testUser2" are left out of the list.
                    if("system".equals(user.getLogon()) || "testUser".equals(user.getLogon()) || "testUser2".equals(user.getLogon()))
                        continue;
                    JSONObject userJson = new JSONObject();
                    userJson.put("id", user.getId());
                    userJson.put("logon", user.getLogon());
                    usersJson.put(userJson);
                }

                usersAndProfilesJson.put("users", usersJson);
                JSONArray profilesJson = new JSONArray();
                if(targetIds != null)
                {
                    for(int i = 0; i < targetIds.length; i++)
                    {
                        Long targetId = targetIds[i];
                        ReportProfile profile = getContentManagementService().getReportProfileById(targetId);
                        // Ids with no profile are skipped, so "profiles" may hold fewer entries
                        // than targetIds.
                        if(profile != null)
                        {
                            JSONObject profileJson = new JSONObject();
                            profileJson.put("defaultName", profile.getDefaultName());
                            profileJson.put("logon", profile.getOwner().getLogon());
                            profilesJson.put(profileJson);
                        }
                    }

                }
                usersAndProfilesJson.put("profiles", profilesJson);
                aContext.getResponse().getWriter().write(usersAndProfilesJson.toString());
            }
            catch(IOException e)
            {
                // Failures are only logged, and the method still returns null with no forward.
                log.error("Failed to retrieve users and profiles.", e);
            }
            catch(JSONException e)
            {
                log.error("Failed to retrieve users and profiles.", e);
            }
            return null;
        } else
        if("saveChanges".equals(param))
        {
            if(ownerId != null && targetIds != null)
            {
                IRclUser owner = getUserService().getUser(ownerId).getUser();
                getContentManagementService().changeOwner(targetIds, owner);
            }
            // Returns null so no view is forwarded to after saving.
            return null;
        }
        return aContext.getMapping().findForward("changeOwner");
    }

    private static final Log log = LogFactory.getLog(ChangeOwnerAction.class);
}
