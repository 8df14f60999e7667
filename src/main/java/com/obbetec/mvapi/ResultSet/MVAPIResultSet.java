/*
 * Presents an underlying MVAPIResultSet through this package's types. Every method forwards to the
 * private wrapped instance, and the ones that can fail turn the underlying MVException into this
 * package's MVException with the same message and code. Because it extends MVResultSet, it can be
 * returned wherever that type is expected. Every forwarding method of the parent is overridden
 * here, so the parent's own wrapped set, built by super(), is not read by any method declared in
 * this class.
 */
package com.obbetec.mvapi.ResultSet;

import com.obbetec.mvapi.exceptions.MVException;

public class MVAPIResultSet extends MVResultSet {
	
	/**
	 * This field is separate from the parent's private field of the same name. Every method below
	 * uses this one.
	 */
	private com.bramemex.mvapi.ResultSet.MVAPIResultSet m_resultSet;


	public MVAPIResultSet() {
		// super() first builds the parent's own wrapped result set, and then this class creates
		// its own.
		super();
				m_resultSet = new com.bramemex.mvapi.ResultSet.MVAPIResultSet();
	}
	
	public MVAPIResultSet(String results) throws MVException {
		super();
		try {
			// The results string goes to the underlying constructor. A failure there surfaces as
			// this package's MVException.
			m_resultSet = new com.bramemex.mvapi.ResultSet.MVAPIResultSet(results);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#next()
	 */
	public boolean next() throws MVException {
		try {
			return m_resultSet.next();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#close()
	 */
	public void close() throws MVException {
		try {
			m_resultSet.close();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#getString(java.lang.String)
	 */
	public String getString(String columnName) throws MVException {
		try {
			return m_resultSet.getString(columnName);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#getString(int)
	 */
	public String getString(int columnIndex) throws MVException {
		try {
			return m_resultSet.getString(columnIndex);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#first()
	 */
	public boolean first() throws MVException {
		try {
			return m_resultSet.first();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#getRow()
	 */
	public int getRow() throws MVException {
		try {
			return m_resultSet.getRow();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#setResults(java.lang.String)
	 */
	public void setResults(String results) throws MVException {
		try {
			// Hands the new results string to the wrapped set. A failure is rethrown with its
			// message and code.
			m_resultSet.setResults(results);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#getRowCount()
	 */
	public int getRowCount() {
		// This getter and the plain getters below it catch nothing and return the wrapped value
		// directly.
		return m_resultSet.getRowCount();
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#getColumns()
	 */
	public String[] getColumns() {
		return m_resultSet.getColumns();
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#isQuery()
	 */
	public boolean isQuery() {
		return m_resultSet.isQuery();
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#getRows()
	 */
	public String[] getRows() {
		// Returns the wrapped set's array as it is. This method makes no copy.
		return m_resultSet.getRows();
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#getCurrentRow()
	 */
	public String getCurrentRow() throws MVException {
		try {
			return m_resultSet.getCurrentRow();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVAPIResultSet#getColumnCount()
	 */
	public int getColumnCount() {
		return m_resultSet.getColumnCount();
	}
	
}
