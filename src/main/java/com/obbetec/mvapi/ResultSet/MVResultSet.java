/*
 * Holds an underlying result set and exposes it through this package's types. Cursor movement,
 * column reads by name or index, and access to all rows and columns go straight to the wrapped
 * object. Methods that can fail catch the underlying MVException and rethrow this package's
 * MVException with the same message and code, so callers handle only this package's exception
 * type. MVStatement returns this type from its query methods, and MVAPIResultSet extends it.
 */
package com.obbetec.mvapi.ResultSet;

import com.obbetec.mvapi.exceptions.MVException;

public class MVResultSet extends AbstractResultSet {

	/**
	 * The wrapped result set. Each constructor sets it and every method below uses it.
	 */
	private com.bramemex.mvapi.ResultSet.MVResultSet m_resultSet;

	public MVResultSet() {
		// The no-argument form builds a new underlying result set. Subclasses reach this
		// constructor through super().
		m_resultSet = new com.bramemex.mvapi.ResultSet.MVResultSet();
	}
	
	public MVResultSet(com.bramemex.mvapi.ResultSet.MVResultSet resultSet) {
		// Adopts the given object without copying it. MVStatement's query and getResultSet methods
		// pass their results in here.
		m_resultSet = resultSet;
	}
	
	public MVResultSet(String results) throws MVException {
		try {
			// The results string goes to the underlying constructor. If that fails, the underlying
			// error's message and code are rethrown.
			m_resultSet = new com.bramemex.mvapi.ResultSet.MVResultSet(results);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#next()
	 */
	public boolean next() throws MVException {
		try {
			return m_resultSet.next();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#close()
	 */
	public void close() throws MVException {
		try {
			m_resultSet.close();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#getString(java.lang.String)
	 */
	public String getString(String columnName) throws MVException {
		try {
			return m_resultSet.getString(columnName);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#getString(int)
	 */
	public String getString(int columnIndex) throws MVException {
		try {
			return m_resultSet.getString(columnIndex);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#first()
	 */
	public boolean first() throws MVException {
		try {
			return m_resultSet.first();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#getRow()
	 */
	public int getRow() throws MVException {
		try {
			return m_resultSet.getRow();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#setResults(java.lang.String)
	 */
	public void setResults(String results) throws MVException {
		try {
			m_resultSet.setResults(results);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#getRowCount()
	 */
	public int getRowCount() {
		// This getter and the plain getters below it catch nothing and return the wrapped value
		// directly.
		return m_resultSet.getRowCount();
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#getRows()
	 */
	public String[] getRows() {
		// The array comes straight from the wrapped set. This method makes no copy.
		return m_resultSet.getRows();
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#getCurrentRow()
	 */
	public String getCurrentRow() throws MVException {
		try {
			return m_resultSet.getCurrentRow();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#getColumnCount()
	 */
	public int getColumnCount() {
		return m_resultSet.getColumnCount();
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#getColumns()
	 */
	public String[] getColumns() {
		return m_resultSet.getColumns();
	}

	/** 
	 * @see com.bramemex.mvapi.ResultSet.MVResultSet#isQuery()
	 */
	public boolean isQuery() {
		return m_resultSet.isQuery();
	}

}
