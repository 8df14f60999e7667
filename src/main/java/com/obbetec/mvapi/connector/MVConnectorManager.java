/*
 * Exposes the same-named manager under this package by extending it unchanged.
 */
package com.obbetec.mvapi.connector;

public class MVConnectorManager extends com.bramemex.mvapi.connector.MVConnectorManager{}
