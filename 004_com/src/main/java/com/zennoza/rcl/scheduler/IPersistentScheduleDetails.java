/*
 * Schedule details that can be written as an XML string and rebuilt from one.
 */
package com.zennoza.rcl.scheduler;

public interface IPersistentScheduleDetails
{
    String getScheduleDetailsXml();

    void initialize( final String aDetailsXml );
}
