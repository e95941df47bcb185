/*
 * Supplies prompt values for requests whose value ref is the pseudo ref [pseudo].[xmlPrompt]. It
 * loads the report named by the request's reportId and finds the prompt's SearchQuery in the
 * custom prompt XML. A database query is run as SQL against a JNDI data source and returns one
 * page of values. Any other query rewrites the request to use the query's model path and value
 * names, and the method returns null. The SQL path runs the count query first to size the paging,
 * then fills the filter clause and page bounds into the select template, binding the filter as
 * parameter 1 when there is one.
 */
package com.zennoza.rcl.service;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.ftl.paging.PagingInfo;
import com.zennoza.ftl.util.IPropertySet;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.ConcreteReportParameterValue;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.SearchQuery;
import com.zennoza.rcl.core.xml.CustomPromptXmlParser;
import com.zennoza.rcl.crn.CrnFacade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This auxiliary provides prompt values against a "generic" SQL style query. This is the mechanism used by
 * 'XML prompts' to present their prompt values.
 */
public class GenericSqlAuxiliaryProvider implements ParameterValueCache.AuxiliaryProvider {
	private static final Log log = LogFactory.getLog(GenericSqlAuxiliaryProvider.class);

	public static final String SQL_SEARCH_VALUE_REF = "[pseudo].[xmlPrompt]";

	public GenericSqlAuxiliaryProvider() {
	}

	/**
	 * Returns null both for requests it does not handle and after redirecting the request; only a
	 * database query produces a result here.
	 */
	@Override
	public ParameterValueResult getAllowedParameterValues(ParameterValueRequest aRequest) {
		if (SQL_SEARCH_VALUE_REF.equals(aRequest.getValueRef())) {
			IPropertySet propertySet = aRequest.getExtraParamsAsPropertySet();

			IContentManagementService cmService = (IContentManagementService)AbstractRclAppContext.getAppContext().getBean("contentManagementService");
			// The extra parameters must hold reportId and promptName, and reportId must parse as a
			// long.
			Report report = cmService.getReportById(new Long(propertySet.getProperty("reportId").getValue()));
			CustomPrompt customPrompt = report.getCustomPromptAssociation().getCustomPrompt();
			SearchQuery query = new CustomPromptXmlParser(new CrnFacade(aRequest.getCrnSettingsAndCredentials())).getSearchQuery(customPrompt.getPromptSpecXml(), propertySet.getProperty("promptName").getValue());
			if (query != null) { // must be a match
				if (query.isDatabaseQuery()) {
					return searchForParameterValues(query, aRequest);
				} else {
					// Changes the request in place, so after the null return the caller sees the
					// redirected package path and value refs.
					aRequest.setPackagePath(query.getModelPath());
					aRequest.setValueRef(query.getValueName());
					aRequest.setDisplayValueRef(query.getDisplayValueName());
					return null;
				}
			}
		}

		return null;
	}

	public ParameterValueResult searchForParameterValues(SearchQuery aQuery, ParameterValueRequest aRequest) {
		// The filter text is upper-cased, prefixed with '*', and each '*' becomes '%', giving a
		// contains-style LIKE pattern; for example, 'ab*c' becomes '*AB*C', then '%AB%C', and the
		// next step makes it '%AB%C%'.
		String sqlFilterBy = aRequest.getRawFilterBy() != null ? ("*" + aRequest.getRawFilterBy().toUpperCase()).replaceAll("\\*", "%") : null;
		// A non-null sqlFilterBy always holds at least the leading '%', so charAt on the last
		// index is in range.
		if (sqlFilterBy != null && sqlFilterBy.charAt(sqlFilterBy.length() - 1) != '%') {
			// if we end on a character other than '%' append a trailing wildcard
			sqlFilterBy += "%";
		}

		log.debug("sqlFilterBy = [" + sqlFilterBy + "]");

		ParameterValueResult result = new ParameterValueResult(aRequest);

		PagedData pagedData = getPagedPromptValues(aQuery, sqlFilterBy, aRequest.getItemsPerPage(), aRequest.getSkipToPage());

		result.setValues(pagedData.getData());
		result.setPageNumber(pagedData.getPagingInfo().getPageNumber());
		result.setTotalPages(pagedData.getPagingInfo().getTotalPages());

		return result;
	}

	private PagedData<ConcreteReportParameterValue> getPagedPromptValues(SearchQuery aQuery, String aFilterBy, int anItemsPerPageLimit, int anItemsToSkipCount) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			connection = getDbConnection(aQuery.getDbConnectionName());

			String where;
			// From searchForParameterValues the filter is either null or starts with '%', so only
			// a null filter takes this no-filter branch.
			if (aFilterBy == null || aFilterBy.trim().length() <= 0) {
				// no filter: no filter clause and no bind parameter
				where = " ";
			} else {
				where = " " + aQuery.getFilterClause();
			}

			StopWatch stopwatch = new StopWatch();
			stopwatch.start();
			// The count query has the filter clause appended at its end, while the select template
			// places it at @FILTER_CLAUSE@.
			String countSql = aQuery.getCountQuery() + where;
			statement = connection.prepareStatement(countSql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			// where is longer than one character exactly when a filter clause was added; only
			// index 1 is bound, so the clause must contain exactly one placeholder.
			if (where.length() > 1) {
				statement.setString(1, aFilterBy);
			}

			resultSet = statement.executeQuery();

			// Stays -1 if the count query returns no row, and that value goes to the paging
			// calculation unchanged.
			int totalRows = -1;
			if (resultSet.next()) {
				totalRows = resultSet.getInt(1);
			}

			stopwatch.stop();
			log.debug("total # of rows = [" + totalRows + "], took [" + stopwatch.toString() + "]");
			// Resets the stopwatch so it can time the page query separately.
			stopwatch.reset();

			stopwatch.start();
			PagingInfo pagingInfo = PagingInfo.calculatePagingInfo(totalRows, anItemsPerPageLimit, anItemsToSkipCount);

			// Every occurrence of each token is replaced; the bounds come from the start and end
			// positions worked out by PagingInfo.
			String select = aQuery.getQuery().replaceAll("@FILTER_CLAUSE@", where);
			select = select.replaceAll("@LOWER_BOUND@", String.valueOf(pagingInfo.getStartAt()));
			select = select.replaceAll("@UPPER_BOUND@", String.valueOf(pagingInfo.getEndAt()));
			// The count result set and statement are closed before the variables are reused,
			// because the finally block only closes whatever they hold last.
			DbUtils.closeQuietly(resultSet);
			DbUtils.closeQuietly(statement);
			statement = connection.prepareStatement(select, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			if (where.length() > 1) {
				statement.setString(1, aFilterBy);
			}

			log.debug("executing sql [" + select + "]");
			resultSet = statement.executeQuery();
			
			stopwatch.stop();
			log.debug("took [" + stopwatch + "] to execute query for this page of data");

			List<ConcreteReportParameterValue> results = new ArrayList<ConcreteReportParameterValue>();
			while (resultSet.next()) {
				// Columns are read by the query's display-value and value names, and
				// ConcreteReportParameterValue receives null, then the display value, then the
				// value.
				results.add(new ConcreteReportParameterValue(null, resultSet.getString(aQuery.getDisplayValueName()), resultSet.getString(aQuery.getValueName())));
			}

			return new PagedData<ConcreteReportParameterValue>(results, pagingInfo);
		} catch (SQLException e) {
			// Wraps SQL failures unchecked; the finally block still closes the result set,
			// statement and connection.
			throw new RuntimeException(e);
		} finally {
			DbUtils.closeQuietly(resultSet);
			DbUtils.closeQuietly(statement);
			if (connection != null) {
				DbUtils.closeQuietly(connection);
			}
		}
	}

	private Connection getDbConnection(String aConnectionName) {
		try {
			// The connection name is looked up under java:/jdbc/, and each call takes a fresh
			// connection from the data source, which getPagedPromptValues closes in its finally
			// block.
			String jndiName = "java:/jdbc/" + aConnectionName;
			log.debug("retrieving new JDBC connection for thread [" + Thread.currentThread().getName() + "]");
			Object obj = (new InitialContext()).lookup(jndiName);
			DataSource dataSource = (DataSource) obj;
			return dataSource.getConnection();
		} catch (Exception e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getId() {
		// The id is the fully qualified class name.
		return getClass().getName();
	}
}
