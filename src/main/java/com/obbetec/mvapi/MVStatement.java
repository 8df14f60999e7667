/*
 * Gives callers a statement API in this package by holding an underlying statement and forwarding
 * each call to it. Query methods wrap whatever the underlying statement returns in a new
 * MVResultSet. Each call that can fail catches the underlying MVException and rethrows this
 * package's MVException with the same message and error code. A constructor sets the wrapped
 * statement once and every method shares it, so close() ends it for the whole object.
 */
package com.obbetec.mvapi;

import com.obbetec.mvapi.ResultSet.MVResultSet;
import com.obbetec.mvapi.exceptions.MVException;

public class MVStatement {

	/**
	 * Underlying statement that does the work. Only the constructors assign it.
	 */
	private com.bramemex.mvapi.MVStatement m_statement;

	/**
	 * Constructor
	 * 
	 * @param connection
	 */
	public MVStatement(MVConnection connection) {
		// getBaseConnection() is cast to the underlying connection type, so a connection whose
		// base is some other type fails here with a ClassCastException.
		m_statement = new com.bramemex.mvapi.MVStatement((com.bramemex.mvapi.MVConnection)connection.getBaseConnection());
	}

	/**
	 * Constructor.
	 * 
	 * @param connection
	 * @param sql
	 */
	public MVStatement(MVConnection connection, String sql) {
		// Uses the same cast as above, and hands the SQL text unchanged to the underlying
		// constructor.
		m_statement = new com.bramemex.mvapi.MVStatement((com.bramemex.mvapi.MVConnection)connection.getBaseConnection(), sql);
	}
	
	public MVStatement(com.bramemex.mvapi.MVStatement stmt) {
		// Adopts the given statement without copying it, so this wrapper and any other holder of
		// stmt act on the same object.
		m_statement = stmt;
	}

	public MVResultSet executeQuery(String sql) throws MVException {
		try {
			return new MVResultSet(m_statement.executeQuery(sql));
		}
		catch (com.bramemex.mvapi.exceptions.MVException e) {
			// Only the message and the code carry over into the rethrown exception. The original
			// exception is not attached as a cause.
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/**
	 * Passes the file, selection, sort order, projection, options and keywords straight through.
	 * The overloads below drop trailing arguments or take the projection as an array.
	 */
	public MVResultSet executeQuery(String fileName, String selection,
			String sortOrder, String projection, String options,
			String queryKeywords) throws MVException {
		try {
			return new MVResultSet(m_statement.executeQuery(fileName,
					selection, sortOrder, projection, options, queryKeywords));
		}
		catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public MVResultSet executeQuery(String fileName, String selection,
			String sortOrder, String projection, String options)
			throws MVException {
		try {
			return new MVResultSet(m_statement.executeQuery(fileName,
					selection, sortOrder, projection, options));
		}
		catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public MVResultSet executeQuery(String fileName, String selection,
			String sortOrder, String projection) throws MVException {
		try {
			return new MVResultSet(m_statement.executeQuery(fileName,
					selection, sortOrder, projection));
		}
		catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public MVResultSet executeQuery(String fileName, String selection,
			String sortOrder, String[] projection) throws MVException {
		try {
			return new MVResultSet(m_statement.executeQuery(fileName,
					selection, sortOrder, projection));
		}
		catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/**
	 * The array forms take the projection and nested projections as arrays instead of single
	 * strings.
	 */
	public MVResultSet executeQuery(String fileName, String selection,
			String sortOrder, String[] projection, String[] nestedProjections,
			String queryKeywords) throws MVException {
		try {
			return new MVResultSet(m_statement.executeQuery(fileName,
					selection, sortOrder, projection, nestedProjections, queryKeywords));
		}
		catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public MVResultSet executeQuery(String fileName, String selection,
			String sortOrder, String[] projection, String[] nestedProjections)
			throws MVException {
		try {
			return new MVResultSet(m_statement.executeQuery(fileName,
					selection, sortOrder, projection, nestedProjections));
		}
		catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public void close() throws MVException {
		try {
			m_statement.close();
		}
		catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public boolean execute(String sql) throws MVException {
		try {
			return m_statement.execute(sql);
		}
		catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public MVResultSet getResultSet() throws MVException {
		try {
			// Each call builds a fresh wrapper, so two calls give two distinct MVResultSet
			// objects.
			return new MVResultSet(m_statement.getResultSet());
		}
		catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/**
	 * Returns the underlying connection, not this package's wrapper. MVAPIResultSetStream relies
	 * on this to reach the connector.
	 */
	public com.bramemex.mvapi.MVConnection getConnection() {
		return m_statement.getConnection();
	}

}
