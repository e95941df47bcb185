/*
 * Adds a database statistics XML entry to the monitor payload zip. contribute builds a db-stats
 * document with one table element per listed table carrying its row count, attaches the summed
 * compressed and uncompressed sizes to the RCL_REPORT_OUTPUT element, and writes the document as
 * the entry adf-db-stats.xml. Any failure is logged and recorded as a context message instead of
 * thrown, so the payload generator goes on to its remaining contributors.
 */
package com.zennoza.rcl.admin;

import com.zennoza.rcl.AbstractRclAppContext;

import java.util.zip.ZipEntry;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.jdbc.core.JdbcTemplate;

public class DbStatsMonitorFunctionContributor implements IMonitorFunctionContributor
{
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final Log log = LogFactory.getLog( DbStatsMonitorFunctionContributor.class );

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * @see com.zennoza.rcl.admin.IMonitorFunctionContributor#contribute(com.zennoza.rcl.admin.MonitorFunctionContributorContext)
     */
    public void contribute( MonitorFunctionContributorContext aContext )
    {
        try
        {
            log.debug( "adding adf db stats..." );

            Document domDocument = DocumentHelper.createDocument();
            // The data source is fetched from the application context on every call, so that
            // context must hold a bean named dataSource when contribute runs.
            DataSource ds = ( DataSource ) AbstractRclAppContext.getAppContext().getBean( "dataSource" );
            JdbcTemplate tpl = new JdbcTemplate( ds );
            Element dbStats = domDocument.addElement( "db-stats" );

            addTableStats( tpl, dbStats, "RCL_RER" );
            addTableStats( tpl, dbStats, "RCL_CONTENT_NODE" );
            addTableStats( tpl, dbStats, "RCL_USER" );
            addTableStats( tpl, dbStats, "RCL_ORGANIZATION" );
            addTableStats( tpl, dbStats, "RCL_CUSTOM_PROMPT" );
            addTableStats( tpl, dbStats, "RCL_REPORT_FRAGMENT" );
            // This element is kept because the two size totals below are attached to it.
            Element reportOutput = addTableStats( tpl, dbStats, "RCL_REPORT_OUTPUT" );

            // SUM over an empty table yields SQL NULL, which comes back as null and is written as
            // 0.
            Long totalCompressedSize = tpl.queryForObject( "select sum(compressed_size) from RCL_REPORT_OUTPUT", Long.class );
            reportOutput.addAttribute( "totalCompressedSize", ( totalCompressedSize != null ) ? totalCompressedSize.toString() : "0" );

            Long totalUncompressedSize = tpl.queryForObject( "select sum(uncompressed_size) from RCL_REPORT_OUTPUT", Long.class );
            reportOutput.addAttribute( "totalUncompressedSize", ( totalUncompressedSize != null ) ? totalUncompressedSize.toString() : "0" );

            String asXml = domDocument.asXML();
            ZipEntry zipEntry = new ZipEntry( "adf-db-stats.xml" );
            // The entry is opened, written and closed on the shared stream, so the next
            // contributor can start its own entry.
            aContext.getPayloadOutputStream().putNextEntry( zipEntry );
            aContext.getPayloadOutputStream().write( asXml.getBytes() );
            aContext.getPayloadOutputStream().closeEntry();
        }
        catch( Throwable e )
        {
            log.error( e );
            aContext.addMessage( this, "exception occurred [" + e.getMessage() + "]" );
        }
    }

    /**
     * Appends a table element under aDbStats and returns it so callers can add more attributes;
     * for example, a table with 42 rows gives name="RCL_USER" rowCount="42".
     */
    private Element addTableStats( JdbcTemplate aJdbcTemplate,
                                   Element aDbStats,
                                   String aTableName )
    {
        return aDbStats.addElement( "table" ).
               addAttribute( "name", aTableName ).
               addAttribute( "rowCount", Long.toString( aJdbcTemplate.queryForObject( "select count(*) from " + aTableName, Long.class ).longValue() ) );
    }

    public String getName()
    {
        return DbStatsMonitorFunctionContributor.class.getName();
    }
}
