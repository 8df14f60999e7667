/*
 * Makes the same-named data source available under this package without changing it.
 */
package com.obbetec.mvapi.connector;

public class MultivalueDataSource extends com.bramemex.mvapi.connector.MultivalueDataSource 
{
}
