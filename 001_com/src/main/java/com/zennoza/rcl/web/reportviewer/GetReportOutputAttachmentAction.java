/*
 * Sends one stored attachment of a report output to the client. Callers who are not admins are
 * first checked for ownership or a viewing grant through the attachment DAO. Then a JDBC query
 * reads the attachment's sizes and its gzip-compressed blob, and the blob is inflated into the
 * response body. The stream, result set, statement and connection are closed in a finally block
 * whatever the outcome. Any exception raised inside the try reaches the caller as a
 * RuntimeException.
 */
package com.zennoza.rcl.web.reportviewer;

import com.zennoza.ftl.web.WebUtil;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.reportservice.dao.IReportOutputAttachmentDao;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.io.CopyUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class GetReportOutputAttachmentAction extends AbstractRclAction {

    private static final Log log = LogFactory.getLog(GetReportOutputAttachmentAction.class);

    /**
     * Binds the report output id first and the attachment id second. Columns come back in select
     * order: compressed size, uncompressed size, blob.
     */
    public static final String QUERY = "select roa.COMPRESSED_SIZE, roa.UNCOMPRESSED_SIZE, roa.REPORT_ATTCHMT "
            + "from RCL_REPORT_OUTPUT_ATTCHMT roa where roa.REPORT_OUTPUT_ID = ? and roa.REPORT_OUTPUT_ATTCHMT_ID = ? ";

    /**
     * @see AbstractRclAction#executeAction(IActionContext aContext)
     */
    public ActionForward executeAction(IActionContext aContext) {
        GetReportOutputAttachmentForm form = getReportOutputAttachmentForm(aContext);

        long reportOutputId = form.getReportOutputId();
        long attachmentId = form.getAttachmentId();

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        InputStream inputStream = null;

        try {
            // non-admins may only view attachments they own or were granted access to
            if(!WebUtil.isCallerMemberOfRole(aContext.getRequest(), RclEnvironment.getRclSecurityAdminGroupsArray())) {
                IReportOutputAttachmentDao roaDao = (IReportOutputAttachmentDao) super.getBean("reportOutputAttachmentDao");

                Long attachmentOwnerId = roaDao.selectAttachmentOwnerId(reportOutputId, attachmentId);
                // Denied when no owner is found for the id pair, or when the caller is not the
                // owner and has no grant. The grant is checked against the report output id, not
                // the attachment id.
                if(attachmentOwnerId == null || (!aContext.getCurrentUser().getId().equals(attachmentOwnerId) && !roaDao.canUserViewOutput(aContext.getCurrentUser().getId(), reportOutputId))) {
                    log.warn("User [" + aContext.getCurrentUser().getLogon() + "] attempted to access report output attachment id [" + attachmentId + "] for reportOutput [" + reportOutputId + "] which was executed by user [" + attachmentOwnerId + "]");
                    // The finally block still runs on this return, and all four resources are
                    // still null at this point.
                    return aContext.getMapping().findForward("permissionDenied");
                }
            }

            connection = getConnection();
            preparedStatement = connection.prepareStatement(QUERY);
            preparedStatement.setLong(1, reportOutputId);
            preparedStatement.setLong(2, attachmentId);
            resultSet = preparedStatement.executeQuery();
            // No matching row means the ids do not name an attachment. That RuntimeException
            // passes through the catch unchanged.
            if(!resultSet.next()) {
                throw new RuntimeException("report attachment was not found, reportOutputId = [" + reportOutputId + "], attachmentId = [" + attachmentId + "]");
            }
            int i = 0; // this is just so i don't have to change the indexes if a field is inserted in the middle
            resultSet.getInt(++i); // compressed size, not used
            int unCompressedSize = resultSet.getInt(++i);
            inputStream = resultSet.getBinaryStream(++i);

            HttpServletResponse response = aContext.getResponse();

            response.setHeader("Pragma", "");
            response.setHeader("Cache-Control", "max-age=30");

            response.setHeader("Pragma", "");
            response.setHeader("Cache-Control", "max-age=30");

            // The body is written inflated, not gzip-encoded, so Content-Length is the
            // uncompressed size.
            response.setContentLength(unCompressedSize);

            log.debug("writing output attachment of size [" + unCompressedSize + "] to response...");

            // A JDBC binary stream is only readable while its result set is open, so the copy has
            // to happen here, before the finally block closes the result set.
            CopyUtils.copy(new GZIPInputStream(inputStream), response.getOutputStream());

            log.debug("finished writing output attachment of size [" + unCompressedSize + "] to response...");
        } catch (Exception e) {
            log.error(e);
            // Runtime exceptions are rethrown as they are. Checked ones such as SQLException or
            // IOException are wrapped, so callers only ever see unchecked exceptions.
            throw (e instanceof RuntimeException) ? (RuntimeException)e : new RuntimeException(e);
        } finally {
            // Closes from the innermost resource outward: stream, result set, statement, then
            // connection. Each quiet close skips nulls and swallows its own errors.
            IOUtils.closeQuietly(inputStream);
            DbUtils.closeQuietly(resultSet);
            DbUtils.closeQuietly(preparedStatement);
            DbUtils.closeQuietly(connection);
        }

        return null;
    }

    private GetReportOutputAttachmentForm getReportOutputAttachmentForm(IActionContext aContext) {
        return (GetReportOutputAttachmentForm)aContext.getForm();
    }

    /**
     * Looks up the dataSource bean on each call. The caller owns the returned connection and must
     * close it, as executeAction does in its finally block.
     */
    private Connection getConnection() {
        try {
            DataSource datasource = (DataSource) getBean("dataSource");
            return datasource.getConnection();
        } catch(Exception e) {
            log.error(e);
            throw (e instanceof RuntimeException) ? (RuntimeException)e : new RuntimeException(e);
        }
    }
}
