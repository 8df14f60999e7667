// Replacement for the outside pool library (com.drabenix), written from MVConnectionPool's use of
// it. It is not the original library.
package com.drabenix.util.npool;

import com.drabenix.error.PoolException;

/**
 * One piece of pool content with its last-use time and an invalidated mark.
 */
public class Poolable
{
    private final BaseObjectPool m_pool;
    private final Object m_content;
    private long m_lastUsedTime;
    private boolean m_isInvalidated = false;

    Poolable(BaseObjectPool pool, Object content)
    {
        m_pool = pool;
        m_content = content;
        m_lastUsedTime = System.currentTimeMillis();
    }

    public Object getContent()
    {
        return m_content;
    }

    /**
     * Marks the content so that its checkin expires it instead of keeping it.
     */
    public void invalidateContent()
    {
        m_isInvalidated = true;
    }

    /**
     * False once the content has been unused longer than the pool's maximum idle time (seconds,
     * 0 for no limit).
     */
    public boolean isIdleTimeValid()
    {
        int maxIdleSeconds = m_pool.m_maximumObjectIdleTime;
        return (maxIdleSeconds <= 0)
                || (System.currentTimeMillis() - m_lastUsedTime <= maxIdleSeconds * 1000L);
    }

    /**
     * False once the content has been invalidated.
     */
    public boolean isContentValid()
    {
        return !m_isInvalidated;
    }

    /**
     * Expires the content through the pool's expireContent.
     */
    public void expire() throws PoolException
    {
        m_pool.expireContent(m_content);
    }

    void setLastUsedTime(long time)
    {
        m_lastUsedTime = time;
    }
}
