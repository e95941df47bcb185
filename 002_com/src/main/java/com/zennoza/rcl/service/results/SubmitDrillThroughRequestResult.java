package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;

public class SubmitDrillThroughRequestResult extends BaseResult
{
    private Long drillThroughRerId;
    private Long sourceRerId;

    public static class FailureCode extends BaseResult.FailureCode
    {
        /**
         * Static fields are set in the order they are written, so the codes continue from
         * getMaxId(). If it returned 10, NO_SUCH_SOURCE_RER would be 10 and NO_SUCH_REPORT 11.
         * Reordering them changes their values.
         */
        private static int nextId = getMaxId();
        /**
         * the rerId specified as source of drill through is not present at the application
         */
        public static final int NO_SUCH_SOURCE_RER = nextId++;
        /**
         * one or both reports (source and destination) are not present at the application
         */
        public static final int NO_SUCH_REPORT = nextId++;
    }

    public SubmitDrillThroughRequestResult() {}

    /**
     * Success constructor holding the created drill-through request id and the source request id.
     */
    public SubmitDrillThroughRequestResult(Long aDrillThroughRerId, Long aSourceRerId) {
        this.drillThroughRerId = aDrillThroughRerId;
        this.sourceRerId = aSourceRerId;
    }

    public SubmitDrillThroughRequestResult(String aFailureReason, int aFailureReasonCode) {
        super(aFailureReason, aFailureReasonCode);
    }

    public SubmitDrillThroughRequestResult(Throwable anException) {
        super(anException);
    }

    public SubmitDrillThroughRequestResult(Throwable anException, String aFailureReason) {
        super(anException, aFailureReason);
    }

    /**
     * @return id of the drill through ReportExecutionRequest which was created
     *             as result of successful submission of drill through request.
     */
    public Long getDrillThroughRerId() {
        // The id is returned only after ensureSucceeded() passes. getSourceRerId has no such
        // check.
        ensureSucceeded();
        return drillThroughRerId;
    }

    public Long getSourceRerId() {return sourceRerId;}

    public void setDrillThroughRerId(Long aDrillThroughRerId) {drillThroughRerId = aDrillThroughRerId;}

    public void setSourceRerId(Long aSourceRerId) {sourceRerId = aSourceRerId;}
}
