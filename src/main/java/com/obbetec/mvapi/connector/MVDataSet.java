/*
 * Declares an empty type with no members for implementers to provide.
 */
package com.obbetec.mvapi.connector;

public interface MVDataSet {


}
