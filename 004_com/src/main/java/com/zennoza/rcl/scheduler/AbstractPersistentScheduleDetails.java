package com.zennoza.rcl.scheduler;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;

import java.io.StringReader;
import java.util.Date;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public abstract class AbstractPersistentScheduleDetails implements ISupportsDomRepresentation, IPersistentScheduleDetails
{
    public static final int REPEAT_INDEFINITELY = -1;

    private Date startDate;
    private int interval;
    private Date endDate;

    /**
     * Leaves dates null and interval 0; Schedule builds details reflectively with newInstance, so
     * concrete subclasses need a no-arg constructor and get filled by initialize.
     */
    protected AbstractPersistentScheduleDetails()
    {
    }

    protected AbstractPersistentScheduleDetails( final Date aStartDate, final int aInterval )
    {
        startDate = aStartDate;
        interval = aInterval;
    }

    protected AbstractPersistentScheduleDetails( final Date aStartDate, final int aInterval, final Date aEndDate )
    {
        startDate = aStartDate;
        interval = aInterval;
        endDate = aEndDate;
    }

    /**
     * A fresh document per call; for a start time of 1000 ms and interval 5, the root gets a
     * startDate element with time 1000 and an interval element with value 5, followed by any
     * subclass elements.
     */
    public String getScheduleDetailsXml()
    {
        final Document domDocument = DocumentHelper.createDocument();
        toDomElement( domDocument );
        return domDocument.asXML();
    }

    public Element toDomElement( final Branch aParent )
    {
        final Element details = aParent.addElement( "scheduleDetails" ).addAttribute( "version", "2618" );
        // Null dates are omitted, so parsing this XML later leaves the matching field untouched,
        // while the interval below is written even when it is 0.
        if( startDate != null )
        {
            details.addElement( "startDate" ).addAttribute( "time", Long.toString( startDate.getTime() ) );
        }
        if( endDate != null )
        {
            details.addElement( "endDate" ).addAttribute( "time", Long.toString( endDate.getTime() ) );
        }
        details.addElement( "interval" ).addAttribute( "value", Integer.toString( getInterval() ) );

        addElements( details );

        return details;
    }

    protected abstract void addElements( final Element aDetailsElement );

    /**
     * A non-static inner class, so its setters write to the enclosing details object;
     * getElementHandler must return a handler created by the instance being initialized.
     */
    protected class ScheduleElementHandler implements ElementHandler
    {
        /**
         * Runs as each element opens, with its attributes already available; Long.parseLong and
         * Integer.parseInt reject a missing or non-numeric attribute with NumberFormatException.
         */
        public final void onStart( final ElementPath aElementPath )
        {
            final Element element = aElementPath.getCurrent();
            final String tagName = element.getName();
            String timeStr;
            String intervalStr;

            if( "startDate".equals( tagName ) )
            {
                timeStr = element.attributeValue( "time" );
                AbstractPersistentScheduleDetails.this.setStartDate( new Date( Long.parseLong( timeStr ) ) );
            }
            else if( "endDate".equals( tagName ) )
            {
                timeStr = element.attributeValue( "time" );
                AbstractPersistentScheduleDetails.this.setEndDate( new Date( Long.parseLong( timeStr ) ) );
            }
            else if( "interval".equals( tagName ) )
            {
                intervalStr = element.attributeValue( "value" );
                AbstractPersistentScheduleDetails.this.setInterval( Integer.parseInt( intervalStr ) );
            }

            // Called for every element, the root and the shared tags included, so subclass
            // overrides must check their own tag names.
            subOnStart( aElementPath, element, tagName );
        }

        protected void subOnStart( final ElementPath aElementPath, final Element aElement, final String aTagName )
        {

        }

        public void onEnd( final ElementPath aElementPath )
        {

        }
    }

    /**
     * Fills this object in place: fields are set only for elements present, so earlier values
     * survive otherwise, and parse errors come back wrapped in RuntimeException.
     */
    public void initialize( final String aDetailsXml )
    {
        final ScheduleElementHandler scheduleElementHandler = getElementHandler();

        final SAXReader saxReader = new SAXReader();
        saxReader.setDefaultHandler( scheduleElementHandler );

        try
        {
            // reject DOCTYPE declarations so no external entities get resolved
            saxReader.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            saxReader.read( new StringReader( aDetailsXml ) );
        }
        catch( DocumentException e )
        {
            throw new RuntimeException( e );
        }
        catch( SAXException e )
        {
            throw new RuntimeException( e );
        }
    }

    protected abstract ScheduleElementHandler getElementHandler();

    public Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate( final Date aStartDate )
    {
        startDate = aStartDate;
    }

    public int getInterval()
    {
        return interval;
    }

    public void setInterval( final int aInterval )
    {
        interval = aInterval;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate( final Date aEndDate )
    {
        endDate = aEndDate;
    }
}
