/*
 * JMS payload for CI integration holding a build id, a project path and a credentials string,
 * filled by the constructor and read by CiIntegrationListener to start the pre-build step; setters
 * allow each field to be replaced afterwards.
 */
package com.zennoza.rcl.service.impl;

/**
 * Ci Integration Assistance Jms Message
 */
public class CiIntegrationMessage extends AbstractRclMessagePayload {

	private String buildId;
	private String projectPath;
	private String crnCredentials;
	
	
	/**
	 * Constructor
	 */
	public CiIntegrationMessage(String aBuildId, String aProjectPath, String aCrnCredentials) {
		buildId = aBuildId;
		projectPath = aProjectPath;
		crnCredentials = aCrnCredentials;
	}

	public String getProjectPath() {
		return projectPath;
	}

	public void setProjectPath(String aProjectPath) {
		projectPath = aProjectPath;
	}

	public String getCrnCredentials() {
		return crnCredentials;
	}

	public void setCrnCredentials(String aCrnCredentials) {
		crnCredentials = aCrnCredentials;
	}

	public String getBuildId() {
		return buildId;
	}

	public void setBuildId(String aBuildId) {
		buildId = aBuildId;
	}

	
}
