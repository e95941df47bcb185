/*
 * Holds the state shared by all monitor contributors during one payload build: the zip stream they
 * write entries to and the messages they record. addMessage groups messages by the contributor's
 * getName(). After all contributors have run, the generator calls getContributorMessagesAsXml to
 * render the messages as one XML document. equals and hashCode compare both fields.
 */
package com.zennoza.rcl.admin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * An instance of this class is passed to every monitor function contributor.
 *
 */
public class MonitorFunctionContributorContext
{
    //~ Instance fields ------------------------------------------------------------------------------------------------

    private ZipOutputStream payloadOutputStream;
    /**
     * Maps a contributor name to a List of Message objects; contributors that return the same name
     * share one list.
     */
    private Map contributorMessages         = new HashMap();

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public MonitorFunctionContributorContext( ZipOutputStream aPayloadOutputStream )
    {
        super();

        payloadOutputStream = aPayloadOutputStream;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Return the output stream that contributors add to
     *
     * @return the output stream that contributors add to
     */
    public ZipOutputStream getPayloadOutputStream()
    {
        return payloadOutputStream;
    }

    /**
     * Return the error messages added by contributors
     *
     * @return the error messages added by contributors
     */
    public Map getContributorMessages()
    {
        return contributorMessages;
    }

    /**
     * Add an error message related to the specified contributor
     *
     * @param aContributor the contributor
     * @param aMessage the error message
     */
    public void addMessage( IMonitorFunctionContributor aContributor,
                            String aMessage )
    {
        // The first message for a name creates and stores its list; later messages are appended,
        // keeping the order they were added within that name.
        List messages = ( List ) contributorMessages.get( aContributor.getName() );

        if( messages == null )
        {
            messages = new ArrayList();
            contributorMessages.put( aContributor.getName(), messages );
        }

        messages.add( new Message( aContributor, aMessage ) );
    }

    /**
     * All contributor error messages contributed thus far as an xml doc
     *
     * @return an xml document of contributor error messages
     */
    public String getContributorMessagesAsXml()
    {
        // Produces one contributor element per name, each holding one msg element per message;
        // with no messages the result is just the empty root element. Names and texts are
        // XML-escaped, so a message a<b becomes a&lt;b. Contributors appear in HashMap iteration
        // order, which is not the order in which they were added.
        StringBuffer xml = new StringBuffer( 1024 );

        xml.append( "<contributor-messages>" );

        {
            Iterator contribItor = contributorMessages.entrySet().iterator();

            while( contribItor.hasNext() )
            {
                Map.Entry eachEntry = ( Map.Entry ) contribItor.next();

                xml.append( "<contributor name=\"" + StringEscapeUtils.escapeXml( ( String ) eachEntry.getKey() ) + "\">" );
                {
                    Iterator msgItor = ( ( Collection ) eachEntry.getValue() ).iterator();

                    while( msgItor.hasNext() )
                    {
                        Message message = ( Message ) msgItor.next();

                        // Only the message text is written; the Message's contributor reference is
                        // not part of the XML.
                        xml.append( "<msg>" + StringEscapeUtils.escapeXml( message.getMessage() ) + "</msg>" );
                    }
                }
                xml.append( "</contributor>" );
            }
        }
        xml.append( "</contributor-messages>" );

        return xml.toString();
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals( Object aRhs )
    {
        if( this == aRhs )
        {
            return true;
        }

        if( ( aRhs == null ) || ( getClass() != aRhs.getClass() ) )
        {
            return false;
        }

        MonitorFunctionContributorContext that = ( MonitorFunctionContributorContext ) aRhs;

        // Null-tolerant comparison: two null fields count as equal, while one null and one
        // non-null count as unequal.
        if( ( contributorMessages != null ) ? ( !contributorMessages.equals( that.contributorMessages ) ) : ( that.contributorMessages != null ) )
        {
            return false;
        }

        if( ( payloadOutputStream != null ) ? ( !payloadOutputStream.equals( that.payloadOutputStream ) ) : ( that.payloadOutputStream != null ) )
        {
            return false;
        }

        return true;
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode()
    {
        int result;

        result = ( ( payloadOutputStream != null ) ? payloadOutputStream.hashCode() : 0 );
        // Combines both fields with the multiplier 31, so contexts that are equal under equals get
        // equal hash codes.
        result = ( 31 * result ) + ( ( contributorMessages != null ) ? contributorMessages.hashCode() : 0 );

        return result;
    }


    //~ Inner Classes --------------------------------------------------------------------------------------------------

    public static final class Message
    {
        //~ Instance fields --------------------------------------------------------------------------------------------

        private IMonitorFunctionContributor contributor;
        /**
         * The text rendered inside a msg element; contributor keeps a reference to the contributor
         * that recorded it.
         */
        private String message;

        //~ Constructors -----------------------------------------------------------------------------------------------

        public Message( IMonitorFunctionContributor aContributor,
                        String aMessage )
        {
            super();

            contributor = aContributor;
            message = aMessage;
        }

        //~ Methods ----------------------------------------------------------------------------------------------------

        public IMonitorFunctionContributor getContributor()
        {
            return contributor;
        }

        public String getMessage()
        {
            return message;
        }
    }
}
