// Replacement for the outside pool library (com.drabenix), written from MVConnectionPool's use of
// it. It is not the original library.
package com.drabenix.util.npool;

/**
 * What one checkout did. State 0: checked-in content was reused. 1: new content was created (or
 * creating it was tried and failed). 2: content was got after waiting for a checkin.
 */
public class BaseObjectPoolState
{
    private int m_state = 0;
    // Count of checked-out content when the checkout chose its state.
    private int m_checkedOut = 0;
    // When true, the checkout waits for a checkin instead of creating content.
    private boolean m_isGrowConvertToWait = false;

    public BaseObjectPoolState()
    {
    }

    public void clearState()
    {
        m_state = 0;
        m_checkedOut = 0;
        m_isGrowConvertToWait = false;
    }

    public int getState()
    {
        return m_state;
    }

    public int getCheckedOut()
    {
        return m_checkedOut;
    }

    public void setIsGrowConvertToWait(boolean isGrowConvertToWait)
    {
        m_isGrowConvertToWait = isGrowConvertToWait;
    }

    public boolean isGrowConvertedToWait()
    {
        return m_isGrowConvertToWait;
    }

    void setState(int state, int checkedOut)
    {
        m_state = state;
        m_checkedOut = checkedOut;
    }
}
