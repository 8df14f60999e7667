package com.bramemex.mvapi.ResultSet;

import com.bramemex.mvapi.MVStatement;
import com.bramemex.mvapi.connector.MVConnector;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;

import java.io.UnsupportedEncodingException;

/**
 * Result set of a streamed MVAPI query: each next() takes one row from the statement's connector.
 */
public class MVAPIResultSetStream extends MVAPIResultSet {

	private MVConnector m_mvConnector;

	private String m_row;

	public MVAPIResultSetStream(MVStatement mvStatement, String params, String[] columnList) {
		m_mvConnector = mvStatement.getConnection().getConnector();
		// field 5 of the params holds the space-separated column names
		if (columnList == null)
			m_columns = MVString.extract(params, 5).split(" ");
		else
			m_columns = columnList.clone();
		m_row = null;
	}

	public String getCurrentRow() throws MVException {
		return m_row;
	}

	public boolean next() throws MVException {
		int dataSize = m_mvConnector.next();
		// -1 ends the stream; m_row keeps the last row read.
		if (dataSize == -1)
			return false;
		try {
			// Only the first dataSize bytes of the connector's buffer belong to this row.
			m_row = new String(m_mvConnector.getResult(), 0, dataSize, MVString.ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new MVException(e);
		}
		return true;
	}

	public String getString(int columnIndex) throws MVException {
		// Before the first successful next() every column reads as "".
		return (m_row == null) ? "" : MVString.extract(m_row, columnIndex);
	}
}
