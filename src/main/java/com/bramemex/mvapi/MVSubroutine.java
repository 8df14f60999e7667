/*
 * Holds a subroutine name and a fixed number of string arguments, all starting empty. mvCall
 * passes them as a list to the connector's call.
 */
package com.bramemex.mvapi;

import com.bramemex.mvapi.connector.MVConnector;
import com.bramemex.mvapi.exceptions.MVException;

import java.util.ArrayList;
import java.util.List;

public class MVSubroutine {
	private final MVConnector m_connector;
	private final String m_subName;
	private final int m_arguments;
	private final List<String> m_values;
		
	public MVSubroutine(MVConnector connector, String subName, int arguments) {
		m_connector = connector;
		m_subName = subName;
		m_arguments = arguments;
		// The list is pre-filled because setArg uses List.set, which throws
		// IndexOutOfBoundsException for an index at or beyond the argument count.
		m_values = new ArrayList<String>(m_arguments);
		for (int i=0; i<m_arguments; i++)
			m_values.add("");
	}
	
	public void setArg(int index, String value) {
		// SM characters are removed from values. A null value is stored as null.
		if (value != null)
			value = value.replace(MVConstants.SM, "");

		m_values.set(index, value);
	}
	
	public String getArg(int index) {
		return m_values.get(index);
	}
	
	public String getName() {
		return m_subName;
	}
	
	public void mvCall() throws MVException {
		m_connector.call(m_subName, m_values);
	}
	
}
