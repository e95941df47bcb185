/*
 * JAXB adapter that writes a LaunchPreference as its launch type name and rebuilds it through
 * LaunchTypeEnum.parseFromName; marshal expects a non-null preference.
 */
package com.zennoza.rcl.core;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LaunchPreferenceAdapter
    extends XmlAdapter<String, LaunchPreference>
{
    public LaunchPreference unmarshal( String aName ) throws Exception
    {
        return new LaunchPreference( LaunchTypeEnum.parseFromName( aName ) );
    }

    public String marshal( LaunchPreference aLaunchPreference ) throws Exception
    {
        return aLaunchPreference.getLaunchType().getName();
    }
}
