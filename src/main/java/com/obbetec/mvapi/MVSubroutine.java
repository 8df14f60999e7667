/*
 * Wraps an underlying subroutine call object. Arguments are set and read by index, and mvCall()
 * runs the subroutine. An underlying MVException becomes this package's MVException with the same
 * message and code.
 */
package com.obbetec.mvapi;

import com.obbetec.mvapi.connector.MVConnector;
import com.obbetec.mvapi.exceptions.MVException;

public class MVSubroutine {

	private com.bramemex.mvapi.MVSubroutine m_MVSubroutine;

	public MVSubroutine(MVConnector connector, String SubroutineName, int argCount) {
		
		// The connector's base object is cast to the underlying connector type. The name and
		// argCount pass through unchanged.
		m_MVSubroutine = new com.bramemex.mvapi.MVSubroutine((com.bramemex.mvapi.connector.MVConnector) connector.getBaseConnector(), SubroutineName, argCount);
		
	}

	public MVSubroutine(com.bramemex.mvapi.MVSubroutine MVSubroutine) {
		m_MVSubroutine = MVSubroutine;
	}

	public void setArg(int index, String string) {
		m_MVSubroutine.setArg(index, string);
	}

	public String getArg(int index) {
		return m_MVSubroutine.getArg(index);
	}

	/** 
	 * @see com.bramemex.mvapi.MVSubroutine#getName()
	 */
	public String getName() {
		return m_MVSubroutine.getName();
	}

	public void mvCall() throws MVException {
		try {
			m_MVSubroutine.mvCall();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	
}
