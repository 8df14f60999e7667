/*
 * Empty subclass that places the underlying abstract result set in this package.
 */
package com.obbetec.mvapi.ResultSet;

public abstract class AbstractResultSet extends com.bramemex.mvapi.ResultSet.AbstractResultSet {

}
