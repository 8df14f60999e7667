package com.bramemex.mvapi.connector;

/**
 * Runs for the given number of milliseconds, then reports expiry through hasExpired().
 */
public class MVIPTimer implements Runnable {

	private final int m_timeout;
	private volatile boolean m_hasExpired = false;

	public MVIPTimer(int timeout) {
		m_timeout = timeout;
	}

	public void run() {
		try {
			Thread.sleep(m_timeout);
		} catch (InterruptedException e) {
		}
		m_hasExpired = true;
	}

	public boolean hasExpired() {
		return m_hasExpired;
	}
}
