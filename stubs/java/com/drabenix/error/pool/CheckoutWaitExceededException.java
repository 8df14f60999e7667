// Replacement for the outside pool library (com.drabenix), written from MVConnectionPool's use of
// it. It is not the original library.
package com.drabenix.error.pool;

import com.drabenix.error.PoolException;

/**
 * Thrown by a checkout that waited its maximum wait time and still got no content.
 */
public class CheckoutWaitExceededException extends PoolException
{
    public CheckoutWaitExceededException(String message)
    {
        super(message);
    }
}
