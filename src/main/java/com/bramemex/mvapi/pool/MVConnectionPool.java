package com.bramemex.mvapi.pool;

import com.drabenix.error.PoolException;
import com.drabenix.error.pool.CheckoutWaitExceededException;
import com.drabenix.error.pool.ConnectionPoolException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.npool.BaseObjectPool;
import com.drabenix.util.npool.BaseObjectPoolState;
import com.drabenix.util.npool.PoolLoggingContext;
import com.drabenix.util.npool.Poolable;
import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.i18n.Resources;
import com.bramemex.mvapi.utility.MVString;

import java.net.SocketException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Class that provides connection pooling for MVConnection objects.
 */
public class MVConnectionPool extends BaseObjectPool implements
		PoolLoggingContext
{
	// Maximum amount of time, in milliseconds, to wait per outstanding
	// request when releasing requests.
    public static final int RELEASE_REQUESTS_MAX_WAIT_TIME = 1000;

    // Sleep time, in milliseconds, between checks while waiting for
    // outstanding requests to be released.
    public static final int RELEASE_REQUESTS_SLEEP_TIME = 200;

    /**
     * Connection properties.
     */
    private java.util.Properties m_connProperties = null;
    /**
     * Connection URL.
     */
    private java.lang.String m_urlConnection = null;
    /**
     * TRUE if a connection is allocated.
     */
    private boolean m_isConnectionAvailable = false;

    /**
     * TRUE if connection pooling is supported.
     */
    private boolean m_isConnectionPoolingSupported = false;
    
    /**
     * Used to provide thread safe notification between checked in threads and
     * waiting threads.
     */
    private final LinkedList<MVPoolWaiter> m_connectWaiters;
    private final Object m_connectWaitersLock;

    private final MVConnectionPoolStats m_connectPoolStats;
    
	private boolean m_isClosingPool = false;;
	//List to hold connections active between acquire and release by outside
	//wrapper code.
	private List<MVConnection> m_activeConnections = null;

    /**
     * Constructor that instantiates a new connection pool
     * (MVConnectionPool class).
     */
    public MVConnectionPool()
    {
        super(true,true);
        m_activeConnections = Collections.synchronizedList(new ArrayList<MVConnection>());
        m_connectWaiters = new LinkedList<MVPoolWaiter>();
        m_connectWaitersLock = new Object();
        m_connectPoolStats = new MVConnectionPoolStats();
        // Set default values as to being notified externally of checkouts and
        // auto growing to minimum capacity.
        m_maximumCapacity = 0;
        // A maximum of 0 makes getConnection and checkout bypass the pool until openPool sets a
        // positive maximum.
        setIsExternalNotify(true);
        setIsAutoGrowToMinimum(false);
        setIsReducedToMinimum(false);
    }

    /**
     * Get count of waiting checkout requests.
     * 
     * @return The number of waiting store requests.
     */
    protected int getWaitersCount()
    {
        int count = 0;
        synchronized (m_connectWaitersLock)
        {
            count = m_connectWaiters.size();
        }
        return count;
    }

    /**
     * Waiter thread waits for the checked in thread to set it back to ready.
     * 
     * @param waitTime
     *            The time to wait for the set of the wait boolean.
     * @return The amount of time left after the specified amount of time to wait.
     */
    protected long waitForNotify(long waitTime)
    {
        long waitLeft = waitTime;
        MVPoolWaiter waiter = null;;
        synchronized (m_connectWaitersLock)
        {
            waiter = new MVPoolWaiter();
            // Waiters are appended, so notifyWaiters serves them in arrival order.
            m_connectWaiters.addLast(waiter);
        }
        if (waiter != null)
        {
            long startWait = System.currentTimeMillis();
            waiter.waitForNotify(waitLeft);
            // Elapsed time is subtracted, so a waiter woken early reports the budget it has left.
            // A waitTime of 5000 woken after 1200 ms returns 3800.
            waitLeft -= (System.currentTimeMillis() - startWait);
            // A maximum wait time of 0 never marks the waiter timed out.
            if ((waitLeft <= 0) && (m_maximumWaitTime != 0))
            {
                // We timed out waiting for the other thread to complete it's
                // work so set the is notified to false so if that thread
                // wakes up, set notify will not wake us up if we process
                // our wake up for timeout and the other thread processes
                // it's wake up.
                waiter.setIsTimedOut(true);
            }
            else if (waiter.isClosing())
            {
                // If we are closing remove me from list of waiters by
                // setting timeout to true and indicate that we did not
                // really get to wait a full time by setting wait time left
                // to zero.
                waiter.setIsTimedOut(true);;
                waitLeft = 0;
            }

        }
        return waitLeft;
    }
    
    /**
     * Notify the next waiter.
     * 
     * @return True if a notify was sent.
     */
    protected boolean notifyWaiter()
    {
        return (notifyWaiters());
    }
    
    /**
     * Notify the first waiter that is not timed out and not already notified.
     * 
     * @return True if a notify was sent.
     */
    protected boolean notifyWaiters()
    {
        boolean didNotify = false;
        MVPoolWaiter pooledWaiter = null;
        // The unlocked size check only skips taking the lock when the list is empty, and the loop
        // re-checks under the lock. Waiters are removed as they are visited. Timed-out waiters and
        // ones that refuse the notify are dropped, and the loop stops at the first that accepts.
        if (m_connectWaiters.size() > 0)
        {
            synchronized (m_connectWaitersLock)
            {
                while (m_connectWaiters.size() != 0)
                {
                    pooledWaiter = m_connectWaiters.removeFirst();
                    if (!pooledWaiter.isTimedOut())
                    {
                        didNotify = pooledWaiter.setNotify();
                    }
                    if (didNotify)
                    {
                        break;
                    }
                } 
            }
        }
        return (didNotify);
    }

    /**
     * Notify ALL waiters so we do work before the opposing side puts up new
     * content.
     * 
     * @return True if waiters were notifed
     */
    protected boolean notifyAllWaiters()
    {
        MVPoolWaiter pooledWaiter = null;
        if (m_connectWaiters.size() > 0)
        {
            synchronized (m_connectWaitersLock)
            {
                while (m_connectWaiters.size() > 0)
                {
                    pooledWaiter = m_connectWaiters.removeFirst();
                    if (!pooledWaiter.isTimedOut())
                    {
                        pooledWaiter.setNotify();
                    }
                }
            }
        }
        // Always true, whether or not any waiter was queued.
        return true;
    }

    /**
     * Clear all waiters and wait for them to wake up. If the expected number
     * of wake ups does not occur, false is returned. The pool can be
     * destroyed after this method returns true.
     * 
     * @return True if all waiters were notified and processed.
     */
    protected boolean clearAllWaiters()
    {
        boolean didClear = true;
        int waiterCount = 0;
        
        // Mark all pending waiters as closing and notify them so they will
        // wake up and return.  Then sleep for a reasonable amount of time
        // to allow the threads to wake up.
        waiterCount = m_connectWaiters.size();
        // A waiter woken while closing marks itself timed out in waitForNotify. Counting timed-out
        // waiters below therefore counts the threads that have woken.
        if (waiterCount > 0)
        {
            Iterator<MVPoolWaiter> waiterIt;
            synchronized (m_connectWaitersLock)
            {
                waiterIt = m_connectWaiters.iterator();
                while (waiterIt.hasNext())
                {
                    MVPoolWaiter pWaiter = waiterIt.next();
                    pWaiter.setIsClosing(true);
                    if (!pWaiter.isTimedOut())
                    {
                        pWaiter.setNotify();
                    }
                }
            }
            
            // Allow at most 1 second per waiter.  Then sleep for SLEEP_TIME
            // until we timeout or each waiter wakes up and processes its
            // wakeup.
            int maxWaitTime = RELEASE_REQUESTS_MAX_WAIT_TIME * waiterCount;
            // Three waiters give 3000 ms, polled every 200 ms, so at most 15 checks. The count is
            // compared with the current list size, so a waiter added during the wait must also
            // time out.
            int indTimeoutCount = 0;
            // An interrupt ends the polling early, and the result then comes from the last count
            // taken. The thread's interrupt flag is set again.
            try
            {
                do
                {
                    indTimeoutCount = 0;
                    Thread.sleep(RELEASE_REQUESTS_SLEEP_TIME);
                    maxWaitTime -= RELEASE_REQUESTS_SLEEP_TIME;
                    
                    // Count the current number of timeouts
                    synchronized (m_connectWaitersLock)
                    {
                        waiterIt = m_connectWaiters.iterator();
                        while (waiterIt.hasNext())
                        {
                            MVPoolWaiter pWaiter = waiterIt.next();
                            if (pWaiter.isTimedOut())
                            {
                                indTimeoutCount++;
                            }
                        }
                    }
                } while ((indTimeoutCount < m_connectWaiters.size()) &&
                                (maxWaitTime > 0));
            }
            catch (InterruptedException intExc)
            {
                Thread.currentThread().interrupt();
            }
            
            // Report whether every waiter has processed its wakeup.
            if (indTimeoutCount < m_connectWaiters.size())
            {
            	didClear = false;
            }

            // Whether or not the threads returned, clear the waiters so the
            // next waiter to show up is not notified in place of a ready one.
            synchronized (m_connectWaitersLock)
            {
                m_connectWaiters.clear();
            }
        }
        return (didClear);
    }
    
    /**
     * Get connect information.
     * 
     * @return general connection information
     */
    public String getConnectInfo()  
    {
        Map m_checkedOutObjTemp = null;
        LinkedList m_checkedInObjTemp = null;
		String connInfo = "";
		
    	int portNumber = 0; 
    	int insertPos = 0; 
    	int valueCount = 0;
    	String serverPort = ""; 
    	
		m_checkedOutObjTemp = m_checkedOut;
		m_checkedInObjTemp = m_checkedIn;
		List<MVConnection> m_activeConnTemp = Collections.synchronizedList(new ArrayList<MVConnection>()); 
		// Active connections in the checked-out map are left out because they would otherwise be
		// listed twice. A direct connection carries the pool license when the probe connected
		// with it, so the map, not the license, tells them apart.
		synchronized (m_activeConnections) {
			for(MVConnection curConn : m_activeConnections) {
				if (!m_checkedOutObjTemp.containsKey(curConn))
					m_activeConnTemp.add(curConn);
			}
		}

		
		// The result keeps two attributes in step. Attribute 1 holds server ports in ascending
		// order. Attribute 2 holds the matching status: 1 for checked out, 0 for checked in, -1
		// for an active direct connection.
		if(!(m_checkedOutObjTemp.isEmpty() && m_checkedInObjTemp.isEmpty() && m_activeConnTemp.isEmpty())) 
		{
			synchronized(m_lockObject)
			{
				if(!m_checkedOutObjTemp.isEmpty())
				{
					Iterator i = m_checkedOutObjTemp.values().iterator();
					
					for(int k=0; (k< m_checkedOutObjTemp.size()) && i.hasNext(); k++)
					{
						Poolable p = (Poolable) i.next();
						
						if(p.getContent() instanceof MVConnection)
						{
							MVConnection connection = ((MVConnection) p.getContent());
							serverPort = connection.getConnector().getServerPort();
							// The port must parse as an integer, or a NumberFormatException
							// escapes. The loop below stops at the first stored port greater than
							// this one, so equal ports keep arrival order. For example, with 100
							// and 300 stored, port 200 gets insertPos 2 and port 300 gets 3.
							portNumber = Integer.parseInt(serverPort);
							valueCount = connection.getConnector().dCount(connection.getConnector().extract(connInfo, 1), MVConstants.VAL_MARK);
							// A nonempty attribute counts as at least one value, so a single
							// stored port is still compared against.
							if (valueCount == 0 && !"".equals(connection.getConnector().extract(connInfo, 1)))
								valueCount = 1;
							// Find the position that keeps the ports sorted.
							for(insertPos=1 ;
								(insertPos<=valueCount) && (portNumber>=Integer.parseInt(connection.getConnector().extract(connInfo, 1, insertPos))) ;
								insertPos++) {}
							// Both attributes are inserted at the same position, which keeps each
							// port aligned with its status.
							connInfo = connection.getConnector().insert(connInfo, 1, insertPos, serverPort);
							connInfo = connection.getConnector().insert(connInfo, 2, insertPos, "1");
						}
					}
				}
				// Checked-in connections use the same sorted insert, with status 0.
				for (int m=0; m<m_checkedInObjTemp.size(); m++) 
				{
						Poolable p = (Poolable) m_checkedInObjTemp.get(m);
						if(p.getContent() instanceof MVConnection)
						{
							MVConnection connection = ((MVConnection) p.getContent());
							serverPort = connection.getConnector().getServerPort();
							portNumber = Integer.parseInt(serverPort);
							valueCount = connection.getConnector().dCount(connection.getConnector().extract(connInfo, 1), MVConstants.VAL_MARK);
							if (valueCount == 0 && !"".equals(connection.getConnector().extract(connInfo, 1)))
								valueCount = 1;
							for(insertPos=1 ;
								(insertPos<=valueCount) && (portNumber>=Integer.parseInt(connection.getConnector().extract(connInfo, 1, insertPos))) ;
								insertPos++) {}
							connInfo = connection.getConnector().insert(connInfo, 1, insertPos, serverPort);
							connInfo = connection.getConnector().insert(connInfo, 2, insertPos, "0");
						}
				}
				// Active direct connections use the same sorted insert, with status -1.
				Iterator j = m_activeConnTemp.iterator();

				for(int k=0; (k< m_activeConnTemp.size()) && j.hasNext() ; k++)
				{
					MVConnection connection = (MVConnection)j.next();


					serverPort = connection.getConnector().getServerPort();
					portNumber = Integer.parseInt(serverPort);
					valueCount = connection.getConnector().dCount(connection.getConnector().extract(connInfo, 1), MVConstants.VAL_MARK);
					if (valueCount == 0 && !"".equals(connection.getConnector().extract(connInfo, 1)))
						valueCount = 1;
					for(insertPos=1 ;
					(insertPos<=valueCount) && (portNumber>=Integer.parseInt(connection.getConnector().extract(connInfo, 1, insertPos))) ;
					insertPos++) {}
					connInfo = connection.getConnector().insert(connInfo, 1, insertPos, serverPort);
					connInfo = connection.getConnector().insert(connInfo, 2, insertPos, "-1");
				}
			}//end of synchronized block
		}
    	return connInfo;
	}

    /**
     * Opens a Pool of Connection objects.
     * 
     * @param urlConnection
     *            Connection URL.
     * @param connProperties
     *            Connection properties.
     * @param minSessions
     *            Minimum sessions.  Set to 0 to have no minimum.
     * @param maxSessions
     *            Maximum sessions.  Set to 0 to have no maximum.
     * @param maxIdleSessions
     *            Maximum Idle Sessions.
     * @throws ConnectionPoolException
     *             Thrown when connection pool exceptions occur.
     */
    public void openPool(String urlConnection, Properties connProperties,
            int minSessions, int maxSessions, int maxIdleSessions)
            throws ConnectionPoolException
    {
        // Negative minimums are rejected, and so is a minimum above a nonzero maximum. A maximum
        // of 0 passes with any minimum.
        if ((minSessions >= 0)
                && (minSessions <= maxSessions || maxSessions == 0))
        {
            this.m_urlConnection = urlConnection;
            this.m_connProperties = connProperties;
            // This value is only a starting point: setIsConnectionPoolingSupported overwrites
            // licenseType with the license its probe connected with. The caller's Properties
            // object is changed in place.
            this.m_connProperties.setProperty("licenseType",
                    MVConstants.LicenseType.CONNECTPOOL.getValue());
            // The minimum is set before the maximum, and each setter can move the other bound.
            // With an old maximum of 5, a minimum of 7 first raises the maximum to 7, and a
            // maximum of 9 then gives 7 and 9.
            setMinimumCapacity(minSessions);
            setMaximumCapacity(maxSessions);
            setMaximumContentIdleTime(maxIdleSessions);
            // The probe opens and closes one real connection, so the server must be reachable here
            // even when the minimum is 0.
            setIsConnectionPoolingSupported();

            if (m_minimumCapacity != 0 && m_maximumCapacity != 0 && m_isConnectionPoolingSupported)
            {
            	// Auto grow is enabled only around this initial fill and turned off again
            	// afterwards, matching the constructor's default.
            	setIsAutoGrowToMinimum(true);
                // Initially grow pool to minimum capacity.
                growToMinimum();
                setIsAutoGrowToMinimum(false);
                // A positive minimum that produced no checked-in connection is treated as a failed
                // open.
                if ((minSessions > 0) && (getCheckedInCount() == 0))
                {
                    throw new ConnectionPoolException("1006 " + Resources.getText("connectpool.connectionerror"));
                }
            }

            // Reached only when nothing above threw, so a failed initial fill leaves the closed
            // flag unchanged.
            setIsPoolClosed(false);
        }
        else
        {
            throw new ConnectionPoolException("2001 " + Resources.getText("connectpool.invalidparams"));
        }
    }

    /**
     * Opens a Pool of Connection objects.
     * 
     * @param server
     *            Server name or IP Address.
     * @param port
     *            Server port number.
     * @param username
     *            User name.
     * @param password
     *            User password.
     * @param account
     *            Account name.
     * @param account_password
     *            Account password.
     * @param sslConnect
     *            TRUE if the connection is an SSL connection.
     * @param minSessions
     *            Minimum sessions.  Set to 0 to have no minimum.
     * @param maxSessions
     *            Maximum sessions.  Set to 0 to have no maximum.
     * @throws ConnectionPoolException
     *             Thrown when connection pool exceptions occur.
     */
    public void openPool(String server, int port, String username,
            String password, String account, String account_password,
            boolean sslConnect, int minSessions, int maxSessions)
            throws ConnectionPoolException
    {
        if ((server != null && server.length() > 0) && (port > 0)
                && (username != null && username.length() > 0)
                && (minSessions >= 0)
                && (minSessions <= maxSessions || maxSessions == 0))
        {
            // Unlike the URL-and-properties overload, this one refuses to open a pool that is not
            // closed.
            if (isClosed())
            {
                this.m_urlConnection = "jdbc:mv:d3:" + server + ":" + port;

                this.m_connProperties = new Properties();
                this.m_connProperties.setProperty("username", username);
                this.m_connProperties.setProperty("password", password);
                this.m_connProperties.setProperty("account", account);
                this.m_connProperties.setProperty("accountPassword",
                        account_password);
                this.m_connProperties.setProperty("sslConnect",
                        Boolean.toString(sslConnect));
                this.m_connProperties.setProperty("licenseType",
                        MVConstants.LicenseType.CONNECTPOOL.getValue());
                setMinimumCapacity(minSessions > 0 ? minSessions : 0);
                setMaximumCapacity(maxSessions >= 0 ? maxSessions
                        : Integer.MAX_VALUE);
                setIsConnectionPoolingSupported();
                if (m_minimumCapacity != 0 && m_maximumCapacity != 0 && m_isConnectionPoolingSupported)
                {
	            	setIsAutoGrowToMinimum(true);
                    // Initially grow pool to minimum capacity.
                    growToMinimum();
                    setIsAutoGrowToMinimum(false);
                    
                    if ((minSessions > 0) && (getCheckedInCount() == 0))
                    {
                        throw new ConnectionPoolException("1006 " + Resources.getText("connectpool.connectionerror"));
                    }
                }
                // Opened only after a successful initial fill, as in the other overload.
                setIsPoolClosed(false);
            }
            else
            {
                throw new ConnectionPoolException("2000 " + Resources.getText("connectpool.alreadyopen"));
            }
        }
        else
        {
            throw new ConnectionPoolException("2001 " + Resources.getText("connectpool.invalidparams"));
        }
    }

    /**
     * Closes a Pool of Connection objects.
     * @throws ConnectionPoolException
     *             Thrown when connection pool exceptions occur.
     */
    public void closePool() throws ConnectionPoolException
    {
        if (!isClosed())
        {
        	// Set before closeall so expireContent closes connections even while they are still in
        	// the active list. The finally resets it whether the close succeeds or fails.
        	m_isClosingPool = true;
            try
            {
                closeall();
				// Direct connections still held by callers are closed as well, whatever license
				// they carry. Pooled ones were closed by closeall, and expireContent skips them.
				synchronized (m_activeConnections) {
					for(MVConnection curConn : m_activeConnections) {
						expireContent(curConn);
					}
					m_activeConnections.clear();
				}
            }
            catch (PoolException exc)
            {
                throw new ConnectionPoolException(exc);
            } 
            finally 
            {
            	m_isClosingPool = false;
            	// Pooling support is cleared on every close path, so getConnection makes direct
            	// connections until openPool runs the probe again.
            	m_isConnectionPoolingSupported=false;
            }
        }
    }

    /**
     * Returns TRUE if a Connection object is available, otherwise it returns FALSE.
     * @return
     *         True if connection is available
     */
    public boolean isConnectionAvailable()
    {
        return m_isConnectionAvailable;
    }

    /**
     * This method can be used to mark unavailable a connection that may not
     * have been used for a long time AND was just now checked out. It
     * currently does nothing.
     */
    public void markUnavailable()
    {	
    	return;
    }
    
    
    /**
     * Sets the minimum capacity variable.
     * 
     * @param capacity
     *            Minimum capacity.
     */
    public void setMinimumCapacity(int capacity)
    {
        // Negative values are clamped to 0. A maximum of 0 means no maximum, so it never pushes
        // the maximum up.
        if (capacity < 0)
        {
            m_minimumCapacity = 0;
        }
        else if (capacity > m_maximumCapacity && m_maximumCapacity > 0)
        {
            // The minimum exceeds the current maximum, so the maximum has
            // to be raised as well.
            m_maximumCapacity = capacity;
            m_minimumCapacity = capacity;
        }
        else
        {
            m_minimumCapacity = capacity;
        }
    }

    /**
     * Sets the maximum capacity variable.
     * 
     * @param capacity
     *            Maximum Capacity.
     */
    public void setMaximumCapacity(int capacity)
    {
        if (capacity <= 0)
        {
            // Zero means no maximum.
            m_maximumCapacity = 0;
        }
        else if (capacity < m_minimumCapacity)
        {
            // The maximum is below the current minimum, so the minimum has
            // to be lowered as well.
            m_minimumCapacity = capacity;
            m_maximumCapacity = capacity;
        }
        else
        {
            m_maximumCapacity = capacity;
        }
    }
    
    /**
     * Returns TRUE if connection pooling is supported.
     * @return
     *         Returns TRUE if connection pooling is supported.
     */
    public boolean isConnectionPoolingSupported()
    {
       return m_isConnectionPoolingSupported;
    }
    
    /**
     * Sets the flag which indicates whether or not Connection Pooling
     * is supported, based on the driver and the server.
     */
    private void setIsConnectionPoolingSupported()
    {
    	// Reset first so that a probe failing on every license leaves pooling off. The connection
    	// pool license is tried before the user license, and the loop stops at the first connect
    	// that succeeds. licenseType stays set to that license for all later connections, and it
    	// is left at the user license if both fail.
    	m_isConnectionPoolingSupported = false;
    	MVConstants.LicenseType [] script = { MVConstants.LicenseType.CONNECTPOOL, 
    			MVConstants.LicenseType.USER };
    	
    	for(MVConstants.LicenseType scriptVal : script)
    	{
    		m_connProperties.setProperty("licenseType",scriptVal.getValue());
    		try
    		{
    			MVConnection oConn = new MVConnection(m_urlConnection,m_connProperties); 
    			m_isConnectionPoolingSupported = oConn.isConnectionPoolingSupported();
    			oConn.close();
    			break;
    		}
    		catch (Exception e)
    		{
    			logException(e);
    		}
    	}
     }

    /**
     * Returns a Connection object from the pool.
     * @return
     *         A new connection.
     * @exception ConnectionPoolException
     *                Thrown when connection pool exceptions occur.
     */
    public MVConnection acquire() throws ConnectionPoolException
    {
    	return getConnection();
    }
    
    /**
     * Returns a Connection object from the pool.
     * 
     * @return A Connection.
     * @throws ConnectionPoolException Thrown when connection pool exceptions occur.
     */
    public MVConnection getConnection() throws ConnectionPoolException
    {
    	logInfo("*** MVConnectionPool.getConnection() begin "+System.currentTimeMillis());
        MVConnection mvConnection = null;

        if (m_maximumCapacity > 0 && m_isConnectionPoolingSupported)
        {
	        BaseObjectPoolState state = new BaseObjectPoolState();
	        boolean isGrowConvertedToWait = false;
	        m_connectPoolStats.increment(MVConnectionPoolStats.StatName.TOTAL);
            // We keep re-trying to get a connection in this loop.
	        while (mvConnection == null)
	        {
	            try
		        {
	                state.clearState();
	                // The flag from a failed grow attempt applies to exactly one retry and is
	                // cleared before the checkout runs.
	                state.setIsGrowConvertToWait(isGrowConvertedToWait);
	                isGrowConvertedToWait = false;
                        mvConnection = (MVConnection) super.checkout(state);
                        
	                // Make sure the connection is still valid and ping
	                // is always the surest way.
	                if (mvConnection != null)
	                {
	                	if (!pingConnection(mvConnection))
	                	{
	                		// A connection that fails the ping goes back through the base pool's
	                		// checkin, not this class's checkin, which would route it to
	                		// releaseConnection. The loop then tries another checkout.
	                		super.checkin(mvConnection);
                            mvConnection = null;
	                	}
	                }
                    if (mvConnection != null)
                    {
                        mvConnection.clearInput();
                    }
	            }
	            catch (CheckoutWaitExceededException ce)
	            {
	                m_connectPoolStats.increment(MVConnectionPoolStats.StatName.WAITFAILED);	                
	                throw new ConnectionPoolException(ce);
	            }
	            catch (PoolException exc)
	            {
                    if (state.getState() == 1 &&
                        state.getCheckedOut() != 0)
                    {
                        // This has to be a grow check out conversion of wait
                        // that just failed due to someone checking out
                        // while we were waiting for a wakeup.  We need to
                        // go back in there and make another attempt.
                        isGrowConvertedToWait = true;
                        continue;
                    }
	                m_connectPoolStats.increment(MVConnectionPoolStats.StatName.FAILED);
	                throw new ConnectionPoolException(exc);
	            }
	         }
            
            // Only the state of the final, successful attempt is counted. Retries after a failed
            // ping or a grow conversion add nothing beyond the single TOTAL counted above.
            switch (state.getState())
            {
			case 0:
	            m_connectPoolStats.increment(MVConnectionPoolStats.StatName.USEDAVAIL);
				break;
			case 1:
				m_connectPoolStats.increment(MVConnectionPoolStats.StatName.NEW);
				break;
			case 2:
                if (state.isGrowConvertedToWait())
                {
                    m_connectPoolStats.increment(MVConnectionPoolStats.StatName.WAITNOLIC);
                }
                else
                {
                    m_connectPoolStats.increment(MVConnectionPoolStats.StatName.WAITATMAX);    
                }
				break;
			case 3:
				m_connectPoolStats.increment(MVConnectionPoolStats.StatName.WAITLIMIT);
				break;
        	}
        }
	    else
	    {
	    	// With no maximum, or no pooling support, the pool is bypassed. A direct connection is
	    	// created on each call, and any failure is logged and null is returned.
	    	try
	    	{
	    		mvConnection = (MVConnection) createContent();
	    	}
	    	catch (Exception e)
	    	{
	    		logException(e);
	    	}
	    }
        
        
        if (mvConnection != null)
        {
	    	// Pooled and direct connections are both tracked here. releaseConnection,
	    	// releaseAllConnections and closePool find them through this list, and expireContent
	    	// leaves any connection in it open.
	    	m_activeConnections.add(mvConnection);
        }

        logInfo("*** MVConnectionPool.getConnection() end "+System.currentTimeMillis());
        return (mvConnection);
        
    }

    /**
     * Returns a Connection object from the pool.
     * 
     * @param state
     *            Pool checkout state information.
     * @return Object A connection.
     * @throws PoolException
     *             Thrown when pool exceptions occur.
     */
    @Override
    public Object checkout(BaseObjectPoolState state) throws PoolException
    {
        // In direct mode the state is left untouched and a direct connection is returned, which
        // may be null.
        if (m_maximumCapacity > 0 && m_isConnectionPoolingSupported)
        {
            return super.checkout(state);
        }

        return getConnection();
    }

    /**
     * Checks out several connections at once.
     * 
     * @param quantity Number of connections to check out
     * @param contents Collection that receives the checked out connections
     * @exception PoolException
     *                Thrown when a problem occurs with the underlying object pool.
     */
    @Override
    public void checkout(int quantity, Collection contents) throws PoolException
    {
        if (m_maximumCapacity > 0 && m_isConnectionPoolingSupported)
        {
            super.checkout(quantity, contents);
        }
        else
        {
            // For each connection asked for, create one.  And if we fail
            // we will not even try to destroy those already held.  An
            // exception would be fine.
            int endCnt = contents.size() + quantity;

            // endCnt counts from the collection's existing size, so prior contents are kept and
            // exactly quantity items are added. A failed direct connect adds null instead of
            // ending the loop.
            while (contents.size() < endCnt)
            {
                contents.add(getConnection());
            }
        }
    }

    /**
     * Given a Connection object, returns it to the pool.
     * @see #releaseConnection(MVConnection)
     * @param mvConnection
     *      The connection to release.
     * @throws PoolException 
     *      Thrown when a pool problem
     */
    public void release(MVConnection mvConnection) throws PoolException
    {
    	releaseConnection(mvConnection);
    }
    
    
    /**
     * Given a Connection object, returns it to the pool.
     * 
     * @param mvConnection
     *            Connection to Release.
     * @throws PoolException
     *             Thrown when a pool problem
     */
    public void releaseConnection(MVConnection mvConnection) throws PoolException
    {
    	if (mvConnection != null)
    	{
    		// Removal must come before expiring. expireContent closes a connection only while the
    		// pool is closing or once it is no longer in the active list, so expiring first would
    		// leave it open.
    		m_activeConnections.remove(mvConnection);
   		
    		// Pooled connections go back through the base pool. Direct ones are closed, and
    		// failures are only logged.
    		if (mvConnection.isConnectionPooled())
            {	
            	super.checkin(mvConnection);
            }
            else 
            {
            	try
            	{
            		expireContent(mvConnection);
            	}
            	catch (Exception e)
            	{
            		logException(e);
            	}
            }  
        }
    }


    
    /**
     * Returns all active Connection objects to the pool.
     * 
     * @throws PoolException
     *             Thrown when a pool problem occurs.
     */
    public void releaseAllConnections() throws PoolException
    {       
		List<MVConnection> conns4Checkin = Collections.synchronizedList(new ArrayList<MVConnection>()); 
		List<MVConnection> conns4Expire = Collections.synchronizedList(new ArrayList<MVConnection>()); 
		// Connections are sorted into the two lists before the active list is cleared, and the
		// list is cleared before any expire. expireContent then sees the direct connections as no
		// longer held and closes them.
		synchronized (m_activeConnections) {
			for(MVConnection curConn : m_activeConnections) {
				if (curConn.isConnectionPooled())
					conns4Checkin.add(curConn);
			    else
			    	conns4Expire.add(curConn);
			}

			//Remove all the active connections from the list in one shot.
			m_activeConnections.clear();
		}

		//expire connections that are not in the pool (direct connections)
		for(MVConnection curConn : conns4Expire) {
				try
            	{
            		expireContent(curConn);
            	}
            	catch (Exception e)
            	{
            		logException(e);
            	}
        }
		conns4Expire.clear();
		
		//Check in all pooled connections	
		super.checkin(conns4Checkin);
		conns4Checkin.clear();
    }
    
    /**
     * Given an Object, returns it to the pool.
     * 
     * @param checkinObject
     *            Object to check In.
     * @throws PoolException
     *             Thrown when a pool problem
     */
    @Override
    public void checkin(Object checkinObject) throws PoolException
    {
        // Null and anything that is not an MVConnection are ignored without error.
        if (checkinObject != null
                && checkinObject instanceof MVConnection)
        {
            releaseConnection((MVConnection) checkinObject);
        }
    }
    
    /**
     * Creates a new connection.
     * 
     * @return
     *         A new connection.
     * @exception PoolException
     *                Thrown when a pool problem occurs.
     */
    protected Object createContent() throws PoolException
    {
    	logInfo(System.currentTimeMillis()+" *** MVConnectionPool.createContent: m_maximumCapacity "+m_maximumCapacity +" m_isConnectionPoolingSupported "+m_isConnectionPoolingSupported);

		try 
		{
			// Create a connection object.
			if (m_maximumCapacity > 0 && m_isConnectionPoolingSupported)
			{
				logInfo(System.currentTimeMillis()+" *** MVConnectionPool.createContent: using a connection pool license");
			}
			else
			{
				logInfo(System.currentTimeMillis()+" *** MVConnectionPool.createContent: using a user license");
			}
			
			MVConnection oConn = null;
			
			//above the minimum capacity a failed connect is logged and retried once
			if ((m_minimumCapacity > 0) && (m_checkedIn.size() + m_checkedOut.size() > m_minimumCapacity))
			{
				// For example, with a minimum of 2 and 3 connections already in the pool, a failed
				// first connect is logged and tried again. With 2 or fewer connections, or a
				// minimum of 0, only the single attempt below is made.
				try
				{
					oConn = new MVConnection(m_urlConnection,m_connProperties);
				}
				catch (MVException e)
				{
					logException(e);
					oConn=null;
				}
			}
			
			//connect, letting any failure propagate
			if (oConn==null)
				oConn = new MVConnection(m_urlConnection,m_connProperties);

            String uid = m_connProperties.getProperty("account");  
			String pwd = m_connProperties.getProperty("accountPassword");           
            
            if (uid != null && uid.length() > 0 && !uid.equalsIgnoreCase("mvsp"))
            {
            	try
            	{
            		oConn.logTo(uid, pwd);
            	}
            	catch (MVException e)
            	{
            		// The new connection is closed before the error goes on.
            		oConn.close();
            		throw e;
            	}
            }
            // This is the only place the flag is set, and it is only ever set to true. It reports
            // whether any connection has been created since construction.
            m_isConnectionAvailable = true;
			return oConn;

	    } 
		catch (MVException exc) 
	    {
			// Any MVException, including one from the second connect or from logTo, is rethrown as
			// a pool exception carrying the server code and message.
			ConnectionPoolException poolException = new ConnectionPoolException(); 
			//translate the error code up to the pool level
			poolException.setArguments(exc.getErrorCode() + " " + exc.getErrorMessage());
			throw poolException;
	    }
    }

    /**
     * Returns TRUE if this is a valid connection and the ping is successful.
     * 
     * @param object
     *            Object content.
     * @return boolean TRUE if the object is valid
     */
    protected boolean validateContent(Object object)
    {
    	boolean validStatus = true;
    	
    	// Null and non-connection content count as valid. Only a failed ping marks content
    	// invalid.
    	if ((object != null) && (object instanceof MVConnection)) 
    	{
    		validStatus = pingConnection((MVConnection)object);
    	}
        return validStatus;
    }

    /**
     * This will be called for each object as the object is being checked out of
     * the pool. This allows the pool to do if needed, setting of appropriate
     * variables on the object.
     * 
     * @param object
     *            Object to reset.
     * @exception ConnectionPoolException
     *                Thrown when connection pool exceptions occur.
     */
    protected void resetContent(Object object) throws ConnectionPoolException
    {
    	MVConnection mvConnection=null;
    	
    	if ((object != null) && (object instanceof MVConnection))
    	{
    		mvConnection = (MVConnection)object;

    		// The socket timeout set here covers the select-list reset and the account checks. The
    		// finally restores 0 whatever happens. Socket errors are printed rather than thrown,
    		// so the reset still goes ahead.
    		try
    		{					
    			try
    			{
    				//set the default timeout so that nothing else will be affected
    				mvConnection.setSoTimeout();
    			}
    			catch (SocketException e)
    			{
    				e.printStackTrace();
    			}
    			
    			String uid = m_connProperties.getProperty("account");
                String password = m_connProperties.getProperty("accountPassword");

    			//clear the select list state
    			mvConnection.clearSelect();

                 // On the D3 path with logto-diff support, logTo is sent on every checkout without
                 // reading the current account. Other platforms first read the current account and
                 // call logTo only when it differs, ignoring case.
                 if (uid != null && uid.length() > 0)
                 {
                     // Log to the configured account, unless the connection
                     // is already there.
                     if (mvConnection.isLogtoDiffSupported() && mvConnection.getServerPlatform().equalsIgnoreCase("D3"))
                     {
                         mvConnection.logTo(uid + MVConstants.AM + "1", password);
                     }
                     else
                     {
                         String account = "";
                         
                         {
                             if (mvConnection.getServerPlatform().equalsIgnoreCase("MVBASE"))
                             {
                                 mvConnection.execute("WHO");
                                 // The account is taken as the second space-separated field of the
                                 // WHO output.
                                 account = MVString.extract(mvConnection.getExecuteCapturing(),
                                         " ", 2);
                             }
                             else
                             {
                            	 // other platforms read the current account from the PIBS file
                                 account = mvConnection.fileReadV("PIBS",
                                         mvConnection.getServerPort(), 10);
                             }
                             if (!uid.equalsIgnoreCase(account))
                             {
                                 mvConnection.logTo(uid, password);
                             }
                         }
                     }
                 }
    		}
    		catch (MVException exc)
    		{
				// The MVException is rethrown with the server code and message. The finally below
				// still restores the socket timeout.
				throw new ConnectionPoolException(exc.getErrorCode() + " " + exc.getErrorMessage());
	    	}
 	        finally
    		{
				try
				{
					//give the socket it's setting back
    				mvConnection.setSoTimeout(0);
				}
				catch (SocketException e)
				{
					e.printStackTrace();
				}
    		}
    	}
    }

    /**
     * Expires the Connection passed in as an object by closing it.
     * 
     * @param object A connection
     * @throws PoolException
     *             Thrown when pool exception occurs.
     */
    protected void expireContent(Object object) throws PoolException
    {
    	// Non-connection content is ignored. An SQLException from close is swallowed, so this
    	// method never throws.
    	if (object != null && object instanceof MVConnection)
        {
            try
            {
                MVConnection mvConnection = (MVConnection)object;
                // If we're clearing the pool on close, or if the connection was not returned via the
                // release or checkin method, do the close here.  This will occur in the normal 
                // course of events when the idle timer pops and expires the objects in the
                // pool.  A connection still held by a caller is not closed here.
                if((m_isClosingPool || !m_activeConnections.contains(mvConnection)) && !mvConnection.isClosed())
                	mvConnection.close();
                
            }
            catch (SQLException ex)
            {
            }
        }
    }

    /**
     * Clears all statistics information for this pool.
     */
    public void clearStats()
    {
		m_connectPoolStats.clear();
    }
    
    /**
     * Gets the statistics information for this pool.
     * 
     * @param stats
     *            Reference to a stats object where we will hand back the stats
     *            for this pool.
     */
    public void getStats(MVConnectionPoolStats stats)
    {
        if (stats != null)
        {
            stats.copy(m_connectPoolStats);
        }
    }

    /**
     * Returns a String that represents the value of this Object.
     * @return
     *         Value of this.
     */
    @Override
    public String toString()
    {
        UnsyncStringBuffer result = new UnsyncStringBuffer();
        // An exception while walking the queues ends the listing and appends its message, so
        // toString itself does not throw.
        try
        {
            int checkedIn = m_checkedIn.size();
            int checkedOut = m_checkedOut.size();
            result.append(m_className);
            result.append(" : ");
            result.append(m_poolKey);
            result.append(" [");
            result.append(" Checked In: ");
            result.append(checkedIn);
            result.append(" Checked Out: ");
            result.append(checkedOut);
            result.append(" Total count: ");
            result.append(m_checkedIn.size() + m_checkedOut.size());
            result.append(" Minimum capacity: ");
            result.append(m_minimumCapacity);
            result.append(" Maximum capacity: ");
            result.append(m_maximumCapacity);
            result.append(" Maximum Content Idle Time: ");
            result.append(m_maximumObjectIdleTime);
            // Print the Pool's information.
            result.append(" checked in connections: [");
            int i = 0;

            for (i = 0; i < m_checkedIn.size(); i++)
            {
                Poolable currentObject = (Poolable) m_checkedIn.get(i);
                Object content = currentObject.getContent();
                if (content instanceof MVConnection)
                {
                    if (i > 0)
                    {
                        result.append(",");
                    }
                    MVConnection mvConnection = (MVConnection) content;
                    result.append(" connection " + i + " is logged on port "
                            + mvConnection.getServerPort());
                }
            }

            result.append("]");
            result.append(" checked out connections: [");
            Iterator checkedOutIt = m_checkedOut.values().iterator();
            for (i = 0; checkedOutIt.hasNext(); i++)
            {
                Poolable currentObject = (Poolable) checkedOutIt.next();
                Object content = currentObject.getContent();
                if (content instanceof MVConnection)
                {
                    if (i > 0)
                    {
                        result.append(",");
                    }
                    MVConnection mvConnection = (MVConnection) content;
                    result.append(" connection " + i + " is logged on port "
                            + mvConnection.getServerPort());
                }
            }
            result.append("]");
        }
        catch (Exception ex)
        {
            result.append(ex.getMessage());
        }
        return (result.toString());
    }

    /**
     * Pings a connection by ensuring that we can access it.
     * 
     * @param mvConnection The connection to ping
     * @return Boolean status (true / false)
     */
    private boolean pingConnection(MVConnection mvConnection)
    {
    	boolean isPingSuccess = false;
    	try
    	{
			isPingSuccess = mvConnection.ping();
		} 
    	catch (MVException e) 
		{
			super.logException(e);
		}
    	return isPingSuccess;
    }
    
    /**
     * Log information method that will be called by underlying pool code.
     * 
     * @param logObjectParam
     *            Object that is the logging context.
     * @param text
     *            Text we will write to the log.
     */
    public void logInfo(Object logObjectParam, String text)
    {
        super.logInfo(text);
    }

    /**
     * Log information method that will be called by underlying pool code.
     * 
     * @param logObjectParam
     *            Object that is the logging context.
     * @param e
     *            Exception we will be written to the log.
     */
    public void logException(Object logObjectParam, Exception e)
    {
        super.logException(e);
        // Besides the base pool log, every exception is also written to standard output with a
        // timestamp and a stack trace.
        System.out.println("*** MVConnectionPool.logException: "+System.currentTimeMillis()+" "+e.getMessage());
        System.out.println("*** MVConnectionPool.logException stack trace: ");
        e.printStackTrace();
    }
    
    /**
     * Invalidate the content of an object.
     * 
     * @param checkinConnection
     *            object to invalidate
     * @return true if the object was invalidated
     */
    public boolean invalidateContent(MVConnection checkinConnection)
    {
        boolean isInvalidated = false;
        // Need to set that the object has been invalidated so it won't be
        // returned to the in the pool.
        Poolable checkedOut = (Poolable) m_checkedOut.get(checkinConnection);

        // The checked-out map is keyed by the connection itself. A connection that is not checked
        // out is left alone and false is returned.
        if (checkedOut != null)
        {
            checkedOut.invalidateContent();
            isInvalidated = true;
        }

        return isInvalidated;
    }

    /**
     * Attempt to get the checked in queue to the minimum config. We will stop
     * once the minimum is reached or a still valid object is found.
     */
    protected void shrink()
    {
        if (!m_checkedIn.isEmpty())
        {
        	logInfo("BEGIN SHRINKING");
            Poolable nextObject = null;
            Iterator iterator = m_checkedIn.iterator();

            // The total includes checked-out objects, so shrinking stops once in plus out reaches
            // the minimum. For example, a minimum of 3 with 2 out and 4 in removes at most 3,
            // leaving 1 in.
            while (iterator.hasNext()
                    && (m_checkedIn.size() + m_checkedOut.size()) > m_minimumCapacity)
            {
                nextObject = (Poolable) iterator.next();

                // The non-short-circuit & evaluates both checks for each object. The walk stops at
                // the first object that is still valid, so expired objects behind it stay until a
                // later shrink.
                if (nextObject.isIdleTimeValid() & nextObject.isContentValid())
                {
                    // Both idle time and content are still valid, so stop
                    // shrinking here.
                    break;
                }
                else
                {
                    // We are going to be destroying it.
                    try
                    {
                    	nextObject.expire();
                    }
                    catch (PoolException exc)
                    {
                    	logException(exc);
			        }
				    finally
                    {
                        // Removal is in the finally, so an object whose expire threw still leaves
                        // the queue and the total shrinks.
                        iterator.remove();
                    }
                }
            }
            logInfo("END SHRINKING");
        }
    }

    /**
     * Grow the checked in queue to minimum, restoring the previous auto grow
     * setting afterwards.
     */
    protected void postResize()
    {
    	// The previous auto grow setting is saved so that growing to the minimum here does not
    	// change it for later work.
    	boolean previousAutoGrow = getAutoGrowToMinimum();
    	setIsAutoGrowToMinimum(true);
        growToMinimum();
        setIsAutoGrowToMinimum(previousAutoGrow);
    }
}
