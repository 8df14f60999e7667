package com.bramemex.mvapi.ResultSet;

/**
 * The state every result set keeps: the record read, its rows, the cursor and the column names.
 */
public abstract class AbstractResultSet {
	protected String m_result;
	protected String[] m_rows;
	protected int m_rowCount;
	protected int m_currentRow;
	protected boolean m_isQuery;
	protected String[] m_columns;
}
