// Replacement for the outside pool library (com.drabenix), written from MVConnectionPool's use of
// it. It is not the original library.
package com.drabenix.util.npool;

/**
 * Receives the log output of the pool. A BaseObjectPool that implements this interface gets its
 * own pool messages through it.
 */
public interface PoolLoggingContext
{
    void logInfo(Object logObject, String text);

    void logException(Object logObject, Exception exc);
}
