// Replacement for the outside pool library (com.drabenix), written from MVConnectionPool's use of
// it. It is not the original library.
package com.drabenix.util;

/**
 * String buffer without synchronization (a thin wrapper of StringBuilder).
 */
public class UnsyncStringBuffer
{
    private final StringBuilder m_buffer = new StringBuilder();

    public UnsyncStringBuffer append(String text)
    {
        m_buffer.append(text);
        return this;
    }

    public UnsyncStringBuffer append(int value)
    {
        m_buffer.append(value);
        return this;
    }

    public UnsyncStringBuffer append(Object value)
    {
        m_buffer.append(value);
        return this;
    }

    @Override
    public String toString()
    {
        return m_buffer.toString();
    }
}
