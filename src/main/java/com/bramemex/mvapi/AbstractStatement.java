package com.bramemex.mvapi;

import com.bramemex.mvapi.ResultSet.AbstractResultSet;
import com.bramemex.mvapi.exceptions.MVException;

/**
 * What every statement offers. It runs nothing itself: execute returns false and there is no
 * result set until a subclass overrides them.
 */
public class AbstractStatement {

	public void close() throws MVException {
	}

	public boolean execute(String query) throws MVException {
		return false;
	}

	public AbstractResultSet getResultSet() throws MVException {
		return null;
	}
}
