/*
 * Serializable value holder for a drill-through request: source RER id, target content store path,
 * drill parameter names and values, user, CRN endpoint, session context, burst group and an
 * optional output format override. Setters store what they are given and getters return it, with
 * no checks. equals and hashCode both cover all nine fields, so two requests built from the same
 * values are equal and hash alike; any new field must be added to both methods to keep that
 * contract.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.security.IRclUser;

import java.io.Serializable;
import java.util.Arrays;

public class DrillThroughRequest implements Serializable
{
	private Long sourceRerId;
	private ContentStorePath targetXPath;
	/**
	 * Both arrays are stored and returned as the same reference, so changing a caller's array
	 * later also changes this request's equality and hash code.
	 */
	private String [] drillParamNames;
	private String [] drillParamValues;
	private IRclUser forUser;
	private String crnEndPoint;
	private RclSessionContext rclSessionContext;
	private BurstGroup burstGroup;
	private OutputFormatEnum overrideOutputFormat;
	
	
	public Long getSourceRerId()
	{
		return sourceRerId;
	}
	
	public void setSourceRerId(Long aSourceRerId)
	{
		sourceRerId = aSourceRerId;
	}
	
	public ContentStorePath getTargetXPath()
	{
		return targetXPath;
	}
	
	public void setTargetXPath(ContentStorePath aTargetXPath)
	{
		targetXPath = aTargetXPath;
	}
	
	public String [] getDrillParamNames()
	{
		return drillParamNames;
	}
	
	public void setDrillParamNames(String [] aDrillParamNames)
	{
		drillParamNames = aDrillParamNames;
	}
	
	public String [] getDrillParamValues()
	{
		return drillParamValues;
	}
	
	public void setDrillParamValues(String [] aDrillParamValues)
	{
		drillParamValues = aDrillParamValues;
	}
	
	public IRclUser getForUser()
	{
		return forUser;
	}
	
	public void setForUser(IRclUser aForUser)
	{
		forUser = aForUser;
	}
	
	public String getCrnEndPoint()
	{
		return crnEndPoint;
	}
	
	public void setCrnEndPoint(String aCrnEndPoint)
	{
		crnEndPoint = aCrnEndPoint;
	}
	
	public RclSessionContext getRclSessionContext()
	{
		return rclSessionContext;
	}
	
	public void setRclSessionContext(RclSessionContext aRclSessionContext)
	{
		rclSessionContext = aRclSessionContext;
	}

	public BurstGroup getBurstGroup() {
		return burstGroup;
	}


	public void setBurstGroup(BurstGroup aBurstGroup) {
		burstGroup = aBurstGroup;
	}
	

	/**
	 * Returns null until setOverrideOutputFormat is called with a value.
	 */
	public OutputFormatEnum getOverrideOutputFormat() {
		return overrideOutputFormat;
	}


	/**
	 * Override output format
	 * 
	 * @param aOverrideOutputFormat
	 */
	public void setOverrideOutputFormat(OutputFormatEnum aOverrideOutputFormat) {
		overrideOutputFormat = aOverrideOutputFormat;
	}


	@Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false here.
        if (!( o instanceof DrillThroughRequest ))
        {
            return false;
        }

        final DrillThroughRequest that = (DrillThroughRequest) o;

        // Each object field uses a null-safe test: two nulls match, a null against a value does
        // not, and otherwise the field's own equals decides.
        if (burstGroup != null ? !burstGroup.equals(that.burstGroup) : that.burstGroup != null)
        {
            return false;
        }
        if (crnEndPoint != null ? !crnEndPoint.equals(that.crnEndPoint) : that.crnEndPoint != null)
        {
            return false;
        }
        // Arrays.equals compares element by element, so two separate arrays both holding
        // {"region"} match, and two null arrays match too.
        if (!Arrays.equals(drillParamNames, that.drillParamNames))
        {
            return false;
        }
        if (!Arrays.equals(drillParamValues, that.drillParamValues))
        {
            return false;
        }
        if (forUser != null ? !forUser.equals(that.forUser) : that.forUser != null)
        {
            return false;
        }
        if (rclSessionContext != null ? !rclSessionContext.equals(that.rclSessionContext) : that.rclSessionContext != null)
        {
            return false;
        }
        if (sourceRerId != null ? !sourceRerId.equals(that.sourceRerId) : that.sourceRerId != null)
        {
            return false;
        }
        if (targetXPath != null ? !targetXPath.equals(that.targetXPath) : that.targetXPath != null)
        {
            return false;
        }
        if (overrideOutputFormat != null ? !overrideOutputFormat.equals(that.overrideOutputFormat) : that.overrideOutputFormat != null)
        {
            return false;
        }

        return true;
    }

	@Override
	public int hashCode()
	{
		int result;
		// Fields are folded in a fixed order into a running total multiplied by 31 at each step,
		// with null fields adding 0; with only sourceRerId set to 5, the result is 5 multiplied by
		// 31 eight times, wrapping on int overflow.
		result = (sourceRerId != null ? sourceRerId.hashCode() : 0);
		result = 31 * result + (targetXPath != null ? targetXPath.hashCode() : 0);
		result = 31 * result + (drillParamNames != null ? Arrays.hashCode(drillParamNames) : 0);
		result = 31 * result + (drillParamValues != null ? Arrays.hashCode(drillParamValues) : 0);
		result = 31 * result + (forUser != null ? forUser.hashCode() : 0);
		result = 31 * result + (crnEndPoint != null ? crnEndPoint.hashCode() : 0);
		result = 31 * result + (rclSessionContext != null ? rclSessionContext.hashCode() : 0);
		result = 31 * result + (burstGroup != null ? burstGroup.hashCode() : 0);
		result = 31 * result + (overrideOutputFormat != null ? overrideOutputFormat.hashCode() : 0);
		return result;
	}

}
