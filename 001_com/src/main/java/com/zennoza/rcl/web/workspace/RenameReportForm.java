/*
 * Holds the state of a report rename or move dialog: the report name, the target node's id and
 * type, a public or private permission, a move action, two root folder paths, a user list with the
 * selected user ids, and two flags. Callers fill it through the setters. reset clears only the
 * name and the two user fields and leaves every other field as it was. getDisplayPermission,
 * getJsUsers and getJson turn that state into text for the page. The first and last of these look
 * up messages through the inherited localized strings and user locale, so those must be ready when
 * they run.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.web.framework.AbstractRclForm;

import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RenameReportForm extends AbstractRclForm
{
    private String reportName;

    private String nodeId;

    private String nodeType;

    private String permission;

    private String moveAction;

    private String currentFolderPath;

    private boolean validRenameMove;
    
    /**
     * collection of users
     */
    private List allUsers;
    
    /**
     * selected user ids
     */
    private String[] selectedUser;
    
    private String rootPrivateContentFolderPath;
    private String rootPublicContentFolderPath;

    /**
     * Has no access modifier, so classes in this package can read or write it directly as well as
     * through its getter and setter.
     */
    boolean userSelectPermission;

    @Override
    public void reset(ActionMapping aActionMapping,
        ServletRequest aServletRequest)
    {
        // Runs the base reset first, then clears the fields this form owns. After this, allUsers
        // and selectedUser are null, so both must be set again before getJsUsers or getJson is
        // called.
        super.reset(aActionMapping, aServletRequest);
        this.reportName = null;
        this.allUsers = null;
        this.selectedUser = null;
    }

    public String getReportName()
    {
        return reportName;
    }

    public void setReportName(String aReportName)
    {
        this.reportName = aReportName;
    }

    public String getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(String aNodeId)
    {
        this.nodeId = aNodeId;
    }

    public String getNodeType()
    {
        return nodeType;
    }

    public void setNodeType(String aNodeType)
    {
        this.nodeType = aNodeType;
    }

    public String getCurrentFolderPath()
    {
        return currentFolderPath;
    }

    public void setCurrentFolderPath(String aCurrentFolderPath)
    {
        this.currentFolderPath = aCurrentFolderPath;
    }

    public boolean isValidRenameMove()
    {
        return validRenameMove;
    }

    public void setValidRenameMove(boolean aValidRenameMove)
    {
        this.validRenameMove = aValidRenameMove;
    }

    public String getPermission()
    {
        return permission;
    }
    
    public String getDisplayPermission()
    {
        // Stays empty unless the permission matches one of the two exact values below. A null
        // permission, other text, or a different case such as "Private" all give an empty string.
        String permissionDisplayValue = "";
        if (StringUtils.equals(this.permission, "private"))
        {
            permissionDisplayValue = this.getLocalizedStrings().getMessage("renameReport.invalidNameOrNameAlreadyExists.private", null, this.getUserLocale().getJavaLocale());
        }
        else if (StringUtils.equals(this.permission, "public"))
        {
            permissionDisplayValue = this.getLocalizedStrings().getMessage("renameReport.invalidNameOrNameAlreadyExists.public", null, this.getUserLocale().getJavaLocale());
        }
        
        return permissionDisplayValue;
    }

    public void setPermission(String aPermission)
    {
        permission = aPermission;
    }

    public List getAllUsers()
    {
        return allUsers;
    }

    public void setAllUsers(List aAllUsers)
    {
        this.allUsers = aAllUsers;
    }

    public String[] getSelectedUser()
    {
        return selectedUser;
    }

    public void setSelectedUser(String[] aSelectedUser)
    {
        this.selectedUser = aSelectedUser;
    }

    /**
     * @return the moveAction
     */
    public String getMoveAction()
    {
        return moveAction;
    }

    /**
     * @param aMoveAction the moveAction to set
     */
    public void setMoveAction(String aMoveAction)
    {
        this.moveAction = aMoveAction;
    }

    /**
     * @return the rootPrivateContentFolderPath
     */
    public String getRootPrivateContentFolderPath()
    {
        return rootPrivateContentFolderPath;
    }

    /**
     * @param aRootPrivateContentFolderPath the rootPrivateContentFolderPath to set
     */
    public void setRootPrivateContentFolderPath(String aRootPrivateContentFolderPath)
    {
        this.rootPrivateContentFolderPath = aRootPrivateContentFolderPath;
    }

    /**
     * @return the rootPublicContentFolderPath
     */
    public String getRootPublicContentFolderPath()
    {
        return rootPublicContentFolderPath;
    }

    /**
     * @param aRootPublicContentFolderPath the rootPublicContentFolderPath to set
     */
    public void setRootPublicContentFolderPath(String aRootPublicContentFolderPath)
    {
        this.rootPublicContentFolderPath = aRootPublicContentFolderPath;
    }

    /**
     * @return the userSelectPermission
     */
    public boolean getUserSelectPermission()
    {
        return userSelectPermission;
    }

    /**
     * @param aUserSelectPermission the userSelectPermission to set
     */
    public void setUserSelectPermission(boolean aUserSelectPermission)
    {
        this.userSelectPermission = aUserSelectPermission;
    }

    /**
     * Returns the java script code that declares and initializes the
     * all users collection on the client side.
     * 
     * @return
     */
    public String getJsUsers()
    {
        // 2048 is only the starting capacity; the buffer grows if the users need more.
        StringBuffer js = new StringBuffer(2048);

        js.append("var users" + " = new Array();\n");
        // Each entry is cast to RclUser, so allUsers must be non-null and hold only that type, and
        // each user's id must be non-null for intValue.
        Iterator itor = this.allUsers.iterator();
        while (itor.hasNext())
        {
            RclUser eachUser = (RclUser) itor.next();
            // Emits one push statement per user, with the logon escaped so it can sit inside
            // single quotes. For id 7 and logon a'b the line is users.push(new RclUser(7,
            // 'a\'b'));
            js.append("users.push(new RclUser(" + eachUser.getId().intValue() + ", '" + StringEscapeUtils.escapeJavaScript(eachUser.getLogon()) + "'));\n");
        }
        return js.toString();
    }

    /**
     * Returns the json representation of this form bean.
     * 
     * @return
     */
    public String getJson()
    {
        // Both localized labels are added whatever the current permission holds, unlike
        // getDisplayPermission, which returns at most one of them.
        JSONObject form = new JSONObject();
        form.put("reportName", this.getReportName());
        form.put("nodeId", this.getNodeId());
        form.put("nodeType", this.getNodeType());
        form.put("permission", this.getPermission());
        form.put("moveAction", this.getMoveAction());
        form.put("currentFolderPath", this.getCurrentFolderPath());
        form.put("displayPublicPermission", this.getLocalizedStrings().getMessage("renameReport.invalidNameOrNameAlreadyExists.public", null, this.getUserLocale().getJavaLocale()));
        form.put("displayPrivatePermission", this.getLocalizedStrings().getMessage("renameReport.invalidNameOrNameAlreadyExists.private", null, this.getUserLocale().getJavaLocale()));

        // All Users
        JSONArray jsAllUsers = new JSONArray();
        // Entries here are cast to LabelValueBean and written, in list order, as objects with
        // label and value keys.
        Iterator itor = this.allUsers.iterator();
        while (itor.hasNext())
        {
            LabelValueBean eachUser = (LabelValueBean) itor.next();
            JSONObject jsEachUser = new JSONObject();
            jsEachUser.put("label", eachUser.getLabel());
            jsEachUser.put("value", eachUser.getValue());
            jsAllUsers.add(jsEachUser);
        }
        form.put("allUsers", jsAllUsers);

        // Selected Users
        JSONArray jsSelectedUser = new JSONArray();
        // An empty array gives "selectedUser":[], while a null array throws before anything is
        // returned, because the for-each loop dereferences it.
        for (String user : this.selectedUser)
        {
            jsSelectedUser.add(user);
        }
        form.put("selectedUser", jsSelectedUser);

        // List of Folder paths
        form.put("rootPrivateContentFolderPath", this.getRootPrivateContentFolderPath());
        form.put("rootPublicContentFolderPath", this.getRootPublicContentFolderPath());

        form.put("userSelectPermission", this.getUserSelectPermission());
        
        // json-simple writes null fields as JSON null and escapes quotes and other special
        // characters in the string values.
        return form.toJSONString();
    }
}
