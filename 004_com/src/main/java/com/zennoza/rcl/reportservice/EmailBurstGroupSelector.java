/*
 * Builds SQL for every burst group of one report instance, with no filter on recipient names. The
 * id in parameters is concatenated into both the row query and the count query.
 */
package com.zennoza.rcl.reportservice;

public class EmailBurstGroupSelector implements IBurstGroupSelector
{

    private Long reportInstanceId;

    public EmailBurstGroupSelector( final Long aReportInstanceId )
    {
        reportInstanceId = aReportInstanceId;
    }

    public String query()
    {
        // Because of the inner join, only groups with at least one recipient row match, and a
        // group is returned once per recipient row.
        return "select bg.* from RCL_BURST_GROUP bg " +
            "inner join RCL_BURST_RECIPIENTS recipients on recipients.BURST_GROUP_ID = bg.BURST_GROUP_ID " +
            "where bg.PARENT_REPORT_INSTANCE_ID = " + parameters()[0];
    }

    public Object[] parameters()
    {
        return new Object[]{ reportInstanceId };
    }

    public String totalQuery()
    {
        return "select count(*) from RCL_BURST_GROUP bg " +
            "inner join RCL_BURST_RECIPIENTS recipients on recipients.BURST_GROUP_ID = bg.BURST_GROUP_ID " +
            "where bg.PARENT_REPORT_INSTANCE_ID = " + parameters()[0];
    }
}
