package com.bramemex.mvapi.ResultSet;

import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.i18n.Resources;
import com.bramemex.mvapi.utility.MVString;

/**
 * Cursor over a record whose rows are split on AM; every row is exposed under the single column
 * "output".
 */
public class MVResultSet extends AbstractResultSet
{
    /**
     * Creates a ResultSet setting null as results
     */
    public MVResultSet()
    {
        m_result = null;
        m_rows = null;
        m_rowCount = 0;
        // -1 means before the first row; next() or first() must move the cursor before a row is
        // read.
        m_currentRow = -1;
        m_isQuery = false;
    }
    
    /**
     * Creates a ResultSet with the passed in results
     * 
     * @param mvResult The record read
     * 
     * @throws MVException
     */
    public MVResultSet(String mvResult) throws MVException
    {
        this();
        // setResults can be overridden; a subclass version runs here, after this() has reset every
        // field.
        setResults(mvResult);
    }
    
    /**
     * Move the cursor to the next row in the ResultSet
     * 
     * @return true if the cursor is moved to valid row else false
     */
    public boolean next() throws MVException
    {
        boolean rc = false;
        
        //Check to see if m_rows exist.
        if (m_rows != null)
        {
            // The first call moves the cursor from -1 to 0; once it reaches m_rows.length it stops
            // moving.
            if ((m_currentRow == -1) || (m_currentRow < m_rows.length))
                m_currentRow++;
            
            // True only while the cursor is below m_rowCount, which a subclass can set apart from
            // m_rows.length.
            if (m_currentRow < m_rowCount)
                rc = true;
        }
        
        return rc;
    }
    
    /**
     * Cleans up any memory allocation
     */
    public void close() throws MVException
    {
        m_result = null;
        m_rows = null;
        m_rowCount = 0;
        m_currentRow = -1;
    }
    
    /**
     * Names match ignoring case and the first match wins. With no column list the result is "",
     * otherwise an unknown name throws error 1022.
     */
    public String getString(String columnName) throws MVException
    {
        String value = "";
        
        if (m_columns != null)
        {
            boolean found = false;
            for (int i = 0; i < m_columns.length;i++)
            {
                if (m_columns[i].equalsIgnoreCase(columnName))
                {
                    value = getString(i + 1);
                    found = true;
                    break;
                }
            }
            
            if(!found)
                throw new MVException(Resources.getText("column.not.found"), MVErrors.COLUMN_NOT_FOUND);
        }
        
        return value;
    }
    
    /**
     * columnIndex is 1-based and goes straight to MVString.extract on the current row; a cursor
     * outside the rows throws error 1003.
     */
    public String getString(int columnIndex) throws MVException
    {
        if ((m_currentRow >= 0) && (m_currentRow < m_rowCount))
            return MVString.extract(m_rows[m_currentRow], columnIndex);
        else
            throw new MVException(Resources.getText("resultset.invalidrow") + " " + m_currentRow, MVErrors.RESULT_SET_INVALID_ROW);
    }
    
    public boolean first () throws MVException
    {
        boolean result  = false;
        
        // With no rows the cursor is left where it was and false is returned.
        if ((m_rows != null) && (m_rows.length > 0))
        {
            m_currentRow = 0;
            result = true;
        }

        return result;
    }
    
    public int getRow() throws MVException
    {
       return m_currentRow;
    }   
    
    /**
     * Sets the record read as the data for this ResultSet
     * 
     * @param results The record read
     * 
     * @throws MVException
     */
    public void setResults(String results) throws MVException
    {
        m_result = results;
        
        // Each attribute becomes one row, so here m_rowCount always equals m_rows.length.
        m_rows = MVString.split(m_result, MVConstants.AM);
        m_rowCount = m_rows.length;
        
        m_columns = new String[1];
        m_columns[0] = new String("output");
    }
    
    /**
     * @return int Number of valid rows in the ResultSet
     */
    public int getRowCount()
    {
        return m_rowCount;
    }
    
    /**
     * @return the valid rows in the ResultSet
     */
    public String[] getRows()
    {
        return m_rows;
    }
    
    /**
     * Returns the currentRow the cursor is pointing to
     * 
     * @return current row the cursor is pointing to
     * @exception com.bramemex.mvapi.exceptions.MVException
     */
    public String getCurrentRow() throws MVException
    {
        String result = null;
        boolean bRC = true;
        
        if (m_rows != null)
        {
            // Reading before any next() advances to the first row; an empty row set throws error
            // 1005.
            if (m_currentRow == -1)
                bRC = next();
            if (bRC)
            {
                if (m_currentRow < m_rows.length)
                    result = m_rows[m_currentRow];
                else
                    throw new MVException(Resources.getText("resultset.invalidrowread"), MVErrors.RESULT_SET_INVALID_ROW);
            }
            else
                throw new MVException(Resources.getText("resultset.norows"), MVErrors.RESULT_SET_EMPTY); 
        }
        else
            throw new MVException(Resources.getText("resultset.norows"), MVErrors.RESULT_SET_EMPTY);
        
        return result;
    }
    
    /**
     * @return int indicating how many columns are there in the ResultSet
     */
    public int getColumnCount()
    {
        // -1, not 0, means no column headers are set.
        int colCount = -1;
        if (m_columns != null)
            colCount = m_columns.length;
        return colCount;
    }
    
    /**
     * @return String[] containing all the columns in the ResultSet
     */
    public String[] getColumns()
    {
        return m_columns;
    }
    
    /**
     * @return true if the connector has executed the remote query
     */
    public boolean isQuery()
    {
        return m_isQuery;
    }
    
}
