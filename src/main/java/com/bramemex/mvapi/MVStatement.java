/*
 * Runs commands and queries through an MVConnection and keeps the latest result in m_resultSet.
 * Text without an attribute mark goes to the connection's execute, and its returning and capturing
 * outputs become a plain MVResultSet. Text with an attribute mark is a subroutine call whose first
 * field names the subroutine. The field-based executeQuery overloads build a QUERY request and
 * send it as a call to MVAPI.QUERY.STREAM.
 */
package com.bramemex.mvapi;

import com.bramemex.mvapi.ResultSet.MVAPIResultSet;
import com.bramemex.mvapi.ResultSet.MVAPIResultSetStream;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.i18n.Resources;
import com.bramemex.mvapi.utility.MVString;

public class MVStatement extends AbstractStatement {

	private MVConnection m_MVConnection;
	private MVResultSet m_resultSet;
	private String m_statement;

	public MVStatement(MVConnection aConnection) {
		m_MVConnection = aConnection;
		m_statement = null;
	}

	public MVStatement(MVConnection aConnection, String sql) {
		m_MVConnection = aConnection;
		m_statement = sql;
	}

	public MVResultSet executeQuery(String sql) throws MVException {
		// The attribute mark selects the route. "LIST CUSTOMERS" has none and goes through
		// execute, while MVAPI.QUERY.STREAM followed by a mark and fields goes through call.
		boolean hasStream = sql.indexOf(MVConstants.AM) != -1; 

		if (!hasStream) {
			execute(sql);
			return m_resultSet;
		} else
			return call(sql);
	}

	// this is the normal one
	public MVResultSet executeQuery(String filename, String selection, String sortOrder, String projection, 
			String options, String queryKeywords) throws MVException {
			
		// Query keywords are rejected only when they are non-empty and the connection reports no
		// support for them. An empty string passes this check.
		if (!m_MVConnection.isQueryKeywordsSupported() && queryKeywords != null && queryKeywords.length() > 0)
			throw new MVException(Resources.getText("feature.querykeywords.notsupported"));

		String dlim = MVConstants.AM;
		// Fields in order are QUERY, filename, selection, sortOrder, projection and options, then
		// four empty fields, then queryKeywords. There are five marks between options and
		// keywords.
		String mvQuery = "QUERY" + dlim + filename + dlim + selection + dlim + sortOrder + dlim +
				projection + dlim + options + dlim + dlim + dlim + dlim + dlim + queryKeywords;

		// Prefixing the subroutine name lets call split it off as field 1 and send the QUERY
		// fields as its parameters.
		return call(MVConstants.MVAPI_QUERY_STREAM + dlim + mvQuery);
	}

	// overload for when query keywords are not passed in
	public MVResultSet executeQuery(String filename, String selection, String sortOrder, String projection,
			String options) throws MVException {

		return executeQuery(filename, selection, sortOrder, projection, options, "");
	}

	// this is when no nested projections are required
	public MVResultSet executeQuery(String filename, String selection, String sortOrder, String projection)
			throws MVException {

		return executeQuery(filename, selection, sortOrder, projection, "", "");
	}

	// This is the overload to accept string[] for projections	
	public MVResultSet executeQuery(String filename, String selection, String sortOrder, String[] projection)
			throws MVException {

		return executeQuery(filename, selection, sortOrder, projection, null, "");
	}

	// This is the overload to accept query keywords
	public MVResultSet executeQuery(String filename, String selection, String sortOrder, String[] projection,
			String[] nestedProjections, String queryKeywords) throws MVException {

		if (!m_MVConnection.isQueryKeywordsSupported() && queryKeywords != null && queryKeywords.length() > 0)
			throw new MVException(Resources.getText("feature.querykeywords.notsupported"));

		// Each projection gets a trailing space, so {"NAME","CITY"} becomes "NAME CITY ". A null
		// array gives an empty field, and the nested projections are joined the same way.
		String strProjection = "";
		if (projection != null) {
			StringBuilder sb = new StringBuilder();
			for (String p : projection) {
				sb.append(p).append(" ");
			}
			strProjection = sb.toString();
		}

		String strNestedProjection = "";
		if (nestedProjections != null) {
			StringBuilder sb = new StringBuilder();
			for (String n : nestedProjections) {
				sb.append(n).append(" ");
			}
			strNestedProjection = sb.toString();
		}

		String dlim = MVConstants.AM;
		String mvQuery = "QUERY" + dlim + filename + dlim + selection + dlim + sortOrder + dlim +
				strProjection + dlim + strNestedProjection + dlim + dlim + dlim + dlim + dlim + queryKeywords;

		// The projection array goes on to the streaming result set along with the request.
		return call(MVConstants.MVAPI_QUERY_STREAM + dlim + mvQuery, projection);
	}

	// overload for when query keywords are not passed in
	public MVResultSet executeQuery(String filename, String selection, String sortOrder, String[] projection,
			String[] nestedProjections) throws MVException {

		return executeQuery(filename, selection, sortOrder, projection, nestedProjections, "");
	}

	@Override
	public void close() throws MVException {
		// After this, execute returns false without running anything.
		m_statement = null;
		m_MVConnection = null;
	}

	/**
	 * Executes the given statement, which may be any kind of statement. 
	 */
	@Override
	public boolean execute(String query) throws MVException {
		
		boolean result = false;
		
		if (m_MVConnection != null) {
			boolean hasStream = query.indexOf(MVConstants.AM) != -1; 
			if (!hasStream) {
		  		m_MVConnection.execute(query);
		        String execReturning = m_MVConnection.getExecuteReturning();
		        String execCapturing = m_MVConnection.getExecuteCapturing();
		        
		        // The returning output comes first and the captured output second, joined by an
		        // attribute mark.
		        m_resultSet = new MVResultSet(execReturning + MVConstants.AM + execCapturing);
			}
			else {
				call(query);
			}
			// True means the statement ran, not that it produced rows.
			result = true;
		}
		
		return result;
	}

	/**
	 * Retrieves the current result as a ResultSet object.
	 */
	@Override
	public MVResultSet getResultSet() throws MVException {
		return m_resultSet;
	}

	private MVResultSet call(String params) throws MVException {
		return call(params, null);
	}

	private MVResultSet call(String params, String[] projection) throws MVException {
		String subroutine = MVString.extract(params, 1);
		String params2 = MVString.delete(params, 1);

		String returnString = m_MVConnection.call(subroutine, params2);

		// Only calls starting with "MVAPI." are checked for an "ERROR:" reply and given MVAPI
		// result sets. Other subroutines get a plain MVResultSet of the raw reply.
		if (params.startsWith(MVConstants.MVAPI)) {
			if (returnString.startsWith("ERROR:"))
				throw new MVException(returnString, MVErrors.CALL_RETURNED_ERROR);

			// The streaming set is built from the statement and params2, not from returnString,
			// which is used only for the error check.
			if (subroutine.startsWith(MVConstants.MVAPI_QUERY_STREAM))
				m_resultSet = new MVAPIResultSetStream(this, params2, projection);
			else
				m_resultSet = new MVAPIResultSet(returnString);
		} else {
			m_resultSet = new MVResultSet(returnString);
		}

		return m_resultSet;
	}

	public MVConnection getConnection() {
		return m_MVConnection;
	}
}
