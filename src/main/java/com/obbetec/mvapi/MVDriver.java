package com.obbetec.mvapi;

import com.obbetec.mvapi.exceptions.MVException;

import java.sql.SQLException;
import java.util.Properties;

/**
 * This is the "driver" used to make connections.
 */
public class MVDriver {
    private com.bramemex.mvapi.MVDriver m_MVDriver;

	/**
	 * Creates an MVDriver.
	 */
	public MVDriver() {
            // One base driver per wrapper, reused by every connect() call.
            m_MVDriver = new com.bramemex.mvapi.MVDriver();
	}

	/**
	 * Try to make a connection to a given URL.
	 * @param url The URL we are to connect to.
	 * @param info The connection properties.
	 * @return a Connection to the URL.
	 * @throws MVException if an error occurs.
	 */
	public MVConnection connect(String url, Properties info) throws MVException {
            try {
                // The returned wrapper holds the base connection but has no connector until its
                // own connect() is called.
                return new MVConnection(m_MVDriver.connect(url, info));
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }
	}

	/**
	 * Whether this driver can handle the given URL.
	 * @param url The URL we are to connect to.
	 * @return true if url supported.
	 */
	public boolean acceptsURL(String url) throws SQLException {
            // SQLException from the base passes through untranslated, unlike connect().
            return m_MVDriver.acceptsURL(url);
	}

	/**
	 * Get the MVDriver's major version number.
	 * @return MVDriver's major version number.
	 */
	public int getMajorVersion() {
            return m_MVDriver.getMajorVersion();
	}

	/**
	 * Get the MVDriver's minor version number.
	 * @return MVDriver's minor version number.
	 */
	public int getMinorVersion() {
            return m_MVDriver.getMinorVersion();
	}
}
