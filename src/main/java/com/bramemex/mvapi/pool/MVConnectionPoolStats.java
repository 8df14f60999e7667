package com.bramemex.mvapi.pool;

/**
 * This class is a grouping mechanism for all of the pool stats that are
 * stored in the connection pool
 */
public class MVConnectionPoolStats {
	// This is the number of connections that successfuly connected to the server
	private int m_totalConnects;
	// This represents the number of new connections that have been made to the server
	private int m_newConnects;
	// This represents the number of connections that have been obtained from the pool that
	// have already been used
	private int m_usedAvailConnects;
	// This is the number of connections that are waited because the max number of server
	// connections have been reached
	private int m_waitAtMaxConnects;
	// This represents the number of connections that are waited because there is not an
	// available socket
	private int m_waitNoLicConnects;
	// This represents the number of connections that exceeded the wait limit
	private int m_waitLimitConnects;
	// This represents the number of connections that were waited but then failed
	private int m_waitFailedConnects;
	// This represents the number of connections that failed
	private int m_failedConnects;
	
	/**
	 * This enum lists the names of individual statistics that can be incremented or decremented
	 */
	public enum StatName {
		/**
		 * Each constant selects one counter in update(). A new constant also needs a case there,
		 * or changes to it are ignored.
		 */
		TOTAL,
		NEW,
		USEDAVAIL,
		WAITATMAX,
		WAITNOLIC,
		WAITLIMIT,
		WAITFAILED,
		FAILED
	}
	
	/**
	 * Constructor
	 */
	public MVConnectionPoolStats() {
		// The fields already start at 0; clear() keeps the list of counters in one place.
		clear();
	}
	
	/**
	 * Gets the total number of connections
	 * @return The total number of connections
	 */
	public int getTotalConnects() {
		return m_totalConnects;
	}
	
	/**
	 * Gets the number of new connections
	 * @return The number of new connections
	 */
	public int getNewConnects() {
		return m_newConnects;
	}
	
	/**
	 * Gets the number of used available connections
	 * @return The number of used available connections
	 */
	public int getUsedAvailConnects() {
		return m_usedAvailConnects;
	}
	
	/**
	 * Gets the number of wait at max connections
	 * @return The number of wait at max connections
	 */
	public int getWaitAtMaxConnects() {
		return m_waitAtMaxConnects;
	}

	/**
	 * Gets the number of wait no license connections
	 * @return The number of wait no license connections
	 */
	public int getWaitNoLicConnects() {
		return m_waitNoLicConnects;
	}
	
	/**
	 * Gets the number of wait limit connections
	 * @return The number of wait limit connections
	 */
	public int getWaitLimitConnects() {
		return m_waitLimitConnects;
	}
	
	/**
	 * Gets the number of wait failed connections
	 * @return The number of wait failed connections
	 */
	public int getWaitFailedConnects() {
		return m_waitFailedConnects;
	}
	
	/**
	 * Gets the number of failed connections
	 * @return The number of failed connections
	 */
	public int getFailedConnects() {
		return m_failedConnects;
	}
	
	/**
	 * Sets all stat values to 0
	 */
	public void clear() {
		m_totalConnects = 0;
		m_newConnects = 0;
		m_usedAvailConnects = 0;
		m_waitAtMaxConnects = 0;
		m_waitNoLicConnects = 0;
		m_waitLimitConnects = 0;
		m_waitFailedConnects = 0;
		m_failedConnects = 0;
	}
	
	/**
	 * Copies the stat values in the argument
	 * @param _copyStats The stats to copy into the current stats
	 */
	public void copy(MVConnectionPoolStats _copyStats) {
		// A null argument leaves every counter unchanged.
		if (_copyStats != null) {
			// Counters are copied one by one without locking, so a source updated during the copy
			// can give a mix of old and new values.
			m_totalConnects = _copyStats.m_totalConnects;
			m_newConnects = _copyStats.m_newConnects;
			m_usedAvailConnects = _copyStats.m_usedAvailConnects;
			m_waitAtMaxConnects = _copyStats.m_waitAtMaxConnects;
			m_waitNoLicConnects = _copyStats.m_waitNoLicConnects;
			m_waitLimitConnects = _copyStats.m_waitLimitConnects;
			m_waitFailedConnects = _copyStats.m_waitFailedConnects;
			m_failedConnects = _copyStats.m_failedConnects;			
		}
	}
	
	/**
	 * Increments the stat value by 1
	 * @param _statName The stat value to increment
	 */
	public void increment(StatName _statName) {
		update(_statName, 1);
	}
	
	/**
	 * Decrements the stat value by 1
	 * @param _statName The stat value to decrement
	 */
	public void decrement(StatName _statName) {
		// There is no floor, so decrementing past zero makes the counter negative. int addition
		// also wraps on overflow.
		update(_statName, -1);
	}
	
	/**
	 * Updates the specified stat value by the specified update value
	 * @param _statName The stat value to be updated
	 * @param _updateValue The update value
	 */
	private void update(StatName _statName, int _updateValue) { 
		// A null _statName throws NullPointerException here, as any switch on an enum does.
		switch (_statName) {
		case TOTAL:
			m_totalConnects += _updateValue;
			break;
		case NEW:
			m_newConnects += _updateValue;
			break;
		case USEDAVAIL:
			m_usedAvailConnects += _updateValue;
			break;
		case WAITATMAX:
			m_waitAtMaxConnects += _updateValue;
			break;
		case WAITNOLIC:
			m_waitNoLicConnects += _updateValue;
			break;
		case WAITLIMIT:
			m_waitLimitConnects += _updateValue;
			break;
		case WAITFAILED:
			m_waitFailedConnects += _updateValue;
			break;
		case FAILED:
			m_failedConnects += _updateValue;
			break;
		// Reached only by a constant that has no case above.
		default:
			break;
		}
	}
}
