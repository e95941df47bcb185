/*
 * Stamps the moment a report execution request enters and leaves each lifecycle status, and turns
 * those stamps into a per-phase duration summary. recordTransition drives the stamping: for most
 * status changes it closes the old status through setEndTime and then opens the new one through
 * setStartTime, while entering OUTPUT_AVAILABLE only stamps its own field. Every setter hands its
 * Date to Util.roundDateToNearestSecond before storing it, including the constructor's creation
 * stamp. getFinalStateTime picks the terminal stamp used for the summary's total, and equals and
 * hashCode both cover all 21 stored dates.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.ftl.util.Util;

import java.io.Serializable;
import java.util.Date;

/**
 * Contains all the times at which this RER transitioned through important
 * states, such as 'pre-execution', 'executing' and 'post-execution'.
 */
public class TransitionTimes implements Serializable {

	/**
	 * Set explicitly, so Java serialization does not derive one from the class shape; changing it
	 * makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set once by the constructor; no status transition writes it, and neither the summary nor
	 * getFinalStateTime reads it.
	 */
	private Date createdTime; 
	
	/**
	 * Stamped on entering PENDING_PRE_EXECUTION; it anchors both the first summary line and the
	 * total, so without it neither value is printed.
	 */
	private Date enquedTime;
    private Date preExecutionStartTime;
    private Date preExecutionEndTime;
    private Date executionStartTime;
    /**
     * Written on leaving EXECUTING and again on leaving OUTPUT_AVAILABLE, so when both happen the
     * later call overwrites the earlier stamp.
     */
    private Date executionEndTime;
    /**
     * Set only by entering OUTPUT_AVAILABLE; it closes no phase and appears in no summary line,
     * only in equals and hashCode.
     */
    private Date outputAvailableTime;
    private Date downloadStartTime;
    private Date downloadEndTime;
    private Date postExecutionStartTime;
    private Date postExecutionEndTime;
    /**
     * Terminal stamps, each set when its status is entered; setEndTime never writes them, and
     * getFinalStateTime ignores interruptedTime.
     */
    private Date finishedTime;
    private Date cancelledTime;
    private Date interruptedTime;
    private Date failedTime;	
    
    /**
     * No transition in this class writes these six fields; only their public setters do, yet they
     * still take part in equals and hashCode.
     */
    private Date customerDefined1StartTime;
    private Date customerDefined1EndTime;
    private Date customerDefined2StartTime;
    private Date customerDefined2EndTime;
    private Date customerDefined3StartTime;
    private Date customerDefined3EndTime;
    
    public TransitionTimes() {
    
    	// Java deserialization does not run this constructor for a Serializable class, so a
    	// deserialized instance keeps its stored creation stamp rather than getting a new one.
    	this.setCreatedTime(new Date());
    
    }
    
    /**
     * Sets start time based off the <code>ReportExecutionStatusEnum</code>.  Will use the status to 
     * determine which property need to be set.  Also sets end time of the previous status at this 
     * transition point.
     * 
     * @param aOldStatus The previous ReportExecutionStatusEnum value
     * @param aNewStatus The new ReportExecutionStatusEnum value
     */
    public void recordTransition(ReportExecutionStatusEnum aOldStatus, ReportExecutionStatusEnum aNewStatus) {
    	
    	// Entering OUTPUT_AVAILABLE skips setEndTime, so the old status is not closed here; when
    	// it was EXECUTING, executionEndTime is only stamped later, on leaving OUTPUT_AVAILABLE,
    	// because setEndTime maps that status to executionEndTime.
    	if(ReportExecutionStatusEnum.OUTPUT_AVAILABLE.equals(aNewStatus)) {
    		this.setOutputAvailableTime(new Date());
    	} else {
    		// The old status is closed before the new one opens, each with its own new Date. A
    		// null aNewStatus throws NullPointerException inside setStartTime after the end stamp
    		// is already written; a null aOldStatus throws before anything is written.
    		setEndTime(aOldStatus);
    		setStartTime(aNewStatus);
    	}
    
    }    
    
    /**
     * Sets start time based off the <code>ReportExecutionStatusEnum</code>.  Will use the status to 
     * determine which property need to be set.
     *  
     * @param aReportExecutionStatusEnum The ReportExecutionStatusEnum value
     */
    public void setStartTime(ReportExecutionStatusEnum aReportExecutionStatusEnum) {
    	
    	// Each branch overwrites any earlier stamp, so re-entering a status keeps only the latest
    	// time. Statuses not listed here, such as OUTPUT_AVAILABLE, set nothing, and a null
    	// argument throws NullPointerException since equals is called on it.
    	if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION)) {
    		this.setEnquedTime(new Date());
    	} else if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.PRE_EXECUTION)) {
    		this.setPreExecutionStartTime(new Date());
    	} else if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.EXECUTING)) {
    		this.setExecutionStartTime(new Date());
    	} else if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.DOWNLOADING_OUTPUTS)) {
    		this.setDownloadStartTime(new Date());
    	}else if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.POST_EXECUTION)) {
    		this.setPostExecutionStartTime(new Date());
    	} else if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.FINISHED)) {
            this.setFinishedTime(new Date());
        } else if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.FAILED)) {
            this.setFailedTime(new Date());
        } else if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.CANCELLED)) {
            this.setCancelledTime(new Date());
        } else if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.INTERRUPTED)) {
            this.setInterruptedTime(new Date());
    	}
    	
    }
    
    /**
     * Sets end time based off the <code>ReportExecutionStatusEnum</code>.  Will use the status to 
     * determine which property needs to be set.
     * 
     * @param aReportExecutionStatusEnum The ReportExecutionStatusEnum value
     */
    public void setEndTime(ReportExecutionStatusEnum aReportExecutionStatusEnum) {
    	
    	// Only statuses that own an end field are closed: the four phases accepted by
    	// hasStartAndEndTimes plus OUTPUT_AVAILABLE, which closes execution. Leaving any other
    	// status, such as PENDING_PRE_EXECUTION, records nothing; the summary takes that wait's
    	// end from the next phase's start.
    	if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.PRE_EXECUTION)) {
    		this.setPreExecutionEndTime(new Date());
    	} else if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.EXECUTING) || ReportExecutionStatusEnum.OUTPUT_AVAILABLE.equals(aReportExecutionStatusEnum)) {
    		this.setExecutionEndTime(new Date());
    	} else if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.DOWNLOADING_OUTPUTS)) {
    		this.setDownloadEndTime(new Date());
    	}else if(aReportExecutionStatusEnum.equals(ReportExecutionStatusEnum.POST_EXECUTION)) {
    		this.setPostExecutionEndTime(new Date());
    	} 
    	
    }	

    /**
     * Getters return the stored Date object itself, so a caller that mutates it changes this
     * instance's stamp and can alter equals and hashCode results.
     */
    public Date getCreatedTime() {
		return createdTime;
	}

	/**
	 * Every setter follows this shape: the Date goes through Util.roundDateToNearestSecond with
	 * any result discarded, then that same object is stored, so the caller's Date and the field
	 * stay shared.
	 */
	public void setCreatedTime(Date aCreatedTime) {
		Util.roundDateToNearestSecond(aCreatedTime);
		this.createdTime = aCreatedTime;
	}

	public Date getEnquedTime() {
        return enquedTime;
    }
    
    public void setEnquedTime(Date aEnquedTime) {
    	Util.roundDateToNearestSecond(aEnquedTime);
        this.enquedTime = aEnquedTime;
    }
    
    public Date getPreExecutionStartTime() {
        return preExecutionStartTime;
    }
    
    public void setPreExecutionStartTime(Date aPreExecutionStartTime) {
    	Util.roundDateToNearestSecond(aPreExecutionStartTime);
        this.preExecutionStartTime = aPreExecutionStartTime;
    }    
    
    public Date getPreExecutionEndTime() {
        return preExecutionEndTime;
    }
    
    public void setPreExecutionEndTime(Date aPreExecutionEndTime) {
    	Util.roundDateToNearestSecond(aPreExecutionEndTime);
        this.preExecutionEndTime = aPreExecutionEndTime;
    }    
    
    public Date getExecutionStartTime() {
        return executionStartTime;
    }
    
    public void setExecutionStartTime(Date aExecutionStartTime) {
    	Util.roundDateToNearestSecond(aExecutionStartTime);
        this.executionStartTime = aExecutionStartTime;
    }
    
    public Date getOutputAvailableTime() {
    	return outputAvailableTime;
    }
    
    public void setOutputAvailableTime(Date aOutputAvailableTime) {
    	Util.roundDateToNearestSecond(aOutputAvailableTime);
    	this.outputAvailableTime = aOutputAvailableTime;
    }
    
    public Date getExecutionEndTime() {
        return executionEndTime;
    }
    
    public void setExecutionEndTime(Date aExecutionEndTime) {
    	Util.roundDateToNearestSecond(aExecutionEndTime);
        this.executionEndTime = aExecutionEndTime;
    }
    
    public Date getDownloadStartTime() {
        return downloadStartTime;
    }
    
    public void setDownloadStartTime(Date aDownloadStartTime) {
    	Util.roundDateToNearestSecond(aDownloadStartTime);
        this.downloadStartTime = aDownloadStartTime;
    }
    
    public Date getDownloadEndTime() {
        return downloadEndTime;
    }
    
    public void setDownloadEndTime(Date aDownloadEndTime) {
    	Util.roundDateToNearestSecond(aDownloadEndTime);
        this.downloadEndTime = aDownloadEndTime;
    }
    
    public Date getPostExecutionStartTime() {
        return postExecutionStartTime;
    }
    
    public void setPostExecutionStartTime(Date aPostExecutionStartTime) {
    	Util.roundDateToNearestSecond(aPostExecutionStartTime);
        this.postExecutionStartTime = aPostExecutionStartTime;
    }
    
    public Date getPostExecutionEndTime() {
        return postExecutionEndTime;
    }
    
    public void setPostExecutionEndTime(Date aPostExecutionEndTime) {
    	Util.roundDateToNearestSecond(aPostExecutionEndTime);
        this.postExecutionEndTime = aPostExecutionEndTime;
    }
    
    public Date getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(Date aFinishedTime) {
    	Util.roundDateToNearestSecond(aFinishedTime);
        this.finishedTime = aFinishedTime;
    }

    public Date getFailedTime() {
        return failedTime;
    }

    public void setFailedTime(Date aFailedTime) {
    	Util.roundDateToNearestSecond(aFailedTime);
        this.failedTime = aFailedTime;
    }
    
    public Date getInterruptedTime() {
        return interruptedTime;
    }
    
    public void setInterruptedTime(Date aInterruptedTime) {
    	Util.roundDateToNearestSecond(aInterruptedTime);
        this.interruptedTime = aInterruptedTime;
    }
    
    public Date getCancelledTime() {
        return cancelledTime;
    }
    
    public void setCancelledTime(Date aCancelledTime) {
    	Util.roundDateToNearestSecond(aCancelledTime);
        this.cancelledTime = aCancelledTime;
    }

    public Date getCustomerDefined1StartTime() {
        return customerDefined1StartTime;
    }

    public void setCustomerDefined1StartTime(Date aCustomerDefined1StartTime) {
    	Util.roundDateToNearestSecond(aCustomerDefined1StartTime);
        this.customerDefined1StartTime = aCustomerDefined1StartTime;
    }

    public Date getCustomerDefined1EndTime() {
        return customerDefined1EndTime;
    }

    public void setCustomerDefined1EndTime(Date aCustomerDefined1EndTime) {
    	Util.roundDateToNearestSecond(aCustomerDefined1EndTime);
        this.customerDefined1EndTime = aCustomerDefined1EndTime;
    }

    public Date getCustomerDefined2StartTime() {
        return customerDefined2StartTime;
    }

    public void setCustomerDefined2StartTime(Date aCustomerDefined2StartTime) {
    	Util.roundDateToNearestSecond(aCustomerDefined2StartTime);
        this.customerDefined2StartTime = aCustomerDefined2StartTime;
    }

    public Date getCustomerDefined2EndTime() {
        return customerDefined2EndTime;
    }

    public void setCustomerDefined2EndTime(Date aCustomerDefined2EndTime) {
    	Util.roundDateToNearestSecond(aCustomerDefined2EndTime);
        this.customerDefined2EndTime = aCustomerDefined2EndTime;
    }

    public Date getCustomerDefined3StartTime() {
        return customerDefined3StartTime;
    }

    public void setCustomerDefined3StartTime(Date aCustomerDefined3StartTime) {
    	Util.roundDateToNearestSecond(aCustomerDefined3StartTime);
        this.customerDefined3StartTime = aCustomerDefined3StartTime;
    }

    public Date getCustomerDefined3EndTime() {
        return customerDefined3EndTime;
    }

    public void setCustomerDefined3EndTime(Date aCustomerDefined3EndTime) {
    	Util.roundDateToNearestSecond(aCustomerDefined3EndTime);
        this.customerDefined3EndTime = aCustomerDefined3EndTime;
    }
    
    /**
     * Returns true if this ReportExecutionStatusEnum has start and end times.
     * 
     * @param aStatusEnum the <code>ReportExecutionStatusEnum</code> to test.
     * 
     * @return returns true is start & end times are appropriate 
     */
    public static boolean hasStartAndEndTimes(ReportExecutionStatusEnum aStatusEnum) {

    	// Names the four statuses with paired start and end fields. OUTPUT_AVAILABLE returns false
    	// even though setEndTime accepts it, and null returns false because the constants' equals
    	// is called with it.
    	if(ReportExecutionStatusEnum.PRE_EXECUTION.equals(aStatusEnum) || 
    	   ReportExecutionStatusEnum.EXECUTING.equals(aStatusEnum) || 
    	   ReportExecutionStatusEnum.DOWNLOADING_OUTPUTS.equals(aStatusEnum) || 
    	   ReportExecutionStatusEnum.POST_EXECUTION.equals(aStatusEnum)) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Returns a Date representing when the RER entered a "final" state: the FINISHED time
     * if set, otherwise the FAILED time, otherwise the CANCELLED time.  If all three values
     * are null, the method returns null.
     * 
     * @return java.util.Date estimating when the RER entered a "final resting state"
     */
    public Date getFinalStateTime() {
    	
    	// Precedence is fixed, not chronological: if both finishedTime and failedTime are set,
    	// finishedTime is returned even when failedTime is later.
    	if(this.finishedTime != null) {
    		return this.finishedTime;
    	}
    	
    	if(this.failedTime != null) {
    		return this.failedTime;
    	}
    	
    	// Reached only when neither finishedTime nor failedTime is set; interruptedTime is never
    	// returned, so a request that was only interrupted yields null here.
    	return this.cancelledTime;
    	
    }
    
    /**
     * Builds eight phase lines in lifecycle order, a separator and a total line, each value in
     * whole seconds or blank. createdTime, outputAvailableTime, interruptedTime and the
     * customer-defined stamps are never printed.
     */
    public String toSummaryString() {
    	
    	StringBuilder sb = new StringBuilder(128);

    	// Millisecond gaps are divided as longs, which truncates toward zero: a gap of 7,900 ms
    	// prints 7, and a stamp set 1,500 ms earlier than its predecessor prints -1.
    	final int units = 1000;
    	
        // Each line is the gap between two consecutive stamps and is left blank while either
        // stamp is null. For example, an enqueue at 10:00:00 and a pre-execution start at 10:00:07
        // print 7.
        sb.append("    pending pre-execution : " + ((preExecutionStartTime != null && enquedTime != null) ? (preExecutionStartTime.getTime() - enquedTime.getTime()) / units: "") + "\n");
        sb.append("            pre-execution : " + ((preExecutionEndTime != null && preExecutionStartTime != null) ? (preExecutionEndTime.getTime() - preExecutionStartTime.getTime()) / units: "") + "\n");
        // Spans the handover from pre-execution end to execution start; if pre-execution was never
        // stamped, this line and the two above it are all blank.
        sb.append("        pending execution : " + ((executionStartTime != null && preExecutionEndTime != null) ? (executionStartTime.getTime() - preExecutionEndTime.getTime()) / units: "") + "\n");    
        sb.append("                execution : " + ((executionEndTime != null && executionStartTime != null) ? (executionEndTime.getTime() - executionStartTime.getTime()) / units: "") + "\n");
        // Starts from executionEndTime, which may have been stamped on leaving OUTPUT_AVAILABLE
        // rather than EXECUTING, in which case time spent with output available is counted under
        // execution, not here.
        sb.append("         pending download : " + ((downloadStartTime != null && executionEndTime != null) ? (downloadStartTime.getTime() - executionEndTime.getTime()) / units: "") + "\n");
        sb.append("                 download : " + ((downloadEndTime != null && downloadStartTime != null) ? (downloadEndTime.getTime() - downloadStartTime.getTime()) / units: "") + "\n");
        sb.append("   pending post-execution : " + ((postExecutionStartTime != null && downloadEndTime != null) ? (postExecutionStartTime.getTime() - downloadEndTime.getTime()) / units: "") + "\n");
        sb.append("           post-execution : " + ((postExecutionEndTime != null && postExecutionStartTime != null) ? (postExecutionEndTime.getTime() - postExecutionStartTime.getTime()) / units: "") + "\n");
        sb.append("   ----------------------\n");
        
        final Date finalStateTime = getFinalStateTime();
        // Runs from enqueue to the stamp chosen by getFinalStateTime, not from creation. For
        // example, enqueued at 10:00:00 and finished at 10:02:05 prints 125; an interrupted-only
        // request prints blank.
        sb.append("               total time : " + ((finalStateTime != null && enquedTime != null) ? (finalStateTime.getTime() - enquedTime.getTime()) / units: "") + "\n");

    	return sb.toString();
    	
    }
    
	@Override
	public boolean equals(Object anObject) {
		
		// The same instance short-circuits before any field is compared.
		if(this == anObject) {
			return true;
		}
		
		// Null fails instanceof and returns false; an instance of a subclass passes and is
		// compared field by field like this class.
		if(!(anObject instanceof TransitionTimes)) {
			return false;
		}
		
		final TransitionTimes rhs = (TransitionTimes) anObject;
		
        // Each of the 21 stamps goes through Util.areDateTimesEqual rather than Date.equals, and
        // the first mismatch returns false, so the order of checks changes only how soon a
        // difference is found.
        if(!Util.areDateTimesEqual(createdTime, rhs.createdTime)) {
        	return false;
    	}
		
        if(!Util.areDateTimesEqual(enquedTime, rhs.enquedTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(preExecutionStartTime, rhs.preExecutionStartTime)) {
    		return false;
    	}

        if(!Util.areDateTimesEqual(preExecutionEndTime, rhs.preExecutionEndTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(executionStartTime, rhs.executionStartTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(outputAvailableTime, rhs.outputAvailableTime)) {
        	return false;
        }
        
        if(!Util.areDateTimesEqual(executionEndTime, rhs.executionEndTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(downloadStartTime, rhs.downloadStartTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(downloadEndTime, rhs.downloadEndTime)) {
    		return false;
    	}        
        
        if(!Util.areDateTimesEqual(postExecutionStartTime, rhs.postExecutionStartTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(postExecutionEndTime, rhs.postExecutionEndTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(finishedTime, rhs.finishedTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(failedTime, rhs.failedTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(cancelledTime, rhs.cancelledTime)) {
        	return false;
        }
        
        if(!Util.areDateTimesEqual(interruptedTime, rhs.interruptedTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(customerDefined1StartTime, rhs.customerDefined1StartTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(customerDefined1EndTime, rhs.customerDefined1EndTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(customerDefined2StartTime, rhs.customerDefined2StartTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(customerDefined2EndTime, rhs.customerDefined2EndTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(customerDefined3StartTime, rhs.customerDefined3StartTime)) {
    		return false;
    	}
        
        if(!Util.areDateTimesEqual(customerDefined3EndTime, rhs.customerDefined3EndTime)) {
    		return false;
    	}

        return true;
        
	}

	@Override
	public int hashCode() {
        // Folds the same 21 fields as equals into an int, multiplying by 29 at each step with null
        // counted as 0; overflow simply wraps. With only createdTime set, the result is
        // createdTime.hashCode() times 29 to the 20th power, wrapped to int.
        int result = (createdTime != null ? createdTime.hashCode() : 0);
        result = 29 * result + (enquedTime != null ? enquedTime.hashCode() : 0);
        result = 29 * result + (preExecutionStartTime != null ? preExecutionStartTime.hashCode() : 0);
        result = 29 * result + (preExecutionEndTime != null ? preExecutionEndTime.hashCode() : 0);
        result = 29 * result + (executionStartTime != null ? executionStartTime.hashCode() : 0);
        result = 29 * result + (outputAvailableTime != null ? outputAvailableTime.hashCode() : 0);
        result = 29 * result + (executionEndTime != null ? executionEndTime.hashCode() : 0);
        result = 29 * result + (downloadStartTime != null ? downloadStartTime.hashCode() : 0);
        result = 29 * result + (downloadEndTime != null ? downloadEndTime.hashCode() : 0);
        result = 29 * result + (postExecutionStartTime != null ? postExecutionStartTime.hashCode() : 0);
        result = 29 * result + (postExecutionEndTime != null ? postExecutionEndTime.hashCode() : 0);
        result = 29 * result + (finishedTime != null ? finishedTime.hashCode() : 0);
        result = 29 * result + (cancelledTime != null ? cancelledTime.hashCode() : 0);
        result = 29 * result + (interruptedTime != null ? interruptedTime.hashCode() : 0);
        result = 29 * result + (failedTime != null ? failedTime.hashCode() : 0);
        result = 29 * result + (customerDefined1StartTime != null ? customerDefined1StartTime.hashCode() : 0);
        result = 29 * result + (customerDefined1EndTime != null ? customerDefined1EndTime.hashCode() : 0);
        result = 29 * result + (customerDefined2StartTime != null ? customerDefined2StartTime.hashCode() : 0);
        result = 29 * result + (customerDefined2EndTime != null ? customerDefined2EndTime.hashCode() : 0);
        result = 29 * result + (customerDefined3StartTime != null ? customerDefined3StartTime.hashCode() : 0);
        result = 29 * result + (customerDefined3EndTime != null ? customerDefined3EndTime.hashCode() : 0);        
        return result;
	}
	
}
