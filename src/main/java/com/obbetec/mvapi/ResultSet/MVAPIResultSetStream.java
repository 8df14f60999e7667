/*
 * Reads rows one at a time from a connector instead of from a stored results string. next()
 * decodes each block the connector returns into the current row, and getString(int) extracts a
 * field from it. The connector comes from the statement's connection at construction.
 */
package com.obbetec.mvapi.ResultSet;

import com.bramemex.mvapi.connector.MVConnector;
import com.obbetec.mvapi.MVStatement;
import com.obbetec.mvapi.exceptions.MVException;
import com.obbetec.mvapi.utility.MVString;

import java.io.UnsupportedEncodingException;

public class MVAPIResultSetStream extends MVAPIResultSet {

	private MVStatement m_mvStatement;

	private MVConnector m_mvConnector;

	private String m_row;
	
	private String m_params;
	
	private String m_Encoding = MVString.ENCODING;

	public MVAPIResultSetStream() {
		m_row = null;
		m_mvStatement = null;
		m_mvConnector = null;
	}
	
	public MVAPIResultSetStream(MVStatement mvStatement, String params, String[] columnList) {
		m_mvStatement = mvStatement;
		m_mvConnector = m_mvStatement.getConnection().getConnector();
		m_params = params;
		// field 5 of the params holds the space-separated column names
		String columnListString = MVString.extract(m_params, 5);
		// A caller's list takes precedence and is copied, so later changes to the caller's array
		// leave the columns unchanged. Otherwise the names are split on spaces, so "A B C" gives
		// three columns.
		if (columnList == null)
			m_columns = columnListString.split(" ");
		else {
			m_columns = new String[columnList.length];
			System.arraycopy(columnList, 0, m_columns, 0, columnList.length);
		}
		m_row = null;
	}

	/** 
	 * @see com.obbetec.mvapi.ResultSet.MVResultSet#getCurrentRow()
	 */
	public String getCurrentRow() throws MVException {
		return m_row;
	}
	
	public boolean next() throws MVException {
		int dataSize = 0;
		try {
			
			try {
				dataSize = m_mvConnector.next();
			} catch (com.bramemex.mvapi.exceptions.MVException e) {
				throw new MVException(e.getErrorMessage(), e.getErrorCode());
			}
			// A size of -1 ends the stream and leaves m_row holding the previous row. Any other
			// size decodes that many bytes of the connector's buffer.
			if (dataSize != -1)
				m_row = new String(m_mvConnector.getResult(), 0, dataSize, MVString.ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new MVException(e);
		}
		
		if (dataSize == -1)
			return false;
		
		return true;
	}
	
	/**
	 * @see com.obbetec.mvapi.ResultSet.MVAPIResultSet#getString(int)
	 */
	public String getString(int columnIndex) throws MVException {
		// Before the first successful next() there is no row, so an empty string is returned.
		String outData = "";
		if (m_row != null)
			outData = MVString.extract(m_row, columnIndex);
		return outData;
	}

}
