/*
 * Fixed values for client-ID negotiation. MVClientIDHandler writes m_telnetSendBuffer first,
 * searches incoming text for m_clientIdRequest, and frames an outgoing client ID between
 * m_clientIdResponseHead and one of the two tails.
 */
package com.bramemex.mvapi.connector;

public class MVIPConstants {
    public static final byte c_TelCmd_IAC = -1;
    public static final byte c_TelCmd_Will = -5;
    public static final byte c_TelCmd_SBgn = -6;
    public static final byte c_TelCmd_SEnd = -16;
    public static final byte c_TelSubCmd_Send = 1;
    public static final byte c_TelSubCmd_Is = 0;
    public static final byte c_TelOpt_NewEnviron = 39;
    /**
     * The char form of the byte above, which is the type MVIPHelper.SendTelnetClientId takes for
     * its option argument.
     */
    public static final char ch_TelOpt_NewEnviron = 39;
    public static final byte c_TelSubCode_Value = 1;
    public static final byte c_TelSubCode_UserVar = 3;
    public static final byte c_ClientIdResponseConnectPool[] = {
        81, 90, 90, 87, 82, 83, 80, 79
    };
    public static final byte m_telnetSendBuffer[] = {
        -1, -5, 39
    };
    public static final byte m_clientIdRequest[] = {
        -1, -6, 39, 1, 3, 68, 51, 95, 
        67, 76, 73, 69, 78, 84, 73, 68, 
        -1, -16
    };
    public static final byte m_clientIdResponseHead[] = {
        -1, -6, 39, 0, 3, 68, 51, 95, 
        67, 76, 73, 69, 78, 84, 73, 68, 
        1
    };
    public static final byte m_clientIdResponseTail_SSL[] = {
        -1, -16, 13, 13
    };
    public static final byte m_clientIdResponseTail_Telnet[] = {
        -1, -16
    };
    /**
     * Default timeout that the three-argument getClientIdRequest passes to MVIPTimer.
     */
    public static final int m_internalNegotiationTimeout = 3000;
    
}
