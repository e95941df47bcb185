package com.zennoza.rcl.rest;

import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * status of an execution.
 */
@XmlRootElement(name = "status")
public class ExecutionStatus
{
    /**
     * RER Status.
     */
    private ReportExecutionStatusEnum rerStatus;

    /**
     * Default constructor.
     */
    ExecutionStatus() {
    }

    /**
     * Parameterized.
     * @param aStatus status
     */
    ExecutionStatus(ReportExecutionStatusEnum aStatus) {
        rerStatus = aStatus;
    }

    /**
     * Categorical indicator as attribute.
     * @return as described
     */
    @XmlAttribute
    public String getCategory() {
        // All three attributes read rerStatus, so it must be set before marshalling; an instance
        // from the no-argument constructor has none.
        return rerStatus.isFinalStatus() ? "final" : "working";
    }

    /**
     * Status as attribute. 
     * @return status
     */
    @XmlAttribute
    public String getStage() {
        return rerStatus.getName();
    }

    /**
     * Success or failure.
     * @return as described
     */
    @XmlAttribute
    public Boolean getSuccess() {
        // Success is true for any status not marked unsuccessful, including ones still working.
        return !rerStatus.isUnsuccessfulStatus();
    }
}
