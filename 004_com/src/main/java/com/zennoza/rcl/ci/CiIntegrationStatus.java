package com.zennoza.rcl.ci;

/**
 * The object used for tracking the current status of a given CI integration.
 */
public class CiIntegrationStatus {

    private Long id;
    private String buildId;
    private String projectPath;
    private CiIntegrationStatusEnum progressStatus;
    private String message;

    /**
     * Creates a new instance of this class.
     */
    public CiIntegrationStatus() {
    }

    /**
     * Creates a new instance of this class using the specific information.
     *
     * @param aBuildId  the CI build identifier
     * @param aProjectPath the project path spec
     * @param aStatus   the status value
     * @param aMessage  an optional message
     */
    public CiIntegrationStatus(String aBuildId, String aProjectPath, CiIntegrationStatusEnum aStatus, String aMessage) {
        buildId = aBuildId;
        projectPath = aProjectPath;
        progressStatus = aStatus;
        message = aMessage;
    }

    //
    // ------------- Properties --------------------------------------
    //


    /**
     * Returns the value of id.
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets the value of id.
     *
     * @param aId the id value.
     */
    public void setId(Long aId) {
        id = aId;
    }

    /**
     * Returns the value of buildId.
     */
    public String getBuildId() {
        return buildId;
    }

    /**
     * Sets the value of buildId.
     *
     * @param aBuildId the buildId value.
     */
    public void setBuildId(String aBuildId) {
        buildId = aBuildId;
    }

    /**
     * Returns the value of projectPath.
     */
    public String getProjectPath() {
        return projectPath;
    }

    /**
     * Sets the value of projectPath.
     *
     * @param aProjectPath the projectPath value.
     */
    public void setProjectPath(String aProjectPath) {
        projectPath = aProjectPath;
    }

    /**
     * Returns the value of progressStatus.
     */
    public CiIntegrationStatusEnum getProgressStatus() {
        return progressStatus;
    }

    /**
     * Sets the value of progressStatus.
     *
     * @param aProgressStatus the progressStatus value.
     */
    public void setProgressStatus(CiIntegrationStatusEnum aProgressStatus) {
        progressStatus = aProgressStatus;
    }

    /**
     * Returns the value of message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of message.
     *
     * @param aMessage the message value.
     */
    public void setMessage(String aMessage) {
        message = aMessage;
    }

    //
    // ------------- Logic Methods --------------------------------------
    //

    /**
     * Returns the value of ciIntegrationStatus.
     */
    public int getCiIntegrationStatus() {
        // Reading the id also stores IN_PROGRESS into a null status, so calling this changes the
        // object and can change its equals and hashCode result.
        if (progressStatus == null) {
            progressStatus = CiIntegrationStatusEnum.IN_PROGRESS;
        }
        return progressStatus.getId();
    }

    /**
     * Sets the value of ciIntegrationStatus.
     *
     * @param anId the status id value.
     */
    public void setCiIntegrationStatus(int anId) {
        // An id with no matching constant, such as 0 or 5, leaves the status null; the next
        // getCiIntegrationStatus call then reports it as IN_PROGRESS (id 1).
        progressStatus = CiIntegrationStatusEnum.get(anId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (!(anObject instanceof CiIntegrationStatus)) {
            return false;
        }

        final CiIntegrationStatus ciIntegrationStatus = (CiIntegrationStatus) anObject;

        // The database id is not compared, so an unsaved status and a stored one with the same
        // build id, path, status and message are equal; hashCode uses the same four fields to stay
        // consistent.
        if (buildId != null ? !buildId.equals(ciIntegrationStatus.buildId) : ciIntegrationStatus.buildId != null) {
            return false;
        }
        if (message != null ? !message.equals(ciIntegrationStatus.message) : ciIntegrationStatus.message != null) {
            return false;
        }
        // Enum constants are singletons, so an identity comparison is enough here and also covers
        // two null statuses.
        if (progressStatus != ciIntegrationStatus.progressStatus) {
            return false;
        }
        if (projectPath != null ? !projectPath.equals(ciIntegrationStatus.projectPath) : ciIntegrationStatus.projectPath != null) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result;
        result = (buildId != null ? buildId.hashCode() : 0);
        result = 31 * result + (projectPath != null ? projectPath.hashCode() : 0);
        result = 31 * result + (progressStatus != null ? progressStatus.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    /**
     *atacches a message to any existing message
     *
     * @param aMessage message to be attached
     */
    public void appendMessage(String aMessage){
        // Messages are joined with a semicolon: "queued" then "built" gives "queued;built". With
        // no prior message the new one is stored unchanged.
        message = message != null ? message + ";" + aMessage : aMessage;
    }
}
