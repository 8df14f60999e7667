/*
 * Exposes the same-named constants class under this package, adding no members.
 */
package com.obbetec.mvapi.connector;

public class MVIPConstants extends com.bramemex.mvapi.connector.MVIPConstants{}
