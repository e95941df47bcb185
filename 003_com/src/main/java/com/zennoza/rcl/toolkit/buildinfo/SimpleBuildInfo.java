/*
 * Fixed build name, version and date held as string literals, with getters and no setters, so they
 * never change at run time. Unlike BuildInfo it reads no resource, and toString lists the three
 * values in the same bracketed layout.
 */
package com.zennoza.rcl.toolkit.buildinfo;

import java.io.Serializable;

public class SimpleBuildInfo implements Serializable
{
    /**
     * These values change only when this source is edited and rebuilt.
     */
    private String buildVersion = "changeset [9460] from [https://scm.vendor.example/rcl2/branches/code.appfuse/rcl/release-2.15]";
    private String name = "rcl";
    private String date = "Mon May 23 15:50:14 CDT 2022";

    public String getBuildVersion()
    {
        return buildVersion;
    }

    public String getName()
    {
        return name;
    }

    public String getDate()
    {
        return date;
    }

    public String toString()
    {
        StringBuffer buffy = new StringBuffer();
        buffy.append(SimpleBuildInfo.class.getName() + ": [");
        buffy.append(" name[" + name + "]");
        buffy.append(" buildVersion[" + buildVersion + "]");
        buffy.append(" date[" + date + "]");
        buffy.append("]");

        return buffy.toString();
    }
}
