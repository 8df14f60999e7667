package com.bramemex.mvapi.log;

import java.util.logging.Logger;

/**
 * The library's log, written through java.util.logging under the name com.bramemex.mvapi.
 */
public class Log {

	private static final Logger m_logger = Logger.getLogger("com.bramemex.mvapi");

	public static void log(String message) {
		m_logger.info(message);
	}

	public static void error(String message) {
		m_logger.severe(message);
	}
}
