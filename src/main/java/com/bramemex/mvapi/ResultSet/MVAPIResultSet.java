package com.bramemex.mvapi.ResultSet;

import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;

/**
 * MV API specific resultset definition
 */
public class MVAPIResultSet extends MVResultSet
{
	/**
	 * Number of leading attributes, the row count and then the column headers, removed before the
	 * rows begin.
	 */
	private static final int ROW_START = 2;

	/**
	 * Creates a ResultSet setting null as results
	 */
	public MVAPIResultSet ()
	{
		super ();
		// No headers are parsed yet, so getString(String) returns "" until setResults runs.
		m_columns = null;
	}

	/**
	 * Creates a ResultSet with the passed in results
	 *
	 * @param mvResult  the record read
	 *
	 * @exception com.bramemex.mvapi.exceptions.MVException
	 */
	public MVAPIResultSet (String mvResult) throws MVException
	{
		// The base constructor calls setResults, so this override parses the record, not the base
		// version.
		super (mvResult);
	}

	/**
	 * Sets the record read as the data for this ResultSet
	 *
	 * @param mvResult  The record read
	 *
	 * @exception com.bramemex.mvapi.exceptions.MVException
	 */
	public void setResults (String mvResult) throws MVException
	{
		m_result = mvResult;

		//The m_result string would have:
		// First line would be the rowcount, 2nd line of the data would be column header names and
		// followed by rows of data separated by SB

		try
		{
			// The row count comes from attribute 1; a non-numeric value ends in the
			// NumberFormatException handler below.
			m_rowCount = Integer.parseInt(MVString.extract(mvResult, 1));

			m_columns = MVString.split(MVString.extract(m_result, 2), MVConstants.VM);

			//now delete the rowcount line and columns line
			for (int i = 0; i < ROW_START; ++i)
			{
				mvResult = MVString.delete (mvResult, 1);
			}

			//drop the row specific information in the m_rows array
			m_rows = MVString.split(mvResult, MVConstants.SB);
			// Rows here are split on SB, not AM as in the base class; a row count of zero or less
			// skips the length check.
			assert(m_rowCount <= 0 || m_rows.length == m_rowCount);
		}
		catch (NumberFormatException numEx)
		{
			MVErrors.raiseServerError("", numEx.getMessage () + " " + mvResult);
		}
	}
}
