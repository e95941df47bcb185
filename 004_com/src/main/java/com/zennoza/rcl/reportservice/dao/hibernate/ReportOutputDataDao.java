/*
 * Stores and reads the compressed bytes of report outputs in RCL_REPORT_OUTPUT_DATA with plain
 * JDBC on the current Hibernate session's connection, reached through doWork. Insert and update
 * each write one row keyed by the output id and throw unless exactly one row changes.
 * processReportOutputData first maps the execution request id to the request whose output it
 * reuses, through findOutputServicingRequest. It then selects the matching data row by format and
 * hands its sizes, id and byte stream to a caller's processor. Every method closes its statement
 * in finally and logs failures before rethrowing them unchecked.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.IReportOutputDataProcessor;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportOutputDataDao extends AbstractHibernateDao implements IReportOutputDataDao
{
    private static final Log log =
        LogFactory.getLog( ReportOutputDataDao.class );

    /**
     * Any call throws a RuntimeException; the methods of this class never call it and go through
     * SQL instead.
     */
    @Override
    protected Class getDomainClass()
    {
        String msg = "ReportOutputDataDao.getDomainClass[not implemented]";
        throw new RuntimeException( msg );
    }

    /**
     * Appended to SELECT_BY_RERID_SQL when no output id is given, tying the output row to the
     * instance of the request; it has no leading space and relies on the trailing space of that
     * query.
     */
    public static final String JOIN_OUTPUT_TO_INSTANCE_CLAUSE =
        "and ro.parent_report_instance_id = ri.report_instance_id ";

    /**
     * Parameters are the request id, then the format's int value. Columns come back as compressed
     * size, uncompressed size, data, id, and processReportOutputData reads them by those
     * positions, so reordering the list means changing those reads.
     */
    private static final String SELECT_BY_RERID_SQL =
        "select rod.COMPRESSED_SIZE, rod.UNCOMPRESSED_SIZE, rod.REPORT_DATA, rod.REPORT_OUTPUT_DATA_ID from RCL_REPORT_OUTPUT_DATA rod, "
            + "RCL_REPORT_OUTPUT ro, "
            + "RCL_REPORT_INSTANCE ri "
            + "where ri.report_execution_request_id = ? "
            + "and ro.output_format_type_enum = ? "
            + "and rod.REPORT_OUTPUT_DATA_ID = ro.REPORT_OUTPUT_ID ";

    /**
     * Self-join over RCL_RER that returns the id named in the OUTPUT_FROM_RER column of the given
     * request. If request 42 has OUTPUT_FROM_RER 17 and request 17 exists, it yields 17; a request
     * without that link yields no row.
     */
    public static final String SELECT_ORIGINAL_OUTPUT_SQL =
        "select reused.REPORT_EXECUTION_REQUEST_ID from "
            + "RCL_RER reused inner join RCL_RER reusing on "
            + "reusing.OUTPUT_FROM_RER = reused.REPORT_EXECUTION_REQUEST_ID "
            + "where reusing.REPORT_EXECUTION_REQUEST_ID = ? ";

    @SuppressWarnings( "unchecked" )
    @Override
    public void insertReportOutputData( final long aReportOutputId,
                                        final InputStream aCompressedDataStream,
                                        final long aCompressedSize,
                                        final long aUnCompressedSize,
                                        final long aReportExecutionRequestId,
                                        final OutputFormatEnum aOutputType )
    {
        getHibernateSession().doWork( aConnection -> {
            PreparedStatement preparedStatement = null;
            try
            {
                final String sql = "insert into RCL_REPORT_OUTPUT_DATA "
                    + "(REPORT_OUTPUT_DATA_ID, COMPRESSED_SIZE, UNCOMPRESSED_SIZE, REPORT_DATA) "
                    + "values (?, ?, ?, ?)";

                preparedStatement = aConnection.prepareStatement( sql );
                // i walks parameter positions 1 to 4 in the order of the column list above, so the
                // set calls must follow that list.
                int i = 1;
                preparedStatement.setLong( i++, aReportOutputId );
                preparedStatement.setLong( i++, aCompressedSize );
                preparedStatement.setLong( i++, aUnCompressedSize );
                // The driver reads the data from the caller's stream with the length narrowed to
                // int; the stream isn't closed here, so the caller keeps ownership of it.
                preparedStatement.setBinaryStream( i++, aCompressedDataStream, (int) aCompressedSize );

                int resultCount = preparedStatement.executeUpdate();
                // Zero or several affected rows both count as failure; the exception is caught
                // below, logged and rethrown as it is.
                if( resultCount != 1 )
                {
                    throw new RuntimeException( "ERROR in REPORT_OUTPUT_DATA INSERT !! resultCount = " + resultCount );
                }
            }
            catch( Exception e )
            {
                log.error( e );
                // RuntimeExceptions pass through unchanged, while checked ones such as
                // SQLException are wrapped, so callers only see unchecked exceptions.
                throw ( e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException( e ) );
            }
            finally
            {
                // closeQuietly accepts null, for when prepareStatement failed, and swallows close
                // errors so the original exception isn't replaced.
                DbUtils.closeQuietly( preparedStatement );
            }
        } );
    }

    /**
     * Rewrites sizes and bytes of an existing row; the id is the last parameter here because it
     * belongs to the where clause. An id with no row updates nothing and so throws.
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public void updateReportOutputData( final long aReportOutputId,
                                        final InputStream aCompressedDataStream,
                                        final long aCompressedSize,
                                        final long aUnCompressedSize )
    {
        getHibernateSession().doWork( aConnection -> {
            PreparedStatement preparedStatement = null;
            try
            {
                final String sql = "update RCL_REPORT_OUTPUT_DATA set "
                    + "COMPRESSED_SIZE=?, UNCOMPRESSED_SIZE=?, REPORT_DATA=?"
                    + "where report_output_data_id = ?";

                preparedStatement = aConnection.prepareStatement( sql );
                int i = 1;
                preparedStatement.setLong( i++, aCompressedSize );
                preparedStatement.setLong( i++, aUnCompressedSize );
                preparedStatement.setBinaryStream( i++, aCompressedDataStream, (int) aCompressedSize );
                preparedStatement.setLong( i++, aReportOutputId );

                int resultCount = preparedStatement.executeUpdate();
                if( resultCount != 1 )
                {
                    throw new RuntimeException( "ERROR in REPORT_OUTPUT_DATA UPDATE !! resultCount = " + resultCount );
                }
            }
            catch( Exception e )
            {
                log.error( e );
                throw ( e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException( e ) );
            }
            finally
            {
                DbUtils.closeQuietly( preparedStatement );
            }
        } );
    }

    public void processReportOutputData( final long aRerId,
                                         final OutputFormatEnum aFormat,
                                         final IReportOutputDataProcessor aProcessor )
    {
        processReportOutputData( Long.valueOf( aRerId ), null, aFormat, aProcessor );
    }

    /**
     * aRerId must be non-null, since it is unboxed when bound. At most one row, the first match,
     * is handed to aProcessor; when nothing matches, the processor isn't called and the method
     * returns normally.
     */
    public void processReportOutputData( final Long aRerId,
                                         final Long aOutputId,
                                         final OutputFormatEnum aFormat,
                                         final IReportOutputDataProcessor aProcessor )
    {
        getHibernateSession().doWork( aConnection -> {
            PreparedStatement preparedStatement = null;
            try
            {
                StringBuffer sb = new StringBuffer( SELECT_BY_RERID_SQL );
                // Both branches append to a query that ends with a space: a given output id pins
                // the row by id, otherwise the join clause restricts outputs to the request's
                // instance.
                if( aOutputId != null )
                {
                    sb.append( " and ro.REPORT_OUTPUT_ID = ?" );
                }
                else
                {
                    sb.append( JOIN_OUTPUT_TO_INSTANCE_CLAUSE );
                }

                preparedStatement = aConnection.prepareStatement( sb.toString() );

                // Binds the redirected request id: findOutputServicingRequest runs its own query
                // through doWork first, so a request 42 that reuses request 17 searches 17's
                // outputs.
                preparedStatement.setLong( 1, findOutputServicingRequest( aRerId ) );
                preparedStatement.setInt( 2, aFormat.getValue() );
                if( aOutputId != null )
                {
                    preparedStatement.setLong( 3, aOutputId );
                }

                final ResultSet resultSet = preparedStatement.executeQuery();

                if( resultSet.next() )
                {
                    final int compressedSize = resultSet.getInt( 1 );
                    final int unCompressedSize = resultSet.getInt( 2 );
                    final long reportOutputId = resultSet.getLong( 4 );
                    final InputStream binaryStream = resultSet.getBinaryStream( 3 );

                    // The stream comes from the open result set, so aProcessor must consume it
                    // inside this call; it is closed once the processor returns.
                    aProcessor.processReportOutput( reportOutputId, compressedSize, unCompressedSize, binaryStream );
                    IOUtils.closeQuietly( binaryStream );
                }
            }
            catch( Exception e )
            {
                log.error( "exception occurred [" + e.getMessage() + "]", e );
                // Unlike insert and update, every exception, RuntimeExceptions included, is
                // wrapped in a new RuntimeException.
                throw new RuntimeException( e );
            }
            finally
            {
                DbUtils.closeQuietly( preparedStatement );
            }
        } );
    }

    /**
     * Returns the request whose output serves aRerId. When no link exists, it returns aRerId
     * itself; a failed lookup throws.
     */
    @SuppressWarnings( "unchecked" )
    private Long findOutputServicingRequest( final long aRerId )
    {
        // A one-element array because the lambda may only capture effectively final locals; it
        // starts at aRerId, so a request with no link returns its own id.
        final Long[] realId =
            { aRerId };

        getHibernateSession().doWork( aConnection -> {
            PreparedStatement preparedStatement = null;
            try
            {
                preparedStatement = aConnection.prepareStatement( SELECT_ORIGINAL_OUTPUT_SQL );
                preparedStatement.setLong( 1, aRerId );
                final ResultSet resultSet = preparedStatement.executeQuery();

                if( resultSet.next() )
                {
                    realId[0] = resultSet.getLong( 1 );
                    log.info( "Request[" + aRerId + "] is being serviced by [" + realId[0] + "]" );
                }
            }
            catch( Exception e )
            {
                // Errors are logged and rethrown unchecked.
                log.error( "exception in findOutputServicingRequest", e );
                throw ( e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException( e ) );
            }
            finally
            {
                DbUtils.closeQuietly( preparedStatement );
            }
        } );

        return realId[0];
    }
}
