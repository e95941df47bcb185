/*
 * Stores, updates and streams compressed report output attachments with plain JDBC on the
 * Hibernate session's connection. It also answers ownership and viewing questions about outputs.
 * Insert and update bind the compressed bytes as a stream whose length is the compressed size, and
 * they treat any row count other than one as an error. Reading hands the size columns and the
 * binary stream of one attachment to a caller-supplied processor while the statement is still
 * open, then closes the stream. The owner lookup walks from request to instance to output to
 * attachment, and the view check counts the user's requests that reuse the output's request.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.reportservice.IReportOutputDataProcessor;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportOutput;
import com.zennoza.rcl.reportservice.dao.IReportOutputAttachmentDao;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.persistence.NoResultException;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.query.NativeQuery;
import org.springframework.transaction.annotation.Transactional;

public class ReportOutputAttachmentDao extends AbstractHibernateDao implements IReportOutputAttachmentDao {

   private static final Log log = LogFactory.getLog(ReportOutputAttachmentDao.class);

   /**
    * Selects the sizes and attachment bytes of one attachment. The first placeholder is the output
    * id and the second is the attachment id.
    */
   public static final String SELECT_BY_OUTPUT = "select roa.COMPRESSED_SIZE as compressedSize, "+
                                                 "roa.UNCOMPRESSED_SIZE as uncompressedSize, "+
                                                 "roa.REPORT_ATTCHMT as attachment "+
                                                 "from RCL_REPORT_OUTPUT_ATTCHMT roa "+
                                                 "where roa.REPORT_OUTPUT_ID = ? and "+
                                                 "roa.REPORT_OUTPUT_ATTCHMT_ID = ?";
   
   /**
    * {@inheritDoc}
    */
   @Override
   protected Class getDomainClass() {
      // Always throws a RuntimeException; every method here names its tables or entity classes
      // directly.
      String msg = "ReportOutputAttachmentDao.getDomainClass[not implemented]";
      throw new RuntimeException(msg);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void insertReportOutputAttachment(final long aReportOutputId,
                                            final InputStream aCompressedDataStream,
                                            final long aReportOutputAttachmentId,
                                            final long aCompressedSize,
                                            final long aUnCompressedSize) {

      // doWork supplies the JDBC connection of the template's session, so the insert joins that
      // session's work.
      getHibernateTemplate().execute( aSession -> {
         aSession.doWork( aConnection -> {
            PreparedStatement preparedStatement = null;
            try {
               String sql = "insert into RCL_REPORT_OUTPUT_ATTCHMT " +
                            "(REPORT_OUTPUT_ID, REPORT_OUTPUT_ATTCHMT_ID, COMPRESSED_SIZE, UNCOMPRESSED_SIZE, REPORT_ATTCHMT) "+ 
                            "values (?, ?, ?, ?, ?)";
               
               preparedStatement = aConnection.prepareStatement(sql);
               // The index steps through the five placeholders in the column order of the insert.
               int i = 1;
               preparedStatement.setLong(i++, aReportOutputId);
               preparedStatement.setLong(i++, aReportOutputAttachmentId);
               preparedStatement.setLong(i++, aCompressedSize);
               preparedStatement.setLong(i++, aUnCompressedSize);
               // The driver reads aCompressedSize bytes from the stream; the long is narrowed to
               // int for this call.
               preparedStatement.setBinaryStream(i++, aCompressedDataStream,(int) aCompressedSize);
               
               int resultCount = preparedStatement.executeUpdate();
               // Anything other than exactly one inserted row is reported as an error.
               if (resultCount != 1)
                 throw new RuntimeException("ERROR in RCL_REPORT_OUTPUT_ATTCHMT INSERT !! resultCount = " + resultCount);
               
            } catch (Exception e) {
               log.error(e);
               // Runtime exceptions pass through unchanged, and checked ones such as SQLException
               // are wrapped in RuntimeException.
               throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            } finally {
               // Closes the statement on success and on failure alike.
               DbUtils.closeQuietly(preparedStatement);
            }
         });

         return null;
      });
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void updateReportOutputAttachment(final long aReportOutputId,
                                            final InputStream aCompressedDataStream,
                                            final long aReportOutputAttachmentId,
                                            final long aCompressedSize,
                                            final long aUnCompressedSize) {
      getHibernateTemplate().execute( aSession -> {
         aSession.doWork( aConnection -> {
            PreparedStatement preparedStatement = null;
            try {
               String sql = "update RCL_REPORT_OUTPUT_ATTCHMT " +
                            "set COMPRESSED_SIZE =  ?, UNCOMPRESSED_SIZE = ?, REPORT_ATTCHMT = ? "+ 
                            "where REPORT_OUTPUT_ID = ? and REPORT_OUTPUT_ATTCHMT_ID = ?";
               
               preparedStatement = aConnection.prepareStatement(sql);
               int i = 1;
               // Parameter order follows the SQL: the three set values first, then the two key
               // columns of the where clause.
               preparedStatement.setLong(i++, aCompressedSize);
               preparedStatement.setLong(i++, aUnCompressedSize);
               preparedStatement.setBinaryStream(i++, aCompressedDataStream,(int) aCompressedSize);
               preparedStatement.setLong(i++, aReportOutputId);
               preparedStatement.setLong(i++, aReportOutputAttachmentId);
               
               int resultCount = preparedStatement.executeUpdate();
               // Exactly one row must match the output and attachment ids; zero means no such
               // attachment exists.
               if (resultCount != 1)
                 throw new RuntimeException("ERROR in RCL_REPORT_OUTPUT_ATTCHMT INSERT !! resultCount = " + resultCount);
               
            } catch (Exception e) {
               log.error(e);
               throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            } finally {
               DbUtils.closeQuietly(preparedStatement);
            }
         });

         return null;
      });
   }

   /**
    * getSingleResult reports a missing row with NoResultException. noRollbackFor keeps that case
    * from marking the transaction for rollback.
    */
   @Transactional(noRollbackFor = NoResultException.class)
   @Override
   public Long selectAttachmentOwnerId(long aReportOutputId, 
                                       long aReportOutputAttachmentId) {
      try {
         String sql = "select rer.USER_ID from RCL_RER rer "+
                      "  join RCL_REPORT_INSTANCE ri on ri.REPORT_EXECUTION_REQUEST_ID = rer.REPORT_EXECUTION_REQUEST_ID "+
                      "  join RCL_REPORT_OUTPUT ro on ro.PARENT_REPORT_INSTANCE_ID = ri.REPORT_INSTANCE_ID "+
                      "  join RCL_REPORT_OUTPUT_ATTCHMT roa on roa.REPORT_OUTPUT_ID = ro.REPORT_OUTPUT_ID "+
                      "  where "+  
                      "   ro.REPORT_OUTPUT_ID = :outputId and"+   
                      "   roa.REPORT_OUTPUT_ATTCHMT_ID = :outputAttachmentId";
         
         NativeQuery query = getHibernateSession().createNativeQuery(sql);
         query.setParameter("outputId", aReportOutputId);
         query.setParameter("outputAttachmentId", aReportOutputAttachmentId);

         // The user id comes back as whatever Number type the driver uses.
         return ((Number)query.getSingleResult()).longValue();
         
      } catch (NoResultException e) { }
      
      // Reached only when no attachment matches the two ids.
      return null;
   }
   
   @Override
   public boolean canUserViewOutput(Long aUserId, Long aReportOutputId) {
      // Counts the user's requests whose reUseRerId is the request that produced the output. For
      // example, output 50 of request 7 is viewable by a user who has a request with reUseRerId 7.
      Number count = (Number) super.selectSingleObjectByNamedParam(
                        "select count(rer.id) from " + ReportExecutionRequest.class.getName() +
                        " as rer " +
                        "where rer.reUseRerId = " +
                        "(select ro.parentReportInstance.reportExecutionRequest.id from " +
                               ReportOutput.class.getName() +
                               " as ro where ro.id = :aReportOutputId)" +
                        " and rer.userId = :aUserId",
                        new String[] {"aReportOutputId", "aUserId"},
                        new Object[] {aReportOutputId, aUserId}
                        );
      return count.intValue() > 0;
   }

   @Override
   public void processReportOutputData(final Long aOutputId, final Long aAttachmentId, final IReportOutputDataProcessor aProcessor) {      
      
      getHibernateTemplate().execute( aSession -> {

         aSession.doWork( aConnection -> {
            PreparedStatement preparedStatement = null;
            try {
               StringBuilder sb = new StringBuilder("select roa.COMPRESSED_SIZE as compressedSize, "+
                                                    "roa.UNCOMPRESSED_SIZE as uncompressedSize, "+
                                                    "roa.REPORT_ATTCHMT as attachment "+
                                                    "from RCL_REPORT_OUTPUT_ATTCHMT roa "+
                                                    "where roa.REPORT_OUTPUT_ID = ? and "+
                                                    "roa.REPORT_OUTPUT_ATTCHMT_ID = ?");
               
               
               preparedStatement = aConnection.prepareStatement(sb.toString());
               preparedStatement.setLong(1, aOutputId);
               preparedStatement.setLong(2, aAttachmentId);
               ResultSet resultSet = preparedStatement.executeQuery();
               
               // When no row matches, the processor is never called.
               if ( resultSet.next() ) {
                  // Sizes are read as int values here, although they are stored through long
                  // setters.
                  int compressedSize = resultSet.getInt(1);
                  int unCompressedSize = resultSet.getInt(2);
                  InputStream binaryStream = resultSet.getBinaryStream(3);
                  // The processor must consume the stream during this call. The stream is closed
                  // right after it, and the statement is closed in finally.
                  aProcessor.processReportOutput(aOutputId, 
                                                 compressedSize, unCompressedSize, 
                                                 binaryStream);
                  IOUtils.closeQuietly(binaryStream); // no need to process anymore
               }
               
            } catch (Exception e ) {
               log.error("exception occurred ["+e.getMessage()+"]", e );
               // Every exception is wrapped, including runtime ones, so callers always see a
               // RuntimeException.
               throw new RuntimeException(e);
            } finally {
               DbUtils.closeQuietly(preparedStatement);
            }
         });
         
         return null;
      });
   }

}
