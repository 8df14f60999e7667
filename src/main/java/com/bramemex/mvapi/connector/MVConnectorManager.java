package com.bramemex.mvapi.connector;

/**
 * Hands out the connector for a URL. Every host the library knows is spoken to through MVSP.
 */
public class MVConnectorManager {

	public static MVConnector getConnector(String url) {
		return new MVSPConnector();
	}
}
