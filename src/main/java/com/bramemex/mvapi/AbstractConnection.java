package com.bramemex.mvapi;

import com.bramemex.mvapi.exceptions.MVException;

/**
 * What every connection offers: statements, and closing.
 */
public abstract class AbstractConnection {

	public abstract void close() throws MVException;

	public abstract boolean isClosed() throws MVException;

	public abstract AbstractStatement createStatement() throws MVException;
}
