// Replacement for the outside pool library (com.drabenix), written from MVConnectionPool's use of
// it. It is not the original library.
package com.drabenix.error;

/**
 * Base of the pool exceptions. It is checked, since MVConnectionPool declares and catches it.
 */
public class PoolException extends Exception
{
    public PoolException()
    {
        super();
    }

    public PoolException(String message)
    {
        super(message);
    }

    public PoolException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
