package com.bramemex.mvapi.pool;

/**
 * This class is a helper class for waiting connections.  It allows a wait and a notify
 * from different threads to occur
 */
public class MVPoolWaiter {
	private volatile boolean m_isTimedOut;
	private volatile boolean m_isClosing;
	private final Object m_lockObject = new Object();
	
	/**
	 * Constructor
	 */
	public MVPoolWaiter() {
		m_isTimedOut = false;
		m_isClosing = false;
	}
	
	/**
	 * Gets if the wait has timed out
	 * @return True if the wait has timed out; false otherwise
	 */
	public boolean isTimedOut() {
		return m_isTimedOut;
	}

	/**
	 * Sets if the wait has timed out
	 * @param _isTimedOut True if the wait has timed out; false otherwise
	 */
	public void setIsTimedOut(boolean _isTimedOut) {
		m_isTimedOut = _isTimedOut;
	}
	
	/**
	 * Gets if the pool is closing
	 * @return True if the pool is closing; false otherwise
	 */
	public boolean isClosing() {
		return m_isClosing;
	}
	
	/**
	 * Sets if the pool is closing
	 * @param isClosing True if the pool is closing; false otherwise
	 */
	public void setIsClosing(boolean isClosing) {
		m_isClosing = isClosing;
	}
	
	/**
	 * Call to inform that the wait has received notification
	 * @return True if the call to setNotify was successful and false otherwise
	 */
	public boolean setNotify() {
		try {
			synchronized(m_lockObject) {
				// notify wakes at most one thread waiting on the lock. With none waiting, the
				// notify is lost, and a later waitForNotify waits the full time. The result tells
				// the caller whether the waiter had not yet timed out.
				m_lockObject.notify();
				return !m_isTimedOut;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Waits to be notified
	 * @param _waitMillis The number of milliseconds to wait before "timing out"
	 */
	public void waitForNotify(final long _waitMillis) {
		try {
			synchronized(m_lockObject) {
				// Returns on notify, timeout or spurious wakeup alike. 0 waits until notified, and
				// a negative value throws IllegalArgumentException. m_isTimedOut changes only
				// through setIsTimedOut.
				m_lockObject.wait(_waitMillis);
				// A waiter already marked as timed out is also marked as closing.
				if (m_isTimedOut) {
					m_isClosing = true;
				}
			}
		} catch (InterruptedException e) {
			if (m_isTimedOut) {
				m_isClosing = true;
			}
			Thread.currentThread().interrupt();
		}
	}
}
