/*
 * A named schedule owned by a user, with status, last and next run times, its timing details and
 * the content nodes it targets. Details exist in two forms: the live object with its class name,
 * and a stored XML string. getScheduleDetails builds the object lazily from
 * scheduleDetailsClassName and detailXml by reflection, while getDetailXml always serializes the
 * object, so XML read back reflects the current details. Targets are wrapped in
 * ScheduleAssociation objects held in a set, and equality combines the superclass check with the
 * schedule name.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.base.AbstractOwnableEntity;
import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.security.IRclUser;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;

public class Schedule extends AbstractOwnableEntity
{
    private Long id;
    private String scheduleName;
    private ScheduleStatusEnum scheduleStatus;
    private Date previousRunTime;
    private Date nextRunTime;
    private IPersistentScheduleDetails scheduleDetails;
    private Set<ScheduleAssociation> scheduleAssociations;
    private String scheduleDetailsClassName;
    private String detailXml;
    private RclSessionContext sessionContext;

    /**
     * Sets only the status; the remaining fields arrive through setters, and scheduleAssociations
     * stays null until setScheduleAssociations runs.
     */
    protected Schedule()
    {
        scheduleStatus = ScheduleStatusEnum.NORMAL;
    }

    public Schedule( final IRclUser aOwner,
                     final RclSessionContext aSessionContext,
                     final String aScheduleName,
                     final IPersistentScheduleDetails aScheduleDetails ) throws IllegalArgumentException
    {
        super( aOwner );

        scheduleStatus = ScheduleStatusEnum.NORMAL;

        // Validate throws IllegalArgumentException for a null or empty name, though a name of only
        // spaces passes, and for null details or session context.
        Validate.notEmpty( aScheduleName, "aScheduleName can not be null or empty" );
        Validate.notNull( aScheduleDetails, "aScheduleDetails can not be null" );
        Validate.notNull( aSessionContext, "aSessionContext can not be null" );

        sessionContext = aSessionContext;
        scheduleName = aScheduleName;
        scheduleDetails = aScheduleDetails;
        // The class name is kept alongside the object so the details can be rebuilt from detailXml
        // later.
        scheduleDetailsClassName = aScheduleDetails.getClass().getName();

        scheduleAssociations = new HashSet<>();
    }

    public Long getId()
    {
        return id;
    }

    public void setId( final Long aId )
    {
        id = aId;
    }

    public IRclUser getOwner()
    {
        return super.getOwner();
    }

    public String getScheduleName()
    {
        return scheduleName;
    }

    /**
     * Only null is rejected here, so an empty name set through this setter is accepted although
     * the constructor refuses it.
     */
    public void setScheduleName( final String aScheduleName ) throws IllegalArgumentException
    {
        Validate.notNull( aScheduleName, "aScheduleName can not be null" );

        scheduleName = aScheduleName;
    }

    public ScheduleStatusEnum getScheduleStatus()
    {
        return scheduleStatus;
    }

    public void setScheduleStatus( final ScheduleStatusEnum aScheduleStatus ) throws IllegalArgumentException
    {
        Validate.notNull( aScheduleStatus, "aScheduleStatus can not be null" );

        scheduleStatus = aScheduleStatus;
    }

    public Date getPreviousRunTime()
    {
        return previousRunTime;
    }

    /**
     * The stored value is the result of Util.roundDateToNearestSecond, as in setNextRunTime, so
     * the getter may return a different Date than the one passed in.
     */
    public void setPreviousRunTime( final Date aPreviousRunTime )
    {
        previousRunTime = Util.roundDateToNearestSecond( aPreviousRunTime );
    }

    public Date getNextRunTime()
    {
        return nextRunTime;
    }

    public void setNextRunTime( final Date aNextRunTime )
    {
        nextRunTime = Util.roundDateToNearestSecond( aNextRunTime );
    }

    public IPersistentScheduleDetails getScheduleDetails()
    {
        if( scheduleDetails == null )
        {
            initializeScheduleDetails();
        }

        return scheduleDetails;
    }

    /**
     * Loads the class named by scheduleDetailsClassName, creates it through its no-arg constructor
     * and feeds it detailXml; detailXml must already be set, because a null string fails when
     * initialize wraps it in a StringReader. Reflection failures are wrapped in RuntimeException.
     */
    private void initializeScheduleDetails()
    {
        try
        {
            final Class detailsClass = Class.forName( getScheduleDetailsClassName() );
            scheduleDetails = (IPersistentScheduleDetails) detailsClass.newInstance();
            scheduleDetails.initialize( detailXml );
        }
        catch( ClassNotFoundException e )
        {
            throw new RuntimeException( e );
        }
        catch( IllegalAccessException e )
        {
            throw new RuntimeException( e );
        }
        catch( InstantiationException e )
        {
            throw new RuntimeException( e );
        }
    }

    /**
     * Replaces object and class name together so they name the same type; detailXml is left as it
     * was but is no longer read while scheduleDetails is non-null.
     */
    public void setScheduleDetails( final IPersistentScheduleDetails aScheduleDetails )
        throws IllegalArgumentException
    {
        Validate.notNull( aScheduleDetails, "aScheduleDetails can not be null" );

        scheduleDetails = aScheduleDetails;
        scheduleDetailsClassName = scheduleDetails.getClass().getName();
    }

    protected String getScheduleDetailsClassName()
    {
        return scheduleDetailsClassName;
    }

    protected void setScheduleDetailsClassName( final String aScheduleDetailsClassName )
    {
        scheduleDetailsClassName = aScheduleDetailsClassName;
    }

    public String getDetailXml()
    {
        return getScheduleDetails().getScheduleDetailsXml();
    }

    /**
     * Only stores the string, which takes effect only while scheduleDetails is still null. Setting
     * new XML after getScheduleDetails has built the object changes nothing that getDetailXml
     * returns.
     */
    public void setDetailXml( final String aDetailXml )
    {
        detailXml = aDetailXml;
    }

    public Set getTagets()
    {
        // Copies the associations, then CollectionUtils.transform swaps each for its target; as a
        // set, two associations pointing at the same target end up as one entry. The caller gets a
        // read-only view.
        final Set targets = new HashSet( getScheduleAssociations() );
        CollectionUtils.transform( targets, new Transformer()
        {
            public Object transform( final Object aInput )
            {
                return ( (ScheduleAssociation) aInput ).getTarget();
            }
        } );
        return Collections.unmodifiableSet( targets );
    }

    public Long[] getTargetIds()
    {
        final Set<ScheduleAssociation> associations =
            getScheduleAssociations();

        // Null or empty associations give the shared empty array; otherwise ids follow the set's
        // iteration order, which is unspecified.
        if( associations == null || associations.size() == 0 )
        {
            return ArrayUtils.EMPTY_LONG_OBJECT_ARRAY;
        }

        Long[] targetIds = new Long[associations.size()];

        int i = 0;
        for( ScheduleAssociation association : associations )
        {
            targetIds[i++] = association.getTarget().getId();
        }

        return targetIds;
    }

    public void setTargets( final Collection aTargets )
    {
        Validate.notNull( aTargets, "aTargets can not be null" );

        // Existing associations are dropped before any element is checked, so a null or
        // non-AbstractContentNode element leaves the set cleared and partly refilled. Equal
        // schedule and target pairs collapse to one association.
        scheduleAssociations.clear();

        for( Iterator it = aTargets.iterator(); it.hasNext(); )
        {
            final AbstractContentNode target = (AbstractContentNode) it.next();
            Validate.notNull( target, "aTargets can not contain null elements" );

            final ScheduleAssociation association =
                new ScheduleAssociation( this, target );

            scheduleAssociations.add( association );
        }
    }

    public Set<ScheduleAssociation> getScheduleAssociations()
    {
        return scheduleAssociations;
    }

    public void setScheduleAssociations( final Set<ScheduleAssociation> aScheduleAssociations )
    {
        // Null is replaced by an empty set so iteration and clear in the other methods don't meet
        // null.
        scheduleAssociations =
            ( aScheduleAssociations == null ) ? new HashSet<>( 0 ) : aScheduleAssociations;
    }

    public void loadLazyChildren()
    {
        // touching the collection makes a lazy one load
        scheduleAssociations.iterator();
    }

    public RclSessionContext getSessionContext()
    {
        return sessionContext;
    }

    public void setSessionContext( final RclSessionContext aSessionContext ) throws IllegalArgumentException
    {
        Validate.notNull( aSessionContext, "aSessionContext can not be null" );

        sessionContext = aSessionContext;
    }

    public boolean equals( final Object aOther )
    {
        if( this == aOther )
        {
            return true;
        }
        // instanceof lets subclass instances compare equal; super.equals then decides the
        // inherited part, and names decide the rest, two null names counting as equal.
        if( aOther == null || !( aOther instanceof Schedule ) )
        {
            return false;
        }
        if( !super.equals( aOther ) )
        {
            return false;
        }

        final Schedule schedule = (Schedule) aOther;

        return !( scheduleName != null ? !scheduleName.equals( schedule.scheduleName ) : schedule.scheduleName != null );
    }

    public int hashCode()
    {
        int result = super.hashCode();
        // Uses the same fields as equals. ScheduleAssociation hashes include this value, so
        // renaming a schedule whose associations already sit in a HashSet changes their hashes.
        result = 29 * result + ( scheduleName != null ? scheduleName.hashCode() : 0 );
        return result;
    }

    public String toString()
    {
        return new ToStringBuilder( this )
            .append( "id", getId() )
            .append( "name", getScheduleName() )
            .append( "owner", getOwner() )
            .toString();
    }
}
