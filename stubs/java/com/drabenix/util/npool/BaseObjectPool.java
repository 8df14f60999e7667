// Replacement for the outside pool library (com.drabenix), written from MVConnectionPool's use of
// it. It is not the original library.
package com.drabenix.util.npool;

import com.drabenix.error.PoolException;
import com.drabenix.error.pool.CheckoutWaitExceededException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Object pool. Checked-in content waits in m_checkedIn, least recently used first. Content that
 * is handed out is kept in m_checkedOut, keyed by the content itself. The subclass makes, checks,
 * resets and expires the content, and does the waiting and notifying, through the abstract hooks.
 * Pool state is only touched under m_lockObject, and the lock is not held while waiting.
 */
public abstract class BaseObjectPool
{
    private static final Logger LOG = Logger.getLogger(BaseObjectPool.class.getName());

    protected final Object m_lockObject = new Object();
    protected final LinkedList<Poolable> m_checkedIn = new LinkedList<Poolable>();
    protected final Map<Object, Poolable> m_checkedOut = new HashMap<Object, Poolable>();
    protected int m_minimumCapacity = 0;
    // 0 means no maximum.
    protected int m_maximumCapacity = 0;
    // Longest time, in milliseconds, that one checkout waits at the maximum. 0 waits until notified.
    protected long m_maximumWaitTime = 30000;
    // Seconds that checked-in content may stay unused before shrink expires it. 0 means no limit.
    protected int m_maximumObjectIdleTime = 0;
    protected Object m_poolKey;
    protected String m_className;

    // Kept for MVConnectionPool's setters; nothing in this replacement reads these two.
    private boolean m_isExternalNotify;
    private boolean m_isReducedToMinimum = false;

    private boolean m_isAutoGrowToMinimum;
    private boolean m_isPoolClosed = true;
    private Timer m_idleTimer = null;

    /**
     * @param isExternalNotify
     *            Kept only (see setIsExternalNotify).
     * @param isAutoGrowToMinimum
     *            True if growToMinimum fills the pool.
     */
    protected BaseObjectPool(boolean isExternalNotify, boolean isAutoGrowToMinimum)
    {
        m_isExternalNotify = isExternalNotify;
        m_isAutoGrowToMinimum = isAutoGrowToMinimum;
        m_className = getClass().getName();
        m_poolKey = Integer.toHexString(System.identityHashCode(this));
    }

    /** Makes new content. Throws when it cannot. */
    protected abstract Object createContent() throws PoolException;

    /** Returns false if checked-in content must not be handed out; it is then expired. */
    protected abstract boolean validateContent(Object content);

    /** Prepares reused content before it is handed out. */
    protected abstract void resetContent(Object content) throws PoolException;

    /** Destroys content that leaves the pool. */
    protected abstract void expireContent(Object content) throws PoolException;

    /** Waits at most waitTime ms (0: until notified) for a notifyWaiter; returns the time left. */
    protected abstract long waitForNotify(long waitTime);

    /** Wakes one waiting checkout. Called after every checkin. */
    protected abstract boolean notifyWaiter();

    /** Wakes all waiting checkouts. Called by closeall, after the pool is marked closed. */
    protected abstract boolean clearAllWaiters();

    /** Expires idle or invalid checked-in content. Called under the lock by the idle timer. */
    protected abstract void shrink();

    /** Called under the lock by the idle timer right after shrink. */
    protected abstract void postResize();

    /**
     * Checks out one piece of content. Checked-in content that passes validateContent is reset
     * and reused (state 0). Otherwise, below the maximum, new content is created (state 1).
     * At the maximum, or when the state asks to convert growing into waiting, the checkout waits
     * for checkins up to m_maximumWaitTime in all and retries (state 2 if it then reuses content).
     *
     * @throws CheckoutWaitExceededException
     *             When the wait time ran out.
     * @throws PoolException
     *             When the pool is closed, or createContent or resetContent failed.
     */
    public Object checkout(BaseObjectPoolState state) throws PoolException
    {
        return checkoutContent(state);
    }

    /**
     * Checks out quantity pieces of content and adds them to contents. On a failure the exception
     * is thrown and the content already added stays in the collection.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void checkout(int quantity, Collection contents) throws PoolException
    {
        for (int i = 0; i < quantity; i++)
        {
            contents.add(checkoutContent(new BaseObjectPoolState()));
        }
    }

    /**
     * Returns content to the pool and wakes a waiter. Content that was invalidated, or that was
     * not checked out, is expired instead.
     */
    public void checkin(Object content) throws PoolException
    {
        checkinContent(content);
    }

    /**
     * Checks in each piece of content in turn.
     */
    public void checkin(Collection<?> contents) throws PoolException
    {
        for (Object content : contents)
        {
            checkinContent(content);
        }
    }

    /**
     * Marks the pool closed, expires all checked-in and checked-out content and wakes all
     * waiters. If an expire fails, the rest are still expired and the first failure is thrown.
     */
    public void closeall() throws PoolException
    {
        PoolException firstExc = null;
        synchronized (m_lockObject)
        {
            setIsPoolClosed(true);
            LinkedList<Poolable> all = new LinkedList<Poolable>(m_checkedIn);
            all.addAll(m_checkedOut.values());
            m_checkedIn.clear();
            m_checkedOut.clear();
            for (Poolable poolable : all)
            {
                try
                {
                    poolable.expire();
                }
                catch (PoolException exc)
                {
                    if (firstExc == null)
                    {
                        firstExc = exc;
                    }
                }
            }
        }
        clearAllWaiters();
        if (firstExc != null)
        {
            throw firstExc;
        }
    }

    /**
     * While auto grow is on, creates checked-in content until checked-in plus checked-out content
     * reaches the minimum capacity. A failed create is logged and ends the filling.
     */
    public void growToMinimum()
    {
        synchronized (m_lockObject)
        {
            while (m_isAutoGrowToMinimum
                    && (m_checkedIn.size() + m_checkedOut.size()) < m_minimumCapacity)
            {
                try
                {
                    m_checkedIn.addLast(new Poolable(this, createContent()));
                }
                catch (PoolException exc)
                {
                    if (this instanceof PoolLoggingContext)
                    {
                        ((PoolLoggingContext) this).logException(this, exc);
                    }
                    else
                    {
                        logException(exc);
                    }
                    break;
                }
            }
        }
    }

    public boolean isClosed()
    {
        synchronized (m_lockObject)
        {
            return m_isPoolClosed;
        }
    }

    /**
     * Marks the pool open or closed. A checkout on a closed pool throws. While the pool is open
     * and the maximum idle time is above 0, a timer calls shrink and postResize once per idle
     * time.
     */
    public void setIsPoolClosed(boolean isPoolClosed)
    {
        synchronized (m_lockObject)
        {
            m_isPoolClosed = isPoolClosed;
            scheduleIdleCheck();
        }
    }

    public int getCheckedInCount()
    {
        synchronized (m_lockObject)
        {
            return m_checkedIn.size();
        }
    }

    public boolean getAutoGrowToMinimum()
    {
        return m_isAutoGrowToMinimum;
    }

    public void setIsAutoGrowToMinimum(boolean isAutoGrowToMinimum)
    {
        m_isAutoGrowToMinimum = isAutoGrowToMinimum;
    }

    /** Kept only; this replacement always wakes waiters through notifyWaiter. */
    public void setIsExternalNotify(boolean isExternalNotify)
    {
        m_isExternalNotify = isExternalNotify;
    }

    /** Kept only; how far content is shrunk is left to the subclass's shrink. */
    public void setIsReducedToMinimum(boolean isReducedToMinimum)
    {
        m_isReducedToMinimum = isReducedToMinimum;
    }

    /**
     * Sets the maximum idle time of checked-in content, in seconds (0 for no limit), and restarts
     * the idle timer.
     */
    public void setMaximumContentIdleTime(int seconds)
    {
        synchronized (m_lockObject)
        {
            m_maximumObjectIdleTime = seconds;
            scheduleIdleCheck();
        }
    }

    /** Writes text to the java.util.logging logger of this class, at level FINE. */
    protected void logInfo(String text)
    {
        LOG.log(Level.FINE, text);
    }

    /** Writes the exception to the java.util.logging logger of this class, at level WARNING. */
    protected void logException(Exception exc)
    {
        LOG.log(Level.WARNING, exc.getMessage(), exc);
    }

    private Object checkoutContent(BaseObjectPoolState state) throws PoolException
    {
        long waitLeft = m_maximumWaitTime;
        boolean hasWaited = false;
        while (true)
        {
            synchronized (m_lockObject)
            {
                if (m_isPoolClosed)
                {
                    throw new PoolException("The pool is closed");
                }
                while (!m_checkedIn.isEmpty())
                {
                    // The most recently used content is reused first, so the least used ones
                    // age at the head of the list, where shrink looks first.
                    Poolable poolable = m_checkedIn.removeLast();
                    Object content = poolable.getContent();
                    if (!validateContent(content))
                    {
                        expireContent(content);
                        continue;
                    }
                    try
                    {
                        resetContent(content);
                    }
                    catch (PoolException exc)
                    {
                        expireContent(content);
                        throw exc;
                    }
                    state.setState(hasWaited ? 2 : 0, m_checkedOut.size());
                    m_checkedOut.put(content, poolable);
                    return content;
                }
                // Nothing is checked in here, so the checked-out count is the pool's total.
                if (!state.isGrowConvertedToWait()
                        && (m_maximumCapacity == 0 || m_checkedOut.size() < m_maximumCapacity))
                {
                    // State 1 is set before creating, so a failed create reports it.
                    state.setState(1, m_checkedOut.size());
                    Object content = createContent();
                    m_checkedOut.put(content, new Poolable(this, content));
                    return content;
                }
            }
            // The pool was retried once more after the last wait, so a checkin that came just
            // before the wait began is not missed.
            if (hasWaited && (m_maximumWaitTime != 0) && (waitLeft <= 0))
            {
                throw new CheckoutWaitExceededException("No pool content within "
                        + m_maximumWaitTime + " ms");
            }
            waitLeft = waitForNotify((m_maximumWaitTime == 0) ? 0 : waitLeft);
            hasWaited = true;
        }
    }

    private void checkinContent(Object content) throws PoolException
    {
        synchronized (m_lockObject)
        {
            Poolable poolable = m_checkedOut.remove(content);
            if ((poolable != null) && poolable.isContentValid())
            {
                poolable.setLastUsedTime(System.currentTimeMillis());
                m_checkedIn.addLast(poolable);
            }
            else
            {
                expireContent(content);
            }
        }
        notifyWaiter();
    }

    // Must be called under the lock.
    private void scheduleIdleCheck()
    {
        if (m_idleTimer != null)
        {
            m_idleTimer.cancel();
            m_idleTimer = null;
        }
        if (!m_isPoolClosed && (m_maximumObjectIdleTime > 0))
        {
            long period = m_maximumObjectIdleTime * 1000L;
            m_idleTimer = new Timer("BaseObjectPool idle check", true);
            m_idleTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    synchronized (m_lockObject)
                    {
                        if (!m_isPoolClosed)
                        {
                            shrink();
                            postResize();
                        }
                    }
                }
            }, period, period);
        }
    }
}
