/*
 * Stores request records and their binary output. The mapped request class is given by name
 * through setDomainClassName and resolved on each use, so that property must be set before any
 * query runs. Status is read and written with HQL against that class. Output bytes go to the
 * RCL_GNRC_REQUEST_OUTPUT table through plain JDBC on the session's connection, and are read back
 * by handing a stream to an IOutputCallback.
 */
package com.zennoza.rcl.transformation;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class RequestDao extends AbstractHibernateDao implements IRequestDao {

    public static final Log log = LogFactory.getLog(RequestDao.class);

    /**
     * Fully qualified class name. An unknown name makes getDomainClass throw a RuntimeException
     * that wraps the ClassNotFoundException.
     */
    private String domainClassName;

    public IRequest select(Long aRequestId) {
        return (IRequest) super.selectObjectById(aRequestId);
    }

    public void setDomainClassName(String aClassName) {
        domainClassName = aClassName;
    }

    public String getDomainClassName() {
        return domainClassName;
    }

    protected Class getDomainClass() {
        try {
            // Looked up again on every call through Class.forName, not cached.
            return Class.forName(domainClassName);
        } catch (ClassNotFoundException e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    public void setStatus(Long aRequestId, Status aStatus) {
        String hqlUpdate = "update " + getDomainClass().getName() + " r set r.status = :status where r.id = :requestId";
        Query query = super.currentSession().createQuery(hqlUpdate);
        // The status is bound as its string value, so the column holds those strings.
        query.setString("status", aStatus.getValue());
        query.setLong("requestId", aRequestId);
        query.executeUpdate();
    }

    public Status getStatus(Long aRequestId) {
        List<Status> list = super.select("select r.status from " + this.domainClassName + " r where r.id = " + aRequestId);
        // When no row matches, control falls through to log a warning and return null. When rows
        // match, only the first is used.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        log.warn("Unable to get status for request [" + aRequestId + "].  Returned value was [" + list + "]");

        return null;
    }

    public void saveOutput(final Long aRequestId, final InputStream aInputStream,
            final Integer aInputStreamSize) {

        // doWork runs the lambda with the JDBC connection of the current Hibernate session, so the
        // insert shares that session's connection.
        getHibernateSession().doWork(aConnection -> {
            PreparedStatement preparedStatement = null;
            try {
                final String sql = "insert into RCL_GNRC_REQUEST_OUTPUT (GNRC_REQUEST_DATA_ID, DATA) values (?, ?)";
                preparedStatement = aConnection.prepareStatement(sql);
                preparedStatement.setLong(1, aRequestId);
                // Streams aInputStreamSize bytes from the caller's stream into DATA. The stream
                // itself is not closed here.
                preparedStatement.setBinaryStream(2, aInputStream, aInputStreamSize);
                int resultCount = preparedStatement.executeUpdate();

                // Exactly one inserted row is required, and any other count is raised as an error.
                if (resultCount != 1)
                    throw new RuntimeException("ERROR in GENERIC REQUEST INSERT !! resultCount = "
                            + resultCount);
            } catch (Exception e) {
                log.error(e);
                // After logging, runtime exceptions are rethrown as they are and checked ones are
                // wrapped.
                throw (e instanceof RuntimeException) ? (RuntimeException) e
                        : new RuntimeException(e);
            } finally {
                // Closes the statement quietly whether the insert succeeded or failed.
                DbUtils.closeQuietly(preparedStatement);
            }

        });

    }

    public void getOutput(final Long aRequestId, final IOutputCallback aProcessor) {

        getHibernateSession().doWork(aConnection -> {
            final String sql = "select DATA from RCL_GNRC_REQUEST_OUTPUT where GNRC_REQUEST_DATA_ID = ?";
            PreparedStatement preparedStatement = null;
            try {
                preparedStatement = aConnection.prepareStatement(sql);
                preparedStatement.setLong(1, aRequestId);
                final ResultSet resultSet = preparedStatement.executeQuery();
                // Only the first matching row reaches the callback. With no matching row the
                // callback is never called.
                if (resultSet.next()) {
                    final InputStream inputStream = resultSet.getBinaryStream(1);
                    // The stream is usable only inside the callback, because it is closed as soon
                    // as process returns.
                    aProcessor.process(aRequestId, inputStream);
                    IOUtils.closeQuietly(inputStream);
                }
            } catch (Exception e) {
                log.error("exception occurred [" + e.getMessage() + "]", e);
                throw new RuntimeException(e);
            } finally {
                DbUtils.closeQuietly(preparedStatement);
            }

        });
    }
}
