package com.zennoza.rcl.web.ext;

import com.zennoza.rcl.core.ContentFolder;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Form for the folder dialog. node holds the requested tree node: "root" or a folder path.
 */
public class RclDialogForm extends AbstractExtForm
{
	private String node;
	private String user;
	private List<ContentFolder> folderList;
	

	/**
	 * @return the user
	 */
	public String getUser()
	{
		return this.user;
	}

	/**
	 * @param aUser the user to set
	 */
	public void setUser(String aUser)
	{
		this.user = aUser;
	}

	/**
	 * @return the node
	 */
	public String getNode()
	{
		return this.node;
	}

	/**
	 * @param aNode the node to set
	 */
	public void setNode(String aNode)
	{
		this.node = aNode;
	}

	/**
	 * @return the folderList
	 */
	public List<ContentFolder> getFolderList()
	{
		return this.folderList;
	}

	/**
	 * @param aFolderList the folderList to set
	 */
	public void setFolderList(List<ContentFolder> aFolderList)
	{
		this.folderList = aFolderList;
	}
	
	
	
	/**
	 * [{"text":"fff","id":"test","cls":"folder"}]
	 * @return the folder list as a JSON array string
	 */
	public String getJsonFolderList()
	{
		JSONArray result = new JSONArray();
		// folderList must be set before this is called. Each folder's path becomes its id, so a
		// later expand request sends the path back as the node.
		for (ContentFolder curFolder : this.folderList)
		{
			String folderName = curFolder.getName(this.getUserLocale());
			// TODO: fix hard coding.. once again
			if ("content".equals(folderName))
			{
				folderName = "Public Folders";
			}
			
			JSONObject jsonFolder = new JSONObject();
			jsonFolder.put("id", curFolder.getPath());
			jsonFolder.put("text", folderName);
			jsonFolder.put("cls", "folder");
			result.add(jsonFolder);
			
		}
		return result.toJSONString();
	}
}
