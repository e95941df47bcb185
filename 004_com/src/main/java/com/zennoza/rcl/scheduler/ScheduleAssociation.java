/*
 * Links one schedule to one content-node target; equality and hashing use only that pair, never
 * the id, so a set keeps one association per pair.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.core.AbstractContentNode;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class ScheduleAssociation implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long id;
    private Schedule schedule;
    private AbstractContentNode target;

    /**
     * Package-private and leaves every field null; the other constructor is the one
     * Schedule.setTargets uses.
     */
    ScheduleAssociation()
    {
    }

    public ScheduleAssociation( final Schedule aSchedule, final AbstractContentNode aTarget )
    {
        schedule = aSchedule;
        target = aTarget;
    }

    public Long getId()
    {
        return id;
    }

    public void setId( final Long aId )
    {
        id = aId;
    }

    public Schedule getSchedule()
    {
        return schedule;
    }

    public void setSchedule( final Schedule aSchedule )
    {
        schedule = aSchedule;
    }

    public AbstractContentNode getTarget()
    {
        return target;
    }

    public void setTarget( final AbstractContentNode aTarget )
    {
        target = aTarget;
    }

    public boolean equals( final Object aOther )
    {
        if( this == aOther )
        {
            return true;
        }
        // Compares exact classes, so a subclass instance never equals a plain one.
        if( aOther == null || getClass() != aOther.getClass() )
        {
            return false;
        }

        final ScheduleAssociation that = (ScheduleAssociation) aOther;

        // Schedules compare through Schedule.equals, the superclass check plus name, and targets
        // through their own equals; both sides null counts as a match.
        if( schedule != null ? !schedule.equals( that.schedule ) : that.schedule != null )
        {
            return false;
        }
        if( target != null ? !target.equals( that.target ) : that.target != null )
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        // Combines the two hashes with 29 as multiplier, using the same fields as equals.
        int result = schedule != null ? schedule.hashCode() : 0;
        result = 29 * result + ( target != null ? target.hashCode() : 0 );
        return result;
    }

    public String toString()
    {
        return new ToStringBuilder( this )
            .append( "schedule", schedule.getScheduleName() )
            .append( "target", getTarget().getDefaultName() )
            .toString();
    }
}
