/*
 * Holds one launch type and renders it as a dom4j element or a JSON object, while
 * LaunchPreferenceAdapter turns it into its plain name for JAXB.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;
import org.json.JSONObject;

import java.io.Serializable;

import org.dom4j.Branch;
import org.dom4j.Element;

public class LaunchPreference
    implements ISupportsDomRepresentation, Serializable
{
    private static final long serialVersionUID = 1L;

    private LaunchTypeEnum launchType;

    public LaunchPreference()
    {
        // The no-argument constructor defaults to BACKGROUND, so a preference built this way never
        // has a null type.
        launchType = LaunchTypeEnum.BACKGROUND;
    }

    public LaunchPreference( LaunchTypeEnum aLaunchType )
    {
        launchType = aLaunchType;
    }

    public LaunchTypeEnum getLaunchType()
    {
        return launchType;
    }

    public Element toDomElement( Branch aParent )
    {
        // Appends a child to the given parent, for example <launchPreference type="FOREGROUND"/>,
        // and returns it so the caller can extend it.
        Element outputPreference = aParent.addElement( "launchPreference" );
        outputPreference.addAttribute( "type", launchType.getName() );

        return outputPreference;

    }

    public boolean equals( Object aObject )
    {
        if ( this == aObject )
        {
            return true;
        }
        // Comparing getClass means an instance of a subclass never equals a plain
        // LaunchPreference.
        if ( ( aObject == null ) || ( getClass() != aObject.getClass() ) )
        {
            return false;
        }

        LaunchPreference lp = ( LaunchPreference ) aObject;

        if ( launchType != null ? !launchType.equals( lp.launchType ) : lp.launchType != null )
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        return ( launchType != null ? launchType.hashCode() : 0 );
    }

    public JSONObject toJSONObject() throws Exception
    {
        JSONObject jsonObject = new JSONObject();


        jsonObject.put("launchPreference", launchType.getName());

        return jsonObject;
    }
}
