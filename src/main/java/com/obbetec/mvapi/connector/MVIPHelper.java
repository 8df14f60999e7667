/*
 * Exposes the same-named helper class under this package, adding no members.
 */
package com.obbetec.mvapi.connector;

public class MVIPHelper extends com.bramemex.mvapi.connector.MVIPHelper{}
