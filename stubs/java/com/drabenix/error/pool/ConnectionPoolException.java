// Replacement for the outside pool library (com.drabenix), written from MVConnectionPool's use of
// it. It is not the original library.
package com.drabenix.error.pool;

import com.drabenix.error.PoolException;

/**
 * Exception thrown by the connection pool.
 */
public class ConnectionPoolException extends PoolException
{
    // Text set by setArguments. When set, it is the message.
    private String m_arguments = null;

    public ConnectionPoolException()
    {
        super();
    }

    public ConnectionPoolException(String message)
    {
        super(message);
    }

    /**
     * Wraps another pool exception, keeping its message and using it as the cause.
     */
    public ConnectionPoolException(PoolException exc)
    {
        super(exc.getMessage(), exc);
    }

    /**
     * Sets the text that getMessage returns from now on.
     */
    public void setArguments(String arguments)
    {
        m_arguments = arguments;
    }

    @Override
    public String getMessage()
    {
        return (m_arguments != null) ? m_arguments : super.getMessage();
    }
}
